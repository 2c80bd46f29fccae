/*
 * The package manager finds each LAUNCHER activity. Robolectric then runs each one through its
 * full lifecycle, the decor view is drawn into a bitmap and the bitmap is saved as a PNG. The tall
 * screen qualifiers and NATIVE graphics let the whole screen be drawn with real pixels.
 */
package com.draritro.volumecontrollikeandroidp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start in its host: starts each LAUNCHER activity of the manifest under Robolectric
 * and writes its screen to target/&lt;Activity&gt;.png. Run it with `mvn -q test -Dtest=StartApp`;
 * plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        for (ResolveInfo entry : entries) {
            // asSubclass throws ClassCastException if a launcher entry is not an Activity, which
            // fails the test.
            Class<? extends Activity> type =
                    Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type).setup().get();
            // Idling runs posted layout and other queued work first. Otherwise the decor view
            // could still be 0 wide and createBitmap would throw.
            ShadowLooper.idleMainLooper();
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the target folder must already
            // exist there or FileOutputStream throws.
            String file = "target/" + type.getSimpleName() + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + type.getName() + ", screen written to " + file);
        }
    }
}
