/*
 * Turns the pointer slots of a PointerTracker into two kinds of output on each update call: one
 * tap result in resultState, resultX and resultY, and per-object touch signals for the sprites in
 * a SpriteStatePool. Objects are appended with addObject, which returns the index later passed to
 * getX, getY and getFlag, and clearObjects empties the pool for refilling. The tap part follows
 * one pointer from its press and resolves it either when a pressed flag is seen or once more than
 * 200 ms of wall-clock time have passed, noting a drag once it strays more than 20 px. The object
 * part then runs for every live sprite and dispatches on its type. Phase bit 1 marks a held object
 * across calls, and the signal slots are cleared at the start of each call. Each update call
 * counts as one frame for the counters kept in index.
 */
package app.battle;

public final class TouchTracker {
    /**
     * Pool of sprite slots used by addObject, clearObjects and update. Only the first spriteCount
     * slots are live, and the slot objects themselves stay in place and are reused.
     */
    SpriteStatePool objects = null;
    /**
     * resultX, resultY and resultState hold the tap outcome of the latest update call and are
     * reset at its start, so they last one call. resultState is -1 for nothing, 1 for a pressed
     * slot read within 35 px of the start, and 0 for the other resolutions.
     */
    int resultX = 0;
    int resultY = 0;
    /**
     * lastX and lastY hold the final position of a pointer that vanished without dragging. They
     * are zeroed on a drag and on every call while no press is being tracked.
     */
    int lastX = 0;
    int lastY = 0;
    /**
     * Follows the tracked pointer on each call where its id is still found, and keeps the last
     * seen position after it disappears.
     */
    int currentX = 0;
    int currentY = 0;
    /**
     * Set to 1 once the tracked pointer moves more than 20 px from the start on either axis, and
     * cleared only when a new press begins.
     */
    int dragged = 0;
    /**
     * Pointer id being followed. -1 means the pointer was lost or the press resolved, which stops
     * the lost-pointer step from running again.
     */
    int trackedId = 0;
    /**
     * startX and startY double as the in-progress flag: update treats a press as tracked only
     * while both are nonzero. A press read at x 0 or y 0 is therefore never tracked, and the next
     * call looks for a press again.
     */
    int startX = 0;
    int startY = 0;
    int resultState = -1;
    long pressTime = 0L;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis at the call that saw the press; the
     * 200 ms timeout counts from here.
     */
    long touchTime = 0L;

    public TouchTracker() {
        this.objects = new SpriteStatePool(this);
    }

    /**
     * Live object count. Valid indices for getX, getY and getFlag run from 0 to this count minus
     * one.
     */
    final int getObjectCount() {
        return this.objects.spriteCount;
    }

    /**
     * Type 2 objects report the pointer position kept in pointer, which is -100 when there is none.
     * Other types report the position given to addObject.
     */
    final int getX(int index) {
        // Types 5 and 6 also keep a pointer position, relative to the rectangle origin, but this
        // method returns their pos instead.
        return this.objects.sprites[index].type == 2 ? this.objects.sprites[index].pointer[0] : this.objects.sprites[index].pos[0];
    }

    final int getY(int index) {
        return this.objects.sprites[index].type == 2 ? this.objects.sprites[index].pointer[1] : this.objects.sprites[index].pos[1];
    }

    final int getFlag(int index, int slot) {
        // The meaning of each of the three slots depends on the object type, as written by update.
        // A negative index returns 0, so a caller can hold -1 for an absent object.
        return index < 0 ? 0 : this.objects.sprites[index].signals[slot];
    }

    /**
     * Takes the next free slot in the pool and returns its index. Types 2, 3, 5, 6 and 7 are
     * rectangles from (x,y) spanning width by height, with exclusive bounds. Other types are
     * centred on (x,y) and reach half the size. Example: width 100 gives size[0] 50, so a type
     * 4 pointer counts up to 49 px from the centre.
     */
    final int addObject(int x, int y, int width, int height, int type, int param) {
        // The new object takes the slot just past the live ones. Resetting phase to 0 makes update
        // run each type's first-touch setup, which writes anchor, swipeDir and similar fields
        // before they are read.
        int index = this.objects.spriteCount;
        this.objects.sprites[index].swipeMask = 0;
        // index counts held frames or the double-tap wait, depending on type. It must start at 0
        // so type 6 measures a fresh hold.
        this.objects.sprites[index].index = 0;
        this.objects.sprites[index].pos[0] = x;
        this.objects.sprites[index].pos[1] = y;
        if (type == 7 || type == 5 || type == 2 || type == 3 || type == 6) {
            this.objects.sprites[index].size[0] = width;
            this.objects.sprites[index].size[1] = height;
            // -100 in pointer marks that no pointer is present for the rectangle types.
            this.objects.sprites[index].pointer[0] = -100;
            this.objects.sprites[index].pointer[1] = -100;
        } else {
            // Halving with >> 1 rounds down, so an odd width of 101 also gives size[0] 50.
            this.objects.sprites[index].size[0] = width >> 1;
            this.objects.sprites[index].size[1] = height >> 1;
        }
        this.objects.sprites[index].type = type;
        // Only params[0] is written here. Type 6 also reads params[1] to params[4], which keep
        // whatever the slot already holds.
        this.objects.sprites[index].params[0] = param;
        // tapStage 0 makes type 7 wait for a first tap. phase 0 marks the object as neither held
        // nor skipped.
        this.objects.sprites[index].tapStage = 0;
        this.objects.sprites[index].phase = 0;
        this.objects.sprites[index].signals[0] = 0;
        this.objects.sprites[index].signals[1] = 0;
        this.objects.sprites[index].signals[2] = 0;
        this.objects.spriteCount = this.objects.spriteCount + 1;
        return index;
    }

