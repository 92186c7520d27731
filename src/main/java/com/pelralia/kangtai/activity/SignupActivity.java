/*
 * Sign-up screen. signup validates the trimmed email and password, shows a wait dialog, and runs a
 * SignUpTask on a new thread with the email, the password's md5 hash and signupHandler.
 * dismissWaitDialog, showSuccessDialog and setPasswordVisible are package-visible, so the handler
 * and listeners created here with this activity can drive the UI.
 */
package com.pelralia.kangtai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelralia.droid.b.TipDialog;
import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.engine.SignUpTask;
import com.pelralia.unonu.R;

public class SignupActivity extends Activity {
	
	private EditText emailInput;
	private EditText passwordInput;
	private CheckBox showPasswordCheck;
	private ProgressDialog waitDialog;
	
	/**
	 * Given to each SignUpTask so the background thread has a place to post its result.
	 */
	private final Handler signupHandler = new SignupResultHandler(this);
	
	private void initViews(){
		emailInput = (EditText) findViewById(R.id.et_email);
		passwordInput = (EditText) findViewById(R.id.et_password);
		passwordInput.setTypeface(Typeface.DEFAULT);
		showPasswordCheck = (CheckBox) findViewById(R.id.cb_show_password);
		showPasswordCheck.setOnCheckedChangeListener(new SignupShowPasswordListener(this));
	}
	
	final void setPasswordVisible(boolean visible){
		if(visible){
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// setInputType switches password variations to a monospace face, so the default face is
		// restored after every change.
		passwordInput.setTypeface(Typeface.DEFAULT);
		
		//move the cursor to the end
		Editable text = passwordInput.getText();
		Selection.setSelection(text, text.length());
	}
    
	//进度框
    private void showWaitDialog(){
    	// A new dialog is built on each call; waitDialog keeps only the latest, which is the one
    	// dismissWaitDialog closes.
    	waitDialog = new ProgressDialog(this);
        String cont = getResources().getString(R.string.tip_signup_wait);
        waitDialog.setMessage(cont);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();
    }
    
    final void dismissWaitDialog(){
    	// Does nothing when no dialog has been shown yet or it is already closed.
    	if(waitDialog != null && waitDialog.isShowing()){
    		waitDialog.dismiss();
    	}
    }
    
    final void showSuccessDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String msg = getResources().getString(R.string.tip_signup_success);
		builder.setMessage(msg);
		// Pressing OK hands control to SignupFinishDialogListener with this activity.
		builder.setPositiveButton("OK", new SignupFinishDialogListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
    }
    
    public void goBack(View view){
		finish();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);
        initViews();
    }
    
    public void signup(View view){
    	Resources res = getResources();
    	// Checks stop at the first failure in this order: blank email, malformed email, blank
    	// password, then fewer than 6 characters after trimming; "  abc12  " trims to 5 characters
    	// and is rejected.
    	String email = emailInput.getText().toString().trim();
    	String pwd = passwordInput.getText().toString().trim();
    	if(StringUtil.isBlank(email)){
    		TipDialog dialog = new TipDialog(this);
    		dialog.showTip(res.getString(R.string.tip_no_email));
    		return;
    	}
    	if(!StringUtil.isEmail(email)){
    		TipDialog dialog = new TipDialog(this);
    		dialog.showTip(res.getString(R.string.tip_invalid_email));
    		return;
    	}
    	if(StringUtil.isBlank(pwd)){
    		TipDialog dialog = new TipDialog(this);
    		dialog.showTip(res.getString(R.string.tip_no_password));
    		return;
    	}
    	if(pwd.length() < 6){
    		TipDialog dialog = new TipDialog(this);
    		dialog.showTip(res.getString(R.string.tip_password_too_short));
    		return;
    	}
    	showWaitDialog();
    	//md5
    	SignUpTask task = new SignUpTask(signupHandler, email, StringUtil.md5(pwd));
    	// The task runs off the main thread, so it reports through signupHandler instead of
    	// touching views.
    	Thread thread = new Thread(task);
    	thread.start();
    }
    

}
