/*
 * The README's start command (not one of the tests): starts the cloud stand-in, then launches the
 * manifest's launcher activity under Robolectric as a phone would, prints the texts the screen
 * shows and saves a picture of it as target/screen.png.
 */
package com.example.tradezasystem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        TestSupport.startCloud();
        Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        TestSupport.idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("=== " + launcher.getSimpleName() + " shows ===");
        System.out.print(TestSupport.visibleText(screen));
        try {
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== picture of the screen: target/screen.png ===");
        } catch (Throwable e) {
            System.out.println("=== no picture: " + e + " ===");
        }
    }
}
