package app.battle;

import android.graphics.RectF;

/**
 * Draws text and character rows into the scene's sprite queue.
 */
public abstract class SceneRenderer {

    static int frameCounter;
    static byte modeFlag;
    static PackEntry[] spriteSlots;
    static byte[][] byteGrid;
    static int stepValue;
    static int lastRight;
    static int pageIndex;
    static int zoneIndex;
    PacLoader dataTable;
    PacLoader[] layers;
    TextTexture[] effects;
    PacLoader auxTable;
    int[] colorTable;

    /**
     * Reads one length-prefixed string from the table chosen by {@code sourceKind}
     * and draws it line by line.
     *
     * <ul>
     *   <li>0 = dataTable</li>
     *   <li>1 = layers[entry + 6]</li>
     *   <li>2 = auxTable</li>
     *   <li>3 = layers[entry + 3]</li>
     *   <li>other = returns immediately</li>
     * </ul>
     * The first {@code length} strings of record {@code pack} are skipped.
     *
     * <h3>Format codes</h3>
     * <ul>
     *   <li>{@code _} - line break</li>
     *   <li>{@code #cN} - color change: sets color from {@code colorTable[N*3 + {0..2}]}</li>
     *   <li>{@code #aN} - inserts a number: N=1 the entry value, N=2..4 a value from table entry {@code count + 170}</li>
     * </ul>
     */
    void parseMarkup(AppState state, int entry, int count, int offsetIndex, int sourceKind,
                     int pack, int length, int screenX, int screenY, int lineHeight,
                     int fontSize, int flags, int p12) {
        // This is true right after a lead byte. The next byte is then stored as text even if it is
        // '_' or '#'.
        boolean special = false;
        int offset = 0;
        int parseState = 0;
        byte characterCode = 0x00;
        int codeValue = 0;
        int numberValue = 0;
        int lineCounter = 0;
        int ii = lineHeight;
        int red;
        int green;
        int blue;
        // Text starts white until the first #c code.
        red = green = blue = 0xff;
        int widthCounter = 0;
        int files;
        // Each case walks the same layout: a 2-byte big-endian length, then that many bytes.
        // Skipping strings of lengths 3 and 5 with length = 1 leaves offset at 5. The switch at
        // 107 must pick the same table for each sourceKind.
        switch (sourceKind) {
            case 0:
                for (int j = 0; j < length; j++) {
                    offset += ((dataTable.header[dataTable.offsets[pack] + dataTable.lengths[pack] * 0 + offset] & 0xff) << 8
                            | dataTable.header[dataTable.offsets[pack] + dataTable.lengths[pack] * 0 + offset + 1] & 0xff) + 2;
                }
                files = (dataTable.header[dataTable.offsets[pack] + dataTable.lengths[pack] * 0 + offset] & 0xff) << 8
                        | dataTable.header[dataTable.offsets[pack] + dataTable.lengths[pack] * 0 + offset + 1] & 0xff;
                offset += 2;
                break;
            case 1:
                for (int j = 0; j < length; j++) {
                    offset += ((layers[entry + 6].header[layers[entry + 6].offsets[pack] + layers[entry + 6].lengths[pack] * 0 + offset] & 0xff) << 8
                            | layers[entry + 6].header[layers[entry + 6].offsets[pack] + layers[entry + 6].lengths[pack] * 0 + offset + 1] & 0xff) + 2;
                }
                files = (layers[entry + 6].header[layers[entry + 6].offsets[pack] + layers[entry + 6].lengths[pack] * 0 + offset] & 0xff) << 8
                        | layers[entry + 6].header[layers[entry + 6].offsets[pack] + layers[entry + 6].lengths[pack] * 0 + offset + 1] & 0xff;
                offset += 2;
                break;
            case 2:
                for (int j = 0; j < length; j++) {
                    offset += ((auxTable.header[auxTable.offsets[pack] + auxTable.lengths[pack] * 0 + offset] & 0xff) << 8
                            | auxTable.header[auxTable.offsets[pack] + auxTable.lengths[pack] * 0 + offset + 1] & 0xff) + 2;
                }
                files = (auxTable.header[auxTable.offsets[pack] + auxTable.lengths[pack] * 0 + offset] & 0xff) << 8
                        | auxTable.header[auxTable.offsets[pack] + auxTable.lengths[pack] * 0 + offset + 1] & 0xff;
                offset += 2;
                break;
            case 3:
                for (int j = 0; j < length; j++) {
                    offset += ((layers[entry + 3].header[layers[entry + 3].offsets[pack] + layers[entry + 3].lengths[pack] * 0 + offset] & 0xff) << 8
                            | layers[entry + 3].header[layers[entry + 3].offsets[pack] + layers[entry + 3].lengths[pack] * 0 + offset + 1] & 0xff) + 2;
                }
                files = (layers[entry + 3].header[layers[entry + 3].offsets[pack] + layers[entry + 3].lengths[pack] * 0 + offset] & 0xff) << 8
                        | layers[entry + 3].header[layers[entry + 3].offsets[pack] + layers[entry + 3].lengths[pack] * 0 + offset + 1] & 0xff;
                offset += 2;
                break;
            default:
                return;
        }
        // An empty string draws nothing.
        if (files > 0) {
            // The 20 spare bytes give room for the digits that #a inserts beyond the bytes of the
            // code itself.
            byte[] dataBuffer = new byte[files + 20];
            int strLen = 0;
            for (int j = 0; j < files; j++) {
                byte c = 0x00;
                switch (sourceKind) {
                    case 0:
                        c = (byte) dataTable.header[dataTable.offsets[pack] + dataTable.lengths[pack] * 0 + offset];
                        break;
                    case 1:
                        c = (byte) layers[entry + 6].header[layers[entry + 6].offsets[pack] + layers[entry + 6].lengths[pack] * 0 + offset];
                        break;
                    case 2:
                        c = (byte) auxTable.header[auxTable.offsets[pack] + auxTable.lengths[pack] * 0 + offset];
                        break;
                    case 3:
                        c = (byte) layers[entry + 3].header[layers[entry + 3].offsets[pack] + layers[entry + 3].lengths[pack] * 0 + offset];
                        break;
                    default:
                        break;
                }
                parse: {
                    if (parseState == 0) {
                        // '_' ends the line, '#' starts a format code.
                        if (c == 0x5f && !special) {
                            String str = "";
                            try {
                                str = new String(dataBuffer, getCharset(sourceKind));
                            } catch (Exception e) {
                                // Ignore
                            }
                            if (str.length() > 0) {
                                // drawText takes ii as x and fontSize as y, and flags goes into
                                // its length argument. The same flags value also sets line spacing
                                // and character width here.
                                drawText(state, offsetIndex, screenX, screenY, str, ii, fontSize, flags,
                                        red, green, blue, p12);
                                // The line moves down by flags + 2 (flags 12 gives 14), and x
                                // returns to lineHeight.
                                fontSize += flags + 2;
                                ii = lineHeight;
                                widthCounter = 0;
                                // Only the used bytes are zeroed, so the next decode of the whole
                                // buffer sees no stale text.
                                for (int ll = 0; ll < strLen; ll++) {
                                    dataBuffer[ll] = 0x00;
                                }
                                strLen = 0;
                            }
                        } else if (c == 0x23 && !special) {
                            parseState = 1;
                        } else {
                            // Width grows by flags >> 1 for every stored byte, so a two-byte
                            // character counts twice. With flags 16, five bytes give 40.
                            widthCounter += flags >> 1;
                            dataBuffer[strLen] = c;
                            strLen++;
                            // The byte after a lead byte is never read as a control character.
                            if (!special) {
                                special = isLeadByte(c & 0xff);
                            } else {
                                special = false;
                            }
                        }
                    } else if (parseState == 1) {
                        characterCode = c;
                        lineCounter = 1;
                        codeValue = 0;
                        parseState = 2;
                    } else if (parseState == 2) {
                        if (c >= 0x30 && c <= 0x39) {
                            codeValue = codeValue * 10 + (c - 0x30);
                            if (lineCounter <= 0) {
                                lineCounter = 1;
                            } else {
                                lineCounter *= 10;
                            }
                        }
                        // The last byte of the string also ends a code, so a trailing "#c3" still
                        // changes the color, though no later text uses it.
                        if (c < 0x30 || c > 0x39 || j == files - 1) {
                            if (characterCode == 0x63) {
                                // Flushes the pending text, then changes the color.
                                String str = "";
                                try {
                                    str = new String(dataBuffer, getCharset(sourceKind));
                                } catch (Exception e) {
                                    // Ignore
                                }
                                if (str.length() > 0) {
                                    drawText(state, offsetIndex, screenX, screenY, str, ii, fontSize, flags,
                                            red, green, blue, p12);
                                    // After a color change the next segment starts right after the
                                    // drawn one. With lineHeight 10 and widthCounter 40, it starts
                                    // at x = 50.
                                    ii += widthCounter;
                                    widthCounter = 0;
                                    for (int ll = 0; ll < strLen; ll++) {
                                        dataBuffer[ll] = 0x00;
                                    }
                                    strLen = 0;
                                }
                                // Color N reads three consecutive ints: #c2 uses colorTable[6],
                                // [7] and [8].
                                red = colorTable[codeValue * 3 + 0];
                                green = colorTable[codeValue * 3 + 1];
                                blue = colorTable[codeValue * 3 + 2];
                            } else if (characterCode == 0x61) {
                                // Inserts a number as decimal digits.
                                int valueIndex = getEntryValue(count);
                                // A negative entry value is clamped to 0 so it can be used as an
                                // element index.
                                if (valueIndex < 0) {
                                    valueIndex = 0;
                                }
                                if (codeValue == 1) {
                                    numberValue = getEntryValue(count);
                                } else if (codeValue == 2) {
                                    // These values are signed 16-bit little-endian, unlike the
                                    // big-endian string lengths. Bytes 0x2C 0x01 give 300. Codes 3
                                    // and 4 read fields at recordSizes * 50 and * 52 of the same
                                    // record.
                                    numberValue = (short) ((dataTable.header[dataTable.offsets[count + 170] + dataTable.lengths[count + 170] * 48 + valueIndex * 2 + 1]
                                            & 0xff) << 8
                                            | dataTable.header[dataTable.offsets[count + 170] + dataTable.lengths[count + 170] * 48 + valueIndex * 2] & 0xff);
                                } else if (codeValue == 3) {
                                    numberValue = (short) ((dataTable.header[dataTable.offsets[count + 170] + dataTable.lengths[count + 170] * 50 + valueIndex * 2 + 1]
                                            & 0xff) << 8
                                            | dataTable.header[dataTable.offsets[count + 170] + dataTable.lengths[count + 170] * 50 + valueIndex * 2] & 0xff);
                                } else if (codeValue == 4) {
                                    numberValue = (short) ((dataTable.header[dataTable.offsets[count + 170] + dataTable.lengths[count + 170] * 52 + valueIndex * 2 + 1]
                                            & 0xff) << 8
                                            | dataTable.header[dataTable.offsets[count + 170] + dataTable.lengths[count + 170] * 52 + valueIndex * 2] & 0xff);
                                }
                                // Only code 1 shows a negative value as "---". Codes 2 to 4 go to
                                // the digit loop.
                                if (codeValue == 1 && numberValue < 0) {
                                    // A negative value is shown as "---".
                                    dataBuffer[strLen] = 0x2d;
                                    strLen++;
                                    dataBuffer[strLen] = 0x2d;
                                    strLen++;
                                    dataBuffer[strLen] = 0x2d;
                                    strLen++;
                                } else {
                                    boolean started = false;
                                    // lineCounter is reused as the divisor here, so its digit
                                    // count from parsing is lost. Leading zeros are skipped but
                                    // the ones digit is always written: 305 gives "305" and 0
                                    // gives "0". Six digit places cover values up to 999999.
                                    for (lineCounter = 100000; lineCounter > 0; lineCounter /= 10) {
                                        int digit = numberValue / lineCounter;
                                        if (digit != 0 || started || lineCounter == 1) {
                                            started = true;
                                            dataBuffer[strLen] = (byte) (digit + 0x30);
                                            strLen++;
                                        }
                                        numberValue %= lineCounter;
                                    }
                                }
                            }
                            // The byte that ends a code is not dropped. A digit here can only be
                            // the last byte of the string. '_' breaks the line. Any other byte,
                            // even '#', is stored as plain text, so "#c2Hi" sets color 2 and keeps
                            // "Hi".
                            if (c >= 0x30) {
                                parseState = 0;
                                if (c <= 0x39) {
                                    // Leaving the block still reaches offset++ below, so the next
                                    // byte is read.
                                    break parse;
                                }
                            }
                            if (c == 0x5f) {
                                String str = "";
                                try {
                                    str = new String(dataBuffer, getCharset(sourceKind));
                                } catch (Exception e) {
                                    // Ignore
                                }
                                if (str.length() > 0) {
                                    drawText(state, offsetIndex, screenX, screenY, str, ii, fontSize, flags,
                                            red, green, blue, p12);
                                }
                                // Unlike the '_' in state 0, this path always moves the line down
                                // and clears the buffer, even when nothing was drawn.
                                fontSize += flags + 2;
                                ii = lineHeight;
                                widthCounter = 0;
                                for (int ll = 0; ll < strLen; ll++) {
                                    dataBuffer[ll] = 0x00;
                                }
                                strLen = 0;
                                parseState = 0;
                            } else {
                                widthCounter += flags >> 1;
                                dataBuffer[strLen] = c;
                                strLen++;
                                parseState = 0;
                                if (!special) {
                                    special = isLeadByte(c & 0xff);
                                    parseState = 0;
                                }
                            }
                        }
                    }
                }
                offset++;
            }
            // Text after the last '_' or code is drawn here.
            if (strLen > 0) {
                String str = "";
                try {
                    str = new String(dataBuffer, getCharset(sourceKind));
                } catch (Exception e) {
                    // Ignore
                }
                drawText(state, offsetIndex, screenX, screenY, str, ii, fontSize, flags, red, green, blue, p12);
            }
        }
    }

