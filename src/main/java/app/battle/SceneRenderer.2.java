package app.battle;

public abstract class SceneRenderer {
    static int counter;
    static int distanceApart;
    static int baseX;
    static int[] blockedTurns;
    static int originX;
    static int offsetY;
    static int cityCount;
    static int zoneIndex;
    static int[] comboCounter;
    static int alphaValue;
    static int renderFlags;
    static int[] chargeCount;
    static byte mode2;
    static long seedValue;
    static UnitState activeSprite;
    static String charsetName;
    static boolean paused;
    static int[] sharedValues;
    static PackEntry[] spriteSlots;
    static int[] rowCount;
    static int attackPower;
    static int clipY;
    static int[] statusFlags;
    static int[] unitPosX;
    static int[] maxHeight;
    static int[] unitPosY;
    static int gameMode;
    static int[] attackBonus;
    static int bankIndex;
    static int[] readyFlags;
    static int[] armyCount;
    static int colIndex;
    static PackEntry currentFrame;
    static int countB;
    static int anchorX;
    static int anchorY;
    static int[] trainedCounts;
    static int[] animCode;
    static int bankLow;
    static int pageIndex;
    static int[] stringPool;
    static PackEntry dirtyCell;
    static boolean done;
    static boolean comboPending;
    static byte[] rawBytes;
    static int[][] pathIndex;
    static boolean attackPending;
    static int lastSelection;
    static int frameCounter;
    static boolean[] blocked;
    static int[] hitCount;
    static int[][] coefsO;
    static int cursorIndex;
    static int[][] rowTable;
    static int[][] bitmasks;
    static int[][] coefsR;
    static int scrollOffset;
    static int[][] scoreTable;
    static int timerTicks;
    static int visibleCount;
    static int attemptCount;
    static int xOffset;
    static int[] blockTimer;
    static int layerDepth;
    PacLoader dataTable;
    PacLoader[] layers;

