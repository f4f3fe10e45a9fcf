/*
 * Reads a .pac archive from the app's assets and splits it by block tag. One of the cnv, act, bin
 * or dac blocks, chosen by slot, is decoded into the header, offsets, lengths and extents tables,
 * and the others of those four are kept as raw bytes. png blocks become GL textures, wav blocks
 * are collected in order, and an spr block is handed to an ObjectSection. loadFile and parseBlocks
 * both start from reset, so each load replaces everything the previous one held. The getters then
 * read from this state.
 */
package app.battle;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

// Loads ".pac" archives made of tagged blocks (textures, data blocks and a sprite section).
public class PacLoader {

	/**
	 * Raw copies indexed by kind: 0 cnv, 1 act, 2 bin, 3 dac. The kind selected by slot is decoded
	 * rather than copied, so its entry stays null.
	 */
	protected final byte[][] blocks= new byte[4][];
	/**
	 * Counts wav blocks and is also the next free index in extraBlocks.
	 */
	protected int blockCount= 0;
	/**
	 * Holds one GlTexture per png block, including those that failed to load, so an index always
	 * matches the png's position in the archive.
	 */
	protected final ArrayList entries= new ArrayList();
	public short[] header= null;
	public int[] offsets= null;
	public int[] lengths= null;
	public int[] extents= null;
	/**
	 * Has room for twenty wav payloads; a twenty-first would index past the end and throw.
	 */
	protected final byte[][] extraBlocks= new byte[20][];
	protected ObjectSection backSection= null;
	protected String pacName;

	/**
	 * Widens each block byte to an unsigned value in header, then reads a little-endian entry
	 * count from the first two values. Each 8-byte entry holds a 4-byte offset, a 2-byte length
	 * and a 2-byte extent; for example, entry 1 occupies header[10..17]. Any exception returns
	 * false, with the tables possibly half filled.
	 */
	private boolean parseHeader(int headerType, byte[] buf, int bufferOffset, int bufferSize) {
		final String prefix = (this.pacName == null ? "" : this.pacName);
		// Types 1 to 3 name ACT, BIN and CNV, and any other value, including the 4 passed for dac,
		// logs as DAC.
		final String kind = (headerType == 1 ? "ACT" : (headerType == 2 ? "BIN" : (headerType == 3 ? "CNV" : "DAC")));
		Log.e("BIN_CNV " + prefix, kind);
		this.header = null;
		this.offsets = null;
		this.lengths = null;
		this.extents = null;
		boolean parsed= false;
		try {
			this.header=new short[bufferSize];
			for(int i= 0;i < bufferSize;++i) {
				this.header[i]=(short)(buf[bufferOffset + i] & 255);
			}
			final int entryCount= this.header[1] << 8 | this.header[0];
			this.offsets=new int[entryCount];
			this.lengths=new int[entryCount];
			this.extents=new int[entryCount];
			for(int i= 0;i < entryCount;++i) {
				final int entryOffset= 2 + i * 8;
				this.offsets[i]=this.header[entryOffset + 3] << 24 | this.header[entryOffset + 2] << 16 | this.header[entryOffset + 1] << 8 | this.header[entryOffset + 0];
				this.lengths[i]=this.header[entryOffset + 4 + 1] << 8 | this.header[entryOffset + 4 + 0];
				this.extents[i]=this.header[entryOffset + 4 + 2 + 1] << 8 | this.header[entryOffset + 4 + 2 + 0];
			}
			parsed= true;
		} catch(Exception e) {
		}
		return parsed;
	}

	public final int getBlockCount() {
		return this.blockCount;
	}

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

	public final ObjectSection getBackSection() {
		return this.backSection;
	}

	public final void reset(AppState appState) {
		this.header= null;
		this.offsets= null;
		this.lengths= null;
		this.extents= null;
		if(this.backSection != null) {
			this.backSection.release(appState);
			this.backSection= null;
		}
		for(int i= 0;i < this.blocks.length;++i) {
			this.blocks[i]= null;
		}
		for(int i= 0;i < this.entries.size();++i) {
			((GlTexture)this.entries.get(i)).delete(appState.gl);
		}
		this.entries.clear();
		this.blockCount= 0;
		for(int i= 0;i < this.extraBlocks.length;++i) {
			this.extraBlocks[i]= null;
		}
	}

