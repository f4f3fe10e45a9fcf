/*
 * Renders lines of text into one 512x512 ARGB bitmap and uploads it as an OpenGL texture. drawText
 * stacks lines from the top at x 0, advancing cursorY by each line's height and returning the
 * pixel rectangle the line fills. measureWidth returns the width without drawing. The first
 * uploadTexture call erases the bitmap, resets cursorY and creates the texture, so any text drawn
 * before it is lost; later calls re-upload the bitmap when lines have been drawn since the last
 * upload.
 */
package app.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public final class TextTexture {
    final Canvas canvas;
    final Paint paint;
    private static Typeface monospaceFace;
    /** Per-glyph advance widths the paint returns; reused across calls to avoid reallocation. */
    private static float[] glyphWidths;
    int cursorY;
    /**
     * Stays false until uploadTexture creates the texture, then true until deleteTexture.
     */
    boolean dirty;
    Bitmap bitmap;
    int[] textureId;
    /**
     * Counts lines drawn since the last upload; an upload is skipped when this is zero.
     */
    int pendingDraws;

    public TextTexture() {
        canvas = new Canvas();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textureId = null;
        bitmap = null;
        cursorY = 0;
        pendingDraws = 0;
        dirty = false;
        textureId = new int[1];
        textureId[0] = 0;
        allocateBitmap(512, 512);
    }

    static {
        monospaceFace = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        glyphWidths = new float[1024];
    }

    protected final float measureWidth(String text, int textSize) {
        try {
            // Returns 0 once the bitmap is full. Text longer than 1024 characters overruns
            // glyphWidths and also yields 0 through the catch.
            if (cursorY >= 512) {
                return 0.0F;
            }

            float totalWidth = 0.0F;
            paint.setTextSize(textSize);
            paint.getTextWidths(text, 0, text.length(), glyphWidths);

            for (int k = 0; k < text.length(); k++) {
                totalWidth += glyphWidths[k];
            }

            return totalWidth;
        } catch (Exception e) {
            Log.e("StringTexture", "148:" + e);
            return 0.0F;
        }
    }

    protected final RectF drawText(String text, int textSize, int red, int green, int blue, int xOffset) {
        RectF out = new RectF();
        try {
            // Returns null once cursorY reaches 512.
            if (cursorY >= 512) {
                return null;
            }
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);
            paint.setARGB(255, red, green, blue);
            paint.setStyle(Paint.Style.FILL);

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // top is negative, so the baseline sits -top below cursorY. For example, top -18.4 and
            // bottom 4.2 ceil to -18 and 5, giving a baseline at cursorY + 18 and a line height of
            // 23; with cursorY at 0, the rect spans 0..23 and the next cursorY is 23.
            int glyphTop = (int) Math.ceil(fontMetrics.top);
            int glyphBottom = (int) Math.ceil(fontMetrics.bottom);

            canvas.drawText(text, 0.0F, (float) (cursorY - glyphTop), paint);

            float totalWidth = 0.0F;
            float[] glyphWidths = new float[text.length()];
            paint.getTextWidths(text, glyphWidths);

            for (int k = 0; k < text.length(); k++) {
                totalWidth += glyphWidths[k];
            }

            out.left = 0.0F;
            out.right = totalWidth;
            out.top = cursorY;
            out.bottom = cursorY + Math.abs(glyphTop) + Math.abs(glyphBottom);

            cursorY += Math.abs(glyphTop) + Math.abs(glyphBottom);
            pendingDraws++;
        } catch (Exception e) {
            Log.e("StringTexture", "148:" + e);
            out = null;
        }
        return out;
    }

    public final void deleteTexture(GL10 gl) {
        try {
            if (textureId[0] != 0) {
                gl.glDeleteTextures(1, textureId, 0);
            }
        } catch (Exception e) {
            Log.e("StringTexture", "96:" + e);
        }

        // These are cleared even when deletion throws, so the next upload would create a new
        // texture; with the bitmap gone, though, uploadTexture does nothing until allocateBitmap
        // runs.
        textureId[0] = 0;
        dirty = false;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public final boolean allocateBitmap(int maxWidth, int maxHeight) {
        try {
            if (bitmap != null) {
                bitmap.recycle();
            }

            // Any previous bitmap is recycled before the new one is bound to the canvas.
            bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
            boolean created = bitmap != null;
            if (created) {
                canvas.setBitmap(bitmap);
            }
            return created;
        } catch (Exception e) {
            Log.e("StringTexture", "63:" + e);
            return false;
        }
    }

    protected final void uploadTexture(GL10 gl) {
        if (bitmap != null) {
            if (dirty) {
                if (bitmap != null && pendingDraws > 0) {
                    // Only the bitmap's contents are pushed, into the texture that already exists.
                    SpriteBatch.getInstance().bindTexture(gl, textureId[0]);
                    GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap);
                }

                pendingDraws = 0;
            } else {
                if (bitmap != null) {
                    bitmap.eraseColor(0);
                }

                cursorY = 0;
                pendingDraws = 0;
                gl.glGenTextures(1, textureId, 0);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
                // The texture is linear-filtered, clamped at its edges and modulated by the
                // current color.
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
                dirty = true;
            }
        }
    }
}
