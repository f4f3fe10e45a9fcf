package app.battle;

/**
 * Scene animation interpreter and renderer for one draw layer.
 *
 * updateAnimation() advances a unit's animation frame stream read from block 3
 * of its layer's DataTable; drawSprite() renders the unit's sprite quads from
 * the layer's back section into SpriteBatch.
 */
public abstract class SceneRenderer {

    PacLoader[] layers;

    static PackEntry currentFrame;

    static int hoverIndex;
    static int gaugeStep;
    static byte mode2;
    static int frameCounter;
    static float[] floatScratch;
    static int[] vertexCoords;
    static int sharedIndex;
    static int sharedCount;
    static int sharedMode;
    static int sharedPhase;
    static int sharedTimer;

    /**
     * Animation interpreter for one unit.
     * Steps the running frame (interpolation, velocity, wait count) and, when a
     * new frame starts, decodes its record into wait count, data index, origin,
     * flags, priority, velocity/acceleration, entries, effect params and
     * alpha/scale/position. Units without a parent also write
     * currentFrame.start/size.
     */
    final void updateAnimation(AppState gameContext, UnitState unit)
    {
        // A null unit is ignored, and any bit set in 0x000FF000 of packed also skips the unit
        // entirely.
        if (unit == null) return;
        if ((unit.spriteId & 0x000FF000) != 0) return;
        byte frameFlags;

        // A zero dataOffset means the unit has no frame stream, so it is marked finished (flag 2)
        // without reading block 3.
        if (unit.dataOffset == 0)
        {
            unit.status |= 2;
            return;
        }
        int layerIndex = unit.spriteId & ~0x000FF000;
        // Bits 0x8000 and 0x2000 make the unit follow its parent. With 0x8000 the parent's frame
        // is copied, and waitCount ends up at 0 or -1. Either way the stepping block below is
        // skipped and the current frame record is decoded again on this call.
        if ((unit.parent != null) && ((unit.status & 0xa000) != 0))
        {
            if ((unit.status & 0x8000) != 0)
            {
                if (unit.frame != unit.parent.frame)
                {
                    unit.frame = unit.parent.frame;
                    unit.waitCount = 0;
                    unit.status = (unit.status & 0xfffffffd);
                }
                else
                {
                    unit.waitCount = -1;
                }
            }
            unit.offsetX = unit.parent.offsetX;
            unit.offsetY = unit.parent.offsetY;
        }
        if (unit.frame >= unit.frameCount)
        {
            unit.status = (unit.status | 0x0002);
            return;
        }
        // Stop if the unit is finished (flag 2) or paused. The pause bit 4 is taken from the
        // parent when there is one, otherwise from the unit itself.
        if (((unit.status & 2) != 0) || (((unit.parent != null) ? ((unit.parent.status & 4) != 0) : ((unit.status & 4) != 0)) != false))
            return;
        if (unit.waitCount > 0)
        {
            // A nonzero params[2] turns on per-tick interpolation. Fine values are in 1/128 units,
            // for example fineX 640 gives x 5. Integer division truncates toward zero, so -200
            // gives -1.
            if (unit.params[2] != 0)
            {
                unit.alphaLevel += unit.alphaStep;
                unit.scale += unit.scaleStep;
                unit.fineX += unit.fineXStep;
                unit.fineY += unit.fineYStep;
                unit.scaleX = unit.fineX / 128;
                unit.scaleY = unit.fineY / 128;
                unit.fineOriginX += unit.fineOriginXStep;
                unit.fineOriginY += unit.fineOriginYStep;
                unit.originX = unit.fineOriginX / 128;
                unit.originY = unit.fineOriginY / 128;
            }
            if ((unit.status & 0xa000) == 0)
            {
                if (unit.velX != 0)
                {
                    // drawFlags 0x10 and 0x20 reverse the horizontal and vertical direction of the
                    // velocity.
                    if ((unit.flags & 0x10) != 0)
                    {
                        unit.offsetX = unit.offsetX - unit.velX;
                    }
                    else
                    {
                        unit.offsetX = unit.offsetX + unit.velX;
                    }
                }
                if (unit.velY != 0)
                {
                    if ((unit.flags & 0x20) != 0)
                    {
                        unit.offsetY = unit.offsetY - unit.velY;
                    }
                    else
                    {
                        unit.offsetY = unit.offsetY + unit.velY;
                    }
                }
                // Acceleration is added after the offset moves, so a new velocity first takes
                // effect on the next tick.
                unit.velX = unit.velX + unit.accelX;
                unit.velY = unit.velY + unit.accelY;
            }
            // When the wait runs out, loop flag 1 restarts at frame 0. Otherwise the frame
            // advances, and running past the last frame marks the unit finished without decoding
            // anything. A frame whose waitCount is 0 is decoded again on each call and does not
            // advance here.
            unit.waitCount--;
            if (unit.waitCount > 0)
            {
                return;
            }
            if ((unit.status & 1) != 0)
            {
                unit.frame = 0;
            }
            else
            {
                unit.frame++;
                if (unit.frame >= unit.frameCount)
                {
                    unit.status |= 2;
                    return;
                }
            }
        }
        // The frame table holds a 16-bit offset per frame, relative to the end of the table
        int dataPos = unit.dataOffset + unit.frame * 2;
        // Worked example: dataOffset 0x40, frameCount 3 and frame 1 read bytes 0x42/0x43. If they
        // hold 0x10, 0x00, the record starts at 0x10 + 0x40 + 6 = 0x56.
        dataPos = (layers[layerIndex].getBlock(3)[dataPos + 1] & 0xff) << 8 | (layers[layerIndex].getBlock(3)[dataPos] & 0xff);
        dataPos += unit.dataOffset + unit.frameCount * 2;
        // The record is a flag byte followed by optional fields in a fixed order: wait (0x20),
        // data index (always present), origin (0x01), flags (0x02), priority (0x08), motion
        // (0x04), entries (0x10), effect (0x40), alpha/scale/position (0x80). Each present field
        // advances opcodePos, so this order must match the data.
        frameFlags = layers[layerIndex].getBlock(3)[dataPos];
        int opcodePos = dataPos + 1;
        byte curByte;
        if ((frameFlags & 0x20) != 0)
        {
            unit.waitCount = layers[layerIndex].getBlock(3)[opcodePos] & 0xff;
            unit.waitStart = unit.waitCount;
            opcodePos++;
        }
        else
        {
            unit.waitCount = 0;
            unit.waitStart = 0;
        }
        // The data index is a signed 16-bit little-endian value.
        unit.dataIndex = (short)((layers[layerIndex].getBlock(3)[opcodePos + 1] & 0xff) << 8 | (layers[layerIndex].getBlock(3)[opcodePos] & 0xff));
        opcodePos += 2;
        if ((frameFlags & 1) != 0)
        {
            unit.originX = (short)((layers[layerIndex].getBlock(3)[opcodePos + 1] & 0xff) << 8 | (layers[layerIndex].getBlock(3)[opcodePos] & 0xff));
            unit.originY = (short)((layers[layerIndex].getBlock(3)[opcodePos + 2 + 1] & 0xff) << 8 | (layers[layerIndex].getBlock(3)[opcodePos + 2] & 0xff));
            opcodePos += 4;
        }
        else
        {
            unit.originX = 0;
            unit.originY = 0;
        }
        // Only the parent-follow bits 0x8000 and 0x2000 survive into a new frame. All other flags,
        // including finished and loop, come from the record.
        unit.status &= 0xa000;
        if ((frameFlags & 2) != 0)
        {
            // The short cast sign-extends, so a record value with bit 15 set also sets bits 16–31
            // of flags.
            unit.status |= (short)((layers[layerIndex].getBlock(3)[opcodePos + 1] & 0xff) << 8 | (layers[layerIndex].getBlock(3)[opcodePos] & 0xff));
            opcodePos += 2;
        }
        // Priority stays -1 unless the record supplies one.
        unit.priority = -1;
        if ((frameFlags & 8) != 0)
        {
            curByte = layers[layerIndex].getBlock(3)[opcodePos];
            // A byte below 80 is a 1-based hover index passed to popCard(). Any other byte is
            // stored as the priority.
            if (80 > curByte)
            {
                hoverIndex = curByte - 1;
                popCard();
            }
            else
            {
                unit.priority = curByte;
            }
            opcodePos++;
        }
        // Flag 0x40 keeps velocity from the previous frame. Acceleration is always reset.
        if ((unit.status & 0x40) == 0)
        {
            unit.velX = 0;
            unit.velY = 0;
        }
        unit.accelX = 0;
        unit.accelY = 0;
        if ((frameFlags & 4) != 0)
        {
            curByte = layers[layerIndex].getBlock(3)[opcodePos];
            opcodePos++;
            // Sub-flags 1, 2, 4 and 8 select velX, velY, accelX and accelY, in that order. Each is
            // a 32-bit little-endian value.
            if ((curByte & 1) != 0)
            {
                unit.velX = ((layers[layerIndex].getBlock(3)[opcodePos + 3] & 0xff) << 24) | ((layers[layerIndex].getBlock(3)[opcodePos + 2] & 0xff) << 16) | ((layers[layerIndex].getBlock(3)[opcodePos + 1] & 0xff) << 8) | (layers[layerIndex].getBlock(3)[opcodePos] & 0xff);
                opcodePos += 4;
            }
            if ((curByte & 2) != 0)
            {
                unit.velY = ((layers[layerIndex].getBlock(3)[opcodePos + 3] & 0xff) << 24) | ((layers[layerIndex].getBlock(3)[opcodePos + 2] & 0xff) << 16) | ((layers[layerIndex].getBlock(3)[opcodePos + 1] & 0xff) << 8) | (layers[layerIndex].getBlock(3)[opcodePos] & 0xff);
                opcodePos += 4;
            }
            if ((curByte & 4) != 0)
            {
                unit.accelX = ((layers[layerIndex].getBlock(3)[opcodePos + 3] & 0xff) << 24) | ((layers[layerIndex].getBlock(3)[opcodePos + 2] & 0xff) << 16) | ((layers[layerIndex].getBlock(3)[opcodePos + 1] & 0xff) << 8) | (layers[layerIndex].getBlock(3)[opcodePos] & 0xff);
                opcodePos += 4;
            }
            else
            {
                unit.accelX = 0;
            }
            if ((curByte & 8) != 0)
            {
                unit.accelY = ((layers[layerIndex].getBlock(3)[opcodePos + 3] & 0xff) << 24) | ((layers[layerIndex].getBlock(3)[opcodePos + 2] & 0xff) << 16) | ((layers[layerIndex].getBlock(3)[opcodePos + 1] & 0xff) << 8) | (layers[layerIndex].getBlock(3)[opcodePos] & 0xff);
                opcodePos += 4;
            }
            else
            {
                unit.accelY = 0;
            }
        }
        int entryCount = 0;
        int entryBitmask = 0;
        if ((frameFlags & 0x10) != 0)
        {
            // Each entry takes 5 ints, so unit.entries needs room for up to 255 * 5 values. When
            // the id byte's high bit is set, four signed 16-bit fields follow. Otherwise two
            // signed bytes and two unsigned bytes follow.
            unit.entryCount = layers[layerIndex].getBlock(3)[opcodePos] & 0xff;
            opcodePos++;
            for (int j = 0; j < unit.entryCount; j++)
            {
                curByte = layers[layerIndex].getBlock(3)[opcodePos];
                unit.entries[j * 5 + 0] = curByte & 0x7f;
                // Java masks the shift count to 5 bits, so id 33 sets the same bit as id 1.
                entryBitmask |= (1 << (curByte & 0x7f));
                opcodePos++;
                if ((curByte & 0x80) != 0)
                {
                    unit.entries[j * 5 + 1] = (short)((layers[layerIndex].getBlock(3)[opcodePos + 1] & 0xff) << 8 | (layers[layerIndex].getBlock(3)[opcodePos] & 0xff));
                    opcodePos += 2;
                    unit.entries[j * 5 + 2] = (short)((layers[layerIndex].getBlock(3)[opcodePos + 1] & 0xff) << 8 | (layers[layerIndex].getBlock(3)[opcodePos] & 0xff));
                    opcodePos += 2;
                    unit.entries[j * 5 + 3] = (short)((layers[layerIndex].getBlock(3)[opcodePos + 1] & 0xff) << 8 | (layers[layerIndex].getBlock(3)[opcodePos] & 0xff));
                    opcodePos += 2;
                    unit.entries[j * 5 + 4] = (short)((layers[layerIndex].getBlock(3)[opcodePos + 1] & 0xff) << 8 | (layers[layerIndex].getBlock(3)[opcodePos] & 0xff));
                    opcodePos += 2;
                }
                else
                {
                    unit.entries[j * 5 + 1] = layers[layerIndex].getBlock(3)[opcodePos];
                    opcodePos++;
                    unit.entries[j * 5 + 2] = layers[layerIndex].getBlock(3)[opcodePos];
                    opcodePos++;
                    unit.entries[j * 5 + 3] = layers[layerIndex].getBlock(3)[opcodePos] & 0xff;
                    opcodePos++;
                    unit.entries[j * 5 + 4] = layers[layerIndex].getBlock(3)[opcodePos] & 0xff;
                    opcodePos++;
                }
            }
            // This local is only a presence flag, not the count.
            entryCount = 1;
        }
        else
        {
            unit.entryCount = 0;
        }
        // Only root units publish to the shared currentFrame, so the last root updated wins.
        if (unit.parent == null)
        {
            currentFrame.start = entryCount;
            currentFrame.size = entryBitmask;
        }
        if ((frameFlags & 0x40) != 0)
        {
            unit.effectId = (short)((layers[layerIndex].getBlock(3)[opcodePos + 1] & 0xff) << 8 | (layers[layerIndex].getBlock(3)[opcodePos] & 0xff));
            opcodePos += 2;
            for (int k = 0; k < 4; k++)
            {
                // Effect params are unsigned bytes. params[2] is the interpolation switch used in
                // the stepping block.
                unit.params[k] = layers[layerIndex].getBlock(3)[opcodePos] & 0xff;
                opcodePos++;
            }
        }
        else
        {
            unit.effectId = 0;
            unit.params[0] = 0;
            unit.params[1] = 0;
            unit.params[2] = 0;
            unit.params[3] = 0;
        }
        if ((frameFlags & 0x80) != 0)
        {
            unit.alphaLevel = (short)((layers[layerIndex].getBlock(3)[opcodePos + 1] & 0xff) << 8 | (layers[layerIndex].getBlock(3)[opcodePos] & 0xff));
            unit.scale = (short)((layers[layerIndex].getBlock(3)[opcodePos + 2 + 1] & 0xff) << 8 | (layers[layerIndex].getBlock(3)[opcodePos + 2] & 0xff));
            unit.scaleX = (short)((layers[layerIndex].getBlock(3)[opcodePos + 4 + 1] & 0xff) << 8 | (layers[layerIndex].getBlock(3)[opcodePos + 4] & 0xff));
            unit.scaleY = (short)((layers[layerIndex].getBlock(3)[opcodePos + 6 + 1] & 0xff) << 8 | (layers[layerIndex].getBlock(3)[opcodePos + 6] & 0xff));
            // Flag 0x800 marks that alpha, scale and position came from the record.
            unit.status |= 0x800;
            if (unit.scale != 0)
            {
                // High byte selects the mirror flag, low byte is the inverted scale
                int tempScale = unit.scale >> 8;
                // Example: stored scale 0x0140 sets 0x200 and gives scale 255 - 0x40 = 191. A
                // negative high byte counts as neither 0 nor 1, so it sets 0x400.
                unit.scale = 255 - (unit.scale & 0xff);
                if (tempScale != 0)
                {
                    if (tempScale == 1)
                    {
                        unit.status |= 0x200;
                    }
                    else
                    {
                        unit.status |= 0x400;
                    }
                }
            }
            else
            {
                unit.scale = 255;
            }
        }
        else
        {
            // Defaults when the record has no 0x80 block: full scale 255, alpha 0, position
            // 100,100.
            unit.scale = 255;
            unit.alphaLevel = 0;
            unit.scaleX = 100;
            unit.scaleY = 100;
        }
        computeMotion(unit);
    }

