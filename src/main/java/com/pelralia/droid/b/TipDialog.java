package com.pelralia.droid.b;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Message box with one tip and an OK button that closes it.
 */
public class TipDialog {

    private Context context;

    public TipDialog(Context context) {
        this.context = context;
    }

    public void show(String tip) {
        // With no listener, the OK button only closes the box. The context must be an Activity for
        // the box to show.
        new AlertDialog.Builder(context).setMessage(tip).setPositiveButton("OK", null).show();
    }

    /**
     * The same as show.
     */
    public void showTip(String tip) {
        show(tip);
    }
}
