package app.battle;

import javax.microedition.khronos.opengles.GL10;

public abstract class SceneRenderer {

	static byte mode2;

	static boolean forceRedraw;
	static int yOffset;

	static int redLevel;
	static int greenLevel;
	static int blueLevel;

	static float[] floatScratch;
	static int[] vertexCoords;

	static int cursor;
	static int pageIndex;

	static int touchState;

	static int frameTick;
	static int frameIndex;

	static boolean busyFlag;

	static boolean dirty;

	public GlTexture loadingTexture;

	static int counter;
	static int timer;

	static int lastSpriteId;
	static int lastFlags;
	static int lastScaledW;
	static int lastScaledH;

	UnitState activeList;

	UnitState[] nodes;
	int nodeCount;

	GlTexture board;
	TextTexture[] effects;

	public final void render2(AppState state) {
		if (!busyFlag) {
			if (effects[0] != null)
				effects[0].uploadTexture(state.gl);
			if (effects[1] != null)
				effects[1].uploadTexture(state.gl);


			int count = 0;

			// Walks exactly nodeCount links from activeList, so the list must hold at least that
			// many nodes. nodes must also have room for them.
			UnitState node = this.activeList;
			if (forceRedraw) {
				for (int i = 0; i < nodeCount; i++) {
					if (node.layer >= 24576) {
						nodes[count++] = node;
					}
					node = node.next;
				}
			} else {
				for (int i = 0; i < nodeCount; i++) {
					if (node.layer != -1) {
						nodes[count++] = node;
					}
					node = node.next;
				}
			}

			// Order by depth key; equal keys by priority
			for (int i = 0; i < count - 1; i++) {
				int currentKey = nodes[i].layer - nodes[i].sortOffset;
				for (int j = i + 1; j < count; j++) {
					int nextKey = nodes[j].layer - nodes[j].sortOffset;
					// Nodes are compared by layer - sortOffset. Swapping on <= means a node with
					// an equal key and equal priority still swaps, so such full ties do not keep
					// list order.
					if (nextKey < currentKey
							|| (nextKey == currentKey && nodes[j].priority <= nodes[i].priority)) {
						UnitState tmp = nodes[i];
						nodes[i] = nodes[j];
						nodes[j] = tmp;
						currentKey = nextKey;
					}
				}
			}

			for (int i = 0; i < count; i++) {
				UnitState currentCopy = nodes[i];
				currentCopy.flags = currentCopy.flags & ~4;
				// Shift binds tighter than |, so this sets bit 64. It clears bit 4 and sets bit 64
				// on every sorted node, including nodes skipped as hidden below.
				currentCopy.flags = currentCopy.flags | 2 << 5;

				if (currentCopy.parent != null) {
					if ((currentCopy.parent.flags & 1) != 0 || (currentCopy.flags & 1) != 0) {
						continue;
					}
				} else if ((currentCopy.flags & 1) != 0) {
					continue;
				}

				// Any flag in the 0xFF000 mask marks a special node rather than a sprite.
				// Positions are 16.16 fixed point, and only the right (480) and bottom (320) edges
				// are culled.
				if ((currentCopy.spriteId & 1044480) != 0) {
					if ((currentCopy.posX >> 16) >= 480) {
						continue;
					}
					if ((currentCopy.posY >> 16) >= 320) {
						continue;
					}
					int alpha;
					int red;
					int green;
					int blue;
					// color packs one colour per byte as 0xAARRGGBB, and the top byte is
					// stored inverted. For example, 0x40FF8000 gives red 255, green 128, blue 0
					// and batch alpha 255 - 64 = 191.
					alpha = currentCopy.color & -16777216;
					red = currentCopy.color & 16711680;
					green = currentCopy.color & 65280;
					blue = currentCopy.color & 255;
					if ((currentCopy.spriteId & 32768) != 0)
						continue;
					if ((currentCopy.spriteId & 262144) != 0) {
						if (board != null) {
							int posX = currentCopy.posX + state.tileHeight;
							int posY = currentCopy.posY + state.tileCount;
							int texId = board.textureIds[0];
							if (texId != 0) {
								SpriteBatch.getInstance().setBlendMode(state.gl, 0);
								SpriteBatch.getInstance().drawTexturedRect(state.gl, texId, posX, posY,
										currentCopy.params[2], currentCopy.params[3],
										(float) currentCopy.params[0] / board.width,
										(float) currentCopy.params[1] / board.height,
										(float) currentCopy.params[2] / board.width,
										(float) currentCopy.params[3] / board.height);
							}
						}
					} else if ((currentCopy.spriteId & 131072) != 0) {
						int effectIndex = currentCopy.params[4];
						// Only effects[0] and effects[1] are uploaded above, so params[4] is
						// expected to select one of them.
						int effectTex = effects[effectIndex].textureId[0];
						if (effectTex != 0) {
							int posX = currentCopy.posX + state.tileHeight;
							int posY = currentCopy.posY + state.tileCount;
							if (currentCopy.alpha == 255) {
								SpriteBatch.getInstance().setBlendMode(state.gl, 3);
							} else {
								SpriteBatch.getInstance().setBlendMode(state.gl, 0);
							}
							SpriteBatch.getInstance().red = 255;
							SpriteBatch.getInstance().green = 255;
							SpriteBatch.getInstance().blue = 255;
							SpriteBatch.getInstance().alpha = 255;
							SpriteBatch.getInstance().setColor(state.gl, 255, 255, 255, currentCopy.alpha);
							SpriteBatch.getInstance().drawTexturedRect(state.gl, effectTex, posX, posY,
									currentCopy.params[2], currentCopy.params[3],
									(float) currentCopy.params[0] / (effects[effectIndex].bitmap != null
											? effects[effectIndex].bitmap.getWidth()
											: 0),
									(float) currentCopy.params[1] / (effects[effectIndex].bitmap != null
											? effects[effectIndex].bitmap.getHeight()
											: 0),
									(float) currentCopy.params[2] / (effects[effectIndex].bitmap != null
											? effects[effectIndex].bitmap.getWidth()
											: 0),
									(float) currentCopy.params[3] / (effects[effectIndex].bitmap != null
											? effects[effectIndex].bitmap.getHeight()
											: 0));
							SpriteBatch.getInstance().setColor(state.gl, 255, 255, 255, 255);
						}
					} else if ((currentCopy.spriteId & 8192) != 0) {
					} else if ((currentCopy.spriteId & 65536) != 0) {
						// Any earlier transform is ended first. params[3..5] are multiplied by
						// state.scaleX, while params[0..2] pass through unchanged.
						SpriteBatch.getInstance().endTransforms(state.gl);
						if (currentCopy.params[6] != 0) {
							SpriteBatch.getInstance().applyTransform(state.gl,
									(int) (state.scaleX * currentCopy.params[3]),
									(int) (state.scaleX * currentCopy.params[4]),
									(int) (state.scaleX * currentCopy.params[5]),
									currentCopy.params[0], currentCopy.params[1], currentCopy.params[2]);
						}
					} else {
						int posX = currentCopy.posX;
						int posY = currentCopy.posY;
						int w = currentCopy.width;
						int h = currentCopy.height;
						SpriteBatch.getInstance().setBlendMode(state.gl, 0);
						SpriteBatch.getInstance().red = (red & 16711680) >> 16;
						SpriteBatch.getInstance().green = (green & 65280) >> 8;
						SpriteBatch.getInstance().blue = blue & 255;
						SpriteBatch.getInstance().alpha = 255 - ((alpha & -16777216) >> 24);
						if ((currentCopy.spriteId & 4096) != 0) {
							SpriteBatch.getInstance().fillRect(state.gl, (posX >> 16) + state.tileHeight,
									(posY >> 16) + state.tileCount, (w >> 16), (h >> 16));
						}
					}
					continue;
				}

				int drawX = (currentCopy.posX >> 16) + state.tileHeight;
				int drawY = (currentCopy.posY >> 16) + state.tileCount;

				if (currentCopy.dataIndex == -1)
					continue;

				if (currentCopy.frameCount == 0)
					continue;

				// Bit 0x10 mirrors horizontally and 0x20 vertically. The parent's flags toggle
				// the node's own flip bits, or the node's flags do when it has no parent.
				int flip = currentCopy.attributes & 0x30;
				if (currentCopy.parent != null) {
					if ((currentCopy.parent.flags & 0x10) != 0)
						flip ^= 0x10;
					if ((currentCopy.parent.flags & 0x20) != 0)
						flip ^= 0x20;
				} else {
					flip ^= currentCopy.flags & 0x10;
					flip ^= currentCopy.flags & 0x20;
				}

				int baseW = currentCopy.width;
				int dx = currentCopy.dx;
				int baseH = currentCopy.height;
				int dy = currentCopy.dy;
				int sizeWRaw = currentCopy.sizeW;
				int sizeHRaw = currentCopy.sizeH;

				int scaledW;
				int scaledH;

				// Scales are percentages. For example, width 40 at scaleX 150 gives 60. A child
				// takes its parent's scale, spriteId, flags and alpha, and the alpha is written
				// back onto the child.
				if (currentCopy.parent != null) {
					lastScaledW = sizeWRaw;
					lastScaledH = sizeHRaw;
					lastSpriteId = currentCopy.parent.spriteId;
					lastFlags = currentCopy.parent.flags;
					lastScaledW = lastScaledW * currentCopy.parent.scaleX / 100;
					lastScaledH = lastScaledH * currentCopy.parent.scaleY / 100;
					scaledW = baseW * currentCopy.parent.scaleX / 100;
					scaledH = baseH * currentCopy.parent.scaleY / 100;
					currentCopy.alpha = currentCopy.parent.alpha;
				} else {
					lastScaledW = sizeWRaw;
					lastScaledH = sizeHRaw;
					lastSpriteId = currentCopy.spriteId;
					lastFlags = currentCopy.flags;
					lastScaledW = lastScaledW * currentCopy.scaleX / 100;
					lastScaledH = lastScaledH * currentCopy.scaleY / 100;
					scaledW = baseW * currentCopy.scaleX / 100;
					scaledH = baseH * currentCopy.scaleY / 100;
				}

				if ((currentCopy.flags & 2) == 0) {
					if ((flip & 0x10) != 0) {
						scaledW = -scaledW;
						dx = -dx;
					}
					if ((flip & 0x20) != 0) {
						scaledH = -scaledH;
						dy = -dy;
					}
				}

				// With flags bit 2 set, no mirroring is applied, and only nodes that have children
				// are drawn.
				if ((currentCopy.flags & 2) != 0) {
					if (currentCopy.childCount != 0) {
						drawSprite(state, currentCopy, drawX, drawY);
					}
				} else {
					dirty = false;
					if (currentCopy.childCount != 0) {
						drawSprite(state, currentCopy, drawX, drawY);
					} else {
						drawCharFrame(state, currentCopy, drawX, drawY, flip, scaledW, scaledH, dx, dy, lastScaledW,
								lastScaledH);
					}
					if (!dirty) {
					}
				}
			}

			// Ending transforms here keeps a transform left by a 65536 node from reaching the
			// overlay.
			SpriteBatch.getInstance().endTransforms(state.gl);
			SpriteBatch.getInstance().setBlendMode(state.gl, 0);
			// touchState is the alpha of a full-area tint, and zero draws no tint.
			if (touchState != 0) {
				SpriteBatch.getInstance().red = redLevel;
				SpriteBatch.getInstance().green = greenLevel;
				SpriteBatch.getInstance().blue = blueLevel;
				SpriteBatch.getInstance().alpha = touchState;
				SpriteBatch.getInstance().fillRect(state.gl, state.tileHeight - state.keyCount, state.tileCount,
						state.mapHeight, state.mapWidth);
			}

			SpriteBatch.getInstance().flushCount = 0;

			return;
		}
		// Loading screen: animated strip cycling through three frames
		if (this.loadingTexture == null)
			this.loadingTexture = new GlTexture();
		// A zero texture id means the strip is not loaded. A failed load skips this frame and
		// retries on the next call.
		if (this.loadingTexture.textureIds[0] == 0) {
			try {
				byte[] bytes = AssetUtil.loadAsset(state.context, "loading.png");
				this.loadingTexture.loadFromBytesRange(state.gl, bytes, 0, bytes.length, true);
			} catch (Exception e) {
				return;
			}
		}
		// The frame advances every third call and cycles through frames 0, 1 and 2.
		this.frameTick++;
		if (this.frameTick > 2) {
			this.frameTick = 0;
			this.frameIndex = (this.frameIndex + 1) % 3;
		}
		// Each frame is one eighth of the texture along v. For example, frame 2 spans 0.25 to
		// 0.375.
		float uBase = 0.125F * this.frameIndex;
		floatScratch[0] = 0.0F;
		floatScratch[1] = uBase;
		floatScratch[2] = 0.0F;
		floatScratch[3] = uBase + 0.125F;
		floatScratch[4] = 1.0F;
		floatScratch[5] = uBase + 0.125F;
		floatScratch[8] = 1.0F;
		floatScratch[9] = uBase;
		// The strip is 128x16 at (352, 300) plus the offset, so it ends at x 480 and y 316. Y is
		// negated for the GL coordinate system.
		int bx = 352 + state.tileHeight;
		int by = 300 + state.tileCount;
		vertexCoords[0] = bx;
		vertexCoords[1] = -by;
		vertexCoords[2] = bx;
		vertexCoords[3] = -(by + 16);
		vertexCoords[4] = bx + 128;
		vertexCoords[5] = -(by + 16);
		vertexCoords[8] = bx + 128;
		vertexCoords[9] = -by;
		SpriteBatch.getInstance().setBlendMode(state.gl, 3);
		SpriteBatch.getInstance().red = 255;
		SpriteBatch.getInstance().green = 255;
		SpriteBatch.getInstance().blue = 255;
		SpriteBatch.getInstance().alpha = 255;
		SpriteBatch.getInstance().drawSprite(state.gl, this.loadingTexture.textureIds[0], vertexCoords, floatScratch);
		SpriteBatch.getInstance().endTransforms(state.gl);
		SpriteBatch.getInstance().setBlendMode(state.gl, 0);
	}

}