    /**
     * Draws the unit's sprite quads from the layer's back section at the given
     * screen offsets. With drawFlags bit 2 set, the sprite is repeated
     * horizontally every gaugeStep pixels inside [minX, maxX].
     */
    void drawSprite(AppState gameContext, UnitState unit, int screenX, int screenY)
    {
        // header[3] is the quad count, header[20] the first record offset and header[21] the
        // record stride.
        if (unit.animData[2] <= 0) return;
        int layerIndex = unit.spriteId & ~0x000FF000;
        // gaugeStep is static and read only while it is zero. The first value computed is then
        // used for every later call and every unit.
        if (gaugeStep == 0)
        {
            if ((unit.flags & 0x0002) != 0)
            {
                // Repeat step, read once from the layer's header block
                int dataIdx = unit.dataIndex;
                short tableCount = (short)((layers[layerIndex].getBlock(0)[1] & 0xff & 0xff) << 8 | (layers[layerIndex].getBlock(0)[0] & 0xff & 0xff));
                short headerOffset = (short)((layers[layerIndex].getBlock(0)[dataIdx * 2 + 5] & 0xff & 0xff) << 8 | (layers[layerIndex].getBlock(0)[dataIdx * 2 + 4] & 0xff & 0xff));
                // Example: a stored byte of 3 gives a repeat step of 96 pixels.
                gaugeStep = (layers[layerIndex].getBlock(0)[headerOffset * 4 + 4 + tableCount * 2 + 4] & 0xff) * 32;
            }
        }
        ObjectSection sectionRef = layers[layerIndex].getBackSection();
        int minX, maxX;
        int curX;
        int alpha;
        int width;
        int height;
        byte[] d;
        if (sectionRef != null)
        {
            d = sectionRef.getData();
            minX = 0;
            maxX = 0;
            curX = screenX;
            if ((unit.flags & 0x0002) != 0)
            {
                minX = gameContext.tileHeight - gameContext.keyCount - 632;
                maxX = gameContext.mapHeight;
                if (unit.stats[3] > 0 && unit.stats[3] != 100)
                {
                    minX = minX * unit.stats[3];
                }
                // Starting one step to the left lets a copy cover the left edge.
                if (screenX > -300)
                {
                    curX = screenX - gaugeStep;
                }
            }
            while (curX < gameContext.mapHeight)
            {
                if (((unit.flags & 0x0002) == 0) || ((curX >= minX) && (curX <= maxX)))
                {
                    int curTexRecordOffset = unit.animData[20];
                    int curTexIdx;
                    short entryIndex;
                    for (curTexIdx = 0; curTexIdx < unit.animData[3]; curTexIdx++)
                    {
                        // Record layout: 0 entry index, 2–16 four vertex x/y shorts, 18–32 eight
                        // texture shorts, 34 alpha, 35 blend code.
                        alpha = d[curTexRecordOffset + 34] & 0xff;
                        if (alpha == 0)
                        {
                            curTexRecordOffset += unit.animData[21];
                            continue;
                        }
                        entryIndex = (short)((d[curTexRecordOffset + 0] & 0xff) | ((d[curTexRecordOffset + 0 + 1] & 0xff) << 8));
                        if (entryIndex < 0)
                        {
                            curTexRecordOffset += unit.animData[21];
                            continue;
                        }
                        int textureId = sectionRef.getEntryId((short)((d[curTexRecordOffset + 0] & 0xff) | ((d[curTexRecordOffset + 0 + 1] & 0xff) << 8)));
                        width = sectionRef.getEntryLength((short)((d[curTexRecordOffset + 0] & 0xff) | ((d[curTexRecordOffset + 0 + 1] & 0xff) << 8)));
                        height = sectionRef.getEntryOffset((short)((d[curTexRecordOffset + 0] & 0xff) | ((d[curTexRecordOffset + 0 + 1] & 0xff) << 8)));
                        // Skipping an unresolved texture or a zero size also keeps the texture
                        // divisions below from dividing by zero.
                        if ((textureId == 0) || (width <= 0 || height <= 0))
                        {
                            curTexRecordOffset += unit.animData[21];
                            continue;
                        }

                        SpriteBatch.getInstance().setColor(gameContext.gl, 255, 255, 255, alpha);

                        // A fully opaque code-0 quad uses blend mode 3. Codes above 2 keep
                        // whatever blend mode was set last.
                        switch (d[curTexRecordOffset + 35] & 0xff)
                        {
                            case 0:
                                if (alpha == 255)
                                { SpriteBatch.getInstance().setBlendMode(gameContext.gl, 3); }
                                else
                                { SpriteBatch.getInstance().setBlendMode(gameContext.gl, 0); }
                                break;
                            case 1:
                                SpriteBatch.getInstance().setBlendMode(gameContext.gl, 1);
                                break;
                            case 2:
                                SpriteBatch.getInstance().setBlendMode(gameContext.gl, 2);
                                break;
                        }

                        vertexCoords[0] = (short)((d[curTexRecordOffset + 2] & 0xff) | ((d[curTexRecordOffset + 2 + 1] & 0xff) << 8));
                        vertexCoords[1] = (short)((d[curTexRecordOffset + 4] & 0xff) | ((d[curTexRecordOffset + 4 + 1] & 0xff) << 8));
                        vertexCoords[2] = (short)((d[curTexRecordOffset + 6] & 0xff) | ((d[curTexRecordOffset + 6 + 1] & 0xff) << 8));
                        vertexCoords[3] = (short)((d[curTexRecordOffset + 8] & 0xff) | ((d[curTexRecordOffset + 8 + 1] & 0xff) << 8));
                        vertexCoords[4] = (short)((d[curTexRecordOffset + 10] & 0xff) | ((d[curTexRecordOffset + 10 + 1] & 0xff) << 8));
                        vertexCoords[5] = (short)((d[curTexRecordOffset + 12] & 0xff) | ((d[curTexRecordOffset + 12 + 1] & 0xff) << 8));
                        vertexCoords[8] = (short)((d[curTexRecordOffset + 14] & 0xff) | ((d[curTexRecordOffset + 14 + 1] & 0xff) << 8));
                        vertexCoords[9] = (short)((d[curTexRecordOffset + 16] & 0xff) | ((d[curTexRecordOffset + 16 + 1] & 0xff) << 8));

                        // Texture values are divided by the entry size, for example 64 / 128 =
                        // 0.5. The twelve values form two triangles that share corners 0 and 2.
                        floatScratch[0] = ((float)(short)((d[curTexRecordOffset + 18] & 0xff) | ((d[curTexRecordOffset + 18 + 1] & 0xff) << 8))) / (float)width;
                        floatScratch[1] = ((float)(short)((d[curTexRecordOffset + 20] & 0xff) | ((d[curTexRecordOffset + 20 + 1] & 0xff) << 8))) / (float)height;
                        floatScratch[2] = ((float)(short)((d[curTexRecordOffset + 22] & 0xff) | ((d[curTexRecordOffset + 22 + 1] & 0xff) << 8))) / (float)width;
                        floatScratch[3] = ((float)(short)((d[curTexRecordOffset + 24] & 0xff) | ((d[curTexRecordOffset + 24 + 1] & 0xff) << 8))) / (float)height;
                        floatScratch[4] = ((float)(short)((d[curTexRecordOffset + 26] & 0xff) | ((d[curTexRecordOffset + 26 + 1] & 0xff) << 8))) / (float)width;
                        floatScratch[5] = ((float)(short)((d[curTexRecordOffset + 28] & 0xff) | ((d[curTexRecordOffset + 28 + 1] & 0xff) << 8))) / (float)height;
                        floatScratch[6] = floatScratch[0];
                        floatScratch[7] = floatScratch[1];
                        floatScratch[8] = ((float)(short)((d[curTexRecordOffset + 30] & 0xff) | ((d[curTexRecordOffset + 30 + 1] & 0xff) << 8))) / (float)width;
                        floatScratch[9] = ((float)(short)((d[curTexRecordOffset + 32] & 0xff) | ((d[curTexRecordOffset + 32 + 1] & 0xff) << 8))) / (float)height;
                        floatScratch[10] = floatScratch[4];
                        floatScratch[11] = floatScratch[5];

                        vertexCoords[0] = vertexCoords[0] + curX;
                        // Y offsets are added and then negated, so the output vertical axis runs
                        // opposite to the record's.
                        vertexCoords[1] = -(vertexCoords[1] + screenY);
                        vertexCoords[2] = vertexCoords[2] + curX;
                        vertexCoords[3] = -(vertexCoords[3] + screenY);
                        vertexCoords[4] = vertexCoords[4] + curX;
                        vertexCoords[5] = -(vertexCoords[5] + screenY);
                        vertexCoords[8] = vertexCoords[8] + curX;
                        vertexCoords[9] = -(vertexCoords[9] + screenY);

                        SpriteBatch.getInstance().drawSprite(gameContext.gl, textureId, vertexCoords, floatScratch);

                        curTexRecordOffset += unit.animData[21];
                    }

                    if ((unit.flags & 0x0002) == 0) {
                        break;
                    }
                }

                curX += gaugeStep;
            }
        }
    }


}
