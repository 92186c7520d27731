/*
 * Checks that the app declares exactly one launcher activity, that it is LoginActivity, and that
 * starting it with the launcher intent shows the email and password fields as EditText views along
 * with the login, sign-up and forgotten-password controls.
 */
package com.pelralia.kangtai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.pelralia.unonu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelralia.kangtai.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(AppTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherIntentOpensTheLoginScreenWithItsFields() throws Exception {
        // Limiting the query to the app's own package keeps activities of other installed packages
        // out of the count.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        // asSubclass throws ClassCastException if the resolved class is not an Activity, so the
        // check below only compares real activity types.
        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        assertEquals(LoginActivity.class, type);

        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        assertTrue(activity.findViewById(R.id.et_email) instanceof EditText);
        assertTrue(activity.findViewById(R.id.et_password) instanceof EditText);
        assertNotNull(activity.findViewById(R.id.btn_login));
        assertNotNull(activity.findViewById(R.id.btn_signup));
        assertNotNull(activity.findViewById(R.id.tv_forget_password));
    }
}
