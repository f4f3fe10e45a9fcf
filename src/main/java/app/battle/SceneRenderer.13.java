package app.battle;

public abstract class SceneRenderer {
    static int timer;
    static int pageIndex;
    static byte mode2;
    static byte[] saveData;
    static boolean[] spriteVisible;
    static int[] hpTargets;
    static int bgmIndex;
    static int gameMode;
    static int[] activeFlags;
    static PackEntry currentFrame;
    static int autoFill;
    static PackEntry background;
    static int[] ammo;
    static PackEntry[] units;
    static byte[] bonusBytes;
    static boolean debugMode;
    static int counter;
    static int[] counts2;
    static boolean isFrozen;
    static int originX;
    static boolean dirty;
    static int depthLimit;
    static boolean autoBattle;
    static int zoneIndex;
    public OffscreenBuffer renderer;
    PacLoader dataTable;
    PacLoader[] layers;
    UnitState[] sprites;
    TextTexture[] effects;

    public void drawCharFrame(AppState app, UnitState gi,
                              int hx, int hy, int hflags,
                              int dx, int dy, int flipHX, int flipHY,
                              int scaleX, int scaleY) {

        // Each frame record is 9 bytes: an entry code, then source x, source y, width and height
        // as signed big-endian 16-bit values.
        int frame9Idx = gi.dataIndex * 9;
        // Anchura y altura recortadas en pantalla; la entrada en la posición frameIndex*9 es el código de frame
        // indexar con ese código para obtener las dimensiones del fotograma
        int texW = layers[gi.spriteId].getEntryLength(layers[gi.spriteId].getBlock(0)[frame9Idx] & 0xFF);
        int texH = layers[gi.spriteId].getEntryOffset(layers[gi.spriteId].getBlock(0)[frame9Idx] & 0xFF);

        // Stops before the texture coordinate divisions below when either texture dimension is
        // zero or negative.
        if (texW <= 0 || texH <= 0) return;

        short srx = (short)(((layers[gi.spriteId].getBlock(0)[frame9Idx + 1] & 0xFF) << 8) | (layers[gi.spriteId].getBlock(0)[frame9Idx + 2] & 0xFF));
        short sry = (short)(((layers[gi.spriteId].getBlock(0)[frame9Idx + 3] & 0xFF) << 8) | (layers[gi.spriteId].getBlock(0)[frame9Idx + 4] & 0xFF));
        // The actor offsets widen the drawn size and also the sampled texture span.
        int sw = (short)(((layers[gi.spriteId].getBlock(0)[frame9Idx + 5] & 0xFF) << 8) | (layers[gi.spriteId].getBlock(0)[frame9Idx + 6] & 0xFF)) + gi.offsetX;
        int sh = (short)(((layers[gi.spriteId].getBlock(0)[frame9Idx + 7] & 0xFF) << 8) | (layers[gi.spriteId].getBlock(0)[frame9Idx + 8] & 0xFF)) + gi.offsetY;
        float scFactor = 1.0f;
        // Las capas 3 y 4 usan coordenadas de textura al doble
        if (gi.spriteId == 3 || gi.spriteId == 4) scFactor = 2f;

        // Transparencia: alphaBase + alphaDelta, limitada a 0..255
        int alpha = gi.scale + gi.alphaDelta;
        if (alpha > 255) alpha = 255;
        if (alpha < 0)   alpha = 0;
        // An entry id of 0 means nothing is drawn and dirty is left unchanged.
        if (layers[gi.spriteId].getEntryId(layers[gi.spriteId].getBlock(0)[frame9Idx] & 0xFF) != 0) {

            // Configurar el modo de fusión y el color según la transparencia y los indicadores
            if (alpha == 0 && (gi.status & 0x800) == 0) {
                // Zero alpha without flag 0x800 draws fully opaque with mode 3, not invisible.
                SpriteBatch.getInstance().setBlendMode(app.gl, 3);
                SpriteBatch.getInstance().setColor(app.gl, 0xFF, 0xFF, 0xFF, 0xFF);
            } else {
                // Flag 0x200 in either set takes precedence over 0x400; 0x400 ignores alpha.
                if ((gi.status & 0x200) != 0 || (gi.flags & 0x200) != 0) {
                    SpriteBatch.getInstance().setColor(app.gl, 0xFF, 0xFF, 0xFF, alpha);
                    SpriteBatch.getInstance().setBlendMode(app.gl, 1);
                } else if ((gi.status & 0x400) != 0 || (gi.flags & 0x400) != 0) {
                    SpriteBatch.getInstance().setColor(app.gl, 0xFF, 0xFF, 0xFF, 0xFF);
                    SpriteBatch.getInstance().setBlendMode(app.gl, 2);
                } else {
                    if (alpha == 0xFF) {
                        SpriteBatch.getInstance().setBlendMode(app.gl, 3);
                    } else {
                        SpriteBatch.getInstance().setBlendMode(app.gl, 0);
                    }
                    SpriteBatch.getInstance().setColor(app.gl, 0xFF, 0xFF, 0xFF, alpha);
                }
            }

            // Si el indicador correspondiente está activo, desplazar x/y por el
            // ancho y alto escalados
            int finalX = hx;
            int finalY = hy;

            // Bits de desplazamiento aplicados: 1 = x, 2 = y
            int hvflip = 0;

            if ((hflags & 0x10) != 0) {
                // The shift uses the scaled size; sw 40 at scaleX 150 moves x left by 60.
                finalX = hx - (sw * scaleX) / 100;
                hvflip = 1;
            }
            if ((hflags & 0x20) != 0) {
                finalY = hy - (sh * scaleY) / 100;
                hvflip = hvflip | 2;
            }

            // Texture coordinates are normalized by the texture size; srx 32, baseX 0, scFactor 2
            // and texW 256 give a left edge of 0.25. scaleX and scaleY are percentages.
            SpriteBatch.getInstance().drawRotatedTexture(app.gl,
                    layers[gi.spriteId].getEntryId(layers[gi.spriteId].getBlock(0)[frame9Idx] & 0xFF),
                    finalX,
                    finalY,
                    flipHX + dx,
                    flipHY + dy,
                    sw,
                    sh,
                    (float)(srx + gi.baseX) * scFactor / texW,
                    (float)(sry + gi.baseY) * scFactor / texH,
                    (float)(sw) * scFactor / texW,
                    (float)(sh) * scFactor / texH,
                    hvflip, gi.angle, scaleX / 100f, scaleY / 100f);
            dirty = true;
        }
    }



