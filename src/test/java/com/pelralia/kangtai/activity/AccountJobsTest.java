package com.pelralia.kangtai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.AppTestRunner;
import com.pelralia.kangtai.Await;
import com.pelralia.kangtai.database.DatabaseHelper;
import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.kangtai.service.NetworkService;
import com.pelralia.unonu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import standin.CloudStandIn;

/** The account jobs, each from its screen against the cloud stand-in, on an account made for the run. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    private CloudStandIn cloud;
    private Application app;
    private String email;
    /** What the main screen sends to NetworkService over its binding (the service itself is not run here). */
    private final List<Integer> toService = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        app = RuntimeEnvironment.getApplication();
        // The nanoTime suffix gives each test its own account, so accounts added to the cloud
        // never collide between tests.
        email = "run" + System.nanoTime() + "@example.com";
        // The cloud keeps the MD5 of the password. The tests check that the app stores and sends
        // that digest, and that cloud.cleartext stays empty.
        cloud.addAccount(email, StringUtil.md5("secret1"));
        // The handler runs on the main looper, so toService fills only when the looper is idled.
        // It records each message's what.
        Messenger service = new Messenger(new Handler(Looper.getMainLooper(), m -> toService.add(m.what)));
        // Registering this binder before any screen opens means MainActivity binds to the
        // recording stub, not to a real NetworkService.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NetworkService.class), service.getBinder());
    }

    @After
    public void tearDown() {
        // This is null when a test has already stopped the cloud itself.
        if (cloud != null) {
            cloud.stop();
        }
        // The helper is a singleton; closing it keeps its open database from carrying into the
        // next test.
        DatabaseHelper.getInstance().closeDatabase();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The button whose label is the given string (the screen's own onClick views). */
    private static View button(Activity a, int label) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(label), View.FIND_VIEWS_WITH_TEXT);
        // This takes the last match, since the label's text may also appear earlier in the view
        // tree. No match throws IndexOutOfBoundsException.
        return found.get(found.size() - 1);
    }

    private static String dialogText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work (finishing, starting the next screen) before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitDialog(int message) {
        String text = RuntimeEnvironment.getApplication().getString(message);
        // The text is compared too, because an older dialog may still be the latest one while the
        // awaited one is pending.
        Await.until("dialog " + text, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && text.equals(dialogText()));
    }

    private static void awaitToast(int message) {
        String text = RuntimeEnvironment.getApplication().getString(message);
        Await.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Intent awaitStarted(Activity from, Class<?> type) {
        // peek does not consume, so the wait can poll. getNext then consumes the intent, so each
        // started activity is checked once.
        Await.until(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private Intent logIn(Intent intent, String password) {
        LoginActivity login = open(LoginActivity.class, intent);
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return awaitStarted(login, MainActivity.class);
    }

    private void assertServicesStarted() {
        List<String> started = new ArrayList<>();
        // This drains the started-service queue in order, because the comparison below is
        // order-sensitive.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getAction());
        }
        assertEquals(Arrays.asList("com.pelralia.kangtai.service.NetworkService",
                "com.pelralia.kangtai.service.SynchUpService"), started);
    }

    @Test
    public void firstStartEndsWithoutNetworkAndLogsAStoredAccountInWithOne() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept to restore after the offline half.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity offline = open(LoginActivity.class, new Intent());
        assertEquals(app.getString(R.string.tip_enable_network), dialogText());
        clickOk();
        assertTrue(offline.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(online);
        new Preferences(app).setUsername(email);
        new Preferences(app).setPassword("secret1");
        // With stored credentials, opening the screen alone leads to MainActivity; no button is
        // clicked.
        LoginActivity login = open(LoginActivity.class, new Intent());
        assertEquals(email, ((EditText) login.findViewById(R.id.et_email)).getText().toString());
        awaitStarted(login, MainActivity.class);
    }

    @Test
    public void logInSyncsDownAndOpensTheMainScreen() {
        Intent main = logIn(new Intent(), "secret1");
        assertEquals(StringUtil.md5("secret1"), new Preferences(app).getPassword());
        // The default true makes a missing extra fail. Only a login after logout carries true.
        assertFalse(main.getBooleanExtra("reLogin", true));
        assertServicesStarted();

        MainActivity screen = open(MainActivity.class, main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(email, ((TextView) screen.findViewById(R.id.tv_email)).getText().toString());
        // These are the exact messages, in order, that the main screen sends once its binding
        // connects.
        assertEquals(Arrays.asList(1, 8193), toService);
        assertEquals(Set.of(), cloud.cleartext);
    }

    @Test
    public void signUpFromTheLoginScreenMakesTheAccount() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.btn_signup).performClick();
        SignupActivity signup = open(SignupActivity.class, awaitStarted(login, SignupActivity.class));

        EditText password = signup.findViewById(R.id.et_password);
        // Clicking twice checks both directions of the toggle.
        signup.findViewById(R.id.cb_show_password).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        signup.findViewById(R.id.cb_show_password).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The prefix keeps the address unique to this run and distinct from the setUp account.
        String newEmail = "new" + email;
        type(signup, R.id.et_email, newEmail);
        type(signup, R.id.et_password, "secret2");
        button(signup, R.string.signup).performClick();
        awaitDialog(R.string.tip_signup_success);
        assertEquals(StringUtil.md5("secret2"), cloud.passwordOf(newEmail));
        clickOk();
        assertTrue(signup.isFinishing());
    }

    @Test
    public void forgotPasswordFromTheLoginScreenSendsTheReset() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.tv_forget_password).performClick();
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class,
                awaitStarted(login, ForgetPasswordActivity.class));
        type(forget, R.id.et_email, email);
        button(forget, R.string.reset_password).performClick();
        awaitDialog(R.string.tip_forget_password_success);
        clickOk();
        assertTrue(forget.isFinishing());
    }

    @Test
    public void changePasswordFromTheMainMenuKeepsTheNewOneForTheNextLogin() {
        MainActivity main = open(MainActivity.class, logIn(new Intent(), "secret1"));
        main.findViewById(R.id.btn_change_password).performClick();
        ChangePasswordActivity change = open(ChangePasswordActivity.class,
                awaitStarted(main, ChangePasswordActivity.class));
        type(change, R.id.et_old_password, "secret1");
        type(change, R.id.et_password, "secret3");
        type(change, R.id.et_password2, "secret3");
        change.findViewById(R.id.btn_confirm).performClick();
        awaitDialog(R.string.tip_change_password_success);
        assertEquals(StringUtil.md5("secret3"), new Preferences(app).getPassword());
        assertEquals(StringUtil.md5("secret3"), cloud.passwordOf(email));
        assertEquals(Set.of(), cloud.cleartext);
        clickOk();
        assertTrue(change.isFinishing());

        // A new login screen logs in by itself with the changed password the app stored.
        awaitStarted(open(LoginActivity.class, new Intent()), MainActivity.class);
    }

    @Test
    public void logOutClearsTheAccountAndALoginAgainRestartsTheServices() {
        Intent first = logIn(new Intent(), "secret1");
        assertServicesStarted();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, first).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.btn_logout).performClick();
        assertEquals(app.getString(R.string.tip_logout), dialogText());
        clickOk();
        assertNull(new Preferences(app).getUsername());
        assertNull(new Preferences(app).getPassword());
        Intent back = awaitStarted(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // The first MainActivity is destroyed and the looper idled so its messages are in before
        // toService is cleared.
        controller.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idle();
        // Clearing both queues leaves only what the second login causes.
        toService.clear();
        shadowOf(app).clearStartedServices();
        Intent again = logIn(back, "secret1");
        assertTrue(again.getBooleanExtra("reLogin", false));
        assertServicesStarted();
        open(MainActivity.class, again);
        shadowOf(Looper.getMainLooper()).idle();
        // A re-login sends the same two messages, then 8195.
        assertEquals(Arrays.asList(1, 8193, 8195), toService);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheLoginScreen() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Both presses happen at the same clock instant, well inside two seconds. Only the second
        // finishes the screen.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(app.getString(R.string.tip_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(login.isFinishing());
    }

    /** Types each row's values into the fields and submits; each row must get its tip dialog. */
    private static void expectTips(Activity a, View submit, int[] fields, Object[][] rows) {
        for (Object[] row : rows) {
            for (int i = 0; i < fields.length; i++) {
                type(a, fields[i], (String) row[i]);
            }
            submit.performClick();
            assertEquals(a.getString((Integer) row[fields.length]), dialogText());
        }
    }

    private static final int[] LOGIN_FIELDS = {R.id.et_email, R.id.et_password};
    /**
     * A single space counts as empty. Five characters are refused as too short, while "secret1"
     * (seven) passes.
     */
    private static final Object[][] LOGIN_TIPS = {{" ", "secret1", R.string.tip_no_email},
            {"not-an-email", "secret1", R.string.tip_invalid_email}, {"a@example.com", " ", R.string.tip_no_password},
            {"a@example.com", "12345", R.string.tip_password_too_short}};

    @Test
    public void logInRefusesBadInputAWrongPasswordAndAnUnreachableServer() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        expectTips(login, login.findViewById(R.id.btn_login), LOGIN_FIELDS, LOGIN_TIPS);
        // Refused input stores no account.
        assertNull(new Preferences(app).getUsername());

        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "secret9");
        login.findViewById(R.id.btn_login).performClick();
        awaitToast(R.string.tip_login_fail);
        // With the cloud gone, the same login fails to connect. The field is nulled so tearDown
        // does not stop it twice.
        cloud.stop();
        cloud = null;
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        awaitToast(R.string.tip_connect_server_fail);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUpRefusesBadInputAndATakenEmail() {
        SignupActivity signup = open(SignupActivity.class, new Intent());
        // Sign-up is held to the same rows and tips as login.
        expectTips(signup, button(signup, R.string.signup), LOGIN_FIELDS, LOGIN_TIPS);
        type(signup, R.id.et_email, email);
        type(signup, R.id.et_password, "secret2");
        button(signup, R.string.signup).performClick();
        awaitToast(R.string.tip_signup_fail);
        // A taken email leaves the existing account's digest as it was.
        assertEquals(StringUtil.md5("secret1"), cloud.passwordOf(email));
    }

    @Test
    public void forgotPasswordRefusesBadInputAndAnUnknownEmailWithItsOwnText() {
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, new Intent());
        expectTips(forget, button(forget, R.string.reset_password), new int[] {R.id.et_email},
                new Object[][] {{" ", R.string.tip_no_email}, {"not-an-email", R.string.tip_invalid_email}});
        // The prefix gives an address that was never added to the cloud.
        type(forget, R.id.et_email, "nobody" + email);
        button(forget, R.string.reset_password).performClick();
        awaitToast(R.string.tip_forget_password_fail);
    }

    @Test
    public void changePasswordChecksEachFieldTheOldPasswordTheMatchAndTheCloudsAnswer() {
        new Preferences(app).setUsername(email);
        new Preferences(app).setPassword("secret1");
        ChangePasswordActivity change = open(ChangePasswordActivity.class, new Intent());
        // Each field's empty and too-short cases come first, then the old password, then the
        // match. Every row overwrites all three fields.
        expectTips(change, change.findViewById(R.id.btn_confirm),
                new int[] {R.id.et_old_password, R.id.et_password, R.id.et_password2}, new Object[][] {
                        {" ", "secret3", "secret3", R.string.tip_no_password},
                        {"12345", "secret3", "secret3", R.string.tip_password_too_short},
                        {"secret1", " ", "secret3", R.string.tip_no_password},
                        {"secret1", "12345", "secret3", R.string.tip_password_too_short},
                        {"secret1", "secret3", " ", R.string.tip_no_password},
                        {"secret1", "secret3", "12345", R.string.tip_password_too_short},
                        {"secret9", "secret3", "secret3", R.string.tip_old_password_wrong},
                        {"secret1", "secret3", "secret4", R.string.tip_new_password_unmatch}});

        // Re-adding the account with another digest makes the cloud refuse the change sent with
        // the old password.
        cloud.addAccount(email, StringUtil.md5("changed-elsewhere"));
        // The last row left "secret4" in the confirm field; matching it again lets the request
        // reach the cloud.
        type(change, R.id.et_password2, "secret3");
        change.findViewById(R.id.btn_confirm).performClick();
        awaitToast(R.string.tip_change_password_fail);
        // A refused change leaves the stored password untouched.
        assertEquals(StringUtil.md5("secret1"), new Preferences(app).getPassword());
    }
}
