/*
 * Describes one download: source URL, target file name and directory, optional size and md5
 * checks, HTTP method, body and headers, priority, allowed network and a listener. Callers build
 * it with Builder. attachQueue then records the owning RequestQueue and the start time, and resume
 * and finish call back into that queue. Status moves between STARTED, PAUSED, CANCELED, COMPLETED
 * and FAILED under the object's lock. finish reports a non-STARTED request to the queue and
 * dispatches to the listener callback that matches the status. compareTo gives the queue its
 * order.
 */
package com.taobao.downloader.api;

import android.text.TextUtils;

import com.taobao.downloader.impl.DownloadResponse;
import com.taobao.downloader.spi.CompleteListener;
import com.taobao.downloader.spi.Connection;
import com.taobao.downloader.spi.DownloadListener;
import com.taobao.downloader.spi.LegacyCompleteListener;
import com.taobao.downloader.spi.NetworkConfig;
import com.taobao.downloader.util.DownloadLog;
import com.taobao.downloader.util.HashUtils;

import java.io.File;
import java.util.Map;

public class Request implements Comparable {
  private static final String TAG            = "Request";
  /**
   * Only used as the starting value of retryCount.
   */
  private static final int    maxRetries     = 1;
  public volatile String url;
  public volatile String name;
  public volatile String md5;
  public volatile String tag;
  public volatile String cachePath;
  public volatile long      size;
  private        String      cacheKey;
  private volatile boolean       supportRange   = true;
  /**
   * Builder is the only shown way to set this; there is no setter on Request.
   */
  private volatile boolean       autoCheckSize  = false;
  public volatile  boolean        useCache       = true;
  public volatile  boolean        autoResume     = true;
  public volatile  Priority       priority       = Priority.NORMAL;
  public volatile  Network        network        = Network.MOBILE;
  public volatile  Class<? extends Connection> handlerClass;
  public           Map<String, String>         headers;
  public volatile Method httpMethod    = Method.GET;
  public volatile String body;
  public volatile byte[] bodyBytes;
  public volatile NetworkConfig responseHandler;
  public volatile DownloadListener listener;
  public volatile String requestId;

  /**
   * Marks this request to indicate the downloading task status.
   */
  public enum Status {
    /**
     * downloading task is started.
     */
    STARTED,
    /**
     * downloading task is finished successfully.
     */
    COMPLETED,
    /**
     * downloading task is paused.
     */
    PAUSED,
    /**
     * downloading task is canceled.
     */
    CANCELED,
    /**
     * downloading task is failed.
     */
    FAILED;

    Status() {
    }
  }

  /**
   * The priority of this request. The higher this priority, the earlier the request runs.
   **/
  public enum Priority {
    /**
     * compareWith ranks by ordinal, so the declaration order here is the priority order.
     */
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
  }

  public enum Network {
    NONE,
    MOBILE,
    WIFI
  }

  public enum Method {
    /**
     * HTTP GET method
     */
    GET,
    /**
     * HTTP POST method
     */
    POST
  }

  /**
   * compareWith sorts foreground requests ahead of all others, whatever their priority.
   */
  @Deprecated
  public volatile boolean foreground = false;

  /**
   * The sequence numbers of this request in its queue and of the queue. Zero means unset.
   * getCacheKey needs both of these non-zero.
   */
  int requestSeq = 0;
  int queueSeq = 0;

  /**
   * Request queue in which this request is added.
   */
  private RequestQueue queue;

  /**
   * Set by attachQueue; finish subtracts it from the current time to give the elapsed
   * milliseconds.
   */
  private long       startTime;
  @Deprecated        private int        retryCount     = maxRetries;
  private Status status = Status.STARTED;
  /**
   * The value handed to listener.onPaused. setPaused sets it, while stop and reset clear it.
   */
  boolean  paused = false;
  /**
   * finish reads fromCache, errorCode and cachePath from here.
   */
  private DownloadResponse result = new DownloadResponse();

