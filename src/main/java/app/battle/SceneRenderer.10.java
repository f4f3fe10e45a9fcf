package app.battle;

import javax.microedition.khronos.opengles.GL10;

public abstract class SceneRenderer {
   private static final int ADDR_BASE = 30;
   private static final int ADDR_DONE_BITS = 53;
   private static final int ADDR_FLAGS = 12523;
   private static final int ADDR_STATS = 12445;
   static int sceneId;
   static int[] cx;
   static int[] rollX;
   static int[] dx;
   static byte flagByte;
   static long lastTime;
   static UnitState rootActor;
   static PackEntry drawListHead;
   static String message;
   static boolean enabled;
   static byte[] buf;
   static float[] floatParams;
   static int[] intParams;
   static long[] ai_buf;
   static PackEntry[] entryPool;
   static boolean[] flagTable;
   static byte[][] byteTables;
   static int[][] intTables;
   static PackEntry[][] entryTables;
   static int seq;
   static int pause;
   static int[] gauges;
   static int[] cooldownFlags;
   static PackEntry pfree;
   static long[] mt;
   static int mt_idx;
   static int selection;
   static int activeFlags;
   static byte[] byteBuffer;
   static int stateValue;
   static PackEntry free;
   static byte[] workBuffer;
   static boolean[] bit;
   static int[] scale;
   static int[][] bytes;
   static int[][] slotCounts;
   static int phase;
   static int tick;
   static int depth;
   public PathSearcher dialog;
   public OffscreenBuffer renderer;
   GlTexture board;
   public TouchTracker renderer2;
   PacLoader dataTable;
   public AppState canvas;
   public GL10 gl;
   PacLoader[] layers;
   DateWindow[] buttons;
   String[] labels;
   PacLoader auxTable;
   UnitState freeList;
   int nodeCount;
   UnitState activeList;
   int[] modify;

   public int getStatusByte() {
      return buf[12534];
   }

   public int readScaledValue(int dataIdx) {
      // Each record is 100 bytes starting at ADDR_BASE. Bytes 53..55 hold a 24-bit big-endian
      // value. For example, bytes 0x01 0x86 0xA0 give 100000, and 100000/1000 - 1 = 99.
      int offset = ADDR_BASE + dataIdx * 100;
      return ((buf[offset + ADDR_DONE_BITS] & 255) << 16 | (buf[offset + 54] & 255) << 8 | buf[offset + 55] & 255) / 1000 - 1;
   }

   public int readPackedValue(int dataIdx, int param2) {
      int offset = ADDR_BASE + dataIdx * 100;
      return (buf[offset + ADDR_DONE_BITS] & 255) << 16 | (buf[offset + 54] & 255) << 8 | buf[offset + 55] & 255;
   }

   /**
    * The 16-bit base value is stored low byte first in column 35, two entries per index. It is
    * scaled by scale[atk] percent and then reduced by rollX[def] percent, truncating after each
    * division. For example, scale 120, base 50 and rollX 25 give 120*50/100 = 60, then 60*75/100 =
    * 45.
    */
   int computeDamage(int index, int atk, int def) {
      short dmg = (short)(layers[atk + 3].header[layers[atk + 3].offsets[35] + index * 2 * layers[atk + 3].lengths[35] + 0 + 1] << 8 & 0xff00
            | layers[atk + 3].header[layers[atk + 3].offsets[35] + index * 2 * layers[atk + 3].lengths[35] + 0]);
      int result = scale[atk] * dmg / 100 * (100 - rollX[def]) / 100;
      // When bit[atk] is set, the result is scaled again by the percentage in the first entry of
      // column 37.
      return bit[atk] ? layers[atk + 3].header[layers[atk + 3].offsets[37] + layers[atk + 3].lengths[37] * 0 + 0] * result / 100 : result;
   }

