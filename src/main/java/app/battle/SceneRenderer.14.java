package app.battle;

// One part of the SceneRenderer class: data tables and helpers for costs,
// sorting, sprite and button state, and menu refresh. The members it calls
// without declaring them are declared in the other parts of the class.
public abstract class SceneRenderer {
    static PackEntry[] units;
    static int frameCounter;
    DateWindow[] buttons;
    short[] shortBuffer;
    int entryCount;
    TextTexture[] effects;
    int[] baseIndices;
    PacLoader[] layers;
    int nodeCount;
    UnitState activeList;
    UnitState freeList;
    PacLoader dataTable;
    PacLoader auxTable;
    short[] sineTable;
    static int[] appliedValues;
    static byte[] saveData;
    static int[] menuParams;
    static int[] changedValues;
    static boolean errorFlag;
    int[] offsets2;
    static int cityCount;
    static int pageCount;
    static byte mode2;
    static int yOffset;
    static PackEntry command;
    static PackEntry currentFrame;
    static byte[] byteBuffer;
    static int[] cellIds;
    static int[] costs;
    static int pageIndex;
    static int colIndex;
    static int zoneIndex;
    static int cmdH;
    static int autoFill;
    static int activeCount;
    static int firstSave;
    static int activeSide;
    static int counter;
    static int[] displayValues;
    static int[] activeFlags;
    static int[] maxActiveFlags;
    static int[] choices;
    static PackEntry[] spriteSlots;
    static int[] costTable;
    static byte[] outBuffer;
    static int timer;
    static int[] actionPoints;
    static boolean alwaysDraw;
    static int[] bonusDamage;
    static byte[][] deltaBuffers;
    static int[] hitPoints2;
    static int[] aiWeights;
    static int[][] comboOffsets;
    static int[][] valueGrid;
    static byte[] bonusBytes;
    static PackEntry[] buttons2;
    static long hashes[];
    static int[] baseLimits;
    static boolean[] activeSlots;
    public GlTexture loadingTexture;

    /**
     * Lines must end in CRLF, and the text is decoded as Shift_JIS. buttons keeps one entry per
     * line, so lines that do not start with http leave null gaps.
     */
    boolean parseUrls(byte[] bArr) {
        pageCount = 0;
        this.buttons = null;
        try {
            String[] split = new String(bArr, "Shift_JIS").split("\r\n");
            this.buttons = new DateWindow[split.length];
            for (int i = 0; i < split.length; i++) {
                if (split[i].startsWith("http")) {
                    this.buttons[i] = new DateWindow(split[i]);
                    this.entryCount++;
                }
            }
            return true;
        } catch (Exception e) {
            // If decoding fails before the array is built, buttons stays null.
            return false;
        }
    }

    byte[] readBuffer() {
        GameConfig.getInstance();
        return GameConfig.emptyBytes();
    }

    /**
     * Any failure while loading returns null, so callers must handle null. Only the first argument
     * goes into the label. i2 is ignored.
     */
    byte[] loadPacFile(AppState appState, int i, boolean i2) {
        String label = buildLabel(i, 0);
        byte[] bArr = null;
        try {
            bArr = AssetUtil.loadAsset(appState.context, label + ".pac");
        } catch (Exception e) {
        }
        return bArr;
    }

    int getCount() {
        return firstSave;
    }

    /**
     * The row count is capped at 98, and the loop is inclusive, so at most 99 rows of section 7
     * are added to the section-3 base byte.
     * The parameter i is not read.
     */
    public int computeTotal(int i) {
        int i2 = this.baseLimits[0] + this.bonusDamage[0];
        int i3 = this.layers[3].offsets[3];
        int i4 = this.layers[3].lengths[3];
        short[] bArr = this.layers[3].header;
        int b = bArr[i3 + (0 * i4) + 17];
        if (i2 >= 98) {
            i2 = 98;
        }
        int i5 = 0;
        while (i5 <= i2) {
            b += this.layers[3].header[this.layers[3].offsets[7] + (i5 * this.layers[3].lengths[7]) + 21];
            i5++;
        }
        return b;
    }

