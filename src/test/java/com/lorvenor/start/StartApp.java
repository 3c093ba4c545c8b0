/*
 * Launches the app as a device launcher would and saves what it shows. The launcher activity is
 * found from the package manager's launch intent and brought up with Robolectric's setup; its
 * decor view is then drawn into a bitmap written as PNG, and dump writes the visible view tree as
 * indented text. The qualifiers fix a 1280 by 800 dp landscape screen at mdpi, and NATIVE graphics
 * mode makes drawing give real pixels.
 */
package com.lorvenor.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvenor.testing.AppTestRunner;
import com.lorvenor.testing.Stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start (README): Robolectric plays the host. With the stand-ins up (AppTestRunner starts
 * them), Android's part is done as a device would: the application is created, then the
 * manifest's launcher activity is started from its launch intent. What the screen shows is written
 * to target/start/screen.png and its view tree to target/start/screen.txt.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry; its component names the
        // activity class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume to a visible window.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Stubs.waitUntil(() -> true);

        View root = activity.getWindow().getDecorView();
        File dir = new File("target/start");
        dir.mkdirs();
        // At mdpi one dp is one pixel, so the bitmap is 1280 by 800.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // UTF-8 keeps non-ASCII view texts intact.
        try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            out.println(activity.getClass().getName());
            dump(root, "", out);
        }
        System.out.println("[start] " + launcher.getName() + " shown: " + dir.getAbsolutePath() + "/screen.png, screen.txt; backend "
                + Stubs.backend().url() + ", classroom on port " + Stubs.classroom().port());
    }

    private static void dump(View v, String indent, PrintWriter out) {
        // Views that are not VISIBLE are skipped with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            // getResourceEntryName throws for ids not found in the resources; the catch leaves the
            // id out.
            if (v.getId() != View.NO_ID) id = " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            id = "";
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // A line reads like TextView #tv_class_title "text", with (disabled) added for disabled
        // views.
        out.println(indent + v.getClass().getSimpleName() + id + text + (v.isEnabled() ? "" : " (disabled)"));
        if (v instanceof ViewGroup) {
            // Children are written two spaces deeper than their parent.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ", out);
        }
    }
}
