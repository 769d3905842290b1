/*
 * Renders the decor view of HighScoreTableActivity into an ARGB bitmap sized to the laid-out
 * window and saves it as PNG, printing the absolute path; native graphics mode makes the drawing
 * produce actual pixels.
 */
package com.quameto.android.solitaires;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

// The start: opens the launcher under Robolectric and writes a picture of its screen to target/screen.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Test
    public void start() throws Exception {
        View decor = Robolectric.setupActivity(HighScoreTableActivity.class).getWindow().getDecorView();
        // setupActivity has already laid the view out, so its size is the window's; a zero width
        // or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        // PNG is lossless, so the quality value has no effect; try-with-resources closes the file
        // even if compress fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