    /**
     * Returns an angle on a 512-step circle, 128 steps per quarter. x>0,y>=0 gives 0..128,
     * x<=0,y>0 gives 128..256, both negative gives 256..384, x>0,y<0 gives 384..512. Both inputs
     * are 16.16 fixed point, and only their integer parts are used.
     */
    public int computeDirection(int i, int i2) {
        int i3;
        // On an axis no table lookup is made. (0, y>0) gives 128, (x>0, 0) gives 0, (x<0, 0) gives
        // 256, and (0, y<=0) gives 384, including the origin.
        if (i == 0) {
            if (i2 > 0) {
                i3 = 128;
            } else {
                i3 = 384;
            }
        } else if (i2 == 0) {
            if (i > 0) {
                i3 = 0;
            } else {
                i3 = 256;
            }
        } else {
            // The index is 512 times the smaller leg over the larger, so sineTable needs entries
            // 0..512. If an integer part is 0, the index can become NaN or infinite. An
            // out-of-range index throws, and the catch turns it into direction 0.
            try {
                if (i > 0) {
                    float f = i >> 16;
                    float f2 = i2 >> 16;
                    float f3;
                    if (i2 < 0) {
                        f3 = f2 * -1.0f;
                        if (f3 > f) {
                            i3 = this.sineTable[(int) (((512.0f * f) / f3) + 0.0f)] + 384;
                        } else {
                            i3 = (512 - this.sineTable[(int) (((512.0f * f3) / f) + 0.0f)]) & 511;
                        }
                    } else {
                        if (f2 > f) {
                            i3 = 128 - this.sineTable[(int) (((512.0f * f) / f2) + 0.0f)];
                        } else {
                            f3 = ((512.0f * f2) / f) + 0.0f;
                            i3 = this.sineTable[(int) f3];
                        }
                    }
                } else {
                    float f4 = i2 >> 16;
                    float f5 = (i >> 16) * -1.0f;
                    if (i2 > 0) {
                        if (f4 > f5) {
                            i3 = this.sineTable[(int) (((512.0f * f5) / f4) + 0.0f)] + 128;
                        } else {
                            i3 = 256 - this.sineTable[(int) (((512.0f * f4) / f5) + 0.0f)];
                        }
                    } else {
                        float f6 = f4 * -1.0f;
                        if (f6 > f5) {
                            i3 = 384 - this.sineTable[(int) (((512.0f * f5) / f6) + 0.0f)];
                        } else {
                            i3 = this.sineTable[(int) (((512.0f * f6) / f5) + 0.0f)] + 256;
                        }
                    }
                }
            } catch (Exception e) {
                i3 = 0;
            }
        }
        return i3;
    }

    /**
     * Each of the 8 slots holds a signed 16-bit little-endian value from row 48 of section id +
     * 170. For example, bytes 0x10, 0x01 give 272. Slots with id <= 0 or a negative clamp index
     * add nothing.
     */
    public int sumValues(AppState appState, int i) {
        int i2 = 0;
        for (int i3 = 0; i3 < 8; i3++) {
            int readSlotValue = readSlotValue(i, i3);
            int clampIndex = clampIndex(readSlotValue);
            if (readSlotValue > 0 && clampIndex >= 0) {
                i2 += (short) (((this.dataTable.header[this.dataTable.offsets[readSlotValue + 170] + (this.dataTable.lengths[readSlotValue + 170] * 48) + (clampIndex * 2) + 1] & 255) << 8) | (this.dataTable.header[this.dataTable.offsets[readSlotValue + 170] + (this.dataTable.lengths[readSlotValue + 170] * 48) + (clampIndex * 2)] & 255));
            }
        }
        return i2;
    }

    /**
     * Returns 1 if any of the 8 slots equals i2, otherwise 0.
     */
    public int containsValue(AppState appState, int i, int i2) {
        for (int i3 = 0; i3 < 8; i3++) {
            if (readSlotValue(i, i3) == i2) {
                return 1;
            }
        }
        return 0;
    }

