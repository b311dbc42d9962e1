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
    final DroidTecLiveWallpaper service;
    final Binder token = new Binder();
    final IWallpaperService wallpaperService;
    IWallpaperEngine engineBinder;
    DroidTecLiveWallpaper.DroidTecGLEngine engine;

    WallpaperHost(boolean preview) throws Exception {
        this(Robolectric.setupService(DroidTecLiveWallpaper.class), preview);
    }

    /** Attaches one more engine to a running service, as the system does for a preview. */
    WallpaperHost(DroidTecLiveWallpaper service, boolean preview) throws Exception {
        this.service = service;
        idle(1000); // a phone has been up a while before its wallpaper starts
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

    /** Waits (up to 30 s) until condition holds, the looper's clock keeping up with the real one. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, true);
    }

    /** Waits for count more frames, counted from this call; the looper's clock stands still meanwhile. */
    static void frames(int count) throws InterruptedException {
        int target = GlDevice.frames() + count;
        waitFor(() -> GlDevice.frames() >= target, false);
    }

    /** Waits until the GL thread has drawn all it was asked for and waits for the next request. */
    void awaitDrawingOnRequest() throws InterruptedException {
        Thread glThread = ReflectionHelpers.getField(engine, "mGLThread");
        waitFor(() -> glThread.getState() == Thread.State.WAITING, false);
    }

    private static void waitFor(BooleanSupplier condition, boolean clockRuns) throws InterruptedException {
        long last = System.currentTimeMillis();
        for (long end = last + 30000; !condition.getAsBoolean(); ) {
            if (last > end) {
                throw new AssertionError("did not get there in 30 s");
            }
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            idle(clockRuns ? now - last : 0);
            last = now;
        }
    }

    DroidTecGlRenderer renderer() {
        return ReflectionHelpers.getField(engine, "mRenderer");
    }

    void detach() throws Exception {
        wallpaperService.detach(token);
        idle(0);
    }
}
