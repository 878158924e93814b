package vn.brivinia.mytvsmartbox;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app as the box does here (README), presses the keys of -Dkeys, prints the
 * activity and the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        TvBox box = TvBox.start();
        for (String key : System.getProperty("keys", "").split(","))
            if (!key.trim().isEmpty())
                box.press(key.trim().toUpperCase());
        System.out.println("Activity: " + box.activity().getClass().getName());
        System.out.println("Screen: " + box.texts());
        View root = box.topWindow();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        box.close();
    }
}
