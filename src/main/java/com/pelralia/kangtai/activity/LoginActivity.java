/*
 * Runs the sign-in screen, with links to sign-up and password reset. On creation it checks
 * connectivity: with no network it shows an alert, and otherwise it fills the email from stored
 * preferences and, unless the launch intent carries isLoginOut=true, logs in automatically. A
 * manual login validates the fields, saves them to Preferences, then shows a progress dialog and
 * runs LoginTask on a new thread with the shared handler. LoginHandler is built with this
 * activity, so the package-private methods for dismissing progress, starting SyncDownTask and
 * entering MainActivity are reachable from outside the class.
 */
package com.pelralia.kangtai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.droid.b.TipDialog;
import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.database.DatabaseHelper;
import com.pelralia.kangtai.domain.DeviceManager;
import com.pelralia.kangtai.engine.LoginTask;
import com.pelralia.kangtai.engine.SyncDownTask;
import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.kangtai.service.SynchUpService;
import com.pelralia.kangtai.util.NetworkUtil;
import com.pelralia.unonu.R;

public class LoginActivity extends Activity implements View.OnClickListener{
	
	/**
	 * One handler is shared by LoginTask and SyncDownTask, so both threads report back to the main
	 * thread through it.
	 */
	private final Handler handler = new LoginHandler(this);
    private Button loginButton;
    private Button signupButton;
    private EditText emailInput;
    private EditText passwordInput;
    private TextView forgetPasswordView;
    private ProgressDialog progressDialog;
    /**
     * record last time of pressing back key
     */
    private long lastBackPressTime = 0;

    private void bindViews() {
        emailInput = (EditText) findViewById(R.id.et_email);
        passwordInput = (EditText) findViewById(R.id.et_password);
        // Sets the password field's typeface to the default face.
        passwordInput.setTypeface(Typeface.DEFAULT);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        signupButton = (Button) findViewById(R.id.btn_signup);
        signupButton.setOnClickListener(this);
        forgetPasswordView = (TextView)findViewById(R.id.tv_forget_password);
        forgetPasswordView.setOnClickListener(this);
    }

    private void autoFillAccount() {
        Preferences preferences = new Preferences(this);
        String username = preferences.getUsername();
        String password = preferences.getPassword();
        // Auto-login needs both stored values to be non-blank. Only the email field is filled; the
        // password field stays empty even when a login starts.
        if (!StringUtil.isBlank(username) && !StringUtil.isBlank(password)) {//username and password are not blank
            emailInput.setText(username);
            //check whether the activity is started from logout button clicked.
            boolean isLoginOut = this.getIntent().getBooleanExtra("isLoginOut", false);
            // With isLoginOut true (arrived here by logging out) the email is shown but no login
            // starts, so the user is not signed straight back in.
            if(!isLoginOut){
            	startLoginTask();
            }
        }
    }

    private void attemptLogin() {
    	Resources res = getResources();
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        //check validation of input values for login
        if (StringUtil.isBlank(email)) {
        	TipDialog dialog = new TipDialog(this);
            dialog.showTip(res.getString(R.string.tip_no_email));
        }
        else if (!StringUtil.isEmail(email)) {
        	TipDialog dialog = new TipDialog(this);
            dialog.showTip(res.getString(R.string.tip_invalid_email));
        }
        else if (StringUtil.isBlank(password)) {
        	TipDialog dialog = new TipDialog(this);
            dialog.showTip(res.getString(R.string.tip_no_password));
        }
        else if (password.length() < 6) {
        	TipDialog dialog = new TipDialog(this);
            dialog.showTip(res.getString(R.string.tip_password_too_short));
        }
        else {
            //save user name and password
        	Preferences preferences = new Preferences(this);
            // The credentials are saved before the login runs, so they are stored even if the
            // login then fails, and autoFillAccount can reuse them on the next start.
            preferences.setUsername(email);
            preferences.setPassword(password);
            //begin to login
            startLoginTask();
        }
    }

