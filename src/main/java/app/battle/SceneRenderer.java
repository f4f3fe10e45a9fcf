package app.battle;

import javax.microedition.khronos.opengles.GL10;

/**
 * All state is static and so shared by every renderer. The per-side arrays used below
 * (statusFlags, posX, posY, enabled, activeFlags, blockTimer) are indexed by side, 0 or 1.
 */
public abstract class SceneRenderer {
    static int stageIndex;
    static boolean stageReady;
    static int[] stageValues;
    static int[][] stageGrid;
    static int roundIndex;
    static boolean roundOver;
    static int[] roundScores;
    static int[][] roundTable;
    static int counter;
    static boolean counterActive;
    static int[] counterValues;
    static int[][] counterTable;
    static int dialogKind;
    static boolean dialogOpen;
    static int[] dialogValues;
    static int[][] dialogTable;
    static int effectIndex;
    static boolean effectActive;
    static int[] effectValues;
    static int[][] effectTable;
    static int baseX;
    static boolean baseXLocked;
    static int[] baseValues;
    static int[][] baseTable;
    static int originX;
    static boolean originSet;
    static int[] originValues;
    static int[][] originTable;
    static int hitCount;
    static boolean hitPending;
    static int[] hitValues;
    static int itemIndex;
    static boolean itemReady;
    static int[] itemValues;
    static int jumpIndex;
    static int[] jumpValues;
    static int offsetY;
    static int[] offsetValues;
    static int levelIndex;
    static int[] levelValues;
    static int modeIndex;
    static int[] modeValues;
    static int nextIndex;
    static int[] nextValues;
    static int orderIndex;
    static int[] orderValues;
    static int phaseIndex;
    static int[] phaseValues;
    static int queueIndex;
    static int[] queueValues;
    static int rankIndex;
    static int[] rankValues;
    static int scoreTotal;
    static int[] scoreValues;
    static int timerCount;
    static int[] timerValues;
    static int unitIndex;
    static int[] unitValues;
    static int viewIndex;
    static int[] viewValues;
    static int waveIndex;
    static int[] waveValues;
    static int targetX;
    static int[] targetXValues;
    static int targetY;
    static int[] targetYValues;
    static int depthIndex;
    static int[] depthValues;
    static byte stateCode;
    static long lastTime;
    static UnitState activeSprite;
    static PackEntry activeCell;
    static String statusText;
    static boolean paused;
    static byte[] stateBytes;
    static float[] matrixValues;
    static int[] frameValues;
    static long[] timestamps;
    static PackEntry[] cellPool;
    static boolean[] slotUsed;
    static byte[][] byteTables;
    static int[][] frameTable;
    static PackEntry[][] cellGrid;
    static int attack;
    static int[] attackValues;
    static int block;
    static int[] blockValues;
    static int charge;
    static int[] chargeValues;
    static int defense;
    static int[] defenseValues;
    static int energy;
    static int[] energyValues;
    static int fury;
    static int[] furyValues;
    static int guard;
    static int[] guardValues;
    static int health;
    static int[] healthValues;
    static int statusMask;
    static int[] statusFlags;
    static int jumpHeight;
    static int[] jumpHeights;
    static int knockback;
    static int[] knockbacks;
    static int lives;
    static int[] livesLeft;
    static int anchorX;
    static int[] posX;
    static int power;
    static int[] powerValues;
    static int anchorY;
    static int[] posY;
    static int pressure;
    static int[] pressureValues;
    static int quota;
    static int[] quotaValues;
    static int rage;
    static int[] rageValues;
    static int speed;
    static int[] speedValues;
    static int tension;
    static int[] tensionValues;
    static int upgrade;
    static int[] upgradeValues;
    static int velocity;
    static int[] velocities;
    static int weight;
    static int[] weights;
    static int experience;
    static int[] experienceValues;
    static int yieldValue;
    static int[] yieldValues;
    static int zoneIndex;
    static int[] zoneValues;
    static int comboCount;
    static int[] comboCounts;
    static int bonusTotal;
    static int[] bonusValues;
    static int coinCount;
    static int[] coinCounts;
    static int damage;
    static int[] damageValues;
    static int evade;
    static int[] evadeValues;
    static int focus;
    static int[] focusValues;
    static int gauge;
    static int[] gaugeValues;
    static int heat;
    static int[] heatValues;
    static int impact;
    static int[] impactValues;
    static int juggle;
    static int[] juggleValues;
    static int kills;
    static int[] killCounts;
    static int luck;
    static int[] luckValues;
    static int meter;
    static int[] meterValues;
    static int activeCount;
    static int[] activeFlags;
    static int overdrive;
    static int[] overdriveValues;
    static int parry;
    static int[] parryValues;
    static int quickness;
    static int[] quicknessValues;
    static int recovery;
    static int[] recoveryValues;
    static int stun;
    static int[] stunValues;
    static int throwRange;
    static int[] throwRanges;
    static int stamina;
    static int[] staminaValues;
    static int vigor;
    static int[] vigorValues;
    static int delay;
    static int[] delayValues;
    static int axisX;
    static int[] axisValues;
    static int altitude;
    static int[] altitudes;
    static int zoom;
    static int[] zoomValues;
    static int cellCount;
    static PackEntry currentFrame;
    static boolean looping;
    static byte[] frameBytes;
    static int[] cellIds;
    static long[] startTimes;
    static PackEntry[] frameCells;
    static boolean[] cellVisible;
    static byte[][] frameByteTables;
    static int[][] cellTable;
    static int armor;
    static int[] armorValues;
    static int burst;
    static int[] burstValues;
    static int crit;
    static int[] critValues;
    static int dodge;
    static int[] dodgeValues;
    static int escape;
    static int[] escapeValues;
    static int flinch;
    static int[] flinchValues;
    static int grip;
    static int[] gripValues;
    static int[] hitBoxLeft;
    static int[] hitBoxTop;
    static int[] hitBoxRight;
    static int[] hitBoxBottom;
    static int[] hurtBoxLeft;
    static int[] hurtBoxTop;
    static int[] hurtBoxRight;
    static int[] hurtBoxBottom;
    static int[] shadowX;
    static int[] shadowY;
    static int[] trailX;
    static int[] trailY;
    static int[] sparkX;
    static int[] sparkY;
    static int[] dustX;
    static int[] dustY;
    static int[] flashTimes;
    static int[] shakeTimes;
    static int[] fadeTimes;
    static int hoverIndex;
    static int[] hoverValues;
    static int blinkTimer;
    static int[] blinkTimers;
    static int cooldown;
    static int[] cooldowns;
    static int dashTimer;
    static int[] dashTimers;
    static int emoteIndex;
    static int[] emoteValues;
    static int frameDelay;
    static int[] frameDelays;
    static int groundY;
    static int[] groundLevels;
    static int hitStop;
    static int[] hitStops;
    static int invincibleTimer;
    static int[] invincibleTimers;
    static int jumpTimer;
    static int[] jumpTimers;
    static int keyState;
    static int[] keyStates;
    static int frameCounter2;
    static int[] frameCounters;
    static int moveTimer;
    static int[] moveTimers;
    static int nudge;
    static int[] nudges;
    static int opacity;
    static int[] opacities;
    static int pose;
    static int[] poses;
    static int queuedMove;
    static int[] queuedMoves;
    static int reelTimer;
    static int[] reelTimers;
    static int slideTimer;
    static int[] slideTimers;
    static int tauntTimer;
    static int[] tauntTimers;
    static int riseTimer;
    static int[] riseTimers;
    static int voiceIndex;
    static int[] voiceIndices;
    static int wakeTimer;
    static int[] wakeTimers;
    static int blowback;
    static int[] blowbacks;
    static int bounce;
    static int[] bounces;
    static int spinTimer;
    static int[] spinTimers;
    static int spriteCount;
    static PackEntry previousFrame;
    static boolean redraw;
    static byte[] spriteBytes;
    static int[] spriteIds;
    static PackEntry[] spriteCells;
    static boolean[] spriteVisible;
    static int[][] spriteTable;
    static int[] colorRed;
    static int[] colorGreen;
    static int[] colorBlue;
    static int[] colorAlpha;
    static int[] glowRed;
    static int[] glowGreen;
    static int[] glowBlue;
    static int[] glowAlpha;
    static int[] tintRed;
    static int[] tintGreen;
    static int[] tintBlue;
    static int[] tintAlpha;
    static int[] fadeRed;
    static int[] fadeGreen;
    static int[] fadeBlue;
    static int layerCount;
    static PackEntry nextFrame;
    static boolean done;
    static byte[] layerBytes;
    static int[] layerIds;
    static PackEntry[] layerCells;
    static boolean[] layerVisible;
    static int[][] layerTable;
    static int effectCount;
    static boolean effectsReady;
    static byte[] effectBytes;
    static int[] effectIds;
    static PackEntry[] effectCells;
    static boolean[] enabled;
    static int[][] effectGrid;
    static int menuIndex;
    static boolean attackPending;
    static byte[] menuBytes;
    static int[] menuIds;
    static boolean[] menuEnabled;
    static int[][] menuTable;
    static int soundIndex;
    static boolean soundPlaying;
    static byte[] soundBytes;
    static int[] soundIds;
    static boolean[] soundEnabled;
    static int[][] soundTable;
    static int musicIndex;
    static boolean musicPlaying;
    static byte[] musicBytes;
    static int[] musicIds;
    static boolean[] musicEnabled;
    static int[][] musicTable;
    static int textIndex;
    static boolean textShown;
    static byte[] textBytes;
    static int[] textIds;
    static boolean[] textEnabled;
    static int[][] textTable;
    static int tileIndex;
    static boolean tilesReady;
    static byte[] tileBytes;
    static int[] tileIds;
    static boolean[] tileVisible;
    static int[][] tileTable;
    static int iconIndex;
    static boolean iconsReady;
    static byte[] iconBytes;
    static int[] iconIds;
    static boolean[] iconVisible;
    static int[][] iconTable;
    static int panelIndex;
    static boolean panelOpen;
    static byte[] panelBytes;
    static int[] panelIds;
    static boolean[] panelVisible;
    static int[][] panelTable;
    static int cmdH;
    static boolean cmdActive;
    static int[] cmdValues;
    static boolean[] cmdFlags;
    static int[][] cmdTable;
    static int cmdW;
    static boolean sizeActive;
    static int[] sizeValues;
    static boolean[] sizeFlags;
    static int[][] sizeTable;
    static int cmdZ;
    static boolean areaActive;
    static int[] areaValues;
    static int[][] areaTable;
    static int pageIndex;
    static boolean pageActive;
    static int[] pageValues;
    static int[][] pageTable;
    static int cameraY;
    static boolean cameraLocked;
    static int[] cameraValues;
    static int[][] cameraTable;
    static int routeIndex;
    static boolean routeActive;
    static int[] routeValues;
    static int[][] routeTable;
    static int scrollIndex;
    static boolean scrolling;
    static int[] scrollValues;
    static int[][] scrollTable;
    static int tickCount;
    static boolean ticking;
    static int[] tickValues;
    static int[][] tickTable;
    static int pulseIndex;
    static boolean pulsing;
    static int[] pulseValues;
    static int[][] pulseTable;
    static int visibleCount;
    static boolean showAll;
    static int[] visibleIds;
    static int[][] visibleTable;
    static int attemptCount;
    static boolean enabled2;
    static int[] attemptValues;
    static int[][] attemptTable;
    static int slotIndex;
    static boolean slotLocked;
    static int[] blockTimer;
    static int[][] slotTable;
    static int selectIndex;
    static boolean selecting;
    static int[] selectValues;
    static int[][] selectTable;
    static int cursorIndex;
    static boolean cursorShown;
    static int[] cursorValues;
    static int[][] cursorTable;
    int[][] moveTable;
    public boolean visible;
    public PathSearcher dialog;
    public OffscreenBuffer renderer;
    GlTexture board;
    public TouchTracker renderer2;
    PacLoader dataTable;
    public AppState canvas;
    public GL10 gl;
    PacLoader[] layers;
    DateWindow[] buttons;
    UnitState[] sprites;
    TextTexture[] effects;
    String[] labels;
    short[] indices;
    public GlTexture loadingTexture;
    PacLoader auxTable;
    UnitState freeList;
    String currentUrl;
    UnitState[] nodes;
    short[] secondIndices;
    int entryCount;
    int nodeCount;
    public int frameCount;
    UnitState activeList;
    short[] vertexIndices;
    byte[][] bufferA;
    int[] drawX;
    int[] drawY;
    int[] drawWidth;
    int[] drawHeight;
    int[] clipLeft;
    int[] clipTop;
    int[] clipRight;
    int[] clipBottom;
    int[] textureU;
    int[] textureV;
    int[] textureWidth;
    int[] textureHeight;
    int[] rotations;
    int[] scales;
    int[] pivotX;
    int[] pivotY;
    int[] flipFlags;
    int[] alphas;
    int[] colors;
    int[] depths;
    int[] frameIds;
    int[] animIds;
    int[] loopCounts;
    int[] delays;
    int[] durations;
    short[] quadIndices;
    short[] lineIndices;
    PackEntry[] cells;
    byte[] nextData;

