package com.intuit.mobile.taxcaster;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts one screen of the app under Robolectric, prints the texts it shows and saves a
 * screenshot: mvn -q test -Dtest=StartApp [-Dactivity=SimpleName]. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Defaults to MainActivity; a simple name is looked up in the activity package, a dotted
        // name is used as it stands.
        String name = System.getProperty("activity", "MainActivity");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                name.contains(".") ? name : "com.intuit.mobile.taxcaster.activity." + name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).create();
        // like the system, an activity that finishes while it is created is not shown
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        Activity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        // 720x1280 pixels match the 360x640 dp screen at xhdpi, twice the density, set in @Config.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // background work (calculations, device id) posts back to the main thread, and view
        // animations advance only as the screen is drawn
        for (int i = 0; i < 10; i++) {
            // Real time for worker threads to finish before the main looper runs what they posted.
            Thread.sleep(200);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            root.draw(new Canvas(bitmap));
        }
        System.out.println("== " + type.getSimpleName() + " shows:");
        printTexts(root);

        File file = new File("target/screens/" + type.getSimpleName() + ".png");
        // The result is ignored; an existing folder is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Skips GONE or fully transparent views and their children; INVISIBLE views with alpha are
        // still printed.
        if (view.getVisibility() == View.GONE || view.getAlpha() == 0f) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
