package de.norlerix.livewallpaper.mountainsummer.full;

import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TextureSquare
{
	
    /**
     * Four vertices of three floats each; the initial 200x200 values are overwritten by every draw
     * call before use.
     */
    private final float vertices[] = new float[] {
    	0.0f, 0.0f, 0.0f,
    	0.0f, 200.0f, 0.0f,
    	200.0f, 0.0f, 0.0f,
    	200.0f, 200.0f, 0.0f,
    };

    private final float texture[] = {    
            // Mapping coordinates for the vertices
            0.0f, 1.0f, // top left (V2)
            0.0f, 0.0f, // bottom left (V1)
            1.0f, 1.0f, // top right (V4)
            1.0f, 0.0f // bottom right (V3)            
    };

    private final FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    private final int textures[] = new int[1]; //Id der allocated OpenGL buffer
    
    private int mUseWidth = 0;
    private int mUseHeight = 0;
    
    public TextureSquare()
    {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }
    
    /** Takes over the texture id and fits the texture coordinates to the used area of the texture.
     * @param gl - The OpenGL ES10 graphics content */
    public void loadGLTexture(GL10 gl, Texture tex)
	{
    	textures[0] = tex.id;
    	
    	
    	mUseWidth = tex.useWidth;
    	mUseHeight = tex.useHeight;
    	
    	// Only the used area of the texture is shown; for example useHeight 480 of height 512
    	// gives T = 0.9375. A zero width or height yields an infinite or NaN coordinate.
    	float f_y_OversizeFaktor = (float)tex.useHeight / tex.height;
    	float f_x_OversizeFaktor = (float)tex.useWidth / tex.width;
    	// Indices 1 and 5 are T of the two top-mapped vertices; indices 4 and 6 are S of the two
    	// right vertices.
    	texture[1] = f_y_OversizeFaktor;
    	texture[5] = f_y_OversizeFaktor;
    	texture[4] = f_x_OversizeFaktor;
    	texture[6] = f_x_OversizeFaktor;
    	

        // S und  T ist genau wie X und Y für eine Textur, ein Koordinatensystem um eine Textur abzubilden und Shapes diesem zu zu ordnen.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(texture.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        textureBuffer = byteBuffer.asFloatBuffer();
        textureBuffer.put(texture);
        textureBuffer.position(0);
	}

    
	/**
	 * Alpha 255 and a white tint draw the texture unchanged.
	 */
	public void draw(GL10 gl, float f_rotate, float rotateYDeepRel, int l_x, int l_y, int l_renderWidth, int l_renderHeight)
	{
		draw(gl, f_rotate, rotateYDeepRel, l_x, l_y, l_renderWidth, l_renderHeight, 255, 0xFFFFFFFF);
	}
	
    public void draw(GL10 gl, float f_rotate, float rotateYDeepRel, int l_x, int l_y, int l_renderWidth, int l_renderHeight
    		, int s_alpha, int i_addColorRGB)
    {
    	// Same order as the texture coordinates: left-bottom, left-top, right-bottom, right-top,
    	// which suits a triangle strip.
    	vertices[0] = l_x;
    	vertices[1] = l_y + l_renderHeight;
    	vertices[3] = l_x;
    	vertices[4] = l_y;
    	vertices[6] = l_x + l_renderWidth;
    	vertices[7] = l_y + l_renderHeight;
    	vertices[9] = l_x + l_renderWidth;
    	vertices[10] = l_y;
    	   
        // Rewind before put so the data overwrites from the start, then rewind again so GL reads
        // from index 0.
        vertexBuffer.position(0);            
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);            

        
    	gl.glMatrixMode(GL10.GL_MODELVIEW); 
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		// Enable the vertex and texture state
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        
        // Point to our buffers
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer); 
		
		// The identity load drops any caller transform for this quad; glPopMatrix restores it.
		gl.glPushMatrix();
		
		gl.glLoadIdentity();		
		if (f_rotate != 0)
		{
			//Drehen
			gl.glTranslatef(l_renderWidth/2 + l_x, l_y + l_renderHeight * rotateYDeepRel, 0);  //Drehachse in die Mitte des Shapes verschieben
			gl.glRotatef(f_rotate, 0, 0, 1);   //zum Drehpunkt drehen
			gl.glTranslatef(-l_x - l_renderWidth/2, -l_y - l_renderHeight * rotateYDeepRel, 0);
		}
		gl.glColor4f(Color.red(i_addColorRGB) / 255.0f,
				Color.green(i_addColorRGB) / 255.0f,
				Color.blue(i_addColorRGB) / 255.0f, s_alpha / 255.0f); //Aufhellen mit 0xFFFFFFFF
        // 12 floats / 3 gives 4 vertices.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
        gl.glMatrixMode(GL10.GL_MODELVIEW); 

		gl.glPopMatrix();
	
		// Reset the colour so later drawing is not tinted.
		gl.glColor4f(1, 1, 1, 1);

		//Angegebene Gl elemente werden wieder ausgeschaltet.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

};