    void reset() {
        GameConfig.getInstance();
    }

    /**
     * The bitmap may be null. The cursor and pending draw count are reset either way.
     */
    public void clearSlot(int i) {
        TextTexture textTexture = this.effects[i];
        if (textTexture.bitmap != null) {
            textTexture.bitmap.eraseColor(0);
        }
        textTexture.cursorY = 0;
        textTexture.pendingDraws = 0;
    }

    /**
     * i must be 0 or 1. The bonus applies only while autoFill is set and the opposite side's value
     * is positive. The result is capped at the side's maximum and copied to the display value.
     */
    public void addBonus(int i, int i2) {
        if (autoFill != 0 && (this.activeFlags[1 - i]) > 0) {
            this.activeFlags[i] = this.activeFlags[i] + i2;
            if (this.activeFlags[i] > maxActiveFlags[i]) {
                this.activeFlags[i] = maxActiveFlags[i];
            }
            this.displayValues[i] = this.activeFlags[i];
        }
    }

    // The head entry itself is skipped; only the entries after it are updated.
    void setFlagsInRange(int i, int i2, int i3) {
        PackEntry packEntry = command;
        while (packEntry.nextSibling != null) {
            packEntry = packEntry.nextSibling;
            // The range is inclusive at both ends.
            if (packEntry.offsetX >= i && packEntry.offsetX <= i2) {
                packEntry.count = i3;
            }
        }
    }

    public void requestRefresh(AppState appState) {
        // The flag is set before the save so that it is written to the stored data.
        this.saveData[12534] = 1;
        saveGame(appState);
    }

    /**
     * Both modes create the first sprite. Mode 2 also adds a second sprite that gets i and 1 - i,
     * so i must be 0 or 1.
     */
    public void sendCommand(AppState appState, int i) {
        queueCommand(appState, 12656, 12703);
        if (choices[activeSide] != 2) {
            PackEntry sprite = allocateSprite(37, 12660);
            sprite.values[0] = 12288;
            sprite.values[1] = i;
        } else {
            PackEntry sprite = allocateSprite(37, 12660);
            sprite.values[0] = 12288;
            sprite.values[1] = i;
            PackEntry sprite2 = allocateSprite(32, 12657);
            sprite2.values[2] = i;
            sprite2.values[3] = 1 - i;
        }
    }

    /**
     * Each record is 100 bytes, starting at byte 83. The value (i2 + 1) * 1000 is stored as 3
     * big-endian bytes. For example, i=2 and i2=4 write 5000 as 0x00 0x13 0x88 at 283..285. Values
     * above 16,777,215 lose their top bits.
     */
    public void writeValue(AppState appState, int i, int i2) {
        int i3 = (i * 100) + 30 + 53;
        int i4 = (i2 + 1) * 1000;
        this.saveData[i3 + 0] = (byte) ((i4 >> 16) & 255);
        this.saveData[i3 + 1] = (byte) ((i4 >> 8) & 255);
        this.saveData[i3 + 2] = (byte) (i4 & 255);
        saveGame(appState);
    }

