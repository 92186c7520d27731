/*
 * Builds a Toast whose view is inflated from the bugu_pad_toast layout, with the text placed in
 * its bugu_pad_toast_text view. DownloadHandler uses it for the finish message when
 * BaseApplication reports custom toasts as enabled.
 */
package com.pelralia.droid.b;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.droid.LayoutIds;
import com.pelralia.droid.ViewIds;

/**
 * Toast that shows its text in the library's own toast layout.
 */
public class CustomToast extends Toast {

    protected CustomToast() {
        super(null);
    }

    public static Toast makeCustomText(Context context, CharSequence s, int duration) {
        // The result is a plain Toast, not a CustomToast; only its view and duration are set.
        Toast result = new Toast(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(LayoutIds.bugu_pad_toast, null);
        TextView tv = (TextView) v.findViewById(ViewIds.bugu_pad_toast_text);
        tv.setText(s);

        result.setView(v);
        result.setDuration(duration);

        return result;
    }
}
