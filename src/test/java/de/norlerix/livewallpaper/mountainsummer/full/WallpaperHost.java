package de.norlerix.livewallpaper.mountainsummer.full;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Binder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.WindowManager;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import javax.microedition.khronos.standin.GlDevice;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: plays the system's part in attaching DroidTecLiveWallpaper's engine. */
final class WallpaperHost {
    final DroidTecLiveWallpaper service = Robolectric.setupService(DroidTecLiveWallpaper.class);
    final Binder token = new Binder();
    final IWallpaperService wallpaperService;
    IWallpaperEngine engineBinder;
    DroidTecLiveWallpaper.DroidTecGLEngine engine;

    WallpaperHost(boolean preview) throws Exception {
        wallpaperService = IWallpaperService.Stub.asInterface(
                service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
        wallpaperService.attach(new IWallpaperConnection.Stub() {
            @Override public void attachEngine(IWallpaperEngine e, int displayId) { engineBinder = e; }
            @Override public void engineShown(IWallpaperEngine e) { }
            @Override public ParcelFileDescriptor setWallpaper(String name) { return null; }
            @Override public void onWallpaperColorsChanged(WallpaperColors c, int displayId) { }
            @Override public void onLocalWallpaperColorsChanged(RectF a, WallpaperColors c, int d) { }
        }, token, WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 1080, 1920, new Rect(),
                Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
        idle(0);
        engine = ReflectionHelpers.getField(engineBinder, "mEngine");
        engineBinder.setVisibility(true);
        idle(0);
    }

    /** Runs the main looper, moving its clock by millis. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** For millis of real time, runs step every 20 ms, the looper's clock keeping up with the real one. */
    static void run(long millis, Runnable step) throws InterruptedException {
        long last = System.currentTimeMillis();
        for (long end = last + millis; last < end; ) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            idle(now - last);
            last = now;
            step.run();
        }
    }

    /** Waits (up to 20 s) for the GL thread, running the main looper meanwhile. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("GL thread did not get there");
        }
    }

    /** Waits for a few more frames to be drawn. */
    static void frames(int count) throws InterruptedException {
        int target = GlDevice.frames() + count;
        await(() -> GlDevice.frames() >= target);
    }

    DroidTecGlRenderer renderer() {
        return ReflectionHelpers.getField(engine, "mRenderer");
    }

    void detach() throws Exception {
        wallpaperService.detach(token);
        idle(0);
    }
}