    /**
     * i2 >= 0 keeps ids whose clamp index is valid and whose row-48 value is at most i. -2 and -1
     * instead need flag byte 0 or 1 of row id in section 136. -1 skips the limit and stores index
     * 0. Ids run 1..89, so cellIds and byteBuffer need 89 entries. i3 = 0 leaves the list
     * unsorted.
     */
    public void buildSortedList(AppState appState, int i, int i2, int i3) {
        int i4;
        int i5;
        int i6;
        int i7;
        cityCount = 0;
        for (int i13 = 1; i13 < 90; i13++) {
            int clampIndex = clampIndex(i13);
            if ((clampIndex >= 0 || i2 == -1)
                    && (i2 >= 0 || (this.dataTable.header[this.dataTable.offsets[136] + (this.dataTable.lengths[136] * i13) + 0] == 1 && i2 == -2) || (this.dataTable.header[this.dataTable.offsets[136] + (this.dataTable.lengths[136] * i13) + 1] == 1 && i2 == -1))
                    && ((short) (((this.dataTable.header[this.dataTable.offsets[i13 + 170] + (this.dataTable.lengths[i13 + 170] * 48) + (clampIndex * 2) + 1] & 255) << 8) | (this.dataTable.header[this.dataTable.offsets[i13 + 170] + (this.dataTable.lengths[i13 + 170] * 48) + (clampIndex * 2)] & 255)) <= i || i2 == -1)) {
                cellIds[cityCount] = i13;
                byteBuffer[cityCount] = i2 != -1 ? (byte) clampIndex : (byte) 0;
                cityCount++;
            }
        }

        // Selection sort on the chosen key, highest first.
        if (i3 > 0) {
            i3--;
            i4 = 0;
            while (i4 < cityCount - 1) {
                switch (i3) {
                    case 0:
                        i7 = 100 - ((short) (((this.dataTable.header[this.dataTable.offsets[cellIds[i4] + 170] + (this.dataTable.lengths[cellIds[i4] + 170] * 44) + (byteBuffer[i4] * 2) + 1] & 255) << 8) | (this.dataTable.header[this.dataTable.offsets[cellIds[i4] + 170] + (this.dataTable.lengths[cellIds[i4] + 170] * 44) + (byteBuffer[i4] * 2)] & 255)));
                        break;
                    case 1:
                        i7 = ((short) (((this.dataTable.header[this.dataTable.offsets[cellIds[i4] + 170] + (this.dataTable.lengths[cellIds[i4] + 170] * 50) + (byteBuffer[i4] * 2) + 1] & 255) << 8) | (this.dataTable.header[this.dataTable.offsets[cellIds[i4] + 170] + (this.dataTable.lengths[cellIds[i4] + 170] * 50) + (byteBuffer[i4] * 2)] & 255))) + ((short) (((this.dataTable.header[this.dataTable.offsets[cellIds[i4] + 170] + (this.dataTable.lengths[cellIds[i4] + 170] * 6) + (byteBuffer[i4] * 2) + 1] & 255) << 8) | (this.dataTable.header[this.dataTable.offsets[cellIds[i4] + 170] + (this.dataTable.lengths[cellIds[i4] + 170] * 6) + (byteBuffer[i4] * 2)] & 255))) * 1000;
                        break;
                    default:
                        i7 = ((short) (((this.dataTable.header[this.dataTable.offsets[cellIds[i4] + 170] + (this.dataTable.lengths[cellIds[i4] + 170] * 52) + (byteBuffer[i4] * 2) + 1] & 255) << 8) | (this.dataTable.header[this.dataTable.offsets[cellIds[i4] + 170] + (this.dataTable.lengths[cellIds[i4] + 170] * 52) + (byteBuffer[i4] * 2)] & 255))) + ((short) (((this.dataTable.header[this.dataTable.offsets[cellIds[i4] + 170] + (this.dataTable.lengths[cellIds[i4] + 170] * 12) + (byteBuffer[i4] * 2) + 1] & 255) << 8) | (this.dataTable.header[this.dataTable.offsets[cellIds[i4] + 170] + (this.dataTable.lengths[cellIds[i4] + 170] * 12) + (byteBuffer[i4] * 2)] & 255))) * 1000;
                        break;
                }
                int i14 = i7;
                for (i5 = i4 + 1; i5 < cityCount; i5++) {
                    switch (i3) {
                        case 0:
                            i6 = 100 - ((short) (((this.dataTable.header[this.dataTable.offsets[cellIds[i5] + 170] + (this.dataTable.lengths[cellIds[i5] + 170] * 44) + (byteBuffer[i5] * 2) + 1] & 255) << 8) | (this.dataTable.header[this.dataTable.offsets[cellIds[i5] + 170] + (this.dataTable.lengths[cellIds[i5] + 170] * 44) + (byteBuffer[i5] * 2)] & 255)));
                            break;
                        case 1:
                            i6 = ((short) (((this.dataTable.header[this.dataTable.offsets[cellIds[i5] + 170] + (this.dataTable.lengths[cellIds[i5] + 170] * 50) + (byteBuffer[i5] * 2) + 1] & 255) << 8) | (this.dataTable.header[this.dataTable.offsets[cellIds[i5] + 170] + (this.dataTable.lengths[cellIds[i5] + 170] * 50) + (byteBuffer[i5] * 2)] & 255))) + ((short) (((this.dataTable.header[this.dataTable.offsets[cellIds[i5] + 170] + (this.dataTable.lengths[cellIds[i5] + 170] * 6) + (byteBuffer[i5] * 2) + 1] & 255) << 8) | (this.dataTable.header[this.dataTable.offsets[cellIds[i5] + 170] + (this.dataTable.lengths[cellIds[i5] + 170] * 6) + (byteBuffer[i5] * 2)] & 255))) * 1000;
                            break;
                        default:
                            i6 = ((short) (((this.dataTable.header[this.dataTable.offsets[cellIds[i5] + 170] + (this.dataTable.lengths[cellIds[i5] + 170] * 52) + (byteBuffer[i5] * 2) + 1] & 255) << 8) | (this.dataTable.header[this.dataTable.offsets[cellIds[i5] + 170] + (this.dataTable.lengths[cellIds[i5] + 170] * 52) + (byteBuffer[i5] * 2)] & 255))) + ((short) (((this.dataTable.header[this.dataTable.offsets[cellIds[i5] + 170] + (this.dataTable.lengths[cellIds[i5] + 170] * 12) + (byteBuffer[i5] * 2) + 1] & 255) << 8) | (this.dataTable.header[this.dataTable.offsets[cellIds[i5] + 170] + (this.dataTable.lengths[cellIds[i5] + 170] * 12) + (byteBuffer[i5] * 2)] & 255))) * 1000;
                            break;
                    }
                    if (i6 > i14) {
                        int i15 = cellIds[i4];
                        cellIds[i4] = cellIds[i5];
                        cellIds[i5] = i15;
                        byte b2 = byteBuffer[i4];
                        byteBuffer[i4] = byteBuffer[i5];
                        byteBuffer[i5] = b2;
                        i14 = i6;
                    }
                }
                i4++;
            }
        }
    }

