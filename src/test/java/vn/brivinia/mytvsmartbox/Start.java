package vn.brivinia.mytvsmartbox;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import vn.brivinia.mytvsmartbox.player.BasicPlayerActivity;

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
        String prepared = null;
        for (String key : System.getProperty("keys", "").split(",")) {
            if (!key.trim().isEmpty())
                box.press(key.trim().toUpperCase());
            box.settle(); // the answers the key asked for arrive before the next key, or the end
            if (box.activity() instanceof BasicPlayerActivity) { // the decoder's part for each new stream
                String path = shadowOf((VideoView) box.activity().findViewById(R.id.player_video)).getVideoPath();
                if (path != null && !path.equals(prepared)) {
                    box.prepareVideo();
                    prepared = path;
                }
            }
        }
        System.out.println("Activity: " + box.activity().getClass().getName());
        System.out.println("Screen: " + box.texts());
        if (box.activity() instanceof BasicPlayerActivity) // nothing is decoded here: the stream it was given
            System.out.println("Stream: " + shadowOf((VideoView) box.activity().findViewById(R.id.player_video)).getVideoPath());
        View root = box.activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (box.topDialog() != null) { // a dialog's window, centred over the activity
            View dialog = box.topWindow();
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        box.close();
    }
}
