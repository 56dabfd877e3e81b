/*
 * Launches one screen, prints the visible texts and ids by walking the decor view after the main
 * looper has idled, and saves the drawn screen as a PNG.
 */
package com.elbemex.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbemex.lite.activity.MainActivity;
import com.elbemex.lite.activity.MainTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README's start (left out of the test run): Android's part is played by Robolectric, which
 * launches the screen named by -Dscreen (MainTab, the launcher, or MainActivity, by explicit
 * intent), prints the texts it shows and saves a picture of it as target/SCREEN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
    @Test
    public void start() throws Exception {
        // Any value but "MainActivity" opens MainTab, yet the picture is still named after the
        // value given.
        String screen = System.getProperty("screen", "MainTab");
        Class<? extends Activity> type = screen.equals("MainActivity") ? MainActivity.class : MainTab.class;
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Runs posted work, so the views show settled texts before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + type.getSimpleName() + " shows:");
        print(root, activity);
        // Needs the decor view laid out at the qualifier's size; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        File file = new File("target", screen + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    /**
     * A hidden view is skipped with all its children. A TextView with text prints the text; any
     * other non-group view with an id, an empty TextView included, prints its id's entry name;
     * groups only recurse.
     */
    private static void print(View view, Activity activity) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        else if (view.getId() > 0 && !(view instanceof ViewGroup))
            System.out.println("  " + view.getClass().getSimpleName() + " #" + activity.getResources().getResourceEntryName(view.getId()));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), activity);
    }
}