   /**
    * Returns a 4-bit mask from the direction of (x1,y1) relative to (x2,y2). Each bit covers a
    * 135-degree arc, so the arcs overlap and diagonals set two bits. For example, 45 degrees gives
    * 8|1, while 0 degrees gives only 1.
    */
   int directionMask(int x1, int y1, int x2, int y2) {
      // atan2 gives -180..180 degrees, so adding 90 gives -90..270. Negative values are then
      // wrapped into 0..359.
      int angle = (int)(Math.atan2(y1 - y2, x1 - x2) * 180.0 / Math.PI) + 90;
      if (angle < 0) {
         angle += 360;
      }

      int dir = 0;
      // The bounds are exclusive, so an angle exactly on a bound such as 22 or 157 does not set
      // that bit.
      if (angle > 22 && angle < 157) {
         dir |= 8;
      }

      if (angle > 112 && angle < 247) {
         dir |= 2;
      }

      if (angle > 202 && angle < 337) {
         dir |= 4;
      }

      if (angle > 292 || angle < 67) {
         dir |= 1;
      }

      return dir;
   }

   public int readPageIndex(AppState state, int dataIdx) {
      // Keeps only the lowest three decimal digits of the packed value. For example, 12345 gives
      // 345.
      return this.readPackedValue(dataIdx, 53) % 1000;
   }

   public int sumOffsets(AppState state, int first, int second) {
      return this.calcRewardAt(first, second) + this.calcRewardAlt(first, second);
   }

   int lookupFlag(AppState state, int slot, boolean second) {
      if (this.getCount() == 0) {
         if (!second) {
            return (int) dataTable.header[dataTable.offsets[165] + dataTable.lengths[165] * 0 + 0];
         } else {
            return (int) dataTable.header[dataTable.offsets[165] + dataTable.lengths[165] * 0 + 1];
         }
      } else if (!second) {
         return (int) dataTable.header[dataTable.offsets[165] + (slot + 1) * dataTable.lengths[165] + 0];
      } else {
         return (int) dataTable.header[dataTable.offsets[165] + (slot + 1) * dataTable.lengths[165] + 1];
      }
   }

   // Mersenne Twister (MT19937): regenerates the state when exhausted, then tempers the next word.
   public long nextRandom(AppState state) {
      long[] mag01 = {0L, 2567483615L};
      // mt_idx 625 marks a generator that was never seeded, so it falls back to the reference
      // default seed 5489. The value 624 only means the current block of words is used up.
      if (mt_idx >= 624) {
         if (mt_idx == 625) {
            this.seedRandom(5489L);
         }

         int kk;
         // The state is regenerated in three runs because the partner word at kk+397 wraps around
         // the 624-word array. 227 is 624 - 397.
         for (kk = 0; kk < 227; kk++) {
            long y = mt[kk] & 0x80000000L | mt[kk + 1] & 0x7fffffffL;
            mt[kk] = mt[kk + 397] ^ y >> 1 ^ mag01[(int) y & 1];
         }

         for (; kk < 623; kk++) {
            long y = mt[kk] & 0x80000000L | mt[kk + 1] & 0x7fffffffL;
            mt[kk] = mt[kk - 227] ^ y >> 1 ^ mag01[(int) y & 1];
         }

         long y = mt[623] & 0x80000000L | mt[0] & 0x7fffffffL;
         mt[623] = mt[396] ^ y >> 1 ^ mag01[(int) y & 1];
         mt_idx = 0;
      }

      // Tempering is applied to a copy of the word, so the state itself stays untouched.
      long y = mt[mt_idx++];
      y ^= y >> 11;
      y ^= y << 7 & 0x9d2c5680L;
      y ^= y << 15 & 0xefc60000L;
      y ^= y >> 18;
      return y;
   }

