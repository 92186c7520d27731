/*
 * Base screen that holds one popup window and one progress dialog for subclasses, with helpers to
 * show and dismiss them and to leave the screen.
 */
package com.pelralia.kangtai.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.PopupWindow;

import com.pelralia.unonu.R;

public abstract class BaseActivity extends FragmentActivity {

    protected PopupWindow popupWindow;
    protected ProgressDialog progressDialog;

    public void dismissPopup() {
        if (popupWindow!=null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Any dialog already showing is dismissed first, so only one is on screen. handler must not be
     * null; it gets an empty message with what 0xFFFF after 2000 ms.
     */
    public void showProgress(Handler handler) {
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.refresh_tip));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        handler.sendEmptyMessageDelayed(0xFFFF, 2000);
    }

    /**
     * The field keeps its reference after dismissal; the isShowing check means a second call does
     * not dismiss again.
     */
    public void dismissProgress() {
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Leaves the screen; TitleActivity's return button and back key come here.
    public void exit() {
        finish();
    }
}
