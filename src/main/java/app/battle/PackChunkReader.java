/*
 * Parses a chunk index that sits inside a larger pack buffer. Texture chunks become GL textures
 * and a data chunk is copied into data[0]; all other chunk types are passed over. PackLoader
 * creates it for a section chunk and hands it the same buffer, already positioned at the section's
 * start.
 */
package app.battle;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Reads a chunk section embedded in a .pac bundle; only texture and data
 * chunks are handled.
 */
public final class PackChunkReader extends ObjectSection {

    /**
     * Walks the chunk index in {@code src} starting at {@code startPos} and
     * stores each texture and data chunk in this section.
     */
    @Override
    public final boolean parseBuffer(AppState ctx, int startPos, ByteBuffer src) {
        try {
            reset(ctx);
            if (src == null) {
                return false;
            }

            // Chunk count: little-endian u16, XOR-keyed.
            int chunkCount = (src.get() & 0xFF | (src.get() & 0xFF) << 8) ^ Constants.COUNT_KEY;
            // The count is read at the buffer's current position, not at startPos, so the caller
            // must leave src positioned at startPos.
            for (int chunk = 0; chunk < chunkCount; chunk++) {
                ((Buffer) src).position(startPos + (chunk << 4) + 2);
                // Each index record is 16 bytes at startPos + 2 + 16 * chunk, and data offsets are
                // relative to the end of the index. For example, 3 chunks at startPos 100 give
                // records at 102, 118 and 134 and a base of 150. Each field is XORed with the
                // chunk index and a per-field key.
                int headerBase = startPos + 2 + (chunkCount << 4);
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

                if (Constants.TEXTURE_TAG == chunkType) {
                    GlTexture tex = new GlTexture();
                    // Width and height are 2-byte big-endian values, XOR-keyed like the index
                    // fields; the remaining dataSize - 4 bytes are passed by their buffer
                    // position.
                    int texW = (src.get() & 0xFF) << 8 | (src.get() & 0xFF);
                    int texH = (src.get() & 0xFF) << 8 | (src.get() & 0xFF);
                    if (!tex.createTexture(src.position(), dataSize - 4, texW ^ (chunk ^ Constants.WIDTH_KEY), texH ^ (chunk ^ Constants.HEIGHT_KEY), true)) {
                        return false;
                    }
                    entries.add(tex);
                } else if (Constants.SLOT2_TAG == chunkType) {
                    if (dataSize <= 0) {
                        return false;
                    }
                    data[0] = null;
                    data[0] = new byte[dataSize];
                    src.get(data[0], 0, dataSize);
                }
            }
            return true;
        } catch (Exception ignored) {
            // A read past the buffer or an impossible size ends the whole parse as a failure.
            return false;
        }
    }
}
