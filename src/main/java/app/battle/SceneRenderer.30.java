package app.battle;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public abstract class SceneRenderer {

  static int   counter;
    /** Set while a pass asks for another pass; the render loop repeats as long as it stays true. */
  static boolean    bonusFlag;
    /** When true, cell dispatch stops at the first cell whose offsetX group is not 0x1000. */
  static boolean    forceRedraw;
  static byte       mode2;
    /** Payload of the cell currently being dispatched. */
  static UnitState     activeSprite;
  static PackEntry      command;
  static int        baseOffset;
  static int[]        inputFlags;
  static PackEntry      currentFrame;
  static boolean    alwaysDraw;
  static int[]              touchDown;
  static int[]              touchX;
  static int[]              targetPosX;
  static int[]              touchY;
  static int[]              dragX;
  static int[]              cameraCurrent;
  static int[]              dragX2;
  static int[]              dragY;
  static int[]      targetKind;
  static int[]              targetWorldX;
  static int[]              targetWorldY;
  static int      passCount;
  static int        depth;
    /** Set to 1 when any of the five pointers is down in this frame. */
  static int     anyVisible;
  static PackEntry      background;
  static boolean            dirtyFlag;
  static PackEntry      dirtyCell;
  static boolean         comboPending;
  static int            elapsed;
  static int            gameTurn;
  static boolean            debugMode;
  static boolean       clearScreen;
  static int     pageIndex;
  static int         yOffset;
  static int      zoneIndex;
  static boolean         cancelFlag;
  public TouchTracker renderer2;
  public GL10 gl;
  TextTexture[] effects;

    /** Process one render pass. Allocates the effect buffers on first call, otherwise reads the pointers, then loops: reads the cell queue, dispatches visible cells, repeats while bonusFlag is set. */
    public final void render3(AppState startContext) {
    if (startContext != null) {
        AppState context = startContext;
        baseOffset = context.frameIndex;
        GL10 gl = context.gl;
        this.gl = gl;
        // kind of the last dispatched cell, reported if the pass fails
        int lastKind = 0;
        try {
            if (context.running) {
                // On a running context this call only sets up: it fills any effect buffer whose
                // textureId[0] is 0 at 512x512, rebuilds the sprite batch, resets, clears running and
                // returns without reading input or drawing.
                if (this.effects == null) {
                    this.effects = new TextTexture[2];
                    this.effects[0] = new TextTexture();
                    this.effects[1] = new TextTexture();
                }
                if (this.effects[0].textureId[0] == 0) {
                    this.effects[0].allocateBitmap(512, 512);
                }
                if (this.effects[1].textureId[0] == 0) {
                    this.effects[1].allocateBitmap(512, 512);
                }
                SpriteBatch.getInstance().release();
                SpriteBatch.getInstance().initialize();
                reset(context, dirtyFlag);
                context.running = false;
                return;
            }
            this.tickQueue();
            this.renderer2.update(context.pointers);
            targetWorldX[0] = this.renderer2.resultX;
            targetWorldY[0] = this.renderer2.resultY;
            dragX2[0] = this.renderer2.lastX;
            dragY[0] = this.renderer2.lastY;
            targetKind[0] = this.renderer2.resultState;
            anyVisible = 0;
            for (int i3 = 0; i3 < 5; i3++) {
                touchDown[i3] = 0;
                touchX[i3] = context.pointers.getPointerX(i3);
                touchY[i3] = context.pointers.getPointerY(i3);
                // The camera is subtracted from x but added to y, e.g. touchX 300 with
                // cameraCurrent[0] 100 gives 200.
                targetPosX[i3] = touchX[i3] - cameraCurrent[0];
                dragX[i3] = touchY[i3] + cameraCurrent[1];
                if (context.pointers.isPressed(i3)) {
                    touchDown[i3] = 1;
                    anyVisible = 1;
                }
            }
            // Pointers are cleared once copied, so the next call does not see the same presses
            // again.
            context.pointers.clearPressed();
            // The paused flag is consumed here, and only the first pass of the loop sees it as
            // debugMode.
            debugMode = context.paused;
            context.paused = false;
            do {
                bonusFlag = false;
                forceRedraw = false;
                if (readPacket(context)) {
                    currentFrame = command.nextSibling;
                    background = command;
                    while (currentFrame != null) {
                        // The 0xff00 mask ignores the low byte: 0x10A5 keeps going, 0x1100 stops
                        // dispatch.
                        if (forceRedraw && (currentFrame.offsetX & 0xff00) != 4096) {
                            break;
                        }
                        // cells of group 0x3000 are left untouched while nested or in alwaysDraw mode
                        if ((depth == 0 && !alwaysDraw) || (currentFrame.offsetX & 61440) != 12288) {
                            if (!currentFrame.visible) {
                                // move the hidden cell from the queue to the dirty list
                                background.nextSibling = currentFrame.nextSibling;
                                currentFrame.nextSibling = dirtyCell;
                                dirtyCell = currentFrame;
                                currentFrame = background.nextSibling;
                                continue;
                            } else if (currentFrame.offsetY == 0 && currentFrame.height != 0) {
                                activeSprite = currentFrame.payload;
                                lastKind = currentFrame.height;
                                dispatchKind(context, currentFrame.height);
                            }
                        }
                        background = currentFrame;
                        currentFrame = currentFrame.nextSibling;
                    }
                    // Touch state is zeroed after the first dispatch, so passes repeated for
                    // bonusFlag run without input.
                    anyVisible = 0;
                    for (int _ci = 0; _ci < 5; _ci++) {
                        touchDown[_ci] = 0;
                        touchX[_ci] = 0;
                        touchY[_ci] = 0;
                        targetPosX[_ci] = 0;
                        dragX[_ci] = 0;
                    }
                    // This break skips the passCount increment and the flag clears for this pass.
                    if (restoreSavedBuffer(context)) {
                        lastKind = 65535;
                        break;
                    }
                    comboPending = false;
                }
                passCount++;
                debugMode = false;
                cancelFlag = false;
            } while (bonusFlag);
            inputFlags[0] = 0;
        } catch (Exception e) {
            Log.e("Run", "md=[" + lastKind + "]:ERROR=" + e);
            context.visible = false;
            return;
        }
        // depth drops by one per call and never goes below 0.
        if (depth > 0) {
            depth--;
        }
        render(startContext);
    }
}

}