   /**
    * Takes the head of freeList and pushes it onto the front of activeList. A
    * null result means no node was handed out, so callers must check for it.
    */
   UnitState obtainNode() {
      UnitState node = this.freeList;
      this.freeList = this.freeList.next;
      if (this.freeList == null) {
         return null;
      } else {
         node.prev = null;
         node.next = null;

         for(int j = 0; j < 13; ++j) {
            node.children[j] = null;
         }

         node.posX = 0;
         node.posY = 0;
         node.posZ = 0;
         node.width = 0;
         node.height = 0;
         // -1 marks "none" for the sprite, layer and target fields. 100 is the neutral percentage
         // for scale, alpha and brightness.
         node.spriteId = -1;
         node.frame = 0;
         node.frameTimer = 0;
         node.state = 0;
         node.stateTimer = 0;
         node.counter = 0;
         node.layer = -1;
         node.attributes = 0;
         node.velX = 0;
         node.velY = 0;
         node.userData = null;
         node.accelX = 0;
         node.accelY = 0;
         node.offsetX = 0;
         node.offsetY = 0;
         node.rotation = 0;
         node.childCount = 0;
         node.colorMode = 0;
         node.flipFlags = 0;
         node.targetId = -1;
         node.scaleX = 100;
         node.scaleY = 100;
         node.alpha = 100;
         node.brightness = 100;
         node.waitTime = 0;
         node.hitCount = 0;
         node.moveType = 0;
         node.ownerId = 0;
         node.tag = 0;
         if (this.activeList == null) {
            this.activeList = node;
            node.next = null;
            node.prev = null;
            this.nodeCount = 1;
         } else {
            node.next = this.activeList;
            this.activeList.prev = node;
            node.prev = null;
            this.activeList = node;
            ++this.nodeCount;
         }

         return node;
      }
   }

   PackEntry allocateSprite(int type, int priority) {
      PackEntry entry = free;
      if (free == null) {
         entry.offsetX = 0;
      }

      free = free.nextSibling;
      entry.offsetX = priority;
      entry.visible = true;
      entry.height = type;
      entry.nextSibling = null;
      entry.offsetY = 0;
      entry.payload = null;
      entry.count = 0;
      entry.width = 0;

      PackEntry prev;
      // drawListHead acts as a fixed head, and the new entry is always linked after it. Using <=
      // places the new entry after existing entries of equal priority, so entries of the same
      // priority keep the order in which they were added.
      for(prev = drawListHead; prev.nextSibling != null && prev.nextSibling.offsetX <= priority; prev = prev.nextSibling) {
         // walk to the insertion point that keeps the list sorted by priority
      }

      entry.nextSibling = prev.nextSibling;
      prev.nextSibling = entry;
      return entry;
   }

   public PackEntry addSpriteBasic(AppState state, int priority, int param0, int param1, int param2, int param3, int param4, int param5) {
      PackEntry entry = this.allocateSprite(805, priority);
      entry.values[0] = param0;
      entry.values[1] = param1;
      entry.values[2] = param2;
      entry.values[3] = param3;
      // Positions are stored as 16.16 fixed point. addSpriteBasic takes whole units, while
      // addSpriteFull expects values that are already shifted.
      entry.values[4] = param4 << 16;
      entry.values[5] = param5 << 16;
      entry.values[6] = 0;
      entry.values[7] = 0;
      entry.values[8] = 0;
      entry.values[9] = 0;
      entry.values[10] = 0;
      entry.values[11] = 0;
      entry.values[12] = 0;
      entry.values[13] = 0;
      return entry;
   }

   public PackEntry addSpriteFull(AppState state, int priority, int param0, int param1, int param2, int param3, int param4, int param5, int param6, int param7, int param8, int param9, int param10, int param11, int param12, int param13) {
      PackEntry entry = this.allocateSprite(805, priority);
      entry.values[0] = param0;
      entry.values[1] = param1;
      entry.values[2] = param2;
      entry.values[3] = param3;
      entry.values[4] = param4;
      entry.values[5] = param5;
      entry.values[6] = param6;
      entry.values[7] = param7;
      entry.values[8] = param8;
      entry.values[9] = param9;
      // Slots 10 and 11 are always cleared, whatever values are passed in for them.
      entry.values[10] = 0;
      entry.values[11] = 0;
      entry.values[12] = param12;
      entry.values[13] = param13;
      return entry;
   }