  /**
   * Any argument that is not a Request throws ClassCastException.
   */
  @Override public int compareTo(Object another) {
    return this.compareWith((Request) another);
  }

  void reset() {
    this.status = Status.STARTED;
    this.paused = false;
  }

  boolean hasUrl() {
    return !TextUtils.isEmpty(this.url);
  }

  /**
   * True only when name is non-empty and cachePath is non-empty and is either absent or a
   * directory. For example, a cachePath that names an existing regular file gives false.
   */
  boolean isPathValid() {
    File file = TextUtils.isEmpty(cachePath) ? null : new File(this.cachePath);
    return !TextUtils.isEmpty(this.name) && file != null && (!file.exists() || file.isDirectory());
  }

  void attachQueue(RequestQueue requestQueue) {
    queue = requestQueue;
    startTime = System.currentTimeMillis();
  }

  public String getCacheKey() {
    // Derived once, only when both sequence numbers are non-zero. For example, queue 1 and request
    // 2 give "1-2"; a request not yet added leaves the key as it was.
    if (TextUtils.isEmpty(cacheKey) && requestSeq != 0 && queueSeq != 0) {
      cacheKey = String.valueOf(queueSeq) + "-" + requestSeq;
    }

    return cacheKey;
  }

  public synchronized void setStatus(Status status) {
    this.status = status;
  }

