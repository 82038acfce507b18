/*
 * The only checks are the waits inside Host; the waitForText result is not asserted, so the screen
 * text is printed and the image written even if that text never appears.
 */
package calretro.kisslink;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here (README: the start command): the stand-ins up, the
 * phone on the stand-in router's Wi-Fi, the launcher activity main run until its home screen has
 * settled; prints what the screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        main activity = Host.startMain();
        Host.waitForText(activity, "1600", 20000);
        System.out.println(Host.screenText(activity));
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which must be non-zero or createBitmap
        // throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream creates no directories, so target must exist; PNG is lossless and
        // ignores the quality 100.
        FileOutputStream out = new FileOutputStream(new File("target/start.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