   public String getCharset(int language) {
      // Language 2 uses UTF-8, and every other language uses Shift_JIS.
      return language == 2 ? "utf-8" : "Shift_JIS";
   }

   String buildLabel(int index, int value) {
      // Labels are grouped 17 per seq, and index selects the entry within that group.
      String label = labels[index + seq * 17];
      if (index == 6) {
         label = label + AssetUtil.zeroPad(2, value);
      } else if (index == 7) {
         if (value < 255) {
            label = label + AssetUtil.zeroPad(2, value);
         } else {
            // Values of 255 and above switch to label 16 of the group with three digits of value -
            // 255. For example, 300 gives 45.
            label = labels[seq * 17 + 16] + AssetUtil.zeroPad(3, value - 255);
         }
      } else if (index == 8) {
         label = label + "00" + AssetUtil.zeroPad(2, value);
      } else if (index >= 2 && index <= 3) {
         label = label + AssetUtil.zeroPad(2, value);
      } else if (index >= 4 && index <= 5) {
         label = label + AssetUtil.zeroPad(2, value);
      } else if (index == 9) {
         // For index 9, value selects the label directly, so index + value must stay within the
         // label array.
         label = labels[index + seq * 17 + value];
      } else if (index != 13 && index == 1 && value > 0) {
         // For index 1, a positive value selects the next label and appends value - 1. A value of
         // 0 keeps the base label.
         label = labels[index + seq * 17 + 1] + AssetUtil.zeroPad(2, value - 1);
      }

      return label;
   }

   // Strings are stored as length-prefixed (big-endian 16-bit) runs; skips to the requested one.
   String readShiftJisString(int bufId, int column, int index) {
      int mainOffset = 0;
      int subOffset = 0;
      int pos;
      int length;
      switch(bufId) {
      case 0:
         // Each string is preceded by its byte length, so skipping one string advances the offset
         // by length + 2.
         for(int n = 0; n < index; ++n) {
            mainOffset += ((dataTable.header[dataTable.offsets[column] + dataTable.lengths[column] * 0 + mainOffset] & 255) << 8
                  | dataTable.header[dataTable.offsets[column] + dataTable.lengths[column] * 0 + mainOffset + 1] & 255) + 2;
         }

         length = (dataTable.header[dataTable.offsets[column] + dataTable.lengths[column] * 0 + mainOffset] & 255) << 8
               | dataTable.header[dataTable.offsets[column] + dataTable.lengths[column] * 0 + mainOffset + 1] & 255;
         pos = mainOffset + 2;
         break;
      case 1:
         for(int n = 0; n < index; ++n) {
            subOffset += ((auxTable.header[auxTable.offsets[column] + auxTable.lengths[column] * 0 + subOffset] & 255) << 8
                  | auxTable.header[auxTable.offsets[column] + auxTable.lengths[column] * 0 + subOffset + 1] & 255) + 2;
         }

         length = (auxTable.header[auxTable.offsets[column] + auxTable.lengths[column] * 0 + subOffset] & 255) << 8
               | auxTable.header[auxTable.offsets[column] + auxTable.lengths[column] * 0 + subOffset + 1] & 255;
         pos = subOffset + 2;
         break;
      default:
         return null;
      }

      // A zero length or an unknown bufId returns null. A decoding failure returns an empty string
      // instead.
      if (length > 0) {
         byte[] raw = new byte[length];
         int k = 0;
         while(k < length) {
            byte b = 0;
            switch(bufId) {
            case 0:
               b = (byte)dataTable.header[dataTable.offsets[column] + dataTable.lengths[column] * 0 + pos];
               break;
            case 1:
               b = (byte)auxTable.header[auxTable.offsets[column] + auxTable.lengths[column] * 0 + pos];
               break;
            default:
               break;
            }

            raw[k] = b;
            ++k;
            ++pos;
         }

         String empty = "";
         try {
            return new String(raw, "Shift_JIS");
         } catch (Exception e) {
            return empty;
         }
      }

      return null;
   }

