/*
 * Lets the user change the account password. The input fields are checked first, then the old
 * password is compared with the one stored in Preferences, and the change itself runs as a
 * PasswordChangeTask on a new thread. A progress dialog covers the wait. The task is given the
 * handler, which is its way back to the activity. dismissProgressDialog and showSuccessDialog are
 * package-private so that code outside the class can end the wait and confirm the result.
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
import com.pelralia.kangtai.engine.PasswordChangeTask;
import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.unonu.R;

public class ChangePasswordActivity extends Activity {

    private CheckBox showPasswordBox;
    private EditText oldPasswordEdit;
    EditText newPasswordEdit;
    private EditText confirmEdit;
    private View confirmButton;

    private ProgressDialog progressDialog;
    /**
     * Passed to PasswordChangeTask so the background thread can report its result through it.
     */
    private final Handler handler = new ChangePasswordHandler(this);

    private void bindViews(){
        oldPasswordEdit = (EditText)findViewById(R.id.et_old_password);
        newPasswordEdit = (EditText)findViewById(R.id.et_password);
        confirmEdit = (EditText)findViewById(R.id.et_password2);
        // Password input types switch an EditText to a monospace typeface, so the default typeface
        // is set again here and after every input type change.
        oldPasswordEdit.setTypeface(Typeface.DEFAULT);
        newPasswordEdit.setTypeface(Typeface.DEFAULT);
        confirmEdit.setTypeface(Typeface.DEFAULT);
        showPasswordBox = (CheckBox)findViewById(R.id.cb_show_password);
        showPasswordBox.setOnCheckedChangeListener(new ChangePasswordCheckListener(this));
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new ChangePasswordSubmitListener(this));
    }

    //whether display password
    final void setPasswordVisible(boolean visible){
        if (visible){
            // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD shows the characters but keeps the password
            // keyboard behaviour.
            oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            confirmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        else{
            oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // setInputType resets the typeface, so it is set again after the switch.
        oldPasswordEdit.setTypeface(Typeface.DEFAULT);
        newPasswordEdit.setTypeface(Typeface.DEFAULT);
        confirmEdit.setTypeface(Typeface.DEFAULT);
        // Moves the cursor to the end of each field after its input type changes, so further
        // typing appends to the text.
        Editable etable = oldPasswordEdit.getText();
        Selection.setSelection(etable, etable.length());
        etable = newPasswordEdit.getText();
        Selection.setSelection(etable, etable.length());
        etable = confirmEdit.getText();
        Selection.setSelection(etable, etable.length());
    }

    //submit
    final void changePassword(){
        Resources res = getResources();
        // All three values are trimmed, so leading and trailing spaces do not count toward the
        // six-character minimum.
        String oldPassword = oldPasswordEdit.getText().toString().trim();
        String newPassword = newPasswordEdit.getText().toString().trim();
        String confirmPassword = confirmEdit.getText().toString().trim();
        // The checks run in a fixed order: old, then new, then confirm, and within each field
        // blank before length. Only the first failure is shown. For example, an old password of
        // "abc" shows the too-short tip, and the new password is never checked.
        if(StringUtil.isBlank(oldPassword)){
            new TipDialog(ChangePasswordActivity.this).show(res.getString(R.string.tip_no_password));
            return;
        }
        if(oldPassword.length() < 6){
            new TipDialog(ChangePasswordActivity.this).show(res.getString(R.string.tip_password_too_short));
            return;
        }
        if(StringUtil.isBlank(newPassword)){
            new TipDialog(ChangePasswordActivity.this).show(res.getString(R.string.tip_no_password));
            return;
        }
        if(newPassword.length() < 6){
            new TipDialog(ChangePasswordActivity.this).show(res.getString(R.string.tip_password_too_short));
            return;
        }
        if(StringUtil.isBlank(confirmPassword)){
            new TipDialog(ChangePasswordActivity.this).show(res.getString(R.string.tip_no_password));
            return;
        }
        if(confirmPassword.length() < 6){
            new TipDialog(ChangePasswordActivity.this).show(res.getString(R.string.tip_password_too_short));
            return;
        }
        //old password
        Preferences pref = new Preferences(this);
        String localPassword = pref.getPassword();
        if(!StringUtil.md5(oldPassword).equals(localPassword)){
            new TipDialog(ChangePasswordActivity.this).show(res.getString(R.string.tip_old_password_wrong));
            return;
        }
        //new password
        if(!newPassword.equals(confirmPassword)){
            new TipDialog(ChangePasswordActivity.this).show(res.getString(R.string.tip_new_password_unmatch));
            return;
        }
        // The dialog is shown before the thread starts. A touch outside it does not close it.
        showProgressDialog();
        // The task receives the trimmed new password as plain text.
        PasswordChangeTask task = new PasswordChangeTask(this, handler, newPassword);
        Thread thread = new Thread(task);
        thread.start();
    }

    private void showProgressDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.tip_change_password_wait));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    final void dismissProgressDialog(){
        // Does nothing when no dialog was ever created or it has already been closed.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    final void showSuccessDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
        builder.setMessage(getResources().getString(R.string.tip_change_password_success));
        // Closing after success is left to ChangePasswordFinishListener on the OK button.
        builder.setPositiveButton("OK", new ChangePasswordFinishListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //click event
    public void goBack(View view){
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        // bindViews must follow setContentView, because findViewById needs the inflated layout.
        bindViews();
    }

}
