/*
 * Mends a Robolectric gap: its Display reports an UNKNOWN committed state, so a wallpaper engine
 * never turns visible. This shadow (robolectric.properties, shadows=) reports the display's state.
 */
package standin;

import android.view.Display;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDisplay;

@Implements(Display.class)
public class CommittedStateDisplay extends ShadowDisplay {
    @RealObject private Display display;

    @Implementation
    protected int getCommittedState() {
        return display.getState();
    }
}