    void drawFrameSized(AppState appState, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        drawFrameSizedEx(appState, i, i2, i3, i4, i5, i6, i7, i8, 0);
    }

    void drawFrameSizedEx(AppState appState, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9) {
        parseMarkup(appState, 0, 0, i, 2, i2, i3, i4, i5, i6, i7, i8, i9);
    }

    /**
     * A node missing from activeList is still pushed onto freeList, but nodeCount drops only when
     * the node was found. freeList must be non-null. Up to 13 children are freed before the
     * parent, so the parent ends up at the head of freeList.
     */
    final void removeNode(AppState appState, UnitState actor) {
        if (actor == null) {
            return;
        }
        UnitState actor2 = this.activeList;
        while (actor2 != null) {
            if (actor2 != actor) {
                actor2 = actor2.next;
                continue;
            }
            if (actor.prev != null) {
                actor.prev.next = actor.next;
            }
            if (actor.next != null) {
                actor.next.prev = actor.prev;
            }
            if (this.activeList == actor) {
                this.activeList = actor.next;
            }
            this.nodeCount--;
            break;
        }
        for (int i = 0; i < 13; i++) {
            UnitState actor3 = actor.children[i];
            if (actor3 != null) {
                removeNode(appState, actor3);
                actor.children[i] = null;
            }
        }
        this.freeList.prev = actor;
        actor.next = this.freeList;
        actor.prev = null;
        this.freeList = actor;
    }