    private void showLoginProgress() {
    	// Any exception while creating or showing the dialog is caught and dropped, so
    	// startLoginTask still starts the login thread.
    	try{
			progressDialog = new ProgressDialog(this);
	        progressDialog.setMessage(getResources().getString(R.string.tip_login_wait));
	        progressDialog.setCanceledOnTouchOutside(false);
	        progressDialog.show();
		}catch(Exception e){

		}
    }

    final void dismissLoginProgress() {
    	try{
			if (progressDialog != null && progressDialog.isShowing()) {
	            progressDialog.dismiss();
	        }
		}catch(Exception e){

		}
    }

    private void startLoginTask() {
        showLoginProgress();
        LoginTask task = new LoginTask(this, handler);
        new Thread(task).start();
    }

    /**
     * Runs SyncDownTask on its own thread with the same handler, so its result also arrives on the
     * main thread.
     */
    final void startSyncDownTask() {
        SyncDownTask task = new SyncDownTask(this, handler);
        new Thread(task).start();
    }

    final void enterMainActivity() {
    	//load Devices
        DeviceManager.getInstance().loadDevices();
        // The logout flag is passed on to MainActivity as its reLogin extra.
        boolean reLogin = this.getIntent().getBooleanExtra("isLoginOut", false);
        
        //start the services on every login: MainActivity stops them when it ends, a logout included
        //start NetworkService
        Intent networkService = new Intent();
        networkService.setAction("com.pelralia.kangtai.service.NetworkService");
        // setPackage limits the intent to this app, so it is not an implicit service intent, which
        // startService refuses.
        networkService.setPackage(this.getPackageName());
        startService(networkService);
        //start SynchUpService
        Intent synchService = new Intent();
        synchService.setAction("com.pelralia.kangtai.service.SynchUpService");
        synchService.setPackage(this.getPackageName());
        startService(synchService);
        //start MainActivity
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("reLogin", reLogin);
        this.startActivity(intent);
        // Finishing removes the login screen from the back stack, so back from MainActivity does
        // not return here.
        this.finish();
    }
    
    private void logoutCleanup(){
        boolean isLoginOut = this.getIntent().getBooleanExtra("isLoginOut", false);
        // Runs only when this screen was opened by a logout. It stops both services, closes the
        // database, and schedules LoginExitRunnable 1500 ms later on a Handler for the current
        // thread's looper.
        if(isLoginOut){//If the current login is re-login,stop the following service.
            //stop SynchUpService
            Intent synchService = new Intent(LoginActivity.this, SynchUpService.class);
        	stopService(synchService);
        	//stop NetworkService
            Intent networkService = new Intent(LoginActivity.this, NetworkService.class);
        	stopService(networkService);
        	//close the database connection.
        	DatabaseHelper.getInstance().closeDatabase();
        	//run the final exit step after a delay
        	Handler delayHandler = new Handler();
        	delayHandler.postDelayed(new LoginExitRunnable(LoginActivity.this), 1500);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                attemptLogin();
                break;
            case R.id.btn_signup:
                Intent intent = new Intent(this, SignupActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_forget_password:
            	Intent forgetPasswordIntent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(forgetPasswordIntent);
            	break;
            default:
                //it won't be here
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        bindViews();
        if (!NetworkUtil.isNetworkAvailable(this)) {
            //pop up an alert dialog to tell user to enable the network
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.tip_enable_network));
            builder.setPositiveButton("OK", new LoginDialogListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else {
            autoFillAccount();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Exit needs two back presses within 2000 ms: a press at 10000 ms after a long pause
            // only shows the toast and records 10000, and a second at 11500 ms (1500 ms later)
            // runs logoutCleanup and onBackPressed.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, getResources().getString(R.string.tip_exit),
                        Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            }
            else {
            	this.logoutCleanup();
                this.onBackPressed();
            }
            // The back key is always reported as handled, so the default back behaviour runs only
            // through the explicit onBackPressed call.
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