    private static void resetState(final AppState mapCanvas) {
        attackPending = false;
        done = false;
        attemptCount = 0;
        visibleCount = 0;
        mapCanvas.viewWidth = 0;
        // The connection is closed through getInstance() before stopInstance(). With the two calls
        // swapped, getInstance() would run after the instance was stopped.
        BluetoothIoThread.getInstance().close();
        BluetoothIoThread.stopInstance();
    }
    
    private void applySpriteCommands(final AppState mapCanvas) {
        // turn must be 0 or 1, because enemyTurn = 1 - turn indexes the same per-side arrays. Any
        // other value reads outside them.
        final int turn = currentFrame.values[0];
        final int enemyTurn = 1 - turn;
        final int statusBits = activeSprite.statusBits;
        // These anchors are taken once, before the script runs. Spawned projectiles (opcode 20)
        // use attackImpactX, not the impactX chosen in the 0x800 branch.
        final int attackImpactX = activeSprite.posX + originX + baseX;
        final int spawnY = activeSprite.posY;
        final int curveY = offsetY;
        if (enabled2) {
            if (statusBits != 0) {
                int bits = 0;
                // 0x400 survives the mask at the end, so this OR is repeated on every call while
                // the bit is set. That is harmless because OR is idempotent.
                if ((statusBits & 0x400) != 0x0) {
                    final int[] statusFlags2 = statusFlags;
                    final int n = turn;
                    statusFlags2[n] |= 0x1;
                }
                // Status bits 0x1000..0x8000 fold into a 4-bit value, 0..15. The first test
                // assigns rather than ORs, which is correct only because bits is still 0 here.
                if ((statusBits & 0x1000) != 0x0) {
                    bits = 1;
                }
                if ((statusBits & 0x2000) != 0x0) {
                    bits |= 2;
                }
                if ((statusBits & 0x4000) != 0x0) {
                    bits |= 4;
                }
                if ((statusBits & 0x8000) != 0x0) {
                    bits |= 8;
                }
                int explosionType = 0;
                int impactX = attackImpactX;
                if ((statusBits & 0x800) != 0x0) {
                    // This return skips the script loop and also skips the mask below. The status
                    // bits stay set, and they are seen again on the next call.
                    if (!enabled[turn]) {
                        return;
                    }
                    // Both constants are whole units shifted by 16 (240 << 16 and 479 << 16). A
                    // side past origin+base+240 gets the impact at origin+base+479, otherwise at
                    // origin+base. The test is strict, so exactly 240 counts as not past.
                    impactX = ((posX[turn] > originX + baseX + 15728640) ? (originX + baseX + 31391744) : (originX + baseX));
                    blockTimer[enemyTurn] = 0;
                    hoverIndex = 6;
                    popCard();
                    explosionType = 12;
                }
                if (bits != 0 || explosionType != 0) {
                    // Impact sprites cycle through six ids starting at 13599.
                    frameCounter2 = (frameCounter2 + 1) % 6;
                    final int attackSpriteId = 13599 + frameCounter2;
                    queueCommand(mapCanvas, attackSpriteId, attackSpriteId);
                    final PackEntry spriteMap = allocateSprite(961, attackSpriteId);
                    int frameNumber;
                    // The explosion takes priority over the folded bits. Frame 12 with mode 2 is
                    // the same result that bits == 3 gives.
                    if (explosionType != 0) {
                        spriteMap.values[6] = 2;
                        frameNumber = explosionType;
                    }
                    else if (bits < 8) {
                        if (bits >= 6) {
                            spriteMap.values[6] = 5;
                            frameNumber = 78 + bits - 6;
                        }
                        else {
                            spriteMap.values[6] = 2;
                            frameNumber = 10 + bits - 1;
                        }
                    }
                    else {
                        spriteMap.values[6] = 5;
                        frameNumber = 70 + bits - 8;
                    }
                    final boolean isFlipped = (activeSprite.flags & 0x10) != 0x0;
                    // Facing bit 0x10 selects the mirrored frame set, 80 higher. Frame 12 facing
                    // the other way becomes 92.
                    spriteMap.values[0] = frameNumber + (isFlipped ? 80 : 0);
                    spriteMap.values[3] = impactX;
                    spriteMap.values[4] = activeSprite.posY + offsetY;
                    // This stores the raw bit, so the value is 0 or 16, not 0 or 1.
                    spriteMap.values[5] = (activeSprite.flags & 0x10);
                }
                // Only 0x100, 0x200 and 0x400 are kept. Clearing 0x800 and 0x1000..0x8000 stops
                // the same impact from spawning again next call.
                activeSprite.statusBits = (activeSprite.statusBits & 0x700);
            }
            // Each script entry is five ints: opcode, x, y and two parameters.
            int opIndex = 0;
            // opIndex counts entries and scriptOffset is opIndex * 5. Both must advance together.
            int scriptOffset = 0;
            while (opIndex < activeSprite.entryCount) {
                final int opCode = activeSprite.entries[scriptOffset + 0];
                if (opCode == 30) {
                    // This is true when bit 0x10 is clear, and in that case the x offset is
                    // applied unmirrored. Offsets are whole units shifted into 16-bit fixed point.
                    // For example, 10 becomes 655360, or -655360 when mirrored.
                    final boolean isFlipped2 = (activeSprite.flags & 0x10) == 0x0;
                    pageIndex = activeSprite.posX + ((isFlipped2 ? activeSprite.entries[scriptOffset + 1] : (-activeSprite.entries[scriptOffset + 1])) << 16);
                    cameraY = activeSprite.posY + (activeSprite.entries[scriptOffset + 2] << 16);
                    cmdZ = activeSprite.entries[scriptOffset + 3];
                    // cmdZ and cmdW both take parameter 3, and only cmdH reads parameter 4.
                    cmdW = activeSprite.entries[scriptOffset + 3];
                    cmdH = activeSprite.entries[scriptOffset + 4];
                }
                // Opcode 31 does exactly what 30 does. Neither overwrites its opcode, so both
                // reapply on every call.
                if (opCode == 31) {
                    final boolean isFlipped2 = (activeSprite.flags & 0x10) == 0x0;
                    pageIndex = activeSprite.posX + ((isFlipped2 ? activeSprite.entries[scriptOffset + 1] : (-activeSprite.entries[scriptOffset + 1])) << 16);
                    cameraY = activeSprite.posY + (activeSprite.entries[scriptOffset + 2] << 16);
                    cmdZ = activeSprite.entries[scriptOffset + 3];
                    cmdW = activeSprite.entries[scriptOffset + 3];
                    cmdH = activeSprite.entries[scriptOffset + 4];
                }
                // Flag opcodes are never consumed. They OR their bit into statusFlags[turn] on
                // every call while the script holds them.
                if (opCode == 27) {
                    final int[] statusFlags3 = statusFlags;
                    final int n2 = turn;
                    statusFlags3[n2] |= 0x80000;
                }
                if (opCode == 26) {
                    final int[] statusFlags4 = statusFlags;
                    final int n3 = turn;
                    statusFlags4[n3] |= 0x2;
                }
                if (opCode == 28) {
                    final int[] statusFlags5 = statusFlags;
                    final int n4 = turn;
                    statusFlags5[n4] |= 0x40000;
                }
                if (opCode == 32) {
                    final int[] statusFlags6 = statusFlags;
                    final int n5 = turn;
                    statusFlags6[n5] |= 0x100000;
                }
                if (opCode == 37) {
                    final int[] statusFlags7 = statusFlags;
                    final int n6 = turn;
                    statusFlags7[n6] |= 0x400000;
                }
                if (opCode == 38) {
                    final int[] statusFlags8 = statusFlags;
                    final int n7 = turn;
                    statusFlags8[n7] |= 0x800000;
                }
                if (opCode == 33) {
                    final int[] statusFlags9 = statusFlags;
                    final int n8 = turn;
                    statusFlags9[n8] |= 0x200000;
                }
                // Consumed opcodes are overwritten with -1, which matches no branch, so they act
                // once per script. This else-if chain is separate from the flag ifs above; that is
                // fine only because all opcodes differ.
                if (opCode == 20) {
                    final PackEntry spriteMap2;
                    final PackEntry spawned = spriteMap2 = allocateSprite(996, 13729);
                    spriteMap2.values[0] = turn;
                    spawned.values[1] = activeSprite.entries[scriptOffset + 3];
                    spawned.values[2] = currentFrame.payload.unitId;
                    spawned.values[3] = currentFrame.payload.unitLevel;
                    spawned.values[4] = 0;
                    // values[5..6] are absolute spawn coordinates: the mirrored offset plus the
                    // anchors captured at entry. values[7..8] keep the same offsets alone. The y
                    // offset is never mirrored.
                    spawned.values[5] = ((((activeSprite.flags & 0x10) == 0x0) ? activeSprite.entries[scriptOffset + 1] : (-activeSprite.entries[scriptOffset + 1])) << 16) + attackImpactX;
                    spawned.values[6] = (activeSprite.entries[scriptOffset + 2] << 16) + (spawnY + curveY);
                    spawned.values[7] = (((activeSprite.flags & 0x10) == 0x0) ? activeSprite.entries[scriptOffset + 1] : (-activeSprite.entries[scriptOffset + 1])) << 16;
                    spawned.values[8] = activeSprite.entries[scriptOffset + 2] << 16;
                    spawned.values[9] = (activeSprite.flags & 0x10);
                    // originX and offsetY are stored as they are at spawn time.
                    spawned.values[10] = originX;
                    spawned.values[11] = offsetY;
                    spawned.parent = currentFrame;
                    activeSprite.entries[scriptOffset + 0] = -1;
                }
                else if (opCode == 34) {
                    // The amount comes from the sprite's params[0], not from the script entry.
                    addBonus(turn, activeSprite.params[0]);
                    activeSprite.entries[scriptOffset + 0] = -1;
                }
                else if (opCode == 39) {
                    // Own position snaps to the opponent only while the opponent's activeFlags
                    // entry is positive. Otherwise status bit 0x2 is set. The opcode is
                    // consumed either way.
                    if (activeFlags[enemyTurn] > 0) {
                        posX[turn] = posX[enemyTurn];
                        posY[turn] = posY[enemyTurn];
                    }
                    else {
                        activeSprite.status |= 0x2;
                    }
                    activeSprite.entries[scriptOffset + 0] = -1;
                }
                else if (opCode == 40) {
                    // This moves the opponent to this side's position plus the facing-mirrored
                    // offset.
                    if (activeFlags[enemyTurn] > 0) {
                        posX[enemyTurn] = posX[turn] + ((((activeSprite.flags & 0x10) == 0x0) ? activeSprite.entries[scriptOffset + 1] : (-activeSprite.entries[scriptOffset + 1])) << 16);
                        posY[enemyTurn] = posY[turn] + (activeSprite.entries[scriptOffset + 2] << 16);
                    }
                    else {
                        activeSprite.status |= 0x2;
                    }
                    activeSprite.entries[scriptOffset + 0] = -1;
                }
                else if (opCode >= 3 && opCode <= 5) {
                    // Opcodes 3, 4 and 5 map to dialogKind 0, 1 and 2.
                    dialogKind = opCode - 3;
                    counter = 12;
                    activeSprite.entries[scriptOffset + 0] = -1;
                }
                ++opIndex;
                scriptOffset += 5;
            }
        }
    }
}
