/*
 * Parses a packed section into GL textures and one raw data block, then answers lookups by entry
 * index. The section starts with a two-byte little-endian count and a table of 16-byte records,
 * each holding a relative data offset, a size and a three-letter type. The payloads follow the
 * table. "png" payloads become GlTexture entries uploaded through the app's gl, and a "bin"
 * payload is copied into data[0]. reset deletes the textures before reuse, and release also drops
 * the lists.
 */
package app.battle;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ObjectSection {

	/**
	 * Holds GlTexture objects in the order their png records appear, so an index here is a png
	 * ordinal.
	 */
	protected ArrayList entries= new ArrayList();
	/**
	 * Has a single slot, so when a section has several bin records, only the last one is kept.
	 */
	protected byte[][] data= new byte[1][];

	public ObjectSection() {
	}

	/**
	 * Returns the first GL texture name, or 0 when the index is out of range.
	 */
	public final int getEntryId(int index) {
		if(index < 0 || index >= this.entries.size()) {
			return 0;
		}
		final GlTexture part= (GlTexture)this.entries.get(index);
		if(part != null) {
			return part.textureIds[0];
		}
		return 0;
	}

	public final void reset(AppState appState) {
		if(this.data != null) {
			for(int i= 0;i < this.data.length;++i) {
				this.data[i]= null;
			}
		}
		for(int i= 0;i < this.entries.size();++i) {
			((GlTexture)this.entries.get(i)).delete(appState.gl);
		}
		this.entries.clear();
	}

	public boolean parseBuffer(AppState state, int startPos, ByteBuffer buffer) {
		// empty base implementation
		return false;
	}

	public final boolean parseBytes(AppState app, int offset, byte[] buf) {
		boolean parsed= false;
		try {
			this.reset(app);
			if(buf == null) {
				return parsed;
			}
			// The count is read little-endian from two bytes at offset.
			final int entryCount = (buf[offset] & 0xFF) | ((buf[offset + 1] & 0xFF) << 8);
			for(int i= 0;i < entryCount;++i) {
				final int entryStart = offset + 2 + (i << 4);
				final int size = (buf[entryStart + 4] & 0xFF)
					| ((buf[entryStart + 5] & 0xFF) << 8)
					| ((buf[entryStart + 6] & 0xFF) << 16)
					| ((buf[entryStart + 7] & 0xFF) << 24);
				// The payload area starts right after the table. For example, with 3 records at
				// offset 0, the table spans bytes 2 to 49 and the payloads start at 50.
				final int entryOffset = offset + 2 + (entryCount << 4);
				final int relOffset = (buf[entryStart + 0] & 0xFF)
					| ((buf[entryStart + 1] & 0xFF) << 8)
					| ((buf[entryStart + 2] & 0xFF) << 16)
					| ((buf[entryStart + 3] & 0xFF) << 24);
				final int dataStart = entryOffset + relOffset;
				final int typeOffset = entryStart + 8;

				if(buf[typeOffset] == 'p' && buf[typeOffset + 1] == 'n' && buf[typeOffset + 2] == 'g') {
					final GlTexture part= new GlTexture();
					boolean ok= part.loadFromBytesRange(app.gl, buf, dataStart, size, true);
					// A texture that fails to load ends parsing with false, and the textures
					// already added stay in entries.
					if(!ok) {
						return parsed;
					}
					this.entries.add(part);
				} else if(buf[typeOffset] == 'b' && buf[typeOffset + 1] == 'i' && buf[typeOffset + 2] == 'n') {
					this.data[0]= new byte[size];
					System.arraycopy(buf, dataStart, this.data[0], 0, size);
				}
			}
			// Any exception, such as an out-of-bounds read on a truncated buffer, is swallowed and
			// leaves parsed false.
			parsed= true;
		} catch(Exception e) {
		}
		return parsed;
	}

	public final byte[] getData() {
		return data[0];
	}

	/**
	 * Returns 1 rather than 0 for a bad index, so callers that divide by the size stay defined.
	 */
	public final int getEntryWidth(int index) {
		if(index < 0 || index >= this.entries.size()) {
			return 1;
		}
		final GlTexture part= (GlTexture)this.entries.get(index);
		if(part != null) {
			return part.width;
		}
		return 1;
	}

	public final void release(AppState appState) {
		this.reset(appState);
		this.data= null;
		this.entries= null;
	}

	public final int getEntryHeight(int index) {
		if(index < 0 || index >= this.entries.size()){
			return 1;
		}
		final GlTexture part= (GlTexture)this.entries.get(index);
		if(part != null) {
			return part.height;
		}
		return 1;
	}
}
