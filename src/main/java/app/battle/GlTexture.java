/*
 * Wraps one OpenGL texture name together with its pixel size. A texture is made either by decoding
 * encoded image bytes with BitmapFactory and uploading them with GLUtils, or through
 * createTexture, which takes its id from a.l. In every case an id of 0 means no texture. delete
 * frees the name and zeroes the size.
 */
package app.battle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public final class GlTexture {
	/**
	 * A one-element array is used because glGenTextures and glDeleteTextures take an array.
	 */
	int[] textureIds = null;
	int width = 0;
	int height = 0;
	
	public GlTexture() {
		this.textureIds = new int[1];
		this.textureIds[0] = 0;
	}
	
	private boolean uploadBitmap(GL10 gl, Bitmap bitmap, boolean filter) {
		if (bitmap != null) {
			this.width = bitmap.getWidth();
			this.height = bitmap.getHeight();
			
			gl.glGenTextures(1, this.textureIds, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[0]);
			
			if (filter) {
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			} else {
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			}
			
			// MODULATE multiplies texels by the vertex colour. CLAMP_TO_EDGE stops edge texels
			// from wrapping to the opposite side.
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			
			return true;
		}
		
		return false;
	}
	
	public final void delete(GL10 gl) {
		try {
			// 0 is never a generated texture name, so there is nothing to free.
			if (this.textureIds[0] != 0) {
				gl.glDeleteTextures(1, this.textureIds, 0);
			}
		} catch (Exception e) {
			Log.e("AndroidGLTexture", "53:" + e);
		}
		
		// The fields are reset even if deletion threw, so the object always reads as empty
		// afterwards.
		this.textureIds[0] = 0;
		this.width = 0;
		this.height = 0;
	}
	
	public final boolean createTexture(int dataOffset, int dataLength, int width, int height, boolean filter) {
		// Success is judged only by a nonzero id. The width and height are taken from the
		// arguments, not from the data.
		this.textureIds[0] = a.l(MainActivity.engine.handle, dataOffset, dataLength, 0xfffffff1, width, height, filter);
		
		if (this.textureIds[0] != 0) {
			this.width = width;
			this.height = height;
			return true;
		} else {
			this.width = 0;
			this.height = 0;
			return false;
		}
	}
	
	protected final boolean loadFromBytes(GL10 gl, byte[] data) {
		boolean found = false;
		Bitmap bitmap = null;
		// Starting from 0 means a decode or upload failure leaves the object reporting no texture.
		this.textureIds[0] = 0;
		
		try {
			// decodeByteArray returns null for undecodable bytes, and uploadBitmap then returns
			// false. This overload always uses linear filtering.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			found = uploadBitmap(gl, bitmap, true);
		} catch (Exception e) {
			Log.e("AndroidGLTexture", "93:" + e);
			found = false;
			this.textureIds[0] = 0;
		}
		
		if (bitmap != null) {
			// texImage2D has already copied the pixels into GL, so the bitmap can be freed whether
			// or not the upload succeeded.
			bitmap.recycle();
		}
		
		return found;
	}
	
	protected final boolean loadFromBytesRange(GL10 gl, byte[] data, int offset, int size, boolean filter) {
		boolean found = false;
		Bitmap bitmap = null;
		this.textureIds[0] = 0;
		
		try {
			bitmap = BitmapFactory.decodeByteArray(data, offset, size);
			found = uploadBitmap(gl, bitmap, filter);
		} catch (Exception e) {
			found = false;
			this.textureIds[0] = 0;
		}
		
		if (bitmap != null) {
			bitmap.recycle();
		}
		
		return found;
	}
}
