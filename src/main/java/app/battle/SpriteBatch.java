/*
 * Collects screen-space quads into fixed-size arrays and draws each batch with one OpenGL ES 1.0
 * glDrawElements call: flat-colored rectangles, textured rectangles, rotated or mirrored textured
 * rectangles and four-corner sprites. Each draw method first checks that the pending batch can
 * take its quad: same mode, same texture for textured quads, and room left. If not, it calls
 * flush. Texture binds, blend changes, tint changes and matrix changes also flush first, so they
 * never affect quads queued before them. Flush copies the arrays into native-order direct buffers,
 * draws the triangles and zeroes the counters. One shared instance comes from getInstance, and
 * initialize must have run before any draw call because the arrays and buffers are allocated
 * there.
 */
package app.battle;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class SpriteBatch {
    private boolean initialized;
    /**
     * Flat fill color on a 0–255 scale per channel, read by fillRect each time it queues a
     * rectangle.
     */
    int red;
    int green;
    int blue;
    int alpha;
    /**
     * Last tint passed to glColor4f, kept so setColor can skip redundant calls and flushes; it is
     * all zero until the first setColor, which therefore always applies.
     */
    private int tintRed;
    private int tintGreen;
    private int tintBlue;
    private int tintAlpha;
    /**
     * Last scale arguments of applyTransform in percent, where 100 means 1.0; initialize and
     * endTransforms reset it to 100.
     */
    private int scale[];
    private int translate[];
    /**
     * Number of index bytes queued, six per quad; flush passes it as the glDrawElements count.
     */
    private int indexCount;
    /**
     * Number of shorts written to vertexData, eight per quad (four x,y pairs); the draw methods
     * compare it against their room thresholds.
     */
    private int vertexCount;
    private int texCoordCount;
    private int colorCount;
    /**
     * Scratch space for the four x,y corner offsets that drawRotatedTexture builds, rotates and
     * then adds to the center.
     */
    private float quadCorners[];
    /**
     * Stored as bytes to match GL_UNSIGNED_BYTE in flush; a batch holds at most 15 quads, so
     * vertexBase stays at or below 60 and always fits.
     */
    private byte indices[];
    /**
     * One slot of 127 shorts, so fifteen quads of eight shorts (120) fit.
     */
    private short vertexData[][];
    private float texCoordData[][];
    /**
     * Texture this batch last bound, or -1 when none is known; comparing against it lets
     * consecutive quads of one texture share a batch without rebinding.
     */
    private int boundTexture;
    /**
     * Drawing state: -1 when unknown (after construction or beginFrame), modeColor for flat fills,
     * modeTextured for textured quads; flush uses it to choose which arrays to upload.
     */
    private int mode;
    /**
     * Index of the first vertex of the next quad; it advances by four per quad and returns to zero
     * on flush.
     */
    private int vertexBase;
    private int tints[];
    /**
     * Per-vertex RGBA floats for flat fills, sixteen per quad; the 254 slots cover the fourteen
     * quads a color batch can reach (224).
     */
    private float colorData[][];
    /**
     * Last blend mode, -1 until the first setBlendMode so that call always applies.
     */
    private int blendMode;
    private ByteBuffer indexBuffer;
    private ShortBuffer vertexBuffer[];
    private FloatBuffer texCoordBuffer[];
    private FloatBuffer colorBuffer[];
    /**
     * Number of glPushMatrix calls applyTransform made since the last endTransforms, so
     * endTransforms pops exactly that many.
     */
    private int matrixDepth;
    /**
     * Incremented once per flush that actually draws, so it counts draw calls issued.
     */
    public int flushCount;
    /**
     * Pi divided by 180.
     */
    private final float degreesToRadians = 0.017453292F;
    private final int modeColor = 1;
    private final int modeTextured = 3;
    private final int lastBufferIndex = 0;
    private final int modeDefault = 1;
    private static SpriteBatch instance = null;
    /**
     * Two components (x, y) per vertex for both the vertex pointer and the texture coordinate
     * pointer.
     */
    private final int coordsPerVertex = 2;
    private final int maxQuads = 127;

    /**
     * Arrays and buffers stay null here, so a constructed object needs initialize before any draw
     * or flush call.
     */
    public SpriteBatch() {
        initialized = false;
        red = 0;
        green = 0;
        blue = 0;
        alpha = 0;
        tintRed = 0;
        tintGreen = 0;
        tintBlue = 0;
        tintAlpha = 0;
        scale = new int[3];
        translate = new int[3];
        indexCount = 0;
        vertexCount = 0;
        texCoordCount = 0;
        colorCount = 0;
        quadCorners = null;
        indices = null;
        vertexData = null;
        texCoordData = null;
        boundTexture = -1;
        mode = -1;
        vertexBase = 0;
        tints = new int[4];
        colorData = null;
        blendMode = -1;
        indexBuffer = null;
        vertexBuffer = null;
        texCoordBuffer = null;
        colorBuffer = null;
        matrixDepth = 0;
        flushCount = 0;
    }

    /**
     * Creates the shared instance lazily and calls initialize every time; initialize does nothing
     * once set up, so the same object comes back until release.
     */
    public static SpriteBatch getInstance() {
        if (instance == null) {
            instance = new SpriteBatch();
        }
        instance.initialize();
        return instance;
    }

    public final void initialize() {
        // Allocates only when not yet initialized, so a repeated call keeps any queued quads;
        // after release it allocates everything again.
        if (!initialized) {
            boundTexture = -1;
            alpha = 0;
            blue = 0;
            green = 0;
            red = 0;
            tintAlpha = 0;
            tintBlue = 0;
            tintGreen = 0;
            tintRed = 0;
            indexCount = 0;
            vertexBase = 0;
            // 190 index bytes, 127 vertex shorts, 127 texture floats and 254 color floats, enough
            // for the largest batch the flush thresholds allow.
            indices = new byte[190];
            indexBuffer = ByteBuffer.allocateDirect(190);
            vertexData = new short[1][127];
            vertexBuffer = new ShortBuffer[1];
            texCoordData = new float[1][127];
            texCoordBuffer = new FloatBuffer[1];
            colorData = new float[1][254];
            colorBuffer = new FloatBuffer[1];
            quadCorners = new float[8];
            vertexCount = 0;
            texCoordCount = 0;
            colorCount = 0;
            mode = -1;
            blendMode = -1;
            scale = new int[3];
            translate = new int[3];
            matrixDepth = 0;
            tints = new int[4];
            // Runs once, for the single buffer slot. GL reads these direct buffers as raw memory,
            // so they use native byte order. In bytes: 127*2=254 for vertices, 127*4=508 for
            // texture coordinates, 254*4=1016 for colors.
            for (int i = 0; i <= 0; i++) {
                vertexCount = 0;
                if (vertexBuffer[i] == null) {
                    ByteBuffer bytebuffer = ByteBuffer.allocateDirect(vertexData[i].length * 2);
                    bytebuffer.order(ByteOrder.nativeOrder());
                    vertexBuffer[i] = bytebuffer.asShortBuffer();
                    ((Buffer) vertexBuffer[i]).position(0);
                }
                if (texCoordBuffer[i] == null) {
                    ByteBuffer bytebuffer1 = ByteBuffer.allocateDirect(texCoordData[i].length * 4);
                    bytebuffer1.order(ByteOrder.nativeOrder());
                    texCoordBuffer[i] = bytebuffer1.asFloatBuffer();
                    ((Buffer) texCoordBuffer[i]).position(0);
                }
                if (colorBuffer[i] == null) {
                    ByteBuffer bytebuffer2 = ByteBuffer.allocateDirect(colorData[i].length * 4);
                    bytebuffer2.order(ByteOrder.nativeOrder());
                    colorBuffer[i] = bytebuffer2.asFloatBuffer();
                    ((Buffer) colorBuffer[i]).position(0);
                }
            }

            // Identity transform in the percent convention, where scale 100 is 1.0.
            scale[0] = 100;
            scale[1] = 100;
            scale[2] = 100;
            translate[0] = 0;
            translate[1] = 0;
            translate[2] = 0;
            tints[0] = 0;
            tints[1] = 0;
            tints[2] = 0;
            tints[3] = 0;
            initialized = true;
        }
    }

    /**
     * Drops the arrays, buffers and shared instance and clears initialized, so the next
     * getInstance builds a new object and this one needs initialize before drawing again.
     */
    public final void release() {
        for (int i = 0; i <= 0; i++) {
            vertexBuffer[i] = null;
            texCoordBuffer[i] = null;
            colorBuffer[i] = null;
        }

        vertexData = null;
        vertexBuffer = null;
        texCoordData = null;
        texCoordBuffer = null;
        colorData = null;
        colorBuffer = null;
        quadCorners = null;
        scale = null;
        translate = null;
        tints = null;
        instance = null;
        initialized = false;
    }

    // clears the screen and resets the batch state for a new frame
    public final void beginFrame(GL10 gl10) {
        gl10.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // Counters are zeroed without a flush, so quads still queued are discarded rather than
        // drawn; mode -1 makes the next draw call redo its client-state setup.
        boundTexture = -1;
        mode = -1;
        indexCount = 0;
        vertexBase = 0;
        vertexCount = 0;
        texCoordCount = 0;
        colorCount = 0;
    }

    public final void bindTexture(GL10 gl10, int textureId) {
        // Entering textured mode flushes, swaps the color array for the texture coordinate array
        // and binds; inside textured mode only a different texture flushes and rebinds.
        if (mode != modeTextured) {
            flush(gl10);
            gl10.glEnable(GL10.GL_TEXTURE_2D);
            gl10.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            boundTexture = textureId;
            mode = modeTextured;
        } else {
            if (boundTexture != textureId) {
                flush(gl10);
                boundTexture = textureId;
                gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            }
        }
    }

    public final void fillRect(GL10 gl10, int x, int y, int width, int height) {
        if (mode != modeColor) {
            flush(gl10);
            // From textured or unknown state, texturing is turned off and per-vertex colors are
            // turned on, so the quad takes its color from the color array alone.
            if (mode == modeTextured || mode == -1) {
                gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl10.glDisable(GL10.GL_TEXTURE_2D);
                gl10.glEnableClientState(GL10.GL_COLOR_ARRAY);
            }
            boundTexture = -1;
        } else if (vertexCount > 109) {
            // Eight shorts per quad: after fourteen quads vertexCount is 112, so the next fill
            // flushes first, and a color batch holds at most 14 quads.
            flush(gl10);
        }

        mode = modeColor;

        // setup indices for two triangles
        indices[indexCount++] = (byte)(vertexBase + 0);
        indices[indexCount++] = (byte)(vertexBase + 1);
        indices[indexCount++] = (byte)(vertexBase + 2);
        indices[indexCount++] = (byte)(vertexBase + 0);
        indices[indexCount++] = (byte)(vertexBase + 3);
        indices[indexCount++] = (byte)(vertexBase + 2);
        // Two triangles share corners 0 and 2; for example, the second quad of a batch (vertexBase
        // 4) gets indices 4,5,6 and 4,7,6.
        vertexBase += 4;

        // setup xy data for the rect
        vertexData[0][vertexCount++] = (short)x;
        // Corners go top-left, bottom-left, bottom-right, top-right in the caller's coordinates,
        // with each y negated; the short cast keeps only the low 16 bits of larger values.
        vertexData[0][vertexCount++] = (short)-y;
        vertexData[0][vertexCount++] = (short)x;
        vertexData[0][vertexCount++] = (short)-(y + height);
        vertexData[0][vertexCount++] = (short)(x + width);
        vertexData[0][vertexCount++] = (short)-(y + height);
        vertexData[0][vertexCount++] = (short)(x + width);
        vertexData[0][vertexCount++] = (short)-y;

        // setup color data for the rect
        float red = (float)this.red / 255F;
        // Each channel scales from 0–255 to 0.0–1.0, so alpha 128 gives about 0.502, and all four
        // corners get the same color.
        float green = (float)this.green / 255F;
        float blue = (float)this.blue / 255F;
        float alpha = (float)this.alpha / 255F;
        for (int i = 0; i < 4; i++) {
            colorData[0][colorCount++] = red;
            colorData[0][colorCount++] = green;
            colorData[0][colorCount++] = blue;
            colorData[0][colorCount++] = alpha;
        }
    }

    public final void applyTransform(GL10 gl10, int scalex, int scaley, int scalez, int translatex, int translatey, int translatez) {
        // Any difference from the cached arguments flushes quads queued under the old matrix. It
        // then pushes a matrix on top of the current one and applies the translation before the
        // scale, with scale in percent so scalex 150 gives 1.5. Identical arguments do nothing.
        if (scale[0] != scalex ||
            scale[1] != scaley ||
            scale[2] != scalez ||
            translate[0] != translatex ||
            translate[1] != translatey ||
            translate[2] != translatez) {
            flush(gl10);
            translate[0] = translatex;
            translate[1] = translatey;
            translate[2] = translatez;
            scale[0] = scalex;
            scale[1] = scaley;
            scale[2] = scalez;
            gl10.glPushMatrix();
            matrixDepth++;
            gl10.glTranslatef(translatex, translatey, translatez);
            gl10.glScalef((float)scalex / 100F, (float)scaley / 100F, (float)scalez / 100F);
        }
    }

    public final void endTransforms(GL10 gl10) {
        // Flushes only when a matrix was pushed, so queued quads draw under the matrices they were
        // queued with before those are popped. The cache then returns to identity, so the next
        // non-default applyTransform pushes again.
        if (matrixDepth > 0) {
            flush(gl10);
        }
        for (int i = 0; i < matrixDepth; i++) {
            gl10.glPopMatrix();
        }

        matrixDepth = 0;
        scale[0] = 100;
        scale[1] = 100;
        scale[2] = 100;
        translate[0] = 0;
        translate[1] = 0;
        translate[2] = 0;
    }

    /**
     * Flushes only when the mode changes. Only modes 0, 1 and 3 change the blend function.
     */
    public final void setBlendMode(GL10 gl10, int newMode) {
        // beginFrame does not reset the cached mode, so the blend function carries into later
        // frames without another call.
        if (blendMode != newMode) {
            flush(gl10);
            int j = blendMode;
            blendMode = newMode;
            // Mode 0 is ordinary alpha blending, 1 adds the source weighted by its alpha, and 3
            // expects premultiplied alpha. The new mode is recorded even when no case matches, so
            // repeating that mode does nothing.
            switch (newMode) {
                case 0:
                    gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    return;

                case 1:
                    gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                    return;

                case 3:
                    gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    return;

            }
        }
    }

    public final void setColor(GL10 gl10, int r, int g, int b, int a) {
        // The GL current color is always set to white with alpha a/255 (a=255 gives 1.0). The
        // method returns early when the cached tint already matches; otherwise it flushes so
        // queued quads keep the previous current color.
        if (tintBlue == 255 && tintGreen == 255 && tintRed == 255 && tintAlpha == a) {
            return;
        } else {
            flush(gl10);
            gl10.glColor4f(1.0F, 1.0F, 1.0F, (float)a / 255F);
            tintBlue = 255;
            tintGreen = 255;
            tintRed = 255;
            tintAlpha = a;
            return;
        }
    }

    public final void flush(GL10 gl10) {
        // Nothing queued: return without drawing or counting.
        if (vertexCount <= 0) {
            vertexCount = 0;
            return;
        }
        flushCount++;
        switch (mode) {
            case modeTextured:
                // The whole arrays are copied, including entries past the counts, but only
                // indexCount indices are drawn, so those entries are never referenced. Each
                // position goes back to 0 so GL reads from the start.
                vertexBuffer[0].put(vertexData[0]);
                texCoordBuffer[0].put(texCoordData[0]);
                ((Buffer) vertexBuffer[0]).position(0);
                ((Buffer) texCoordBuffer[0]).position(0);
                gl10.glVertexPointer(coordsPerVertex, GL10.GL_SHORT, 0, vertexBuffer[0]);
                gl10.glTexCoordPointer(coordsPerVertex, GL10.GL_FLOAT, 0, texCoordBuffer[0]);
                indexBuffer.put(indices);
                ((Buffer) indexBuffer).position(0);
                gl10.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_BYTE, indexBuffer);
                break;

            case modeColor:
                // Same upload as the textured case, with the color array in place of texture
                // coordinates.
                vertexBuffer[0].put(vertexData[0]);
                colorBuffer[0].put(colorData[0]);
                ((Buffer) vertexBuffer[0]).position(0);
                ((Buffer) colorBuffer[0]).position(0);
                gl10.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer[0]);
                gl10.glVertexPointer(coordsPerVertex, GL10.GL_SHORT, 0, vertexBuffer[0]);
                indexBuffer.put(indices);
                ((Buffer) indexBuffer).position(0);
                gl10.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_BYTE, indexBuffer);
                break;
        }
        // Resets the counters so the next quad starts at vertex 0 and at slot 0 of each array.
        indexCount = 0;
        vertexBase = 0;
        vertexCount = 0;
        texCoordCount = 0;
        colorCount = 0;
    }

    public final void drawTexturedRect(GL10 gl10, int textureId, int x, int y, int width, int height, float tx, float ty, float twidth, float theight) {
        // Entering textured mode does the same setup as bindTexture; after it, the texture check
        // below only fires for a texture change within textured mode.
        if (mode != modeTextured) {
            flush(gl10);
            gl10.glEnable(GL10.GL_TEXTURE_2D);
            gl10.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            boundTexture = textureId;
        }
        if (boundTexture != textureId) {
            flush(gl10);
            boundTexture = textureId;
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        } else if (vertexCount > 115) {
            // Fourteen quads leave vertexCount at 112, the fifteenth raises it to 120, and the
            // next call flushes. A textured batch therefore holds at most 15 quads: 120 of 127
            // shorts and 90 of 190 indices.
            flush(gl10);
        }

        mode = modeTextured;

        // setup indices for two triangles
        indices[indexCount++] = (byte)(vertexBase + 0);
        indices[indexCount++] = (byte)(vertexBase + 1);
        indices[indexCount++] = (byte)(vertexBase + 2);
        indices[indexCount++] = (byte)(vertexBase + 0);
        indices[indexCount++] = (byte)(vertexBase + 3);
        indices[indexCount++] = (byte)(vertexBase + 2);
        vertexBase += 4;

        // setup xy data for the rect
        vertexData[0][vertexCount++] = (short)x;
        vertexData[0][vertexCount++] = (short)-y;
        vertexData[0][vertexCount++] = (short)x;
        vertexData[0][vertexCount++] = (short)-(y + height);
        vertexData[0][vertexCount++] = (short)(x + width);
        vertexData[0][vertexCount++] = (short)-(y + height);
        vertexData[0][vertexCount++] = (short)(x + width);
        vertexData[0][vertexCount++] = (short)-y;

        // setup texture coords for the rect
        texCoordData[0][texCoordCount++] = tx;
        // Texture corners follow the vertex order, so (tx, ty) maps to the top-left corner and
        // (tx+twidth, ty+theight) to the bottom-right.
        texCoordData[0][texCoordCount++] = ty;
        texCoordData[0][texCoordCount++] = tx;
        texCoordData[0][texCoordCount++] = ty + theight;
        texCoordData[0][texCoordCount++] = tx + twidth;
        texCoordData[0][texCoordCount++] = ty + theight;
        texCoordData[0][texCoordCount++] = tx + twidth;
        texCoordData[0][texCoordCount++] = ty;
    }

    public final void drawRotatedTexture(GL10 gl10, int textureId, int centerx, int centery, int offsetx, int offsety, int dstwidth, int dstheight, float tx, float ty, float twidth, float theight, int mirror, int angle, float scalex, float scaley) {
        // A zero width or height queues nothing.
        if (dstwidth == 0 || dstheight == 0) {
            return;
        }
        int tmpAngle;
        int i;
        if (mode != modeTextured) {
            flush(gl10);
            gl10.glEnable(GL10.GL_TEXTURE_2D);
            gl10.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            boundTexture = textureId;
        }
        if (boundTexture != textureId) {
            flush(gl10);
            boundTexture = textureId;
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        } else if (vertexCount > 115) {
            flush(gl10);
        }

        mode = modeTextured;

        // pre-transform the rect coords so that they can be scaled & rotated
        if ((mirror & 1) != 0 && (mirror & 2) != 0) {
            // Corners are offsets from the center point, sized dstwidth*scalex by
            // dstheight*scaley. Bit 1 of mirror swaps left and right and bit 2 swaps top and
            // bottom, so the fixed texture corner order below comes out flipped on those axes.
            quadCorners[0] = offsetx + dstwidth * scalex;
            quadCorners[1] = offsety + dstheight * scaley;
            quadCorners[2] = offsetx + dstwidth * scalex;
            quadCorners[3] = offsety;
            quadCorners[4] = offsetx;
            quadCorners[5] = offsety;
            quadCorners[6] = offsetx;
            quadCorners[7] = offsety + dstheight * scaley;
        } else if ((mirror & 1) != 0) {
            quadCorners[0] = offsetx + dstwidth * scalex;
            quadCorners[1] = offsety;
            quadCorners[2] = offsetx + dstwidth * scalex;
            quadCorners[3] = offsety + dstheight * scaley;
            quadCorners[4] = offsetx;
            quadCorners[5] = offsety + dstheight * scaley;
            quadCorners[6] = offsetx;
            quadCorners[7] = offsety;
        } else if ((mirror & 2) != 0) {
            quadCorners[0] = offsetx;
            quadCorners[1] = offsety + dstheight * scaley;
            quadCorners[2] = offsetx;
            quadCorners[3] = offsety;
            quadCorners[4] = offsetx + dstwidth * scalex;
            quadCorners[5] = offsety;
            quadCorners[6] = offsetx + dstwidth * scalex;
            quadCorners[7] = offsety + dstheight * scaley;
        } else {
            // No mirroring gives the drawTexturedRect corner order; for example, offsets -8,-8
            // with a 16 by 16 size at scale 1 give (-8,-8), (-8,8), (8,8), (8,-8).
            quadCorners[0] = offsetx;
            quadCorners[1] = offsety;
            quadCorners[2] = offsetx;
            quadCorners[3] = offsety + dstheight * scaley;
            quadCorners[4] = offsetx + dstwidth * scalex;
            quadCorners[5] = offsety + dstheight * scaley;
            quadCorners[6] = offsetx + dstwidth * scalex;
            quadCorners[7] = offsety;
        }
        if (angle != 0) {
            if ((mirror & 1) != 0) {
                // Horizontal mirroring reverses the turn direction, so angle 90 becomes 270; the
                // angle is reduced mod 360 in both cases.
                tmpAngle = 360 - angle % 360;
            } else {
                tmpAngle = angle % 360;
            }
            float angleRad = degreesToRadians * (float)tmpAngle;
            float sinAngle = (float)Math.sin(angleRad);
            float cosAngle = (float)Math.cos(angleRad);
            for (i = 0; i < 4; i++) {
                float x = quadCorners[i << 1];
                float y = quadCorners[(i << 1) + 1];
                if ((mirror & 1) != 0) {
                    // Mirrored axes shift by the scaled size before rotating and back after. A
                    // mirrored quad therefore turns about (w, 0), (0, h) or (w, h) in
                    // corner-offset space rather than about the center.
                    x -= dstwidth * scalex;
                }
                if ((mirror & 2) != 0) {
                    y -= dstheight * scaley;
                }
                // Standard 2D rotation about the origin; at 90 degrees (cos about 0, sin 1) the
                // corner (10, 0) becomes about (0, 10).
                quadCorners[i << 1] = x * cosAngle - y * sinAngle;
                quadCorners[(i << 1) + 1] = x * sinAngle + y * cosAngle;
                if ((mirror & 1) != 0) {
                    quadCorners[i << 1] += dstwidth * scalex;
                }
                if ((mirror & 2) != 0) {
                    quadCorners[(i << 1) + 1] += dstheight * scaley;
                }
            }
        }

        // setup indices for two triangles
        indices[indexCount++] = (byte)(vertexBase + 0);
        indices[indexCount++] = (byte)(vertexBase + 1);
        indices[indexCount++] = (byte)(vertexBase + 2);
        indices[indexCount++] = (byte)(vertexBase + 0);
        indices[indexCount++] = (byte)(vertexBase + 3);
        indices[indexCount++] = (byte)(vertexBase + 2);
        vertexBase += 4;

        // setup xy data for the rect
        vertexData[0][vertexCount++] = (short)(centerx + quadCorners[0]);
        // Center plus offset, with y negated as in the other draw methods; the cast truncates
        // toward zero.
        vertexData[0][vertexCount++] = (short)(-(centery + quadCorners[1]));
        vertexData[0][vertexCount++] = (short)(centerx + quadCorners[2]);
        vertexData[0][vertexCount++] = (short)(-(centery + quadCorners[3]));
        vertexData[0][vertexCount++] = (short)(centerx + quadCorners[4]);
        vertexData[0][vertexCount++] = (short)(-(centery + quadCorners[5]));
        vertexData[0][vertexCount++] = (short)(centerx + quadCorners[6]);
        vertexData[0][vertexCount++] = (short)(-(centery + quadCorners[7]));

        // setup texture coords for the rect
        texCoordData[0][texCoordCount++] = tx;
        texCoordData[0][texCoordCount++] = ty;
        texCoordData[0][texCoordCount++] = tx;
        texCoordData[0][texCoordCount++] = ty + theight;
        texCoordData[0][texCoordCount++] = tx + twidth;
        texCoordData[0][texCoordCount++] = ty + theight;
        texCoordData[0][texCoordCount++] = tx + twidth;
        texCoordData[0][texCoordCount++] = ty;
    }

    /**
     * coords and tex need at least ten elements each. Elements 6 and 7 are skipped, so the corners
     * come from pairs 0–1, 2–3, 4–5 and 8–9 and must be ordered to suit the 0,1,2 and 0,3,2
     * triangles. Unlike the other draw methods, coordinates are stored as given, without negating
     * y.
     */
    public final void drawSprite(GL10 gl10, int textureId, int coords[], float tex[]) {
        if (mode != modeTextured) {
            flush(gl10);
            gl10.glEnable(GL10.GL_TEXTURE_2D);
            gl10.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            boundTexture = textureId;
        }
        if (boundTexture != textureId) {
            flush(gl10);
            boundTexture = textureId;
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        } else if (vertexCount > 115) {
            flush(gl10);
        }

        mode = modeTextured;

        // setup indices for two triangles
        indices[indexCount++] = (byte)(vertexBase + 0);
        indices[indexCount++] = (byte)(vertexBase + 1);
        indices[indexCount++] = (byte)(vertexBase + 2);
        indices[indexCount++] = (byte)(vertexBase + 0);
        indices[indexCount++] = (byte)(vertexBase + 3);
        indices[indexCount++] = (byte)(vertexBase + 2);
        vertexBase += 4;

        // setup xy data for the rect
        vertexData[0][vertexCount++] = (short)coords[0];
        vertexData[0][vertexCount++] = (short)coords[1];
        vertexData[0][vertexCount++] = (short)coords[2];
        vertexData[0][vertexCount++] = (short)coords[3];
        vertexData[0][vertexCount++] = (short)coords[4];
        vertexData[0][vertexCount++] = (short)coords[5];
        vertexData[0][vertexCount++] = (short)coords[8];
        vertexData[0][vertexCount++] = (short)coords[9];

        // setup texture coords for the rect
        texCoordData[0][texCoordCount++] = tex[0];
        texCoordData[0][texCoordCount++] = tex[1];
        texCoordData[0][texCoordCount++] = tex[2];
        texCoordData[0][texCoordCount++] = tex[3];
        texCoordData[0][texCoordCount++] = tex[4];
        texCoordData[0][texCoordCount++] = tex[5];
        texCoordData[0][texCoordCount++] = tex[8];
        texCoordData[0][texCoordCount++] = tex[9];
    }
}
