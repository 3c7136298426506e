/*
 * Walks the app screen by screen without any assertions. Each pass of start() idles the looper,
 * hands the current activity to show, and creates whatever activity that screen started, until a
 * screen starts none. show passes the decor view to collect for its texts, then draws the same
 * view into a bitmap for the file. Only the latest activity is kept between passes. The server is
 * started before the launcher is built so that the app reads its address from the store.url
 * property.
 */
package com.meldevex.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldevex.application.Ced_MageNative_Activity.MageNative_MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: does the host's part for the app. It starts the stand-in store server,
 * creates the launcher activity, runs the main looper, follows each activity that is started, and
 * prints what each screen shows, with a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("store server: " + TestSupport.server().baseUrl());
        Activity activity = Robolectric.buildActivity(MageNative_MainActivity.class).setup().get();
        while (true) {
            // A condition that never holds makes idleUntil run the looper for the full ten
            // seconds, which gives pending server answers time to arrive before the screen is
            // recorded.
            TestSupport.idleUntil(() -> false);
            show(activity);
            // This consumes one started intent per pass; null means nothing more was started,
            // which ends the walk.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                return;
            }
            // The component's class name is loaded by reflection and narrowed to Activity; a class
            // that is not an activity would throw ClassCastException here.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        StringBuilder texts = new StringBuilder();
        View decor = activity.getWindow().getDecorView();
        collect(decor, texts);
        System.out.println("screen: " + name + "\n" + texts);
        // The decor must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved: target/" + name + ".png");
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown is false for a view under any hidden parent, so hidden branches are skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out; buttons and edit fields are TextView subclasses, so they are
        // listed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
