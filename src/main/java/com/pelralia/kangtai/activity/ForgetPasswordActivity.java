/*
 * Lets the user ask for a password reset by email. The typed address is trimmed and checked, and a
 * tip dialog explains a blank or malformed address. A valid address shows a progress dialog and
 * starts PasswordForgetTask on a new thread, handing it this activity's handler.
 * ForgetPasswordHandler is built with this activity, and dismissProgressDialog and
 * showSuccessDialog are package-private so code outside the class, in the same package, can close
 * the wait dialog and report the result.
 */
package com.pelralia.kangtai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.pelralia.droid.b.TipDialog;
import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.engine.PasswordForgetTask;
import com.pelralia.unonu.R;

public class ForgetPasswordActivity extends Activity{

	/**
	 * Created with this activity so that messages posted from the background task's thread are
	 * handled on the main thread and can reach the dialog methods below.
	 */
	private final Handler handler = new ForgetPasswordHandler(this);
    private ProgressDialog progressDialog;
    private EditText emailInput;
    
    private void initViews() {
        emailInput = (EditText) findViewById(R.id.et_email);
    }
    
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.tip_forget_password_wait));
        // The user cannot dismiss the wait dialog by tapping outside it; it closes only through
        // dismissProgressDialog.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
    
    final void dismissProgressDialog() {
        // Does nothing when no request was started (the field is still null) or the dialog is
        // already hidden, so repeated calls are harmless.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    final void showSuccessDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.tip_forget_password_success));
        // The button's click goes to ForgetPasswordDialogListener, which is given this activity.
        builder.setPositiveButton("OK", new ForgetPasswordDialogListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * A public method taking a View is the form Android requires for a click handler named in a
     * layout.
     */
    public void goBack(View v) {
    	this.finish();
    }
    
    public void forgetPassword(View v) {
    	Resources res = getResources();
    	String email = emailInput.getText().toString().trim();
        if (StringUtil.isBlank(email)) {
            TipDialog dialog = new TipDialog(this);
            dialog.showTip(res.getString(R.string.tip_no_email));
        }
        else if (!StringUtil.isEmail(email)) {
        	TipDialog dialog = new TipDialog(this);
            dialog.showTip(res.getString(R.string.tip_invalid_email));
        }
        else {
        	showProgressDialog();
            PasswordForgetTask task = new PasswordForgetTask(handler, email);
            // The network work runs off the main thread; its outcome comes back only through the
            // handler.
            new Thread(task).start();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);
        initViews();
    }
}