    public void playBgm(AppState app, boolean isLoop) {
        // A negative index stops any playing music instead of starting a track.
        if (bgmIndex < 0) {
            SoundEffects sound = SoundEffects.getInstance();
            if (sound.musicPlayer!=null && sound.musicPlayer.isPlaying()) {
                sound.musicPlayer.stop();
            }
        } else {
            // saveData[2] is a 0 to 100 volume scaled to at most 0.7; 50 gives 0.35.
            float bgmVolume = (float)((saveData[2] & 0xFF) / 100.0f * 0.7);

            String musicFile="bgm_" + AssetUtil.zeroPad(2, bgmIndex);
            SoundEffects.getInstance().playMusic(app.context, musicFile, bgmVolume, isLoop);
        }


    }

    public void updateAnimationFrame(UnitState gi) {
        if (gi == null) return;
        int kindNoFlip = gi.spriteId & ~0xFF000;

        // Nothing advances while inactive, without a back section, or once animData[18] marks it
        // finished.
        if (gi.animActive == 0 ||
                layers[kindNoFlip].getBackSection() == null || gi.animData[18] != 0) return;

        // Avanzar el contador de frames
        if (++gi.animData[5] >= gi.animData[2]) {
            // ¿Animación en bucle?
            if (gi.animData[16] != 0) {
                // Volver al primer frame
                gi.animData[5]    = 0;
                // On wrap the read position returns to the first frame at animData[19] and
                // animData[17] counts completed loops.
                gi.animData[20] = gi.animData[19];
                ++gi.animData[17];
            } else {
                // Without looping, the last frame stays and the animation is marked finished.
                gi.animData[18] = 1;
            }
        } else {
            // Avanzar al siguiente frame
            gi.animData[20] += gi.animData[23];
        }
    }



