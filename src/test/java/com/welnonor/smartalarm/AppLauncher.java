/*
 * Starts the activity StartHelper.launch returns and shows it. show runs the main looper, prints
 * the decor view tree and that of a showing dialog to standard output, then draws the decor view
 * into a bitmap and writes it as a PNG. When the launcher.login property is set, the activity
 * returned by loginAs for that user is shown the same way, after the first one.
 */
package com.welnonor.smartalarm;

import static com.welnonor.smartalarm.StartHelper.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start command (not a test; plain "mvn test" skips it):
 *
 *   mvn -q test -Dtest=AppLauncher
 *
 * starts the manifest's launcher activity under Robolectric against the stand-in alarm server,
 * runs the main looper, prints the view tree and saves a screenshot to
 * target/launcher/&lt;Activity&gt;.png. With -Dlauncher.login=user (or police) it also accepts
 * the agreement, adds that stand-in account (password 123456) and logs in, then shows the main
 * screen the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws IOException {
        freshRun();
        Activity activity = StartHelper.launch();
        show(activity);
        String user = System.getProperty("launcher.login");
        // An empty property counts as unset, so -Dlauncher.login= alone shows only the first
        // screen.
        if (user != null && !user.isEmpty()) {
            show(loginAs(user));
        }
    }

    private static void show(Activity activity) throws IOException {
        idle();
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
        // Only the most recent dialog Robolectric recorded is printed, and only while it still
        // shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog " + dialog.getClass().getName());
            print(dialog.getWindow().getDecorView(), "");
        }
        View decor = activity.getWindow().getDecorView();
        // An activity that was never laid out measures 0x0 and createBitmap rejects a zero side,
        // so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Named by the activity's simple name, so a later run of the same screen overwrites the
        // earlier file.
        File out = new File("target/launcher/" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot " + out.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids missing from the resources, such as ids made
                // at runtime, and those are printed in hex instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException ignored) {
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        // Position is relative to the parent and size is in pixels, giving lines such as: TextView
        // #title "Hello" [0,0 720x96].
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        System.out.println(line);
        // Children are printed depth first, two spaces deeper per level.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
