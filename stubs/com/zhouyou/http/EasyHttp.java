/*
 * Stand-in for the EasyHttp library (com.zhouyou.http), which no registry here serves: only the
 * members the app calls. A GET runs against the base URL on a worker thread; the callback runs on
 * the main thread.
 */
package com.zhouyou.http;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EasyHttp {
    private static final EasyHttp INSTANCE = new EasyHttp();
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    private String baseUrl = "";
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private boolean debug;

    /**
     * Empty body: the Application is dropped in this stub, whereas EasyHttp keeps it and needs
     * init before its other calls.
     */
    public static void init(Application app) {
    }

    public static EasyHttp getInstance() {
        return INSTANCE;
    }

    public EasyHttp setBaseUrl(String url) {
        baseUrl = url;
        return this;
    }

    /**
     * The mode is stored, but no request in this stub reads it, so responses are never cached.
     */
    public EasyHttp setCacheMode(CacheMode mode) {
        cacheMode = mode;
        return this;
    }

    public EasyHttp debug(String tag, boolean isPrintException) {
        debug = isPrintException;
        return this;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static final class GetRequest {
        private final String url;

        GetRequest(String url) {
            this.url = url;
        }

        public <T> void execute(SimpleCallBack<T> callBack) {
            Handler main = new Handler(Looper.getMainLooper());
            String target = url.startsWith("http") ? url : INSTANCE.baseUrl + url;
            WORKER.execute(() -> {
                try {
                    String body = fetch(target);
                    // The raw response text is passed on as T unchanged, where EasyHttp parses the
                    // response JSON into T.
                    main.post(() -> callBack.onSuccess((T) body));
                } catch (ApiException e) {
                    main.post(() -> callBack.onError(e));
                }
            });
        }
    }

    static String fetch(String target) throws ApiException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(10_000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ApiException(code, conn.getResponseMessage());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } catch (IOException e) {
            if (INSTANCE.debug) {
                e.printStackTrace();
            }
            throw new ApiException(-1, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
