package de.norlerix.livewallpaper.mountainsummer.full;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import javax.microedition.khronos.standin.GlDevice;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import standin.GlRunner;

/**
 * The start (README): does the phone's part. Opens the launcher and saves its screen as
 * target/launcher.png, then attaches the wallpaper's engine the system's way, lets it draw for a
 * few seconds on a landscape screen while the clock moves and the home screens scroll, prints what the GL stand-in saw
 * and detaches it. Run alone: mvn -q test -Dtest=Start -Dsurefire.redirect=false
 */
@RunWith(GlRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Start {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcher() throws Exception {
        StartSettingsActivity launcher = Robolectric.setupActivity(StartSettingsActivity.class);
        View screen = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("launcher: screen saved as target/launcher.png");
    }

    @Test
    @Config(qualifiers = "land")
    public void wallpaper() throws Exception {
        PrintStream err = System.err;
        // SunUpDown2.draw prints the sundown fraction each frame; kept off the report
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        try {
            WallpaperHost host = new WallpaperHost(false);
            System.out.println("wallpaper: engine attached, visible " + host.engine.isVisible()
                    + ", screen " + host.engine.getSurfaceHolder().getSurfaceFrame().toShortString());
            int start = GlDevice.frames();
            float[] offsets = {0f, 0.5f, 1f, 0.5f};
            for (int second = 1; second <= offsets.length; second++) {
                host.engine.onOffsetsChanged(offsets[second - 1], 0, 0.5f, 0, 0, 0);
                Thread.sleep(1000);
                WallpaperHost.idle(10000);
                System.out.println("after " + second + " s (clock +" + 10 * second + " s) at offset " + offsets[second - 1] + ": "
                        + (GlDevice.frames() - start) + " frames drawn by "
                        + host.renderer().getClass().getSuperclass().getSimpleName() + ", "
                        + GlDevice.lastFrame().size() + " quads in the last frame, "
                        + GlDevice.textures().size() + " textures loaded");
            }
            host.detach();
            System.out.println("detached: " + GlDevice.textures().size() + " textures left");
        } finally {
            System.setErr(err);
        }
    }
}