  public synchronized Status getStatus() {
    return status;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  public void setSupportRange(boolean supportRange) {
    this.supportRange = supportRange;
  }

  public boolean getSupportRange() {
    return this.supportRange;
  }

  public boolean getAutoCheckSize() {
    return this.autoCheckSize;
  }

  public long getStartTime() {
    return startTime;
  }

  public DownloadResponse getResult() {
    return result;
  }

  /**
   * Try to resume this request to task queue.
   */
  public synchronized void resume() {
    // Only PAUSED, COMPLETED or FAILED requests are re-queued; a STARTED one is already active and
    // a CANCELED one is refused.
    if (Status.STARTED == this.status || Status.CANCELED == this.status) {
      DownloadLog.warn(TAG, "resume", getCacheKey(), "illegal status", this.status);
      return;
    }

    if (DownloadLog.isPrintLog(1)) {
      DownloadLog.debug(TAG, "resume", getCacheKey());
    }
    // Status goes back to STARTED before re-adding. queue comes from attachQueue, so resume needs
    // that call first.
    reset();
    queue.add(this);
  }

  /**
   * Try to suspend this request.
   */
  public synchronized void stop() {
    // Only a running request can be stopped. It becomes PAUSED with paused cleared, so a later
    // finish reports onPaused(false).
    if (this.status == Status.STARTED) {
      if (DownloadLog.isPrintLog(1)) {
        DownloadLog.debug(TAG, "stop", getCacheKey());
      }
      this.status = Status.PAUSED;
      this.paused = false;
    } else {
      DownloadLog.warn(TAG, "stop", getCacheKey(), "illegal status", this.status);
    }
  }

  /**
   * This is an internal use-only method, please DO NOT invoke it explicitly.
   */
  synchronized void cancel() {
    // Sets CANCELED whatever the current status.
    if (DownloadLog.isPrintLog(2)) {
      DownloadLog.info(TAG, "cancel", getCacheKey());
    }
    this.status = Status.CANCELED;
  }

  public String describe() {
    StringBuilder builder = new StringBuilder(url);
    builder.append(" ").append(name).append(" ").append(cachePath);
    return builder.toString();
  }

  boolean isCacheValid() {
    if (!useCache) {
      return false;
    }

    File dest = new File(this.cachePath, this.name);
    // A size of 0 skips the length check and an empty md5 skips hashing. For example, size 1024,
    // md5 empty and a 1024-byte file gives true; an empty file is always rejected.
    return dest.exists() && dest.length() > 0 && (size == 0 || size == dest.length())
        && (TextUtils.isEmpty(md5) ||
        md5.equalsIgnoreCase(HashUtils.getMd5(dest)));
  }

  public synchronized boolean isStopped() {
    return this.status == Status.PAUSED || this.status == Status.CANCELED;
  }

  public synchronized void finish() {
    // A STARTED request is neither reported to the queue nor passed to a listener.
    if (this.status != Status.STARTED) {
      if (DownloadLog.isPrintLog(1)) {
        DownloadLog.debug(TAG, "finish", getCacheKey(), "status", this.status);
      }
      queue.onRequestFinished(this);
    }
    // Any throw from a listener, or a null listener in the PAUSED, CANCELED or FAILED branches, is
    // caught and logged rather than propagated.
    try {
      switch (status) {
        case STARTED:
          break;
        case COMPLETED:
          // LegacyCompleteListener is tested first. CompleteListener additionally gets the
          // absolute path of cachePath joined with name.
          if (listener instanceof LegacyCompleteListener) {
            ((LegacyCompleteListener)listener).onCompleted(result.fromCache, System.currentTimeMillis()-startTime);
          } else if (listener instanceof CompleteListener) {
            ((CompleteListener)listener).onCompleted(result.fromCache, System.currentTimeMillis()-startTime, new File(cachePath, name).getAbsolutePath());
          } else {
            DownloadLog.error(TAG, "finish error as unknow type listener", getCacheKey());
          }
          break;
        case PAUSED:
          listener.onPaused(paused);
          break;
        case CANCELED:
          listener.onCanceled();
          break;
        case FAILED:
          listener.onError(result.errorCode, result.cachePath);
          break;
      }
    } catch (Throwable t) {
      DownloadLog.exception(TAG, "finish", getCacheKey(), t);
    }
  }

  /**
   * Sorts foreground first, then by higher priority, then by smaller requestSeq. A null priority
   * counts as LOW (0). Example: HIGH (2) against NORMAL (1) gives 1 - 2 = -1, so HIGH sorts first.
   */
  public int compareWith(Request another) {
    //first order by foreground
    if (foreground && !another.foreground) {
      return -1;
    } else if (!foreground && another.foreground) {
      return 1;
    }

    //then order by priority
    int myPriority = priority == null ? 0 : priority.ordinal();
    int theirPriority = another.priority == null ? 0 : another.priority.ordinal();

    if (myPriority == theirPriority) {
      // Equal rank falls back to insertion order. For example, requestSeq 3 against 5 gives -2, so
      // the earlier request runs first.
      return this.requestSeq - another.requestSeq;
    } else {
      return theirPriority - myPriority;
    }
  }

  @Override public String toString() {
    // Body, body bytes and listener are left out of the text.
    final StringBuffer sb = new StringBuffer("Request{");
    sb.append("url:'").append(url).append('\'');
    sb.append(", name:'").append(name).append('\'');
    sb.append(", md5:'").append(md5).append('\'');
    sb.append(", tag:'").append(tag).append('\'');
    sb.append(", cachePath:'").append(cachePath).append('\'');
    sb.append(", supportRange:").append(supportRange);
    sb.append(", autoCheckSize:").append(autoCheckSize);
    sb.append(", useCache:").append(useCache);
    sb.append(", size:").append(size);
    sb.append(", headers:").append(headers);
    sb.append(", method:").append(httpMethod);
    sb.append(", priority:").append(priority);
    sb.append(", network:").append(network);
    sb.append('}');
    return sb.toString();
  }

  @Override public boolean equals(Object o) {
    // Identity equality, so sets and maps treat every instance as distinct even when the fields
    // match.
    return super.equals(o);
  }

  @Override public int hashCode() {
    return super.hashCode();
  }

  /**
   * Collects settings and copies them into a new Request in build. String setters ignore null or
   * empty values, and setHeaders, setPriority, setNetwork and setResponseHandler ignore null, so a
   * later empty or null call keeps the earlier value.
   */
  public static class Builder {
    private String url;
    private String name;
    private String md5;
    private long   size;
    private String requestId;
    private String tag;
    private String cachePath;
    private boolean       supportRange  = true;
    private boolean       autoCheckSize = false;
    private boolean       useCache      = true;
    private boolean       autoResume    = true;
    private Map<String, String> headers;
    private Method httpMethod = Method.GET;
    private String body;
    private byte[] bodyBytes;
    private Priority      priority        = Priority.NORMAL;
    private Network       network         = Network.MOBILE;
    private NetworkConfig responseHandler;
    private DownloadListener listener;

    public Builder() {
    }

    public Request build() {
      final Request request = new Request();
      request.url = this.url;
      request.name = this.name;
      request.md5 = this.md5;
      request.size = this.size;
      request.requestId = this.requestId;
      request.tag = this.tag;
      request.cachePath = this.cachePath;
      request.supportRange = this.supportRange;
      request.autoCheckSize = this.autoCheckSize;
      request.useCache = useCache;
      request.autoResume = autoResume;
      // The same map object is shared with the Builder, not copied.
      request.headers = headers;
      request.httpMethod = httpMethod;
      request.body = body;
      request.bodyBytes = bodyBytes;
      request.priority = priority;
      request.network = network;
      request.responseHandler = responseHandler;
      request.listener = listener;
      return request;
    }

    public Builder setUrl(String url) {
      if (!TextUtils.isEmpty(url)) {
        this.url = url;
      }
      return this;
    }

    public Builder setName(String name) {
      if (!TextUtils.isEmpty(name)) {
        this.name = name;
      }
      return this;
    }

    public Builder setMd5(String md5) {
      if (!TextUtils.isEmpty(md5)) {
        this.md5 = md5;
      }
      return this;
    }
    /**
     * Zero, the default, disables the size check in isCacheValid.
     */
    public Builder setSize(long size) {
      this.size = size;
      return this;
    }

    public Builder setRequestId(String requestId) {
      if (!TextUtils.isEmpty(requestId)) {
        this.requestId = requestId;
      }
      return this;
    }

    public Builder setTag(String tag) {
      if (!TextUtils.isEmpty(tag)) {
        this.tag = tag;
      }
      return this;
    }

    public Builder setCachePath(String cachePath) {
      if (!TextUtils.isEmpty(cachePath)) {
        this.cachePath = cachePath;
      }
      return this;
    }

    public Builder setSupportRange(boolean supportRange) {
      this.supportRange = supportRange;
      return this;
    }

    public Builder setAutoCheckSize(boolean autoCheckSize) {
      this.autoCheckSize = autoCheckSize;
      return this;
    }

    public Builder setUseCache(boolean useCache) {
      this.useCache = useCache;
      return this;
    }

    public Builder setAutoResume(boolean autoResume) {
      this.autoResume = autoResume;
      return this;
    }

    public Builder setHeaders(Map<String, String> headers) {
      if (headers != null) {
        this.headers = headers;
      }
      return this;
    }

    public Builder setMethod(Method method) {
      // Unlike setPriority, this accepts null and stores it.
      this.httpMethod = method;
      return this;
    }

    public Builder setBody(String body) {
      this.body = body;
      return this;
    }

    public Builder setBodyBytes(byte[] bodyBytes) {
      this.bodyBytes = bodyBytes;
      return this;
    }

    public Builder setPriority(Priority priority) {
      if (priority != null) {
        this.priority = priority;
      }
      return this;
    }

    public Builder setNetwork(Network network) {
      if (network != null) {
        this.network = network;
      }
      return this;
    }

    public Builder setResponseHandler(NetworkConfig responseHandler) {
      if (responseHandler != null) {
        this.responseHandler = responseHandler;
      }
      return this;
    }

    /**
     * Both setListener overloads write one field, so the last call wins; finish tells the two
     * kinds apart with instanceof.
     */
    @Deprecated public Builder setListener(LegacyCompleteListener listener) {
      this.listener = listener;
      return this;
    }

    public Builder setListener(CompleteListener listener) {
      this.listener = listener;
      return this;
    }
  }
}
