package com.brivelin.okanime;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start command (see README): starts the launcher, or the activity named by -Dactivity, as a
 * device would, with the storage permissions granted and the stub server running; waits until the
 * screen has settled, prints its texts and writes target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer.start();
        String name = System.getProperty("activity", "MainActivity");
        Activity activity = AppHost.start(Class.forName("com.brivelin.okanime." + name).asSubclass(Activity.class), true);
        View root = activity.getWindow().getDecorView();
        String[] last = {""};
        int[] still = {0};
        // Settled: the texts on screen stayed the same for two seconds.
        AppHost.idleUntil(() -> {
            String now = AppHost.texts(root).toString();
            still[0] = now.equals(last[0]) ? still[0] + 1 : 0;
            last[0] = now;
            return still[0] >= 40;
        });
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        for (String text : AppHost.texts(root)) System.out.println(text);
        write(root, "target/screen-" + name + ".png");
        Dialog dialog = AppHost.shownDialog();
        if (dialog != null) {
            System.out.println("== dialog");
            for (String text : AppHost.texts(dialog.getWindow().getDecorView())) System.out.println(text);
            write(dialog.getWindow().getDecorView(), "target/screen-" + name + "-dialog.png");
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("== toast\n" + ShadowToast.getTextOfLatestToast());
    }

    private static void write(View view, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot: " + file + ")");
    }
}
