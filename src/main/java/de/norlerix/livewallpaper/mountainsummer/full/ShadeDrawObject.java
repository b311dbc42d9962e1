package de.norlerix.livewallpaper.mountainsummer.full;

import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A ShadeDrawObject draws a colored area over
 * the screen either with or without alpha to
 * simulate a glass plane.
 */
public class ShadeDrawObject implements IFlowerDrawable {

	/** The buffer holding the vertices */
	private FloatBuffer vertexBuffer;
	/** Vertices of the shade quad */
	private final float vertices[] = {
			0.0f, 0.0f, -10.0f,
			0.0f, 200.0f, -10.0f,
			200.0f, 0.0f, -10.0f,
			200.0f, 200.0f, -10.0f
	};

	// Transparency and color of shade
	private float mAlpha = 0.0f;
	/**
	 * Alpha is stored on a 0 to 255 scale and divided by 255 when drawn.
	 */
	private int mColorRGB = 0xffffffff;

	// Reference to GL context
	protected GL10 gl;
	
	public ShadeDrawObject(GL10 gl) {
		this.gl = gl;

		// Init buffers
		initShapes();
	}

	/**
	 * Set color and transparency of shade
	 * @param colorRGB
	 */
	public void setShade(int colorRGB, int alpha) {
		mColorRGB = colorRGB;
		mAlpha = alpha;
	}

	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth) {

		// The vertex buffer.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
		// Buffers passed to GL must be direct and use native byte order.
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);

		// Adapt vertices to current screen dimensions
		vertices[4] = canvasHeight;
		vertices[6] = canvasWidth;
		vertices[9] = canvasWidth;
		vertices[10] = canvasHeight;
		// The array is copied again because the buffer was filled before the size was applied.
		vertexBuffer.position(0);
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);

		// Specifies the matrix for subsequent matrix operations.
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		// Bind the vertex buffer so that we can start drawing polygons
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

		// Render the face quads and set their color
		gl.glPushMatrix();
		gl.glLoadIdentity();

		gl.glColor4f(
				Color.red(mColorRGB)	/	255.0f,
				Color.green(mColorRGB)	/	255.0f,
				Color.blue(mColorRGB)	/	255.0f,
				mAlpha					/	255.0f);

		// Render the four vertices
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

		// Clean up
		gl.glPopMatrix();
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0,
				triangleVB);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 3);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	private FloatBuffer triangleVB;

	private void initShapes() {

		// Initialize triangle.
		float vert[] = {
				-0.5f, -0.25f, 0,		// v3
				0.5f, -0.25f, 0, 		// v2
				0.0f, 0.559016994f, 0	// v1
		};

		// Buffers to be passed to gl*Pointer() functions
		// must be direct, i.e., they must be placed on the
		// native heap where the garbage collector cannot
		// move them.
		//
		// Buffers with multi-byte datatypes (e.g., short, int, float)
		// must have their byte order set to native order
		ByteBuffer vbb = ByteBuffer.allocateDirect(vert.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		triangleVB = vbb.asFloatBuffer();
		triangleVB.put(vert);
		triangleVB.position(0);
	}

	/**
	 * A shade ignores add colors.
	 */
	@Override
	public void setAddColor(int addColor) {
		// Do nothing
		
	}
	
	@Override
	public float getZ() {
		// Matches the z of the quad vertices.
		return -10;
	}

	@Override
	public boolean isAlwaysFront() {
		return true;
	}
}
