/*
 * Tours the app's screens under Robolectric with native graphics and saves each screen as a PNG.
 * It builds the chosen start activity, then for a fixed number of real seconds it runs the main
 * looper and builds whatever activity the current one started. It saves a picture each time the
 * foreground activity changes, plus one last picture when time runs out. Started intents are taken
 * from the application's queue one per pass, so a chain of starts is followed one step at a time.
 */
package com.dalrolix.water;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric from the manifest's launcher (or -Dactivity=ui.self.LoginActivity),
 * follows every screen it starts for a few seconds, and writes a PNG of each to target/screens/.
 * Run: mvn -B test -Dtest=AppRun [-Dactivity=...] [-Dseconds=5]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends AppTestBase {

    @Test
    public void run() throws Exception {
        // An empty property means the manifest's launcher. Otherwise the name is read relative to
        // the app package, so ui.self.LoginActivity becomes
        // com.dalrolix.water.ui.self.LoginActivity.
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.dalrolix.water." + name);
        File dir = new File("target/screens");
        dir.mkdirs();
        // The class is loaded by name, so any activity in the app can be the start; setup() takes
        // it through create, start and resume.
        Activity current = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        int shots = 0;
        // The time limit is measured on the real clock: with the default of 5, end is the current
        // time plus 5000 ms.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 5);
        Activity shown = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent with no component is meant for another app. It is only printed, and
            // current stays the same.
            if (next != null && next.getComponent() == null) {
                System.out.println("intent for another app: " + next);
            } else if (next != null) {
                current = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            // A picture is taken only when the activity has changed. The extra idle lets any
            // posted layout work finish first, and ++shots numbers the files 01, 02 and so on.
            if (current != shown) {
                shown = current;
                shadowOf(Looper.getMainLooper()).idle();
                save(current, new File(dir, String.format("%02d-%s.png", ++shots, current.getClass().getSimpleName())));
            }
            Thread.sleep(50);
        }
        // This last picture gets an -end suffix and is taken even if this activity was already
        // saved.
        save(current, new File(dir, String.format("%02d-%s-end.png", ++shots, current.getClass().getSimpleName())));
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A decor view that has not been laid out reports zero size, so 480x800 is used instead.
        // Measuring and laying out at exactly that size lets draw() fill the whole bitmap.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
