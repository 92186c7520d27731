package com.pelralia.unonu.host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelralia.kangtai.AppTestRunner;
import com.pelralia.kangtai.TestNetwork;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Robolectric as the app's host: creates MyApplication, opens the launcher activity as Android
 * would, and writes a PNG of the screen it shows. Run by ./start.sh. Its Wi-Fi is the plugs' test
 * network.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        // The launcher screen is opened on the plugs' test network, so the network is joined
        // before the app starts.
        TestNetwork.join();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // With no launcher activity in the manifest, found is empty and get(0) throws; with
        // several, the first one returned is opened.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        ComponentName component = new ComponentName(found.get(0).activityInfo.packageName,
                found.get(0).activityInfo.name);
        launcher.setComponent(component);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // decor view has a size.
        Activity activity = Robolectric.buildActivity(
                Class.forName(component.getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // Runs the work queued on the main thread so that it shows in the drawing.
        ShadowLooper.idleMainLooper();

        View screen = activity.getWindow().getDecorView();
        // A window with no width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The host.screen property overrides the path; a relative path is resolved against the
        // working directory.
        File png = new File(System.getProperty("host.screen", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + component.getClassName() + " written to " + png);
    }
}
