/*
 * Static helpers for converting view coordinates and for searching the codec list for a vendor OMX
 * decoder of a MIME type. They also look up the process and package names, caching them in
 * volatile statics, and read string resources by name.
 */
package com.bellabex.kuyueyundongtv;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.calbetra.agileplugin.utils.ContextUtils;

public class Utils {

    final static String LogTag = "kws";



    /**
     * Same walk as StickView.convertViewCoordinate_down: it turns a point in topViewGroup
     * coordinates into currentView coordinates.
     */
    public static Point convertViewCoordinate_down(Point inOutCircle,
                                                   ViewGroup topViewGroup, View currentView) {
        int dx = 0;
        int dy = 0;
        while (true) {
            dx += -currentView.getScrollX();
            dy += -currentView.getScrollY();

            if (currentView == topViewGroup) {
                Point rv = new Point(inOutCircle);
                rv.offset(-dx, -dy);
                return rv;
            }

            dx += currentView.getLeft();
            dy += currentView.getTop();

            dx += currentView.getTranslationX();
            dy += currentView.getTranslationY();

            final Object parent = currentView.getParent();
            currentView = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        }
    }

    /**
     * Scans decoders only, returning true at the first codec whose name starts with OMX. but not
     * OMX.GOOGLE. and which supports the type. Codecs with any other name prefix never count, and
     * the result is false when no codecs exist or none match.
     */
    public static boolean foundHwDecoder(final String mime) {
        int codecNum = MediaCodecList.getCodecCount();
        Log.d(LogTag, "mime: " + mime +", Codec num: " + codecNum);
        if (codecNum < 1) {
            return false;
        }
        boolean hasHwDecoder = false;
        for (int i = 0; i < codecNum; i++) {
            MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);

            //skip encoder
            if (mediaCodecInfo.isEncoder()) {
                continue;
            }

            Log.i(LogTag, "check decoder name: " + mediaCodecInfo.getName());
            String[] mediaTypes = mediaCodecInfo.getSupportedTypes();
            for (String type : mediaTypes) {
                Log.d(LogTag, "decoder support type:" + type);
                // A type matches when it equals the MIME type ignoring case, or starts with it
                // exactly.
                boolean isHw = (type.equalsIgnoreCase(mime) || type.startsWith(mime));
                String name = mediaCodecInfo.getName().toUpperCase();

                // Software decoders are only logged and never make the result true.
                if (isHw && name.startsWith("OMX.GOOGLE.")) {
                    Log.d(LogTag, "found available swDecoder: " + mediaCodecInfo.getName());
                }

                if (isHw && name.startsWith("OMX.") && !name.startsWith("OMX.GOOGLE.")) {
                    // OMX.amlogic.avc.decoder.awesome is not accepted as an HEVC decoder
                    if (mime.equals(MediaFormat.MIMETYPE_VIDEO_HEVC)
                            && mediaCodecInfo.getName().equals("OMX.amlogic.avc.decoder.awesome")) {
                        Log.i(LogTag, "OMX.amlogic.avc.decoder.awesome does not support hevc decoder");
                        hasHwDecoder = false;
                        // The break only leaves this codec's type loop; later codecs are still
                        // checked.
                        break;
                    } else {
                        Log.d(LogTag, "found available hwDecoder: " + mediaCodecInfo.getName());
                        return true;
                    }
                }
            }
        }
        return hasHwDecoder;
    }

    public static boolean supportH265Decoder() {
        return foundHwDecoder(MediaFormat.MIMETYPE_VIDEO_HEVC);
    }

    /**
     * Volatile caches; an empty value means not yet found, so the lookup is retried on the next
     * call.
     */
    private volatile static String sPackageName = "";
    private volatile static String sProcessName = "";

    /**
     * True when both names are known and equal. If either name is empty, the process is assumed to
     * be the main one and this returns true.
     */
    public static boolean isMainProcess(Context context) {
        String curName = getCurProcessName(context);
        String mainName = getAppPackageName(context);
        return (!TextUtils.isEmpty(curName) && !TextUtils.isEmpty(mainName)) ? curName.equals(mainName) : true;
    }

    public static String getCurProcessName(Context context) {
        // Caches the name of the process this runs in. An empty result is looked up again next time.
        if (TextUtils.isEmpty(sProcessName)) {
            sProcessName = ContextUtils.getProcessName(context);
        }
        return sProcessName;
    }

    /**
     * Reads the process name declared for the application; NameNotFoundException from the package
     * manager passes to the caller.
     */
    public static String getMainProcessName(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), 0);
        return app.processName;
    }

    public static String getAppPackageName(Context context) {
        if (TextUtils.isEmpty(sPackageName)) {
            PackageInfo packageInfo = getPackageInfo(context);
            sPackageName = packageInfo != null ? packageInfo.packageName : "";
        }
        return sPackageName;
    }


    /**
     * Returns null if the lookup throws any exception.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Finds a string resource by name in the app's package, returning an empty string when the
     * name is empty, no such resource exists (id 0) or the lookup throws.
     */
    public static String getStringValue(Context context, String name) {
        String value = "";
        try {
            if (!TextUtils.isEmpty(name)) {
                int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
                if (resId > 0) {
                    value = context.getResources().getString(resId);
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return value;
    }

}
