/*
 * Launches the app through Phone and waits for it to settle. It then draws the launched activity's
 * decor view into a bitmap of its laid-out size and writes that bitmap as a PNG under target.
 * Finally it prints the activity's class, the texts shown and the file's absolute path.
 */
package cn.selmenex.hm.pai;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the app from the manifest's launcher, as a phone would,
 * with the backend replacement running, lets it settle, prints the texts the screen shows and
 * writes a PNG of it. Not a test: surefire runs it only when asked by name.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        Activity screen = phone.launch();
        View decor = screen.getWindow().getDecorView();
        // The size comes from the decor view's layout after settling; in native graphics mode,
        // draw puts real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        // visibleTexts settles again and includes the current tab's texts when the screen is a tab
        // host.
        System.out.println("Shows: " + phone.visibleTexts());
        System.out.println("Picture: " + png);
    }
}