    public void startAnimation(UnitState gi, int offset) {
        // Unlike updateAnimationFrame, which masks these bits off, kinds with any of bits 0xFF000
        // set are not started.
        if ((gi.spriteId & 0xFF000) != 0) return;
        int bank = gi.spriteId;
        if (layers[bank].getBackSection() == null) return;

        gi.animActive = 1;
        byte[] bd = layers[bank].getBackSection().getData();
        gi.animData[1]  = offset;
        // The int at offset points to a 16-byte header of six little-endian 16-bit fields; frame
        // data starts right after it.
        gi.animData[19] = AssetUtil.readIntAt(bd, offset, 0);
        gi.animData[21] = (short)(((bd[(gi.animData[19] + 0)] & 0xFF)) | ((bd[(gi.animData[19] + 1)] & 0xFF) << 8));
        gi.animData[3] = (short)(((bd[(gi.animData[19] + 2)] & 0xFF)) | ((bd[(gi.animData[19] + 2 + 1)] & 0xFF) << 8));
        gi.animData[22] = (short)(((bd[(gi.animData[19] + 4)] & 0xFF)) | ((bd[(gi.animData[19] + 4 + 1)] & 0xFF) << 8));
        gi.animData[4] = (short)(((bd[(gi.animData[19] + 6)] & 0xFF)) | ((bd[(gi.animData[19] + 6 + 1)] & 0xFF) << 8));
        gi.animData[2]= (short)(((bd[(gi.animData[19] + 8)] & 0xFF)) | ((bd[(gi.animData[19] + 8 + 1)] & 0xFF) << 8));
        gi.animData[16] = (short)(((bd[(gi.animData[19] + 10)] & 0xFF)) | ((bd[(gi.animData[19] + 10 + 1)] & 0xFF) << 8));  // Loop
        gi.animData[19] += 16;

        gi.animData[20] = gi.animData[19];
        gi.animData[18] = 0;
        gi.animData[17] = 0;
        gi.animData[5]  = 0;
        // Per-frame stride; 4 and 3 step 12 bytes per frame.
        gi.animData[23] = gi.animData[21] * gi.animData[3];

        // A frame count of zero or less marks the animation finished at once.
        if (gi.animData[2] <= 0) gi.animData[18] = 1;

        // This update consumes one tick, so a one-frame non-looping animation is already finished
        // on return.
        updateAnimationFrame(gi);

    }

    // Activar o desactivar el indicador en el actor y en sus hijos no nulos
    void setFlagRecursive(UnitState sc, int bit, boolean set) {
        if (set) {
            sc.flags |= bit;
            // Only direct children below childCount change; their own children do not.
            for (int j = 0; j < sc.childCount; j++)
                if (sc.children[j] != null) sc.children[j].flags |= bit;
        } else {
            sc.flags &= ~bit;
            for (int j = 0; j < sc.childCount; j++)
                if (sc.children[j] != null) sc.children[j].flags &= ~bit;
        }
    }

    void logError(String msg) {
        ErrorLog.report();
    }

    boolean isRestrictedPair() {
        if (activeFlags[0] <= 0 || activeFlags[1] <= 0) return false;
        // Tipos y acciones de unidad que hacen devolver false
        return !(units[0].payload.typeId == 51 || units[0].payload.typeId == 55 || units[1].payload.typeId == 51 || units[1].payload.typeId == 55
                || units[0].payload.typeId == 61 || units[0].payload.typeId == 62 || units[1].payload.typeId == 61 || units[1].payload.typeId == 62
                || units[0].payload.typeId == 312 || units[1].payload.typeId == 312 || units[0].payload.typeId == 310 || units[1].payload.typeId == 310
                || units[0].height == 911 || units[0].height == 912 || units[0].height == 913 || units[0].height == 914 || units[0].height == 915
                || units[0].height == 911 || units[0].height == 912 || units[0].height == 913 || units[0].height == 914 || units[0].height == 915);
    }