    /**
     * Queues one sprite per non-space character of string {@code kind} from
     * descriptor entry 7; entry 8 maps each character to a frame. Flag 0x80
     * centres the row where the start positions are 0.
     */
    public void drawSprites(AppState state, int kind, int skDesc, int spriteMap, int tilt, int frameId,
                            int flags, int x, int y, int scaleX, int w, int h, int color, int alpha,
                            int rotation, int groupId) {
        int index = 0;
        // The same length-prefixed walk as in parseMarkup, over descriptor entry 7.
        for (int j = 0; j < kind; j++) {
            index += ((dataTable.header[dataTable.offsets[7] + dataTable.lengths[7] * 0 + index] & 0xff) << 8
                    | dataTable.header[dataTable.offsets[7] + dataTable.lengths[7] * 0 + index + 1] & 0xff) + 2;
        }
        int files = (dataTable.header[dataTable.offsets[7] + dataTable.lengths[7] * 0 + index] & 0xff) << 8
                | dataTable.header[dataTable.offsets[7] + dataTable.lengths[7] * 0 + index + 1] & 0xff;
        int pos = index + 2;
        int xd = x;
        if ((flags & 0x80) != 0) {
            // The value is 16.16 fixed point. With groupId 10 and 6 characters, (240 - 30) << 16
            // places the row start at 210.
            int center = (240 - groupId * files / 2) << 16;
            xd = x;
            // A nonzero x or scaleX is kept even when centring is requested.
            if (x == 0) {
                xd = center;
            }
            if (scaleX == 0) {
                scaleX = center;
            }
        }
        for (int j = 0; j < files; j++) {
            int char_10 = dataTable.header[dataTable.offsets[7] + dataTable.lengths[7] * 0 + pos] & 0xff;
            if (char_10 != 0x20) {
                PackEntry s;
                s = allocateSprite(805, skDesc);
                s.values[0x00] = 0;
                // The character byte indexes entry 8 directly, and tilt is added to the result.
                s.values[0x01] = dataTable.header[dataTable.offsets[8] + dataTable.lengths[8] * 0 + char_10] + tilt;
                s.values[0x02] = frameId;
                s.values[0x03] = flags;
                s.values[0x04] = xd;
                s.values[0x05] = y;
                s.values[0x06] = scaleX;
                s.values[0x07] = w;
                s.values[0x08] = h;
                s.values[0x09] = 0;
                s.values[0x0a] = 0;
                s.values[0x0b] = 0;
            }
            // Spaces queue no sprite but still move x by one groupId step, so they leave a gap.
            xd += groupId << 16;
            // scaleX moves with xd, except on a step where xd lands exactly on it.
            if (xd != scaleX) {
                scaleX += groupId << 16;
            }
            pos++;
        }
    }