    private void updateSprite(AppState context) {
        // The unit index must be 0 or 1; ou is the opposing side.
        int u = currentFrame.values[0];
        int ou = 1 - u;
        if (blockedTurns[u] != 0) {
            if ((activeSprite.flags & 16) != 0) {
                // blockedTurns is a pushback in half pixels. It drops by 2 each call, so 6 moves
                // the unit 3, then 2, then 1 pixel, then stops.
                unitPosX[u] = unitPosX[u] + (blockedTurns[u] << 15);
            } else {
                unitPosX[u] = unitPosX[u] - (blockedTurns[u] << 15);
            }
            blockedTurns[u] = blockedTurns[u] - 2;
            if (blockedTurns[u] < 0) {
                blockedTurns[u] = 0;
            }
        }
        if (chargeCount[u] != 0) {
            chargeCount[u] = chargeCount[u] - 1;
        }
        int y = 0;
        // Bit 8 is cleared every call and set again below only while a shake or block condition
        // holds.
        activeSprite.flags = activeSprite.flags & (-9);
        if (currentFrame.count != 0 && currentFrame.height == 876) {
            // The low two bits of count pick the shake: 1 moves one pixel left, 3 one pixel right,
            // and 0 or 2 no offset.
            int tmpCount = currentFrame.count & 3;
            if (tmpCount == 1) {
                y = -65536;
                activeSprite.flags = activeSprite.flags | 8;
            }
            if (tmpCount == 3) {
                y = 65536;
                activeSprite.flags = activeSprite.flags | 8;
            }
        }
        int y2 = y - baseX;
        // maxHeight is a lower bound for unitPosY.
        if (unitPosY[u] < maxHeight[u]) {
            unitPosY[u] = maxHeight[u];
        }
        setPosition(unitPosX[u] - originX + y2, unitPosY[u] - offsetY);
        if ((currentFrame.height == 876 || currentFrame.height == 877) && blocked[u]) {
            activeSprite.flags = activeSprite.flags | 8;
        }
        if (currentFrame.count != 0) {
            // The 20-tick timer starts only when bit 4 is first raised and no timer is running. It
            // counts down once count is back to zero.
            if ((activeSprite.attributes & 4) == 0 && blockTimer[u] == 0) {
                blockTimer[u] = 20;
            }
            activeSprite.attributes = activeSprite.attributes | 4;
        } else {
            activeSprite.attributes = activeSprite.attributes & (-5);
            if (blockTimer[u] > 0) {
                blockTimer[u] = blockTimer[u] - 1;
            }
        }
        // Frames of type 925 are placed but not animated or resolved this call.
        if (currentFrame.height != 925) {
            updateSprites(context);
            finishAction(context, u);
        }
        int dir1 = activeSprite.attributes;
        int dir2 = activeSprite.flags;
        UnitState spriteObj = activeSprite;
        int i = countB;
        // countB is a percentage; 100 leaves the unit unscaled and skips the rescale at the end of
        // this method.
        spriteObj.scaleX = i;
        spriteObj.scaleY = i;
        // Reads back where the sprite update moved the sprite and converts it to world
        // coordinates, so the shake offset is never stored into unitPosX.
        unitPosX[u] = (activeSprite.posX + originX) - y2;
        unitPosY[u] = activeSprite.posY + offsetY;
        // each box takes five entries: type, x, y, width, height
        for (int i2 = 0; i2 < activeSprite.entryCount; i2++) {
            int base = i2 * 5;
            // A type-0 box spawns attacks once, then is marked -1 so the next call skips it.
            if (activeSprite.entries[base] == 0) {
                if (pathIndex[u][0] != 0 && hitCount[u] < 8) {
                    int j = 1;
                    // Bit 4 of attackBonus fires three attacks, each with a path index one higher
                    // than the last.
                    if ((attackBonus[u] & 4) != 0) {
                        j = 3;
                    }
                    for (int k = 0; k < j; k++) {
                        PackEntry attack = allocateSprite(970, u + 13312);
                        attack.values[0] = u;
                        attack.values[1] = ou;
                        int x = 0;
                        int y3 = 0;
                        if ((attackBonus[u] & 32) != 0) {
                            x = unitPosX[ou];
                            y3 = unitPosY[ou];
                        } else if ((attackBonus[u] & 64) != 0) {
                            x = unitPosX[ou];
                            // Bit 64 keeps the opponent's x but uses a fixed height of 240 << 16.
                            y3 = 15728640;
                        } else {
                            // The box offset is mirrored when exactly one of attributes and flags
                            // has bit 16 set.
                            if ((dir1 & 16 ^ dir2 & 16) != 0) {
                                x = unitPosX[u] - (activeSprite.entries[base + 1] << 16);
                            } else {
                                x = unitPosX[u] + (activeSprite.entries[base + 1] << 16);
                            }
                            y3 = unitPosY[u] + (activeSprite.entries[base + 2] << 16);
                        }
                        // An attack that would start behind the unit's facing is moved 480 pixels
                        // ahead (31457280 is 480 << 16).
                        if ((activeSprite.flags & 16) == 0 && x < unitPosX[u]) {
                            x = unitPosX[u] + 31457280;
                        } else if ((activeSprite.flags & 16) != 0 && x > unitPosX[u]) {
                            x = unitPosX[u] - 31457280;
                        }
                        attack.values[2] = x;
                        attack.values[3] = y3;
                        attack.values[4] = pathIndex[u][0] + k;
                        attack.values[5] = pathIndex[u][1];
                        attack.values[6] = activeSprite.flags & 16;
                        attack.values[7] = 1;
                        attack.values[8] = 0;
                        if (pathIndex[u][1] == 0) {
                            attack.values[9] = 0;
                        } else {
                            attack.values[9] = 1;
                        }
                        attack.values[11] = animCode[u];
                        // A combo is counted only when animCode is 9 or more and readyFlags is set
                        // for this side.
                        if (animCode[u] < 9 || readyFlags[u] == 0) {
                            attack.values[8] = 0;
                        } else {
                            comboCounter[u] = comboCounter[u] + 1;
                            attack.values[8] = 1;
                        }
                        // Values 12 and 13 are little-endian 16-bit entries at bytes 38 and 40 of
                        // the animCode row in this side's layer table 4, sign-extended by the
                        // short cast.
                        attack.values[12] = (short) (((layers[u + 3].header[layers[u + 3].offsets[4] + (animCode[u] * 2 * layers[u + 3].lengths[4]) + 38 + 1] << 8) & 0xff00) | (layers[u + 3].header[layers[u + 3].offsets[4] + (animCode[u] * 2 * layers[u + 3].lengths[4]) + 38]));
                        attack.values[13] = (short) (((layers[u + 3].header[layers[u + 3].offsets[4] + (animCode[u] * 2 * layers[u + 3].lengths[4]) + 40 + 1] << 8) & 0xff00) | (layers[u + 3].header[layers[u + 3].offsets[4] + (animCode[u] * 2 * layers[u + 3].lengths[4]) + 40]));
                    }
                }
                activeSprite.entries[base] = -1;
            }
        }
        // Clears bits 0-1, 18-23 and 25 before the commands run. Bit 24 is kept and tested below.
        statusFlags[u] = statusFlags[u] & 0xfd03fffc;
        applySpriteCommands(context);
        if (countB != 100) {
            // Scales the offset from the anchor around the point (240, 160). Example: 40 pixels
            // right of the anchor at countB 50 gives x = 260 << 16.
            setPosition(15728640 + (((((unitPosX[u] - anchorX) + y2) >> 16) * countB) / 100 << 16), 10485760 + (((((unitPosY[u] - anchorY) >> 16) * countB) / 100) << 16));
        }
        if ((statusFlags[u] & 0x1000000) != 0) {
            activeSprite.flags = activeSprite.flags | 1;
        }
    }