    // Devuelve true si la unidad 'a' (solo la 1) está a menos de 48 de la otra y se cumplen las demás condiciones
    boolean shouldRetreat(int a) {
        int b = 1 - a;  // índice de la otra unidad
        // The same offset is taken from both positions and cancels out; the shift drops the low 16
        // bits.
        int dist = Math.abs((units[a].payload.posX - 15728640) -
                (units[b].payload.posX - 15728640)) >> 16;
        // Only unit 1 can return true; a must be 0 or 1.
        return  spriteVisible[a] && a == 1 && autoFill > 0 &&
                ammo[b] <= 0 && (units[a].count & 1) == 0
                && (units[a].count & 0x1000) == 0 && dist < 48;
    }

    public boolean advanceProgress(int aIndex, int amount) {
        int offset = 30 + (53 + (hpTargets[aIndex] * 100));
        // The three bytes are big-endian and hold (level + 1) * 1000 + progress; for example 5042
        // is 0-based level 4 with progress 42. The largest stored value, 99999, fits in 24 bits.
        int val = ((saveData[(offset + 0)] & 0xFF) << 16) |
                ((saveData[(offset + 1)] & 0xFF) << 8) |
                (saveData[(offset + 2)] & 0xFF);

        int progress = val % 1000;
        int level   = val / 1000 - 1;   // 0-based
        boolean leveledUp = false;

        // amount == -1 reinicia el progreso sin sumar nada
        if (amount == -1) { progress = 0; amount = 0; }
        if (progress < 99000) {
            while (amount > 0) {
                int cost;
                if (level == 98) {
                    cost = 0;  // nivel máximo: sin coste
                } else {
                    // Costs come from block 43 with one row per five levels, so levels 0 to 4
                    // share a cost.
                    cost = dataTable.header[dataTable.offsets[43] + level / 5 * dataTable.lengths[43] + 0];
                }
                // Reaching the cost exactly still levels up with nothing carried over; progress
                // 42, cost 100 and amount 58 end at the next level with progress 0.
                if (progress + amount < cost) { progress += amount; break; }
                amount   -= cost - progress;
                progress  = 0;
                // Level is capped at 98, stored as 99000, and any remaining amount is dropped.
                if (++level >= 98) { level = 98; amount = 0; }
                leveledUp = true;
            }
        }

        int newVal = ((level + 1) * 1000 + (progress > 99000 ? 99000 : progress));
        // The record is always written back, even when nothing changed.
        saveData[(offset + 0)] = (byte)((newVal >> 16) & 0xFF);
        saveData[(offset + 1)] = (byte)((newVal >> 8) & 0xFF);
        saveData[(offset + 2)] = (byte)(newVal & 0xFF);

        return leveledUp;

    }

    public boolean isValidTarget(int mx, int my, int pressType) {
        // Frozen blocks everything; otherwise a non-zero press strictly inside the box, or the
        // debug conditions, count as a hit.
        return !isFrozen &&
                ((mx > -10 && mx < 100 && my > 0 && my < 48 &&
                        pressType != 0)
                || (debugMode && zoneIndex == 0)
                || (debugMode && zoneIndex == 1 && autoBattle));
    }



    boolean hasReachedRank(AppState app) {
        int cv = readSavedCounter();
        // Returns false as soon as the saved counter reaches any of the seven thresholds.
        for (int i = 0; i < 6+1; ++i)
            if (cv >= readShort(i)) return false;
        return true;
    }

    boolean hasCharacterFiles(AppState app, int index) {
        if (index < 0) return false;
        System.out.println("Comprobando " + index);
        // All three files written by extractPackFiles with type 0 must be present.
        return (AssetUtil.assetExists(app.context,"char" + AssetUtil.zeroPad(2, index) + ".pac")
                && AssetUtil.assetExists(app.context,"chardemo" + AssetUtil.zeroPad(2, index) + ".pac")
                && AssetUtil.assetExists(app.context,"charf00" + AssetUtil.zeroPad(2, index) + ".pac"));
    }