    /**
     * Renders text into the off-screen {@link TextTexture} and queues a sprite
     * entry for the drawn area. Uses 9 fields.
     */
    public void drawText(AppState state, int position, int index, int bufferPos, String text, int x, int y, int length, int orientation, int align, int spacing,
                         int offScr) {
        RectF rect;
        RectF cl;
        // rect and cl are the same object.
        cl = rect = effects[position].drawText(text, length, orientation, align, spacing, 0xff);
        // When nothing was drawn, no sprite is queued and lastRight keeps its old value.
        if (rect != null) {
            // This is the right edge of the drawn area, truncated to an int.
            lastRight = (int) rect.left + (int) rect.width();
            // Queues the drawn area as a sprite entry.
            PackEntry s;
            // The text is placed at (x, y). Fields 3 to 6 hold the source rectangle in the
            // off-screen buffer, and field 8 says which buffer it is.
            s = allocateSprite(0x22, index);
            s.values[0x00] = bufferPos;
            s.values[0x01] = x;
            s.values[0x02] = y;
            s.values[0x03] = (int) cl.left;
            s.values[0x04] = (int) cl.top;
            s.values[0x05] = (int) cl.width();
            s.values[0x06] = (int) cl.height();
            s.values[0x07] = offScr;
            s.values[0x08] = position;
        }
    }
}