    /**
     * Tests every type-2 box of a against the boxes of b: type 2 boxes when useDefenders is set,
     * type 1 boxes otherwise. Returns 0 on no overlap. On the first overlap it returns a's box
     * type in the high byte and b's in the low byte, e.g. 2 and 1 give 0x0201. Because a's box is
     * always type 2, a hit is never 0.
     */
    private static int findCollision(UnitState a, UnitState b, boolean useDefenders) {
        for (int k = 0; k < a.entryCount; k++) {
            if (a.entries[(k * 5) + 0] == 2) {
                for (int j = 0; j < b.entryCount; j++) {
                    if (useDefenders ? b.entries[(j * 5) + 0] == 2 : b.entries[(j * 5) + 0] == 1) {
                        int a2left;
                        int a2right;
                        int a2top;
                        int a2bottom;
                        // Bit 16 mirrors the box horizontally and bit 32 vertically; a flag set in
                        // both attributes and flags cancels out.
                        int dir = (a.attributes & 48) ^ (a.flags & 48);
                        if ((dir & 16) != 0) {
                            a2right = (a.posX >> 16) - a.entries[(k * 5) + 1];
                            a2left = a2right - a.entries[(k * 5) + 3];
                        } else {
                            a2left = a.entries[(k * 5) + 1] + (a.posX >> 16);
                            a2right = a2left + a.entries[(k * 5) + 3];
                        }
                        if ((dir & 32) != 0) {
                            a2bottom = (a.posY >> 16) - a.entries[(k * 5) + 2];
                            a2top = a2bottom - a.entries[(k * 5) + 4];
                        } else {
                            a2top = a.entries[(k * 5) + 2] + (a.posY >> 16);
                            a2bottom = a2top + a.entries[(k * 5) + 4];
                        }
                        int b2left;
                        int b2right;
                        int b2top;
                        int b2bottom;
                        int dir2 = (b.attributes & 48) ^ (b.flags & 48);
                        if ((dir2 & 16) != 0) {
                            b2right = (b.posX >> 16) - b.entries[(j * 5) + 1];
                            b2left = b2right - b.entries[(j * 5) + 3];
                        } else {
                            b2left = b.entries[(j * 5) + 1] + (b.posX >> 16);
                            b2right = b2left + b.entries[(j * 5) + 3];
                        }
                        if ((dir2 & 32) != 0) {
                            b2bottom = (b.posY >> 16) - b.entries[(j * 5) + 2];
                            b2top = b2bottom - b.entries[(j * 5) + 4];
                        } else {
                            b2top = b.entries[(j * 5) + 2] + (b.posY >> 16);
                            b2bottom = b2top + b.entries[(j * 5) + 4];
                        }
                        // The comparisons are strict, so boxes that only share an edge do not
                        // collide.
                        if (a2left < b2right && b2left < a2right && a2top < b2bottom && b2top < a2bottom) {
                            // midpoint between the centres of the two boxes
                            attackPower = ((((a2right - a2left) / 2) + a2left + b2left + ((b2right - b2left) / 2)) / 2) << 16;
                            // Both results are 16.16 values. Example: x spans 10..30 and 20..40,
                            // centres 20 and 30, so attackPower is 25 << 16.
                            clipY = ((((a2bottom - a2top) / 2) + a2top + b2top + ((b2bottom - b2top) / 2)) / 2) << 16;
                            return (short) (((a.entries[(k * 5) + 0] & 255) << 8) | (b.entries[(j * 5) + 0] & 255));
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Fills this army's item lists from a row of table 157, then records rows of table 50 in
     * rowTable. A bit is set in bitmasks for each usable row, with three words giving room for 96
     * slots.
     */
    private void buildSpellTable(AppState context, int armyIndex, int colorSprite, boolean useDefaultRange, int mode) {
        int[] spellCount = new int[4];
        int[] defer = new int[90];
        int deferCount = 0;
        for (int unit = 0; unit < 4; unit++) {
            spellCount[unit] = 0;
        }
        // Picks one of 16 rows in the current bank. Without a count, and outside mode 8, a fixed
        // row bankLow + 48 is used.
        int selected = (int) (nextRandom(context) % 16L) + (bankIndex << 4);
        if (getCount() == 0 && gameMode != 8) {
            selected = bankLow + 48;
        }
        for (int j2 = 0; j2 < 8; j2++) {
            coefsO[armyIndex][j2] = 0;
        }
        int X = 0;
        for (int select = 0; select < 8; select++) {
            int j;
            if (!useDefaultRange) {
                j = readSlotValue(colorSprite, select);
            } else {
                // Row layout: eight little-endian shorts of item ids, then eight matching range
                // values. Non-positive ids are skipped and the rest packed, so ids 5, 0, 7 give
                // armyCount 2.
                j = (short) (((this.dataTable.header[this.dataTable.offsets[157] + (selected * 2 * this.dataTable.lengths[157]) + (select * 2) + 1] << 8) & 0xff00) | (this.dataTable.header[this.dataTable.offsets[157] + (selected * 2 * this.dataTable.lengths[157]) + (select * 2)] & 255));
            }
            if (j > 0) {
                coefsO[armyIndex][X] = j;
                if (!useDefaultRange) {
                    coefsR[armyIndex][X] = clampIndex(j);
                } else {
                    coefsR[armyIndex][X] = (short) (((this.dataTable.header[this.dataTable.offsets[157] + (selected * 2 * this.dataTable.lengths[157]) + ((select + 8) * 2) + 1] << 8) & 0xff00) | (this.dataTable.header[this.dataTable.offsets[157] + (selected * 2 * this.dataTable.lengths[157]) + ((select + 8) * 2)] & 255));
                }
                scoreTable[armyIndex][X] = readByte(j);
                // The value read from table j + 170 picks one of the four spellCount buckets, so
                // it must be 0..3.
                spellCount[(short) (((this.dataTable.header[this.dataTable.offsets[j + 170] + (this.dataTable.lengths[j + 170] * 44) + (coefsR[armyIndex][X] * 2) + 1] << 8) & 0xff00) | (this.dataTable.header[this.dataTable.offsets[j + 170] + (this.dataTable.lengths[j + 170] * 44) + (coefsR[armyIndex][X] * 2)] & 255))]++;
                X++;
            }
        }
        armyCount[armyIndex] = X;
        bitmasks[armyIndex][0] = 0;
        bitmasks[armyIndex][1] = 0;
        bitmasks[armyIndex][2] = 0;
        int slot = 0;
        boolean trainedFound = false;
        int numSelected = 0;
        // Row 0 is skipped. Column 0 zero marks a row as unused, and column 1 chooses between an
        // item list (columns 5..12) and thresholds (columns 2..4).
        for (int row = 1; row < this.dataTable.extents[50]; row++) {
            if (this.dataTable.header[this.dataTable.offsets[50] + (this.dataTable.lengths[50] * row) + 0] != 0) {
                if (this.dataTable.header[this.dataTable.offsets[50] + (this.dataTable.lengths[50] * row) + 1] != 0) {
                    // In mode 2 every list row gets a slot. Its bit is set only when at least one
                    // item comes first, every item up to the first non-positive entry passes
                    // clampIndex, and that entry is reached within eight.
                    if (mode == 2) {
                        boolean ok;
                        int i = 0;
                        while (true) {
                            ok = false;
                            if (i >= 8) {
                                break;
                            }
                            short item = this.dataTable.header[this.dataTable.offsets[50] + (this.dataTable.lengths[50] * row) + 5 + i];
                            if (item <= 0) {
                                ok = i != 0;
                                break;
                            }
                            if (clampIndex(item) < 0) {
                                ok = false;
                                break;
                            }
                            i++;
                        }
                        if (ok) {
                            int[] iArr = bitmasks[armyIndex];
                            int i2 = slot / 32;
                            // Slot 37, for example, sets bit 5 of word 1.
                            iArr[i2] = iArr[i2] | (1 << (slot % 32));
                        }
                        rowTable[armyIndex][slot] = row;
                        slot++;
                        continue;
                    }
                    boolean isAlwaysFight = mode == 1;
                    boolean ok2;
                    int i = 0;
                    while (true) {
                        ok2 = false;
                        if (i >= 8) {
                            break;
                        }
                        short item = this.dataTable.header[this.dataTable.offsets[50] + (this.dataTable.lengths[50] * row) + 5 + i];
                        if (item <= 0) {
                            // A list is satisfied when it ends after at least one item, or when
                            // all eight items were accepted.
                            ok2 = i != 0;
                            break;
                        }
                        // the item must be in the army and not yet taken by an earlier row
                        boolean available = false;
                        for (int unit2 = 0; unit2 < armyCount[armyIndex]; unit2++) {
                            if (coefsO[armyIndex][unit2] == item) {
                                int selIdx = 0;
                                while (true) {
                                    available = true;
                                    if (selIdx >= numSelected) {
                                        break;
                                    }
                                    if (stringPool[selIdx] == item) {
                                        available = false;
                                        break;
                                    }
                                    selIdx++;
                                }
                            }
                        }
                        ok2 = false;
                        if (!available) {
                            break;
                        }
                        i++;
                    }
                    // Rows that fail are dropped unless mode is 1, which defers them.
                    if (!ok2 && i != 8 && !isAlwaysFight) {
                        continue;
                    }
                    if (ok2 || i == 8) {
                        int[] iArr2 = bitmasks[armyIndex];
                        int i3 = slot / 32;
                        iArr2[i3] = iArr2[i3] | (1 << (slot % 32));
                        for (int i4 = 0; i4 < 8; i4++) {
                            // All eight columns are appended, so stringPool grows by 8 per
                            // accepted row and later rows cannot reuse these items.
                            stringPool[numSelected] = this.dataTable.header[this.dataTable.offsets[50] + (this.dataTable.lengths[50] * row) + 5 + i4];
                            numSelected++;
                        }
                        rowTable[armyIndex][slot] = row;
                        slot++;
                        continue;
                    }
                    defer[deferCount] = row;
                    deferCount++;
                } else if (mode == 2) {
                    rowTable[armyIndex][slot] = row;
                    if (trainedCounts[0] >= this.dataTable.header[this.dataTable.offsets[50] + (this.dataTable.lengths[50] * row) + 2] && trainedCounts[1] >= this.dataTable.header[this.dataTable.offsets[50] + (this.dataTable.lengths[50] * row) + 3] && trainedCounts[2] >= this.dataTable.header[this.dataTable.offsets[50] + (this.dataTable.lengths[50] * row) + 4]) {
                        int[] iArr3 = bitmasks[armyIndex];
                        int i5 = slot / 32;
                        iArr3[i5] = iArr3[i5] | (1 << (slot % 32));
                    }
                    slot++;
                } else {
                    // Outside mode 2, only the first threshold row met by spellCount is taken.
                    if (!trainedFound && spellCount[0] >= this.dataTable.header[this.dataTable.offsets[50] + (this.dataTable.lengths[50] * row) + 2] && spellCount[1] >= this.dataTable.header[this.dataTable.offsets[50] + (this.dataTable.lengths[50] * row) + 3] && spellCount[2] >= this.dataTable.header[this.dataTable.offsets[50] + (this.dataTable.lengths[50] * row) + 4]) {
                        int[] iArr4 = bitmasks[armyIndex];
                        int i6 = slot / 32;
                        iArr4[i6] = iArr4[i6] | (1 << (slot % 32));
                        rowTable[armyIndex][slot] = row;
                        trainedFound = true;
                        slot++;
                    } else if (mode == 1) {
                        defer[deferCount] = row;
                        deferCount++;
                    }
                }
            }
        }
        // The deferred rows follow the accepted ones and get no bits, so the first bits of
        // bitmasks cover accepted rows only.
        rowCount[armyIndex] = slot;
        if (mode == 1) {
            int i7 = 0;
            while (i7 < deferCount) {
                rowTable[armyIndex][slot] = defer[i7];
                i7++;
                slot++;
            }
            rowCount[armyIndex] = rowCount[armyIndex] + deferCount;
        }
    }

    private static void reset(boolean paused) {
        // Queued Bluetooth input is dropped before the round flags are cleared.
        BluetoothIoThread.getInstance().flushInput();
        visibleCount = 0;
        attemptCount = 0;
        xOffset = 0;
        done = false;
        attackPending = false;
        comboPending = false;
    }
}
