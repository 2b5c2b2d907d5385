/*
 * Starts the app under Robolectric the way the launcher would, then reports what appears. It finds
 * the package's MAIN/LAUNCHER activity and builds it through its lifecycle. While that activity
 * finishes and starts another, it follows on until a screen stays. It then prints every visible
 * text, lays the window out at 480 by 800 pixels and writes a PNG of it. With no launcher activity
 * it prints a note and returns, so the test still passes.
 */
package com.pelvelin.cashdroid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the app as Android would (the manifest's Application, then its
 * MAIN/LAUNCHER activity and what that opens), prints the texts the screen shows and saves a
 * screenshot to target/start.png. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Limiting the intent to this package keeps the query from matching the launchers of other
        // apps.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // An empty result ends the run with a message rather than a failure.
        if (launchers.isEmpty()) {
            System.out.println("The manifest has no MAIN/LAUNCHER activity in the build yet.");
            return;
        }
        // The resolved class is set on the intent, so the built activity gets the same intent a
        // real launch would give it.
        main.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
        // The launcher hands on to the screen it opens and finishes.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); activity.isFinishing() && next != null;
                next = shadowOf(activity).getNextStartedActivity()) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        // Runs the work that the final activity posted to the main thread, so the screen holds its
        // settled content.
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + activity.getClass().getName() + " - " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The exact 480 by 800 measure and layout give the drawn view the same size as the bitmap
        // it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Only shown views with non-empty text are printed. The walk goes depth first, so texts
        // appear in view tree order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