   void saveStatus() {
      short wins = dataTable.header[dataTable.offsets[162] + dataTable.lengths[162] * 0 + 0];
      // The 16-bit value is stored low byte first at ADDR_FLAGS and ADDR_FLAGS + 1.
      buf[ADDR_FLAGS] = (byte)(wins & 255);
      buf[12524] = (byte)(wins >> 8 & 255);
   }

   public void resetSlot(int slot) {
      for(int k = 0; k < 4; ++k) {
         bytes[slot][k] = 0;
         slotCounts[slot][k] = 0;
      }

      cx[slot] = 0;
      dx[slot] = 0;
   }

   public void reduceCooldown(int side, int amount) {
      // Only applies while activeFlags is set and the opposing gauge is still above zero. When
      // table flag 166 is set, only side 1 is affected.
      if (activeFlags != 0 && gauges[1 - side] > 0
            && (dataTable.header[dataTable.offsets[166] + dataTable.lengths[166] * 0 + 0] == 0 || side != 0)) {
         cooldownFlags[side] = 1;
         int remaining = gauges[side] - amount;
         gauges[side] = remaining;
         if (gauges[side] < 0) {
            gauges[side] = 0;
         }

         // In pause mode 2 the gauge is held at 1, so this call can never empty it.
         if (pause == 2 && gauges[side] == 0) {
            gauges[side] = 1;
         }
      }
   }

   void writeShort(int id, int base, int val) {
      // The 16-bit fields start 22 bytes into the record, two bytes per base, low byte first.
      int offset = ADDR_BASE + id * 100 + 22 + (base << 1);
      buf[offset] = (byte)(val & 255);
      buf[offset + 1] = (byte)(val >> 8 & 255);
   }

   void setRect(int x, int y, int w, int h) {
      UnitState node = pfree.payload;
      node.posX = x;
      node.posY = y;
      node.width = w;
      node.height = h;
   }

   void setActorLayer(int layer, UnitState actor) {
      // Skips the work when the layer is already set. The new layer is copied only to direct
      // children below childCount.
      if (actor != null && actor.layer != layer) {
         actor.layer = layer;

         for(int i = 0; i < actor.childCount; ++i) {
            if (actor.children[i] != null) {
               actor.children[i].layer = actor.layer;
            }
         }
      }
   }

   public void seedRandom(long seed) {
      // The state words are held in longs. Every step masks the result back to 32 bits so that the
      // arithmetic matches unsigned 32-bit overflow.
      mt[0] = ~0L & seed;
      // The loop leaves mt_idx at 624, so the next nextRandom call regenerates the state first.
      mt_idx = 1;

      while(mt_idx < 624) {
         mt[mt_idx] = 1812433253L * (mt[mt_idx - 1] ^ mt[mt_idx - 1] >> 30) + mt_idx;
         mt[mt_idx] &= 4294967295L;
         ++mt_idx;
      }
   }

   public void releaseListener(AppState state) {
      if (this.renderer != null) {
         this.renderer.release(state.gl);
         this.renderer = null;
      }
   }

