/*
 * Loads a named .pac pack into one shared direct buffer and walks its chunk index, storing each
 * chunk by its type tag. Textures become GL textures. Four slot tags fill blocks[0..3], or, for
 * the requested slot, the offset/length/extent tables. A section tag builds a nested
 * PackChunkReader, and block tags fill extraBlocks in order. loadFile is the entry point:
 * parseBlocks does the walk and readTables decodes one table chunk, while a skip mask lets a
 * caller leave out chosen chunk types.
 */
package app.battle;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Loads a .pac bundle, dispatching each chunk to its slot by its type tag.
 */
public final class PackLoader extends PacLoader {

    /** Shared direct buffer the package contents are parsed from. */
    public static final ByteBuffer packBuffer;

    static {
        // Every load rewinds this buffer to position 0 and reuses it. The parsing reads single
        // bytes and assembles each value itself, so the native byte order does not affect it.
        packBuffer = ByteBuffer.allocateDirect(7000000);
        packBuffer.order(ByteOrder.nativeOrder());
    }

    public static final PacLoader createLoader() {
        // Returns this subclass only when Constants.ENABLED is set; otherwise it returns the base
        // PacLoader.
        if (Constants.ENABLED) {
            return new PackLoader();
        }
        return new PacLoader();
    }

    /**
     * Walks the chunk index of the pack and stores each chunk in its matching
     * slot. Chunk types whose bit is set in {@code skipMask} are skipped.
     */
    private boolean parseBlocks(AppState ctx, ByteBuffer src, int slot, int skipMask) {
        reset(ctx);
        if (src == null) {
            return false;
        }

        ((Buffer) src).position(0);

        // Chunk count: little-endian u16, XOR-keyed.
        int chunkCount = (src.get() & 0xFF | (src.get() & 0xFF) << 8) ^ Constants.COUNT_KEY;
        for (int chunk = 0; chunk < chunkCount; chunk++) {
            ((Buffer) src).position((chunk << 4) + 2);
            // The layout matches PackChunkReader's but starts at offset 0: records sit at 2 + 16 *
            // chunk, and data offsets are relative to 2 + 16 * chunkCount.
            int headerBase = 2 + (chunkCount << 4);
            int dataStart = headerBase + ((src.get() & 0xFF
                    | (src.get() & 0xFF) << 8
                    | (src.get() & 0xFF) << 16
                    | (src.get() & 0xFF) << 24)
                    ^ (chunk ^ Constants.OFFSET_KEY));

            int dataSize = (src.get() & 0xFF
                    | (src.get() & 0xFF) << 8
                    | (src.get() & 0xFF) << 16
                    | (src.get() & 0xFF) << 24)
                    ^ (chunk ^ Constants.SIZE_KEY);

            int chunkType = ((src.get() & 0xFF) << 24
                    | (src.get() & 0xFF) << 16
                    | (src.get() & 0xFF) << 8
                    | src.get() & 0xFF)
                    ^ (chunk ^ Constants.TYPE_KEY);

            ((Buffer) src).position(dataStart);

            // When a chunk fails, parsed turns false and the loop returns false without reading
            // any later chunk.
            boolean parsed = true;
            // skipMask bits are 1 texture, 2 slot 1, 4 slot 2, 8 slot 0, 16 slot 3 and 32 section;
            // block chunks have no bit and are always read. A skipped chunk reads nothing, which
            // does no harm because the position is set afresh for each record.
            if (Constants.TEXTURE_TAG == chunkType) {
                if ((skipMask & 1) != 0) {
                    // Texture type ignored
                } else {
                    GlTexture tex = new GlTexture();
                    int texW = (src.get() & 0xFF) << 8 | (src.get() & 0xFF);
                    int texH = (src.get() & 0xFF) << 8 | (src.get() & 0xFF);
                    if (!tex.createTexture(src.position(), dataSize - 4, texW ^ (chunk ^ Constants.WIDTH_KEY), texH ^ (chunk ^ Constants.HEIGHT_KEY), true)) {
                        parsed = false;
                    } else {
                        entries.add(tex);
                    }
                }
            } else if (Constants.SLOT1_TAG == chunkType) {
                if ((skipMask & 2) == 0) {
                    // When the requested slot matches this tag, the chunk is decoded as tables
                    // instead of being copied. For example, slot 2 with skipMask 1 skips textures,
                    // copies slots 0, 1 and 3 raw and decodes slot 2. A failed decode calls reset
                    // before failing, unlike a failed texture.
                    if (slot != 1) {
                        blocks[1] = null;
                        blocks[1] = new byte[dataSize];
                        src.get(blocks[1], 0, dataSize);
                    } else if (!readTables(src, dataSize)) {
                        reset(ctx);
                        parsed = false;
                    }
                }
            } else if (Constants.SLOT2_TAG == chunkType) {
                if ((skipMask & 4) == 0) {
                    if (slot != 2) {
                        blocks[2] = null;
                        blocks[2] = new byte[dataSize];
                        src.get(blocks[2], 0, dataSize);
                    } else if (!readTables(src, dataSize)) {
                        reset(ctx);
                        parsed = false;
                    }
                }
            } else if (Constants.SLOT0_TAG == chunkType) {
                if ((skipMask & 8) == 0) {
                    if (slot != 0) {
                        blocks[0] = null;
                        blocks[0] = new byte[dataSize];
                        src.get(blocks[0], 0, dataSize);
                    } else if (!readTables(src, dataSize)) {
                        reset(ctx);
                        parsed = false;
                    }
                }
            } else if (Constants.SLOT3_TAG == chunkType) {
                if ((skipMask & 16) == 0) {
                    if (slot != 3) {
                        blocks[3] = null;
                        blocks[3] = new byte[dataSize];
                        src.get(blocks[3], 0, dataSize);
                    } else if (!readTables(src, dataSize)) {
                        reset(ctx);
                        parsed = false;
                    }
                }
            } else if (Constants.SECTION_TAG == chunkType) {
                if ((skipMask & 32) == 0) {
                    // Any earlier section is released even when the new one is empty.
                    if (backSection != null) {
                        backSection.release(ctx);
                        backSection = null;
                    }
                    if (dataSize > 0) {
                        backSection = new PackChunkReader();
                        // The nested reader reads this same buffer, starting at the chunk's data
                        // start.
                        if (!backSection.parseBuffer(ctx, src.position(), src)) {
                            backSection.release(ctx);
                            backSection = null;
                            parsed = false;
                        }
                    }
                }
            } else if (Constants.BLOCK_TAG == chunkType) {
                extraBlocks[blockCount] = null;
                // The block payload is a 4-byte little-endian length, XOR-keyed with chunk ^
                // COUNT_KEY, that sizes the array; a flag byte and the data follow.
                extraBlocks[blockCount] = new byte[(src.get() & 0xFF
                        | (src.get() & 0xFF) << 8
                        | (src.get() & 0xFF) << 16
                        | (src.get() & 0xFF) << 24) ^ (chunk ^ Constants.COUNT_KEY)];

                // A zero flag byte means the data is stored as is.
                if (src.get() == 0) {
                    // dataSize includes the 4-byte length and the flag byte.
                    src.get(extraBlocks[blockCount], 0, dataSize - 5);
                } else {
                    a.w(MainActivity.engine.handle, src.position(), dataSize - 5, extraBlocks[blockCount]);
                }
                // blockCount advances once per block chunk, so blocks land in extraBlocks in index
                // order.
                blockCount++;
            }

            if (!parsed) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the table of offset/length/extent entries, each value XOR-keyed
     * by its index. Returns false if the data is malformed.
     */
    private boolean readTables(ByteBuffer buf, int length) {
        // All four table fields are cleared first, so a failed decode never leaves the previous
        // load's tables in place.
        header = null;
        offsets = null;
        lengths = null;
        extents = null;
        try {
            // Copies length bytes as unsigned values, which advances buf past the whole chunk.
            header = new short[length];
            for (int i = 0; i < length; i++) {
                header[i] = (short) (buf.get() & 0xFF);
            }

            // The count is a little-endian u16 in header[0..1]. Entry i takes 8 bytes from 2 + 8i:
            // a 4-byte offset, then a 2-byte length and a 2-byte extent, all little-endian. For
            // example, entry 1 uses header[10..17].
            int count = (header[1] << 8 | header[0]) ^ Constants.TABLE_COUNT_KEY;
            offsets = new int[count];
            lengths = new int[count];
            extents = new int[count];

            for (int i = 0; i < count; i++) {
                offsets[i] = (header[2 + i * 8 + 3] << 24 | header[2 + i * 8 + 2] << 16 | header[2 + i * 8 + 1] << 8 | header[2 + i * 8 + 0]) ^ (i ^ Constants.TABLE_OFFSET_KEY);
                lengths[i] = (header[6 + i * 8 + 1] << 8 | header[6 + i * 8 + 0]) ^ (i ^ Constants.TABLE_LENGTH_KEY);
                extents[i] = (header[8 + i * 8 + 1] << 8 | header[8 + i * 8 + 0]) ^ (i ^ Constants.TABLE_EXTENT_KEY);
            }
            return true;
        } catch (Exception ignored) {
            // A count needing more bytes than length supplied indexes past header and ends here as
            // false.
            return false;
        }
    }

    @Override
    public final boolean loadFile(AppState ctx, String path, int slot, int skipMask) {
        // pacName is recorded even when the load fails.
        pacName = path;
        boolean success = false;

        reset(ctx);
        if (path != null && path.length() > 0) {
            try {
                ((Buffer) packBuffer).position(0);
                // The pack is parsed only when a.o returns true for path + ".pac". A null or empty
                // path, or any exception, gives false.
                if (a.o(MainActivity.engine.handle, path + ".pac")) {
                    success = parseBlocks(ctx, packBuffer, slot, skipMask);
                }
            } catch (Exception ignored) {
            }
        }
        return success;
    }
}
