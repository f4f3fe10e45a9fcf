/*
 * Manages an OpenGL ES 1.x render target through the OES framebuffer extension. setup makes a
 * blank texture 512 tall and 512 or 1024 wide, attaches it as a new framebuffer's color buffer,
 * and records the source size. drawRegion later draws the used part of that texture as one quad
 * through SpriteBatch. setup calls release first, so it can be repeated after a surface change.
 * Once the extension is missing or the framebuffer is incomplete, fboSupported becomes false, and
 * nothing in this class sets it true again.
 */
package app.battle;

import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public final class OffscreenBuffer {

	/**
	 * Reused quad buffers for SpriteBatch.drawSprite; drawRegion fills slots 0-5 and 8-9 only, and
	 * the rest keep their initial zero.
	 */
	private final float[] texCoords = new float[12];
	private final int[] vertexPositions = new int[12];
	private Bitmap bitmap = null;
	private final IntBuffer pixelBuffer = null;
	boolean fboSupported = true;
	private final int[] renderbufferId = new int[1];
	private final int[] depthBufferId = new int[1];
	final int[] framebufferId = new int[1];
	private final int[] colorBufferId = new int[1];
	private final int[] textureId = new int[1];
	private final int textureHeight = 512;
	/**
	 * Texture width: 1024 until setup sees a width of 512 or less. It then stays 512 even for
	 * later, larger setups.
	 */
	private int textureSize = 1024;
	/**
	 * Size given to the last setup, used to work out how much of the texture drawRegion samples.
	 */
	private int sourceWidth;
	private int sourceHeight;

	/**
	 * Recycles any earlier bitmap, then uploads a blank ARGB bitmap, textureSize by 512, into a
	 * new texture with linear filtering and clamped edges. Any exception is logged and returns
	 * false.
	 */
	private boolean createTexture(GL10 gl, int textureSize, int height) {
		boolean created;
		try {
			if(this.bitmap != null) {
				this.bitmap.recycle();
			}

			this.bitmap = Bitmap.createBitmap(textureSize, 512, Bitmap.Config.ARGB_8888);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glGenTextures(1, this.textureId, 0);
			SpriteBatch.getInstance().bindTexture(gl, this.textureId[0]);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.bitmap, 0);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			created = true;
		} catch (Exception e) {
			Log.e("offscreen", "233:" + e);
			created = false;
		}

		return created;
	}

	/**
	 * Each GL object is deleted only when its id is non-zero, and the id is then zeroed, so
	 * calling this twice is harmless. Each delete has its own try, so one failure does not skip
	 * the rest. The texture and bitmap are freed even without framebuffer support.
	 */
	public final void release(GL10 gl) {
		if(this.fboSupported) {
			GL11ExtensionPack pack = (GL11ExtensionPack)gl;

			try {
				if(this.framebufferId[0] != 0) {
					pack.glDeleteFramebuffersOES(1, this.framebufferId, 0);
					this.framebufferId[0] = 0;
				}
			} catch (Exception e) {
				;
			}

			try {
				if(this.renderbufferId[0] != 0) {
					pack.glDeleteRenderbuffersOES(1, this.renderbufferId, 0);
					this.renderbufferId[0] = 0;
				}
			} catch (Exception e) {
				;
			}

			try {
				if(this.depthBufferId[0] != 0) {
					pack.glDeleteRenderbuffersOES(1, this.depthBufferId, 0);
					this.depthBufferId[0] = 0;
				}
			} catch (Exception e) {
				;
			}
		}

		try {
			if(this.textureId[0] != 0) {
				gl.glDeleteTextures(1, this.textureId, 0);
			}
		} catch (Exception e) {
			;
		}

		this.textureId[0] = 0;
		if(this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}

	}

	public final void drawRegion(GL10 gl, int x, int y, int width, int height) {
		// For example, sourceWidth 480 on a 512 texture gives u = 0.9375. sourceHeight holds the height
		// given to setup, so 320 gives v = 320/512 = 0.625.
		float uMax = (float)this.sourceWidth / (float)this.textureSize;
		float vMax = (float)this.sourceHeight / (float)this.textureHeight;
		float[] coords = this.texCoords;
		float u0 = 0.0F;
		float v0 = 0.0F;
		float vEnd = u0 + vMax;
		coords[0] = u0;
		coords[1] = v0;
		coords[2] = v0;
		coords[3] = vEnd;
		coords[4] = u0 + uMax;
		coords[5] = vEnd;
		coords[8] = u0 + uMax;
		coords[9] = v0;
		int[] positions = this.vertexPositions;
		positions[0] = x;
		positions[1] = y;
		// Corners (x, y), (x, y + height), (x + width, y + height) and (x + width, y) line up with
		// texture corners (0, 0), (0, vMax), (uMax, vMax) and (uMax, 0).
		positions[2] = x;
		positions[3] = y + height;
		positions[4] = x + width;
		positions[5] = y + height;
		positions[8] = x + width;
		positions[9] = y;
		// Blend mode 3 applies only to this draw; mode 0 is restored afterwards.
		SpriteBatch.getInstance().setBlendMode(gl, 3);
		SpriteBatch.getInstance().drawSprite(gl, this.textureId[0], this.vertexPositions, this.texCoords);
		SpriteBatch.getInstance().endTransforms(gl);
		SpriteBatch.getInstance().setBlendMode(gl, 0);
	}

	/**
	 * Returns true only when the texture was made and the framebuffer reports complete.
	 */
	public final boolean setup(GL10 gl, int width, int height) {
		boolean ready = false;
		if(width <= 512) {
			this.textureSize = 512;
		}

		this.release(gl);
		// Padding both the extension string and the name with spaces matches the name only as a
		// whole token, never as part of a longer extension name.
		if(!(" " + gl.glGetString(GL10.GL_EXTENSIONS) + " ").contains(" GL_OES_framebuffer_object ")) {
			this.fboSupported = false;
		} else if(this.createTexture(gl, this.textureSize, 512)) {
			ready = true;
			GL11ExtensionPack pack = (GL11ExtensionPack)gl;

			try {
				this.sourceWidth = width;
				this.sourceHeight = height;
				pack.glGenFramebuffersOES(1, this.framebufferId, 0);
				pack.glGenRenderbuffersOES(1, this.renderbufferId, 0);
				pack.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, this.framebufferId[0]);
				pack.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL10.GL_TEXTURE_2D, this.textureId[0], 0);
				int framebufferStatus = pack.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES);
				// Cleared before the status test, so a failure on any path leaves it false.
				ready = false;

				// Anything but complete drops offscreen rendering for good.
				if(framebufferStatus != GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES) {
					this.release(gl);
					this.fboSupported = false;
				} else {
					ready = true;
				}
			} catch (Exception exception) {
				Log.e("offscreen", "109:" + exception);
				this.fboSupported = false;
				ready = false;
			}

			// Framebuffer 0 is rebound on both success and failure, so later drawing goes back to
			// the window.
			pack.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);
		}

		return ready;
	}
}