    public boolean initBattle(AppState bridge, int w, int h) {
        if (w > 0 && h > 0) {
            // Any previous listener is released before a new buffer is made, and again if setup
            // fails; non-positive sizes return false without releasing anything.
            releaseListener(bridge);
            renderer = new OffscreenBuffer();
            if (renderer.setup(bridge.gl,w, h)) {
                return true;
            }
            releaseListener(bridge);
        }
        return false;
    }


    // Marca en counts2 las entradas que cumplen los filtros; devuelve true si se marcó alguna
    boolean markSpawnable(AppState app, int unitType, int varA, int maxCost,
                          int maxGroupIdx, int useEnemy, int maxRank,
                          int groupFilter, int rank) {
        boolean filled = false;
        int cv = readSavedCounter();
        // Counter values of 11 or more leave counts2 untouched and return false.
        if (cv < 11) {
            for (int i = 0; i < 6+1; i++) counts2[i] = 0;

            if (getCount() == 0 && gameMode != 8) {
                // Solo se marca la entrada indicada por groupFilter (1–7)
                if (groupFilter <= 7) {
                    // groupFilter must be at least 1; values above 7 mark nothing.
                    counts2[groupFilter - 1] = 1;
                    filled = true;
                }
            } else {
                int rk = cv * 7;
                for (int i = 0; i < 7; i++) {
                    if (cv < readShort(i)) continue;

                    // The row depends on counter and entry: cv 2, i 3 gives row (14 + 3) * 2 = 34.
                    int txIdx  = (rk + i) * 2;
                    int recL = dataTable.lengths[153];
                    // Cada registro de la tabla 153 contiene valores de 16 bits en little endian
                    int base = dataTable.offsets[153] + txIdx * recL;
                    // Field 0 must equal unitType + 1; in fields 2, 4, 6 and 10 a zero means no
                    // filter.
                    if ((short)(((dataTable.header[base + 0 + 1] & 0xFF) << 8) | (dataTable.header[base + 0] & 0xFF)) != unitType + 1)  continue;
                    if ((short)(((dataTable.header[base + 2 + 1] & 0xFF) << 8) | (dataTable.header[base + 2] & 0xFF)) != 0 && (short)(((dataTable.header[base + 2 + 1] & 0xFF) << 8) | (dataTable.header[base + 2] & 0xFF)) != varA + 1)  continue;
                    // Field 4 is in hundreds: 3 needs maxCost of 300 or more.
                    if ((short)(((dataTable.header[base + 4 + 1] & 0xFF) << 8) | (dataTable.header[base + 4] & 0xFF)) != 0 && (short)(((dataTable.header[base + 4 + 1] & 0xFF) << 8) | (dataTable.header[base + 4] & 0xFF)) * 100 > maxCost) continue;
                    if ((short)(((dataTable.header[base + 6 + 1] & 0xFF) << 8) | (dataTable.header[base + 6] & 0xFF)) != 0 && (short)(((dataTable.header[base + 6 + 1] & 0xFF) << 8) | (dataTable.header[base + 6] & 0xFF)) > maxGroupIdx)  continue;
                    if ((short)(((dataTable.header[base + 8 + 1] & 0xFF) << 8) | (dataTable.header[base + 8] & 0xFF)) != 0 && useEnemy == 1)                  continue;
                    if ((short)(((dataTable.header[base + 10 + 1] & 0xFF) << 8) | (dataTable.header[base + 10] & 0xFF)) != 0 && (short)(((dataTable.header[base + 10 + 1] & 0xFF) << 8) | (dataTable.header[base + 10] & 0xFF)) <= maxRank)    continue;
                    // A non-zero field 16 keeps the entry only for rank 8, a zero one only for
                    // other ranks.
                    if ((short)(((dataTable.header[base + 16 + 1] & 0xFF) << 8) | (dataTable.header[base + 16] & 0xFF)) != 0 && rank != 8) continue;
                    if ((short)(((dataTable.header[base + 16 + 1] & 0xFF) << 8) | (dataTable.header[base + 16] & 0xFF)) == 0 && rank == 8) continue;
                    counts2[i] = 1;
                    filled = true;
                }
            }
        }
        return filled;
    }