	public boolean loadFile(AppState appState, String name, int slot, int skipMask) {
		this.pacName= name;
		// For names starting with "back" and not containing "obj", a stack trace is printed for
		// diagnosis; the exception is caught at once and loading continues.
		if(this.pacName != null && this.pacName.startsWith("back") && !this.pacName.contains("obj")) {
			try {
				throw new RuntimeException("BACK loaded " + this.pacName + " " + SceneRenderer.pendingText);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		boolean loaded= false;
		this.reset(appState);
		if(name != null && name.length() > 0) {
			try {
				final String assetName= name + ".pac";
				// Only IOException is caught, so a missing asset returns false, while index errors
				// from parseBlocks on a malformed archive propagate to the caller.
				loaded |= this.parseBlocks(appState, AssetUtil.readAll(appState.context.getAssets().open(assetName)), slot, skipMask);
			} catch(IOException e) {
			}
		}
		return loaded;
	}

	/**
	 * The directory is a two-byte little-endian count, then 16-byte records holding a 4-byte data
	 * offset, a 4-byte length and a 4-byte tag. The slot block whose index equals slot is parsed
	 * into header; other slot blocks are copied raw. skipMask bits skip tags: 1 png, 2 act, 4 bin,
	 * 8 cnv, 0x10 dac, 0x20 spr. wav blocks are never skipped.
	 */
	public final boolean parseBlocks(AppState app,byte[] buf,int slot,int skipMask) {
		// Called again even after loadFile's reset, so direct callers also start from empty state.
		this.reset(app);
		if(buf != null) {
			final int headerSize= 16;
			int recordCount= (buf[0] & 0xFF) | ((buf[1] & 0xFF) << 8);
			for(int i= 0;i < recordCount;++i) {
				int blockOffset= 2 + (i * headerSize);
				int blockLength= (buf[blockOffset + 4] & 0xFF) | ((buf[blockOffset + 5] & 0xFF) << 8) | ((buf[blockOffset + 6] & 0xFF) << 16) | ((buf[blockOffset + 7] & 0xFF) << 24);
				// Payload offsets are relative to the end of the directory. For example, 3 records
				// put the data base at 2 + 48 = 50.
				int dataBase= 2 + (recordCount * headerSize);
				int dataPos= dataBase + ((buf[blockOffset + 0] & 0xFF) | ((buf[blockOffset + 1] & 0xFF) << 8) | ((buf[blockOffset + 2] & 0xFF) << 16) | ((buf[blockOffset + 3] & 0xFF) << 24));
				int tagOffset= blockOffset + 8;
				// block tag: three ASCII letters and a zero byte, big-endian
				int tag= ((buf[tagOffset] & 0xFF) << 24) | ((buf[tagOffset + 1] & 0xFF) << 16) | ((buf[tagOffset + 2] & 0xFF) << 8) | (buf[tagOffset + 3] & 0xFF);
				boolean ok= true;
				switch(tag) {
				case 1668183552:/* cnv */
					if((skipMask & 8) == 0) {
						if(slot != 0) {
							this.blocks[0]= null;
							this.blocks[0]= new byte[blockLength];
							System.arraycopy(buf, dataPos, this.blocks[0], 0, blockLength);
							break;
						}
						if(!this.parseHeader(3, buf, dataPos, blockLength)) {
							// A failed header parse clears everything and returns false at once,
							// so a bad archive leaves the loader empty rather than half loaded.
							this.reset(app);
							ok= false;
							
						}
					}

					break;
				case 1633907712: /* act */
					if((skipMask & 0x2) == 0) {
						if(slot != 1) {
							this.blocks[1]= null;
							this.blocks[1]= new byte[blockLength];
							System.arraycopy(buf, dataPos, this.blocks[1], 0, blockLength);
							break;
						}

						if(!this.parseHeader(1, buf, dataPos, blockLength)) {
							this.reset(app);
							ok= false;
						}
					}
					break;
				case 1651076608:/* bin */
					if((skipMask & 4) == 0) {
						if(slot != 2) {
							this.blocks[2]= null;
							this.blocks[2]= new byte[blockLength];
							System.arraycopy(buf, dataPos, this.blocks[2], 0, blockLength);
							break;
						}

						if(!this.parseHeader(2, buf, dataPos, blockLength)) {
							this.reset(app);
							ok= false;
						}
					}
					break;
				case 1684103936:/* dac */
					if((skipMask & 0x10) == 0) {
						if(slot != 3) {
							this.blocks[3]= null;
							this.blocks[3]= new byte[blockLength];
							System.arraycopy(buf, dataPos, this.blocks[3], 0, blockLength);
							break;
						}

						if(!this.parseHeader(4, buf, dataPos, blockLength)) {
							this.reset(app);
							ok= false;
						}
					}
					break;
				case 1886283520:/* png */
					if((skipMask & 0x1) == 0) {
						final GlTexture part= new GlTexture();
						if(part.loadFromBytesRange(app.gl, buf, dataPos, blockLength, true)) {
							this.entries.add(part);
						} else {
							// The texture is added even when loading fails, so later png indices
							// do not shift.
							this.entries.add(part);
						}
					}
					break;
				case 2002875904:/* wav */
					// wav blocks ignore skipMask and are stored at blockCount, which then
					// advances.
					this.extraBlocks[this.blockCount]= null;
					this.extraBlocks[this.blockCount]= new byte[blockLength];
					System.arraycopy(buf,dataPos,this.extraBlocks[this.blockCount++],0,blockLength);
					break;
				
				case 1936749056:/* spr */
					if((skipMask & 0x20) == 0) {
						// A later spr block replaces an earlier one, and the old section's
						// textures are released first.
						if(this.backSection != null) {
							this.backSection.release(app);
							this.backSection= null;
						}
						if(blockLength > 0) {
							this.backSection= new ObjectSection();
							// The whole archive buffer is passed with dataPos, because
							// ObjectSection reads its own table relative to that offset.
							this.backSection.parseBytes(app, dataPos, buf);
						}
					}
					break;
				}

				if(!ok) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Indices below getBlockCount hold wav payloads, and the rest are null.
	 */
	public final byte[] getExtraBlock(int index) {
		return this.extraBlocks[index];
	}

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

	/**
	 * Indices 0 to 3 follow the blocks layout; the slot that was decoded returns null.
	 */
	public final byte[] getBlock(int idx) {
		return blocks[idx];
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
