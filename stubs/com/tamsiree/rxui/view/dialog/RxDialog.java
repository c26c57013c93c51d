/* Stand-in for RxTool's base dialog (see RxTool.java): a plain Dialog. */
package com.tamsiree.rxui.view.dialog;

import android.app.Dialog;
import android.content.Context;

public class RxDialog extends Dialog {
    public RxDialog(Context context) {
        super(context);
    }
}