    // Genera la unidad con los parámetros dados; siempre devuelve true
    boolean spawnUnit(AppState app, int kind, int variant,
                      int qtyIdx, int charId,
                      int parqueActualL, int parqueActualH,
                      int beamIdx,
                      int posX, int posY) {

        parseMarkup(app, variant, 0, 0, 3, qtyIdx, charId, parqueActualL, parqueActualH, beamIdx, posX, 16, 0);
        return true;

    }

    // Extrae los archivos contenidos en el paquete: type 0 escribe los .pac del personaje,
    // type 1 escribe los card***.pac y registra cada uno
    boolean extractPackFiles(AppState app, byte[] data, int type, int charId) {
        if (data == null) return false;

        // Little-endian 16-bit file count; zero writes nothing and returns true.
        int numFiles = ((data[0] & 0xFF) + ((data[1] & 0xFF) << 8));

        for (int i = 0; i < numFiles; ++i) {

            // Cada entrada del índice ocupa 16 bytes: desplazamiento (4 bytes) y tamaño (4 bytes)
            int dirOffset = 2 + (i * 16);
            // Only the first 8 bytes of each 16-byte entry are read, both little-endian. Offsets
            // count from the end of the directory: with 3 files data starts at 2 + 48 = 50.
            int fileSize   = (data[(dirOffset + 4)] & 0xFF) | ((data[(dirOffset + 4 + 1)] & 0xFF) << 8) | ((data[(dirOffset + 4 + 2)] & 0xFF) << 16) | ((data[(dirOffset + 4 + 3)] & 0xFF) << 24);
            // El desplazamiento se cuenta desde el final del índice
            int fileOffset = (numFiles << 4) + 2 + ((data[(dirOffset + 0)] & 0xFF) | ((data[(dirOffset + 1)] & 0xFF) << 8) | ((data[(dirOffset + 2)] & 0xFF) << 16) | ((data[(dirOffset + 3)] & 0xFF) << 24));

            switch(type) {
                case 0:
                    // Only entries 0 to 2 are written for type 0; further entries are ignored.
                    switch (i) {
                        case 0:
                            // The old file is deleted first; a failed write returns false and
                            // keeps files already written.
                            AssetUtil.deleteFileQuietly(app.context,"char" + AssetUtil.zeroPad(2, charId) + ".pac");
                            if (!AssetUtil.writeRange("char" + AssetUtil.zeroPad(2, charId) + ".pac", data, fileOffset, fileSize,0)) return false;
                            break;
                        case 1:
                            AssetUtil.deleteFileQuietly(app.context,"chardemo" + AssetUtil.zeroPad(2, charId) + ".pac");
                            if (!AssetUtil.writeRange("chardemo" + AssetUtil.zeroPad(2, charId) + ".pac", data, fileOffset, fileSize,0)) return false;
                            break;
                        case 2:
                            AssetUtil.deleteFileQuietly(app.context,"charf00" + AssetUtil.zeroPad(2, charId) + ".pac");
                            if (!AssetUtil.writeRange("charf00" + AssetUtil.zeroPad(2, charId) + ".pac", data, fileOffset, fileSize,0)) return false;
                            break;
                    }
                    break;
                case 1:
                    // Card numbers follow charId: charId 2 with 4 files gives cards 9 to 12.
                    int v = (charId * numFiles + 1) + i;
                    AssetUtil.deleteFileQuietly(app.context,"card" + AssetUtil.zeroPad(3, v) + ".pac");
                    if (!AssetUtil.writeRange("card" + AssetUtil.zeroPad(3, v) + ".pac", data, fileOffset, fileSize,0)) return false;
                    writeSlot(v, bonusBytes[0]);
                    break;
            }


        }
        return true;
    }
}
