/*
 * Starts the app's launcher in Robolectric and prints the text of every visible TextView by
 * walking down from the window's decor view. It then draws that same view into a bitmap and writes
 * it as a PNG under target.
 */
package com.bririzo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric: `mvn -B test -Dtest=StartApp` prints the texts on the launcher's
 * screen and writes its picture to target/start-app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        View screen = TestApp.startLauncher().get().getWindow().getDecorView();
        printTexts(screen);
        // The size comes from the layout done while the launcher started; createBitmap throws if
        // either side is zero.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        FileOutputStream out = new FileOutputStream("target/start-app.png");
        // PNG is lossless, so the quality of 100 has no effect here.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: target/start-app.png");
    }

    private static void printTexts(View view) {
        // A hidden or gone group returns here, so none of its children are printed, even those
        // marked visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
