/*
 * Stand-in for the phone's OpenGL ES driver, which Robolectric lacks: an EGL10 whose display,
 * config, context and window surface calls succeed, and a GL10/GL11/GL11Ext that hands out texture
 * ids and records what each frame draws (bound texture, colour, rotation, quad corners, clears). A frame ends
 * at eglSwapBuffers. It renders no pixels. It sits under javax so that the Robolectric sandbox and
 * the system class loader share one copy of its record.
 */
package javax.microedition.khronos.standin;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class GlDevice {
    /**
     * One drawn quad: the bound texture, the colour (r, g, b, a in 0..1), the rotation in degrees
     * since the last glLoadIdentity and its corners (x, y pairs) before that rotation.
     */
    public static final class Quad {
        public final int texture;
        public final float[] color;
        public final float rotation;
        public final float[] corners;

        Quad(int texture, float[] color, float rotation, float[] corners) {
            this.texture = texture;
            this.color = color;
            this.rotation = rotation;
            this.corners = corners;
        }

        public float left() { return Math.min(corners[0], corners[corners.length - 2]); }
        public float top() { return Math.min(corners[1], corners[3]); }
        public float bottom() { return Math.max(corners[1], corners[3]); }
    }

    private static final Object LOCK = new Object();
    private static final Set<Integer> textures = new HashSet<>();
    private static List<Quad> frame = new ArrayList<>();
    private static List<Quad> lastFrame = new ArrayList<>();
    private static int frames, clears, nextTexture = 1, bound, vertexSize;
    private static float[] color = {1, 1, 1, 1};
    private static float rotation;
    private static FloatBuffer vertices;

    private GlDevice() {
    }

    /** Frames finished by eglSwapBuffers. */
    public static int frames() { synchronized (LOCK) { return frames; } }

    public static int clears() { synchronized (LOCK) { return clears; } }

    /** The quads of the last finished frame, in drawing order. */
    public static List<Quad> lastFrame() { synchronized (LOCK) { return new ArrayList<>(lastFrame); } }

    /** Texture ids handed out and not deleted. */
    public static Set<Integer> textures() { synchronized (LOCK) { return new HashSet<>(textures); } }

    /**
     * Unhandled GL calls do nothing and return 0, false or null, so glGetString gives null, unlike
     * a real context; colours set by glColor4ub or glColor4x are not recorded.
     */
    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GlDevice.class.getClassLoader(),
            new Class<?>[] {GL10.class, GL11.class, GL11Ext.class}, (proxy, method, args) -> {
                synchronized (LOCK) {
                    switch (method.getName()) {
                        case "glGenTextures":
                            for (int i = 0; i < (int) args[0]; i++) {
                                ((int[]) args[1])[(int) args[2] + i] = nextTexture;
                                textures.add(nextTexture++);
                            }
                            break;
                        case "glDeleteTextures":
                            for (int i = 0; i < (int) args[0]; i++) {
                                textures.remove(((int[]) args[1])[(int) args[2] + i]);
                            }
                            break;
                        case "glBindTexture":
                            bound = (int) args[1];
                            break;
                        case "glColor4f":
                            color = new float[] {(float) args[0], (float) args[1], (float) args[2], (float) args[3]};
                            break;
                        case "glLoadIdentity":
                            rotation = 0;
                            break;
                        // Only the angle adds up: the axis is ignored and glPopMatrix does not
                        // restore an earlier value, unlike GL's matrix stack.
                        case "glRotatef":
                            rotation += (float) args[0];
                            break;
                        // Type and stride are ignored, so vertices are read as packed floats
                        // vertexSize apart, unlike GL with a nonzero stride.
                        case "glVertexPointer":
                            vertexSize = (int) args[0];
                            vertices = args[3] instanceof FloatBuffer ? (FloatBuffer) args[3] : null;
                            break;
                        case "glDrawArrays":
                            float[] corners = new float[(int) args[2] * 2];
                            for (int v = 0; vertices != null && v < (int) args[2]; v++) {
                                corners[2 * v] = vertices.get(((int) args[1] + v) * vertexSize);
                                corners[2 * v + 1] = vertices.get(((int) args[1] + v) * vertexSize + 1);
                            }
                            frame.add(new Quad(bound, color, rotation, corners));
                            break;
                        case "glDrawTexiOES":
                            int x = (int) args[0], y = (int) args[1], w = (int) args[3], h = (int) args[4];
                            frame.add(new Quad(bound, color, rotation, new float[] {x, y, x, y + h, x + w, y, x + w, y + h}));
                            break;
                        // The mask is ignored, so a depth-only clear also empties the frame,
                        // unlike GL.
                        case "glClear":
                            clears++;
                            frame = new ArrayList<>();
                            break;
                        default:
                    }
                }
                return zero(method.getReturnType());
            });

    public static final EGL10 EGL = (EGL10) Proxy.newProxyInstance(GlDevice.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglGetDisplay":
                        return new EGLDisplay() { };
                    // One config is reported whatever the attributes ask, unlike EGL, which may
                    // report none.
                    case "eglChooseConfig":
                        if (args[2] != null) {
                            ((EGLConfig[]) args[2])[0] = new EGLConfig() { };
                        }
                        ((int[]) args[4])[0] = 1;
                        return true;
                    case "eglCreateContext":
                        return new EGLContext() {
                            @Override
                            public javax.microedition.khronos.opengles.GL getGL() {
                                return GL;
                            }
                        };
                    case "eglCreateWindowSurface":
                    case "eglCreatePbufferSurface":
                        return new EGLSurface() { };
                    case "eglSwapBuffers":
                        synchronized (LOCK) {
                            frames++;
                            lastFrame = frame;
                            frame = new ArrayList<>();
                        }
                        return true;
                    case "eglGetError":
                        return EGL10.EGL_SUCCESS;
                    default:
                        // Unhandled boolean calls succeed; eglGetCurrentContext gives null rather
                        // than EGL_NO_CONTEXT.
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : zero(method.getReturnType());
                }
            });

    private static Object zero(Class<?> type) {
        if (type == int.class) {
            return 0;
        } else if (type == boolean.class) {
            return false;
        } else if (type == float.class) {
            return 0f;
        }
        return null;
    }
}