   // Mersenne Twister initialisation by array, using the four-word key in ai_buf.
   public void seedArray(AppState state, int keyLength) {
      this.seedRandom(19650218L);
      int i = 1;
      int j = 0;

      // The key index j cycles over four words of ai_buf, so ai_buf must hold at least four
      // entries.
      for(int k = 624; k != 0; --k) {
         mt[i] = (mt[i] ^ (mt[i - 1] ^ mt[i - 1] >> 30) * 1664525L) + ai_buf[j] + j;
         mt[i] &= 4294967295L;
         ++i;
         ++j;
         if (i >= 624) {
            mt[0] = mt[623];
            i = 1;
         }

         if (j >= 4) {
            j = 0;
         }
      }

      for(int k = 623; k != 0; --k) {
         mt[i] = (mt[i] ^ (mt[i - 1] ^ mt[i - 1] >> 30) * 1566083941L) - i;
         mt[i] &= 4294967295L;
         ++i;
         if (i >= 624) {
            mt[0] = mt[623];
            i = 1;
         }
      }

      // Setting only the top bit guarantees that the initial state is not all zero.
      mt[0] = 2147483648L;
   }

   void writeStat(AppState state, int index, int delta) {
      // The stored value plus delta is written back truncated to 16 bits.
      int value = this.readShort(index) + delta;
      int offset = index << 1;
      buf[ADDR_STATS + offset] = (byte)(value & 255);
      buf[12446 + offset] = (byte)(value >> 8 & 255);
   }

   void applyValue(AppState state, int mode, int side, int value) {
      if (mode == 0) {
         // In mode 0, value is a row in column 36. A stored id of 0 or less leaves the selection
         // unchanged.
         if (layers[side + 3].header[layers[side + 3].offsets[36] + layers[side + 3].lengths[36] * value + 0] > 0) {
            short stored = layers[side + 3].header[layers[side + 3].offsets[36] + layers[side + 3].lengths[36] * value + 0];
            int id;
            // Ids below 80 are shifted down by one. For side 1, ids of 80 and above are offset by
            // modify[3], while side 0 leaves them unchanged.
            if (side == 1 && 80 <= stored) {
               id = stored + this.modify[3];
            } else {
               id = stored;
               if (80 > id) {
                  --id;
               }
            }

            selection = id;
            this.applySelection();
         }
      } else {
         int id;
         if (side == 1 && 80 <= value) {
            id = value + this.modify[3];
         } else {
            id = value;
            if (80 > value) {
               id = value - 1;
            }
         }

         selection = id;
         this.applySelection();
      }
   }

   public void addFrameBox(AppState state, int param0, int param1, int param2, int param3, int param4, int param5, int param6, int param7) {
      PackEntry entry = this.allocateSprite(119, 24586);
      entry.values[0] = 16394;
      entry.values[1] = 0;
      entry.values[2] = 0;
      entry.values[3] = 0;
      entry.values[4] = 0;
      entry.values[5] = 480;
      entry.values[6] = 320;
   }

   public void addFrameSprite(AppState state, int priority, int param0, int param1, int param2, int param3, int param4, int param5, int param6, int param7) {
      PackEntry entry = this.allocateSprite(829, priority);
      entry.values[0] = param0 << 16;
      entry.values[1] = param1 << 16;
      entry.values[2] = param2;
      entry.values[3] = param3;
      entry.values[4] = 8 << 16;
      entry.values[5] = 153;
      entry.values[6] = 12417;
      entry.values[7] = 0;
      entry.values[8] = 5;
      entry.values[9] = 0;
   }

   void addRectBasic(AppState state, int param0, int param1, int param2, int param3, int param4, int param5, int param6, int param7, int param8, int param9) {
      this.parseMarkup(state, param2, param1, 0, 1, 0, param4, param5, param6, param7, param8, 16, 0);
   }

   public void addRectFull(AppState state, int priority, int param0, int param1, int param2, int param3, int param4, int param5, int param6, int param7, int param8, int param9) {
      PackEntry entry = this.allocateSprite(829, priority);
      entry.values[0] = param0 << 16;
      entry.values[1] = param1 << 16;
      entry.values[2] = param2;
      entry.values[3] = param3;
      entry.values[4] = param4 << 16;
      entry.values[5] = param5;
      entry.values[6] = param6;
      entry.values[7] = param7;
      entry.values[8] = param8;
      entry.values[9] = param9;
   }
}