    /**
     * Slots 0, 29 and 30 are always forced to parameter 0. A layer is reset and reloaded only when
     * base + parameter differs from the applied value. A parameter of -1 unloads the layer.
     */
    void updateSlots(AppState appState, boolean z) {
        int i;
        String buildLabel;
        this.menuParams[0] = 0;
        this.menuParams[30] = 0;
        this.menuParams[29] = 0;
        for (i = 0; i < 31; i++) {
            this.changedValues[i] = -1;
            if (this.layers[i] == null) {
                this.layers[i] = new PacLoader();
            }
            if (this.menuParams[i] != -1) {
                if (this.appliedValues[i] != this.baseIndices[i] + this.menuParams[i]) {
                    this.layers[i].reset(appState);
                    this.appliedValues[i] = this.baseIndices[i] + this.menuParams[i];
                    this.changedValues[i] = this.baseIndices[i] + this.menuParams[i];
                }
            } else if (this.appliedValues[i] != -1) {
                this.layers[i].reset(appState);
                this.appliedValues[i] = -1;
                this.actionPoints[i] = 0;
            }
        }
        activeCount = 0;
        activeCount = 31;
        this.errorFlag = false;
        for (i = 0; i < 31; i++) {
            this.offsets2[i] = 0;
            if (this.changedValues[i] == -1) {
                this.actionPoints[i] = 0;
            } else {
                buildLabel = buildLabel(this.baseIndices[i], this.menuParams[i]);
                // A failed load sets errorFlag but does not stop the other slots. The pending
                // actionPoints are passed to the load and then cleared in both branches.
                if (!this.layers[i].loadFile(appState, buildLabel, 2, this.actionPoints[i])) {
                    this.errorFlag = true;
                }
                this.actionPoints[i] = 0;
            }
        }
        // Caches are reset only after every slot has loaded.
        resetCaches(appState);
    }

    boolean isReady() {
        GameConfig.getInstance();
        return true;
    }

    boolean isControlChar(int i) {
        // Both range bounds are inclusive: 128 and 160 count as control, and so does anything from
        // 224 up.
        if (i < 32 || (i >= 128 && i <= 160) || i >= 224) {
            return true;
        }
        return false;
    }

    /**
     * An attack is possible only when the two units' integer x positions are at least 240 apart.
     * The unit must have at least 100 in hitPoints2 and be in state 0..12 or 81. Side 0 also needs
     * costs[0] % 100 below a threshold from section 3, row 18.
     */
    boolean canAttack(int i, int i2) {
        if (Math.abs((units[0].payload.posX >> 16) - (units[1].payload.posX >> 16)) >= 240) {
            if (i == 0) {
                if ((costs[0] % 100 < this.dataTable.header[this.dataTable.offsets[3] + (this.dataTable.lengths[3] * 18) + aiWeights[i2]] && (units[i2].payload.state == 1 || units[i2].payload.state == 2 || units[i2].payload.state == 3 || units[i2].payload.state == 5 || units[i2].payload.state == 6 || units[i2].payload.state == 7 || units[i2].payload.state == 8 || units[i2].payload.state == 9 || units[i2].payload.state == 4 || units[i2].payload.state == 81 || units[i2].payload.state == 10 || units[i2].payload.state == 11 || units[i2].payload.state == 12 || units[i2].payload.state == 0)) && this.hitPoints2[i2] >= 100) {
                    return true;
                }
            } else if ((units[i2].payload.state == 1 || units[i2].payload.state == 2 || units[i2].payload.state == 3 || units[i2].payload.state == 5 || units[i2].payload.state == 6 || units[i2].payload.state == 7 || units[i2].payload.state == 8 || units[i2].payload.state == 9 || units[i2].payload.state == 4 || units[i2].payload.state == 81 || units[i2].payload.state == 10 || units[i2].payload.state == 11 || units[i2].payload.state == 12 || units[i2].payload.state == 0) && this.hitPoints2[i2] >= 100) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bounds are exclusive, so x must be 411..479 and y 281..319. A zero third argument always
     * returns false.
     */
    public boolean isInBox(int i, int i2, int i3) {
        return i > 410 && i < 480 && i2 > 280 && i2 < 320 && i3 != 0;
    }
}