    final void clearObjects() {
        // Only the count is reset. The slot objects and their fields stay and are overwritten by
        // the next addObject calls.
        this.objects.spriteCount = 0;
    }

    /**
     * Updates the tap state from the tracked pointers, then the touch state of every object.
     */
    final void update(PointerTracker tracker) {
        // The result fields describe only this call. A caller that does not read them before the
        // next update loses the result.
        this.resultState = -1;
        this.resultX = 0;
        this.resultY = 0;
        // With a press in progress, the tracked pointer is followed and the tap resolved.
        // Otherwise the else branch looks for a new press.
        if (this.startX != 0 && this.startY != 0) {
            int trackedId = this.trackedId;
            int trackedSlot = -1;
            // trackedSlot becomes the first of the 10 tracker slots whose id equals trackedId, or
            // stays -1 when none does.
            for (int n = 0; n < 10; ++n) {
                if (trackedId == tracker.pointerId[n]) {
                    trackedSlot = n;
                    break;
                }
            }

            if (trackedSlot >= 0) {
                // Positions with a zero coordinate are left out of the drag test, but they are
                // still copied into currentX and currentY below.
                if (tracker.lastX[trackedSlot] != 0 && tracker.lastY[trackedSlot] != 0) {
                    int dx = Math.abs(this.startX - tracker.lastX[trackedSlot]);
                    int dy = Math.abs(this.startY - tracker.lastY[trackedSlot]);
                    // Example: start (100,100) and pointer (125,100) give dx 25, which is above
                    // 20, so dragged is set. A pressed slot read there still resolves as
                    // resultState 1, because 25 is under the 35 px tap limit.
                    if (dx > 20 || dy > 20) {
                        this.dragged = 1;
                        this.lastX = 0;
                        this.lastY = 0;
                    }
                }

                this.currentX = tracker.lastX[trackedSlot];
                this.currentY = tracker.lastY[trackedSlot];
            }

            // Runs once per loss, because clearing trackedId fails the test on later calls. A
            // pointer that left without dragging leaves its final position in lastX and lastY.
            if (trackedSlot < 0 && this.trackedId >= 0) {
                this.trackedId = -1;
                if (this.dragged == 0) {
                    this.lastX = this.currentX;
                    this.lastY = this.currentY;
                }
            }

            // This check runs whether or not the pointer is still down, so a hold longer than 200
            // ms resolves here. Example: press seen at time T and a call at T+201 ms with dragged
            // 0 give resultState 0 at startX, startY. A dragged press gives -1 and no position.
            if (System.currentTimeMillis() - this.touchTime > 200L) {
                this.trackedId = -1;
                this.resultState = -1;
                if (this.dragged == 0) {
                    this.resultX = this.startX;
                    this.resultY = this.startY;
                    this.resultState = 0;
                }

                this.startX = 0;
                this.startY = 0;
            } else {
                // Within 200 ms, the first tracker slot with a nonzero pressed flag ends the
                // press. Each inner search returns the first slot sharing pointerId[n], which is n
                // itself or an earlier slot, so both searches give the same slot.
                for (int n = 0; n < 10; ++n) {
                    int id = tracker.pointerId[n];
                    int slot = -1;
                    for (int m = 0; m < 10; ++m) {
                        if (id == tracker.pointerId[m]) {
                            slot = m;
                            break;
                        }
                    }

                    if (slot >= 0 && tracker.pressed[slot] != 0) {
                        int releasedSlot = -1;
                        for (int m = 0; m < 10; ++m) {
                            if (id == tracker.pointerId[m]) {
                                releasedSlot = m;
                                break;
                            }
                        }

                        if (releasedSlot >= 0) {
                            // Any pressed slot ends the press, not only the one carrying
                            // trackedId. Its current position is compared with the start.
                            this.trackedId = -1;
                            int dx = Math.abs(this.startX - tracker.lastX[releasedSlot]);
                            int dy = Math.abs(this.startY - tracker.lastY[releasedSlot]);
                            // Both axes must be under 35 px. Example: start (100,100) and a
                            // pressed slot at (130,90) give dx 30 and dy 10, so resultState is 1
                            // at (130,90). At (140,100), dx is 40 and resultState is 0.
                            if (dx < 35 && dy < 35) {
                                this.resultX = tracker.lastX[releasedSlot];
                                this.resultY = tracker.lastY[releasedSlot];
                                this.resultState = 1;
                            } else {
                                // A dragged press that resolves here reports resultState 0 with
                                // resultX and resultY left at 0.
                                if (this.dragged == 0) {
                                    this.resultX = this.startX;
                                    this.resultY = this.startY;
                                }

                                this.resultState = 0;
                            }

                            // Zeroing the start ends tracking, so the next call takes the else
                            // branch and looks for a new press. The break stops after the first
                            // pressed slot.
                            this.startX = 0;
                            this.startY = 0;
                            break;
                        }
                    }
                }
            }
        } else {
            // No press in progress. The tap state, including lastX and lastY, is cleared on every
            // such call before the search for a new press.
            this.pressTime = 0L;
            this.startX = 0;
            this.startY = 0;
            this.lastX = 0;
            this.lastY = 0;

            for (int n = 0; n < 10; ++n) {
                int id = tracker.pointerId[n];
                int slot = -1;
                for (int m = 0; m < 10; ++m) {
                    if (id == tracker.pointerId[m]) {
                        slot = m;
                        break;
                    }
                }

                // The first slot with a nonzero pressed flag starts a press. Its id and position
                // become the new start, dragged is cleared, and touchTime is taken from this call.
                if (slot >= 0 && tracker.pressed[slot] != 0) {
                    int pressedSlot = -1;
                    for (int m = 0; m < 10; ++m) {
                        if (id == tracker.pointerId[m]) {
                            pressedSlot = m;
                            break;
                        }
                    }

                    if (pressedSlot >= 0) {
                        this.touchTime = System.currentTimeMillis();
                        this.trackedId = id;
                        this.dragged = 0;
                        this.startX = tracker.lastX[pressedSlot];
                        this.startY = tracker.lastY[pressedSlot];
                        break;
                    }
                }
            }
        }

        // The object pass runs on every call after the tap logic and does not read its state. Each
        // type considers only tracker slots with pointerId of 0 or more.
        for (int i = 0; i < this.objects.spriteCount; ++i) {
            // The last frame's signals[2] is saved before clearing, so the release edge in
            // signals[1] can report the value held just before the pointer left. signals[0] and
            // signals[1] are one-frame edges, and signals[2] is the level.
            int previous = this.objects.sprites[i].signals[2];
            this.objects.sprites[i].signals[0] = 0;
            this.objects.sprites[i].signals[1] = 0;
            this.objects.sprites[i].signals[2] = 0;
            // Objects with phase bit value 2 set are skipped and keep all three signals at 0 for
            // the call. Bit value 1 marks the object as held.
            if ((this.objects.sprites[i].phase & 2) == 0) {
                switch (this.objects.sprites[i].type) {
                    case 1: {
                        int found = 0;
                        // The first active pointer that passes the test drives the object, and the
                        // break leaves later pointers unexamined.
                        for (int p = 0; p < 10; ++p) {
                            if (tracker.pointerId[p] >= 0) {
                                // The pointer is shifted 10 px up and left before it is compared
                                // with the centre in pos.
                                double dx = (double) (tracker.lastX[p] - 10) - this.objects.sprites[i].pos[0];
                                double dy = (double) (tracker.lastY[p] - 10) - this.objects.sprites[i].pos[1];
                                int absX = Math.abs((int) dx);
                                int absY = Math.abs((int) dy);
                                // Types 1 and 4 test both axes against size[0], the halved
                                // width, and do not read size[1]. Because of the 16 px dead
                                // zone, a pointer resting near the centre counts as no touch and
                                // releases the object.
                                if (this.objects.sprites[i].size[0] > absX && this.objects.sprites[i].size[0] > absY && (absX > 16 || absY > 16)) {
                                    // The angle runs from 0 to 359 degrees. atan2 gives -180 to
                                    // 180, the cast truncates toward zero, and adding 90 and
                                    // wrapping places 0 toward negative y, 90 toward positive x,
                                    // 180 toward positive y and 270 toward negative x.
                                    int angle = (int) (Math.atan2(dy, dx) * 180.0 / Math.PI) + 90;
                                    if (angle < 0) {
                                        angle += 360;
                                    }

                                    this.objects.sprites[i].angle = angle;
                                    // The four ranges overlap, so diagonals set two bits, and
                                    // every angle gets at least one. Example: dx 30 and dy 30 give
                                    // atan2 45 degrees and angle 135. That lies in both 20 to 160
                                    // and 110 to 260, so signals[2] is 8 | 2 = 10.
                                    if (angle > 20 && angle < 160) {
                                        this.objects.sprites[i].signals[2] |= 8;
                                    }

                                    if (angle > 110 && angle < 260) {
                                        this.objects.sprites[i].signals[2] |= 2;
                                    }

                                    if (angle > 200 && angle < 340) {
                                        this.objects.sprites[i].signals[2] |= 4;
                                    }

                                    if (angle > 300 || angle < 60) {
                                        this.objects.sprites[i].signals[2] |= 1;
                                    }

                                    // index counts consecutive held frames and is zeroed on
                                    // release.
                                    this.objects.sprites[i].index++;
                                    this.objects.sprites[i].signals[0] = 0;
                                    found = 1;
                                    // signals[0] carries the direction only on the first held
                                    // frame.
                                    if ((this.objects.sprites[i].phase & 1) == 0) {
                                        this.objects.sprites[i].phase |= 1;
                                        this.objects.sprites[i].signals[0] = this.objects.sprites[i].signals[2];
                                        found = 1;
                                    }
                                    break;
                                }
                            }
                        }

                        // found also stays 0 when no pointer is active at all. signals[1] is
                        // written only when phase bit 1 shows the object was held, so it fires
                        // once per release.
                        if (found == 0) {
                            this.objects.sprites[i].index = 0;
                            if ((this.objects.sprites[i].phase & 1) != 0) {
                                this.objects.sprites[i].phase = this.objects.sprites[i].phase & -2;
                                this.objects.sprites[i].signals[1] = previous;
                            }
                        }
                        break;
                    }
                    case 2: {
                        int found = 0;
                        for (int p = 0; p < 10; ++p) {
                            if (tracker.pointerId[p] >= 0) {
                                // pointer falls back to -100 for each active pointer tested, so it ends
                                // as the first pointer inside the rectangle, or -100. With no
                                // active pointer it is left unchanged until the release branch
                                // clears it.
                                this.objects.sprites[i].pointer[0] = -100;
                                this.objects.sprites[i].pointer[1] = -100;
                                // Bounds are exclusive on all four sides, and size here is the
                                // full width and height. Example: pos (0,0) and size (100,50) put
                                // a pointer at x 100 or y 0 outside.
                                if (this.objects.sprites[i].pos[0] < tracker.lastX[p] && this.objects.sprites[i].pos[0] + this.objects.sprites[i].size[0] > tracker.lastX[p] && this.objects.sprites[i].pos[1] < tracker.lastY[p] && this.objects.sprites[i].pos[1] + this.objects.sprites[i].size[1] > tracker.lastY[p]) {
                                    this.objects.sprites[i].pointer[0] = tracker.lastX[p];
                                    this.objects.sprites[i].pointer[1] = tracker.lastY[p];
                                    // On the first frame inside, anchor records the touch point
                                    // and offsets[2] is reset to 0.
                                    if ((this.objects.sprites[i].phase & 1) == 0) {
                                        this.objects.sprites[i].phase |= 1;
                                        this.objects.sprites[i].anchor[0] = tracker.lastX[p];
                                        this.objects.sprites[i].anchor[1] = tracker.lastY[p];
                                        this.objects.sprites[i].signals[2] = 0;
                                        this.objects.sprites[i].signals[0] = 0;
                                        this.objects.sprites[i].offsets[2] = 0;
                                    } else {
                                        // Later frames measure from anchor, not from the previous
                                        // frame, so the direction reflects the total displacement
                                        // since the touch began.
                                        double dx = (double) tracker.lastX[p] - this.objects.sprites[i].anchor[0];
                                        double dy = (double) tracker.lastY[p] - this.objects.sprites[i].anchor[1];
                                        int absX = Math.abs((int) dx);
                                        int absY = Math.abs((int) dy);
                                        // Within 10 px of the anchor on both axes no direction is
                                        // computed, so signals[2] stays 0 for that frame.
                                        if (absX > 10 || absY > 10) {
                                            int angle = (int) (Math.atan2(dy, dx) * 180.0 / Math.PI) + 90;
                                            if (angle < 0) {
                                                angle += 360;
                                            }

                                            this.objects.sprites[i].angle = angle;
                                            this.objects.sprites[i].signals[0] = 0;
                                            int direction = 0;
                                            // These ranges match type 1, so direction is never 0
                                            // here, and the first direction after a touch always
                                            // reaches signals[0]. Example: anchor (100,100) and
                                            // pointer (100,85) give angle 0 and direction 1, so
                                            // signals[0] is 1. The next frame at the same spot
                                            // gives signals[0] 0 and signals[2] 1.
                                            if (angle > 20 && angle < 160) {
                                                direction |= 8;
                                            }

                                            if (angle > 110 && angle < 260) {
                                                direction |= 2;
                                            }

                                            if (angle > 200 && angle < 340) {
                                                direction |= 4;
                                            }

                                            if (angle > 300 || angle < 60) {
                                                direction |= 1;
                                            }

                                            // signals[0] reports a direction only on the frame it
                                            // changes. offsets[2] keeps the last direction across
                                            // frames and is reset on each new touch.
                                            if (direction != this.objects.sprites[i].offsets[2]) {
                                                this.objects.sprites[i].signals[0] = direction;
                                            }

                                            this.objects.sprites[i].offsets[2] = direction;
                                            this.objects.sprites[i].signals[2] = direction;
                                        }
                                    }

                                    this.objects.sprites[i].index++;
                                    found = 1;
                                    break;
                                }
                            }
                        }

                        if (found == 0) {
                            this.objects.sprites[i].index = 0;
                            if ((this.objects.sprites[i].phase & 1) != 0) {
                                this.objects.sprites[i].phase = this.objects.sprites[i].phase & -2;
                                this.objects.sprites[i].signals[1] = previous;
                                // -65535 in anchor marks that there is none.
                                this.objects.sprites[i].anchor[0] = -65535;
                                this.objects.sprites[i].anchor[1] = -65535;
                                this.objects.sprites[i].pointer[0] = -100;
                                this.objects.sprites[i].pointer[1] = -100;
                            }
                        }
                        break;
                    }
                    case 3: {
                        int found = 0;
                        for (int p = 0; p < 10; ++p) {
                            // The swipe lasts only while a pointer stays inside the rectangle.
                            // Leaving it releases the object, and re-entering sets a new anchor
                            // and restarts the frame count.
                            if (tracker.pointerId[p] >= 0 && this.objects.sprites[i].pos[0] < tracker.lastX[p] && this.objects.sprites[i].pos[0] + this.objects.sprites[i].size[0] > tracker.lastX[p] && this.objects.sprites[i].pos[1] < tracker.lastY[p] && this.objects.sprites[i].pos[1] + this.objects.sprites[i].size[1] > tracker.lastY[p]) {
                                // The first held frame sets anchor, and later frames
                                // measure from it.
                                if ((this.objects.sprites[i].phase & 1) == 0) {
                                    this.objects.sprites[i].phase |= 1;
                                    this.objects.sprites[i].anchor[0] = tracker.lastX[p];
                                    this.objects.sprites[i].anchor[1] = tracker.lastY[p];
                                    this.objects.sprites[i].swipeFrames = 0;
                                    this.objects.sprites[i].swipeDir = -1;
                                    this.objects.sprites[i].signals[2] = 0;
                                    this.objects.sprites[i].signals[0] = 0;
                                    this.objects.sprites[i].lastPointer[0] = tracker.lastX[p];
                                    this.objects.sprites[i].lastPointer[1] = tracker.lastY[p];
                                    // swipeDistance is zeroed on each new touch and written again
                                    // only when a swipe completes. It keeps that value after
                                    // release.
                                    this.objects.sprites[i].swipeDistance = 0;
                                } else {
                                    if (this.objects.sprites[i].swipeDir < 0) {
                                        // The direction is chosen once, on the axis with the
                                        // larger travel, and only after more than 5 px: swipeDir 0 is
                                        // down, 1 up, 2 right and 3 left. Until then swipeDir stays
                                        // -1.
                                        if (Math.abs(tracker.lastX[p] - this.objects.sprites[i].anchor[0]) > Math.abs(tracker.lastY[p] - this.objects.sprites[i].anchor[1])) {
                                            if (this.objects.sprites[i].anchor[0] + 5 < tracker.lastX[p]) {
                                                this.objects.sprites[i].swipeDir = 2;
                                            } else if (this.objects.sprites[i].anchor[0] - 5 > tracker.lastX[p]) {
                                                this.objects.sprites[i].swipeDir = 3;
                                            }
                                        } else if (this.objects.sprites[i].anchor[1] + 5 < tracker.lastY[p]) {
                                            this.objects.sprites[i].swipeDir = 0;
                                        } else if (this.objects.sprites[i].anchor[1] - 5 > tracker.lastY[p]) {
                                            this.objects.sprites[i].swipeDir = 1;
                                        }
                                    }

                                    this.objects.sprites[i].swipeFrames = this.objects.sprites[i].swipeFrames + 1;
                                    // swipeFrames counts held frames after the first, and on the tenth
                                    // the swipe is closed with 255. This runs before the
                                    // completion test, so a swipe that reaches its distance on
                                    // that frame is not reported.
                                    if (this.objects.sprites[i].swipeFrames == 10) {
                                        this.objects.sprites[i].swipeDir = 255;
                                    }

                                    // -1 means no direction has been chosen yet, and 255 means the
                                    // swipe is closed. Either value skips the completion tests
                                    // until the next touch.
                                    if (this.objects.sprites[i].swipeDir >= 0 && this.objects.sprites[i].swipeDir != 255) {
                                        switch (this.objects.sprites[i].swipeDir) {
                                            case 0:
                                                // For swipeDir 0 and 1, x must lie strictly between
                                                // anchor x minus 35 and anchor x plus 25. For 2 and
                                                // 3, y must lie between anchor y minus 25 and anchor
                                                // y plus 35. Travel along the axis must exceed 50
                                                // px, and a pointer outside the band leaves the
                                                // swipe open until the frame limit.
                                                if (this.objects.sprites[i].anchor[0] - 35 < tracker.lastX[p] && this.objects.sprites[i].anchor[0] + 25 > tracker.lastX[p] && this.objects.sprites[i].anchor[1] + 50 < tracker.lastY[p]) {
                                                    // A completed swipe sets its direction bit only
                                                    // while the matching bit of swipeMask is clear. addObject
                                                    // sets swipeMask to 0, so by default the bit passes.
                                                    // signals[2] is cleared every frame, so this bit
                                                    // lasts one frame.
                                                    this.objects.sprites[i].signals[2] |= ~this.objects.sprites[i].swipeMask & 1;
                                                    // The swipe closes even when swipeMask blocks its
                                                    // bit, so a masked direction reports nothing and
                                                    // cannot be retried within the same touch.
                                                    this.objects.sprites[i].swipeDir = 255;
                                                    // swipeDistance is the anchor minus the current position
                                                    // along the swipe axis, so it is negative for down
                                                    // and right swipes. Example: anchor y 100 and
                                                    // pointer y 160 pass the 50 px test and give swipeDistance
                                                    // -60.
                                                    this.objects.sprites[i].swipeDistance = this.objects.sprites[i].anchor[1] - tracker.lastY[p];
                                                }
                                                break;
                                            case 1:
                                                if (this.objects.sprites[i].anchor[0] - 35 < tracker.lastX[p] && this.objects.sprites[i].anchor[0] + 25 > tracker.lastX[p] && this.objects.sprites[i].anchor[1] - 50 > tracker.lastY[p]) {
                                                    // Bit values by swipeDir: 0 gives 1, 1 gives 2, 2
                                                    // gives 4 and 3 gives 8.
                                                    this.objects.sprites[i].signals[2] |= ~this.objects.sprites[i].swipeMask & 2;
                                                    this.objects.sprites[i].swipeDir = 255;
                                                    this.objects.sprites[i].swipeDistance = this.objects.sprites[i].anchor[1] - tracker.lastY[p];
                                                }
                                                break;
                                            case 2:
                                                if (this.objects.sprites[i].anchor[1] - 25 < tracker.lastY[p] && this.objects.sprites[i].anchor[1] + 35 > tracker.lastY[p] && this.objects.sprites[i].anchor[0] + 50 < tracker.lastX[p]) {
                                                    this.objects.sprites[i].signals[2] |= ~this.objects.sprites[i].swipeMask & 4;
                                                    this.objects.sprites[i].swipeDir = 255;
                                                    this.objects.sprites[i].swipeDistance = this.objects.sprites[i].anchor[0] - tracker.lastX[p];
                                                }
                                                break;
                                            case 3:
                                                if (this.objects.sprites[i].anchor[1] - 25 < tracker.lastY[p] && this.objects.sprites[i].anchor[1] + 35 > tracker.lastY[p] && this.objects.sprites[i].anchor[0] - 50 > tracker.lastX[p]) {
                                                    this.objects.sprites[i].signals[2] |= ~this.objects.sprites[i].swipeMask & 8;
                                                    this.objects.sprites[i].swipeDir = 255;
                                                    this.objects.sprites[i].swipeDistance = this.objects.sprites[i].anchor[0] - tracker.lastX[p];
                                                }
                                                break;
                                            default:
                                                break;
                                        }

                                        // lastPointer is updated on each frame where the swipe was
                                        // open at the test above, including the frame that
                                        // completes it, and then stays unchanged.
                                        this.objects.sprites[i].lastPointer[0] = tracker.lastX[p];
                                        this.objects.sprites[i].lastPointer[1] = tracker.lastY[p];
                                    }
                                }

                                this.objects.sprites[i].index++;
                                found = 1;
                                break;
                            }
                        }

                        if (found == 0) {
                            this.objects.sprites[i].index = 0;
                            if ((this.objects.sprites[i].phase & 1) != 0) {
                                this.objects.sprites[i].phase = this.objects.sprites[i].phase & -2;
                                // previous holds a swipe bit only when the swipe completed on the
                                // frame just before release. Otherwise signals[1] receives 0.
                                this.objects.sprites[i].signals[1] = previous;
                            }
                        }
                        break;
                    }
                    case 4: {
                        int found = 0;
                        for (int p = 0; p < 10; ++p) {
                            if (tracker.pointerId[p] >= 0) {
                                // Unlike type 1, there is no 10 px shift and no dead zone: the
                                // pointer is compared with the centre directly.
                                int absX = Math.abs(this.objects.sprites[i].pos[0] - tracker.lastX[p]);
                                int absY = Math.abs(this.objects.sprites[i].pos[1] - tracker.lastY[p]);
                                if (this.objects.sprites[i].size[0] > absX && this.objects.sprites[i].size[0] > absY) {
                                    // While held, signals[2] carries params[0] on every frame, and
                                    // signals[0] carries it only on the first.
                                    this.objects.sprites[i].signals[2] = this.objects.sprites[i].params[0];
                                    this.objects.sprites[i].signals[0] = 0;
                                    this.objects.sprites[i].index++;
                                    found = 1;
                                    if ((this.objects.sprites[i].phase & 1) == 0) {
                                        this.objects.sprites[i].phase |= 1;
                                        this.objects.sprites[i].signals[0] = this.objects.sprites[i].params[0];
                                        found = 1;
                                    }
                                    break;
                                }
                            }
                        }

                        if (found == 0) {
                            this.objects.sprites[i].index = 0;
                            if ((this.objects.sprites[i].phase & 1) != 0) {
                                this.objects.sprites[i].phase = this.objects.sprites[i].phase & -2;
                                // Release reports params[0], the same value the held frames
                                // carried, rather than the previous level.
                                this.objects.sprites[i].signals[1] = this.objects.sprites[i].params[0];
                            }
                        }
                        break;
                    }
                    case 5: {
                        int found = 0;
                        for (int p = 0; p < 10; ++p) {
                            if (tracker.pointerId[p] >= 0) {
                                this.objects.sprites[i].pointer[0] = -100;
                                this.objects.sprites[i].pointer[1] = -100;
                                if (this.objects.sprites[i].pos[0] < tracker.lastX[p] && this.objects.sprites[i].pos[0] + this.objects.sprites[i].size[0] > tracker.lastX[p] && this.objects.sprites[i].pos[1] < tracker.lastY[p] && this.objects.sprites[i].pos[1] + this.objects.sprites[i].size[1] > tracker.lastY[p]) {
                                    found = 1;
                                    // Type 5 keeps the pointer position relative to the rectangle
                                    // origin in pointer, or -100 when the pointer is outside.
                                    this.objects.sprites[i].pointer[0] = tracker.lastX[p] - this.objects.sprites[i].pos[0];
                                    this.objects.sprites[i].pointer[1] = tracker.lastY[p] - this.objects.sprites[i].pos[1];
                                    // As with type 4, signals[2] is params[0] while held,
                                    // signals[0] gets it only on the first held frame, and release
                                    // reports it in signals[1].
                                    this.objects.sprites[i].signals[2] = this.objects.sprites[i].params[0];
                                    if ((this.objects.sprites[i].phase & 1) == 0) {
                                        this.objects.sprites[i].phase |= 1;
                                        this.objects.sprites[i].signals[0] = this.objects.sprites[i].params[0];
                                    }

                                    this.objects.sprites[i].index++;
                                    break;
                                }
                            }
                        }

                        if (found == 0) {
                            this.objects.sprites[i].index = 0;
                            if ((this.objects.sprites[i].phase & 1) != 0) {
                                this.objects.sprites[i].phase = this.objects.sprites[i].phase & -2;
                                this.objects.sprites[i].signals[1] = this.objects.sprites[i].params[0];
                            }
                        }
                        break;
                    }
                    case 6: {
                        int found = 0;
                        for (int p = 0; p < 10; ++p) {
                            if (tracker.pointerId[p] >= 0) {
                                this.objects.sprites[i].pointer[0] = -100;
                                this.objects.sprites[i].pointer[1] = -100;
                                if (this.objects.sprites[i].pos[0] < tracker.lastX[p] && this.objects.sprites[i].pos[0] + this.objects.sprites[i].size[0] > tracker.lastX[p] && this.objects.sprites[i].pos[1] < tracker.lastY[p] && this.objects.sprites[i].pos[1] + this.objects.sprites[i].size[1] > tracker.lastY[p]) {
                                    this.objects.sprites[i].pointer[0] = tracker.lastX[p] - this.objects.sprites[i].pos[0];
                                    this.objects.sprites[i].pointer[1] = tracker.lastY[p] - this.objects.sprites[i].pos[1];
                                    // index counts every held frame from the first, so at release
                                    // it equals the hold length in update calls.
                                    this.objects.sprites[i].index++;
                                    found = 1;
                                    if ((this.objects.sprites[i].phase & 1) == 0) {
                                        // The first touch point, relative to the origin, is kept
                                        // in anchor while the object is held.
                                        this.objects.sprites[i].anchor[0] = tracker.lastX[p] - this.objects.sprites[i].pos[0];
                                        this.objects.sprites[i].anchor[1] = tracker.lastY[p] - this.objects.sprites[i].pos[1];
                                        this.objects.sprites[i].phase |= 1;
                                        found = 1;
                                    }
                                    break;
                                }
                            }
                        }

                        if (found == 0) {
                            if ((this.objects.sprites[i].phase & 1) != 0) {
                                this.objects.sprites[i].phase = this.objects.sprites[i].phase & -2;
                                // The hold duration picks which parameter is reported.
                                if (this.objects.sprites[i].index >= 0 && this.objects.sprites[i].index <= 5) {
                                    this.objects.sprites[i].signals[2] = this.objects.sprites[i].params[0];
                                } else if (this.objects.sprites[i].index >= 6 && this.objects.sprites[i].index <= 10) {
                                    this.objects.sprites[i].signals[2] = this.objects.sprites[i].params[1];
                                } else if (this.objects.sprites[i].index >= 11 && this.objects.sprites[i].index <= 15) {
                                    this.objects.sprites[i].signals[2] = this.objects.sprites[i].params[2];
                                } else if (this.objects.sprites[i].index >= 16 && this.objects.sprites[i].index <= 20) {
                                    this.objects.sprites[i].signals[2] = this.objects.sprites[i].params[3];
                                } else if (this.objects.sprites[i].index >= 21) {
                                    this.objects.sprites[i].signals[2] = this.objects.sprites[i].params[4];
                                }

                                this.objects.sprites[i].signals[0] = this.objects.sprites[i].signals[2];
                            }

                            // index and anchor are reset on every call without a touch inside,
                            // whether the object was held or not.
                            this.objects.sprites[i].index = 0;
                            this.objects.sprites[i].anchor[0] = -65535;
                            this.objects.sprites[i].anchor[1] = -65535;
                        }
                        break;
                    }
                    case 7: {
                        int found = 0;
                        // Only the first active pointer is considered.
                        for (int p = 0; p < 10; ++p) {
                            if (tracker.pointerId[p] < 0) {
                                continue;
                            }

                            // found reflects only that first active pointer. With no active
                            // pointer, found stays 0 and the branch below runs.
                            if (this.objects.sprites[i].pos[0] < tracker.lastX[p] && this.objects.sprites[i].pos[0] + this.objects.sprites[i].size[0] > tracker.lastX[p] && this.objects.sprites[i].pos[1] < tracker.lastY[p] && this.objects.sprites[i].pos[1] + this.objects.sprites[i].size[1] > tracker.lastY[p]) {
                                found = 1;
                            } else {
                                found = 0;
                            }

                            // tapStage 0 waits for a first touch inside the rectangle and records its
                            // position in pointer. tapStage 1 waits for a second touch near that position.
                            switch (this.objects.sprites[i].tapStage) {
                                case 0:
                                    if (found == 1) {
                                        this.objects.sprites[i].pointer[0] = tracker.lastX[p];
                                        this.objects.sprites[i].pointer[1] = tracker.lastY[p];
                                        this.objects.sprites[i].tapStage = 1;
                                        this.objects.sprites[i].phase |= 1;
                                    }
                                    break;
                                // A touch inside the rectangle that is not close enough to count
                                // as the second tap leaves found at 1. On that frame the wait
                                // counter does not advance and no new first tap is recorded.
                                case 1:
                                    // The second tap counts only after a release has cleared phase
                                    // bit 1, so holding the first tap never completes it. Its
                                    // position must be within 9 px of the first tap on each axis
                                    // and need not be inside the rectangle. Example: a first tap
                                    // at (50,50) accepts (59,41) but not (60,50).
                                    if ((this.objects.sprites[i].phase & 1) == 0 && tracker.lastX[p] < this.objects.sprites[i].pointer[0] + 10 && tracker.lastX[p] > this.objects.sprites[i].pointer[0] - 10 && tracker.lastY[p] < this.objects.sprites[i].pointer[1] + 10 && tracker.lastY[p] > this.objects.sprites[i].pointer[1] - 10) {
                                        this.objects.sprites[i].signals[2] = this.objects.sprites[i].params[0];
                                        if ((this.objects.sprites[i].phase & 1) == 0) {
                                            this.objects.sprites[i].phase |= 1;
                                            this.objects.sprites[i].signals[0] = this.objects.sprites[i].params[0];
                                            // If the touch stays down after a completed double
                                            // tap, the next call sees tapStage 0 with a touch
                                            // inside and records a new first tap.
                                            this.objects.sprites[i].index = 0;
                                            this.objects.sprites[i].tapStage = 0;
                                            // Clearing found sends this frame into the branch
                                            // below. There tapStage is already 0, so only phase bit 1
                                            // is cleared and signals[1] gets params[0] in the same
                                            // frame.
                                            found = 0;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }

                        if (found == 0) {
                            // While waiting for the second tap, every frame without a touch inside
                            // advances index. After 11 such frames the wait is dropped and tapStage
                            // returns to 0.
                            if (this.objects.sprites[i].tapStage != 0) {
                                // index starts this wait at 0, and the lift right after the first
                                // tap is the first frame counted.
                                this.objects.sprites[i].index++;
                                if (this.objects.sprites[i].index > 10) {
                                    this.objects.sprites[i].index = 0;
                                    this.objects.sprites[i].tapStage = 0;
                                }
                            }

                            if ((this.objects.sprites[i].phase & 1) != 0) {
                                this.objects.sprites[i].phase = this.objects.sprites[i].phase & -2;
                                // Releasing reports params[0] in signals[1] after a first tap as
                                // well, not only after a completed double tap.
                                this.objects.sprites[i].signals[1] = this.objects.sprites[i].params[0];
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
