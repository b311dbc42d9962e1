package de.norlerix.livewallpaper.mountainsummer.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.khronos.standin.GlDevice;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.GlRunner;

/** The wallpaper's jobs, on the engine attached the system's way. */
@RunWith(GlRunner.class)
public class WallpaperTest {
    private WallpaperHost host;
    private java.util.Set<Integer> texturesBefore;

    @Before
    public void attach() throws Exception {
        texturesBefore = GlDevice.textures();
        host = new WallpaperHost(false);
        WallpaperHost.frames(3);
    }

    @After
    public void detach() throws Exception {
        if (host != null) {
            host.detach();
        }
    }

    @Test
    public void engineDrawsTheSceneOnItsGlThreadAndFreesTexturesOnDetach() throws Exception {
        assertTrue(host.engine.isVisible());
        WallpaperHost.frames(5);
        assertTrue(GlDevice.lastFrame().size() >= 10);
        assertTrue(GlDevice.textures().size() >= texturesBefore.size() + 19);
        host.detach();
        host = null;
        assertEquals(texturesBefore, GlDevice.textures());
    }
}
