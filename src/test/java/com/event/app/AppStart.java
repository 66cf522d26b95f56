package com.event.app;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: what Android does when the launcher icon is tapped on a fresh install. Prints the text
 * on the screen and saves a picture of it as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void opensOnTheSignInScreen() throws Exception {
        MainActivity app = launch();
        String text = screenText(app);
        System.out.println("---- screen ----\n" + text + "\n----------------");
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory is missing there.
        save(root(app), "target/screen.png");
        // The whole screen text is the failure message, so a failed check shows what was on
        // screen.
        assertTrue(text, text.contains("Login with Google"));
    }

    static void save(View root, String path) throws Exception {
        // A view that was never measured and laid out has zero size and draws nothing, so the
        // window is laid out at the bitmap's 480 by 800 pixels first.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
