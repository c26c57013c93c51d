/* Stand-in for StatusBarCompat (qiu.niorgai), which no registry here serves: a translucent status bar. */
package qiu.niorgai;

import android.app.Activity;
import android.view.WindowManager;

public final class StatusBarCompat {
    public static void translucentStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
