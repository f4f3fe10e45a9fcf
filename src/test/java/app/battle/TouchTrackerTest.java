/*
 * Exercises TouchTracker against a PointerTracker fed by hand. In updatePointer the third argument
 * is 1 for a new press and 0 for a move of the held pointer. Each frame() has the tracker read the
 * pointers and then clears the press flags, so a press counts as new on one frame only. The tests
 * cover the tap result (resultState -1 for none, 0 for a timed-out tap, 1 for a second press near
 * the start), the drag limit, and objects from addObject. For those objects getFlag's second
 * argument 0 gives the press edge, 1 the release edge and 2 the held level.
 */
package app.battle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchTrackerTest {
    private final PointerTracker pointers = new PointerTracker();
    private final TouchTracker touch = new TouchTracker();

    // One frame as render3 runs it: the tracker reads the pointers, then the press flags are cleared.
    private void frame() {
        touch.update(pointers);
        // Clearing after the update matters: a press flag left set would be read again next frame
        // as a fresh press.
        pointers.clearPressed();
    }

    @Test
    public void tapEndsAtTimeLimitOrOnAPressNearItsStart() {
        pointers.updatePointer(100, 100, 1, 0);
        frame();
        frame();
        pointers.release(0);
        frame();
        // Released without a drag: the end position is kept, the result waits for the time limit.
        assertEquals(-1, touch.resultState);
        assertEquals(100, touch.lastX);
        assertEquals(100, touch.lastY);
        // Moving touchTime back 201 ms stands in for waiting past the 200 ms limit, so the next
        // frame reports 0 at the kept position.
        touch.touchTime -= 201;
        frame();
        assertEquals(0, touch.resultState);
        assertEquals(100, touch.resultX);
        assertEquals(100, touch.resultY);
        // A result lasts a single frame and then falls back to -1.
        frame();
        assertEquals(-1, touch.resultState);

        // A press within 200 ms and 35 px of the start gives 1 at its position, a farther one 0.
        pointers.updatePointer(100, 100, 1, 0);
        frame();
        pointers.release(0);
        // Release and new press land in one frame: (120,130) is 20 and 30 px from the start and
        // gives 1, while (140,100) below is 40 px off in x and gives 0.
        pointers.updatePointer(120, 130, 1, 0);
        frame();
        assertEquals(1, touch.resultState);
        assertEquals(120, touch.resultX);
        assertEquals(130, touch.resultY);
        pointers.release(0);
        frame();
        pointers.updatePointer(100, 100, 1, 0);
        frame();
        pointers.release(0);
        pointers.updatePointer(140, 100, 1, 0);
        frame();
        assertEquals(0, touch.resultState);
    }

    @Test
    public void dragOver20PixelsDropsTheTap() {
        pointers.updatePointer(100, 100, 1, 0);
        frame();
        // A 21 px move passes the 20 px drag limit, so lastX stays 0 and no result comes even
        // after the time limit.
        pointers.updatePointer(121, 100, 0, 0);
        frame();
        pointers.release(0);
        frame();
        assertEquals(0, touch.lastX);
        touch.touchTime -= 201;
        frame();
        assertEquals(-1, touch.resultState);
    }

    @Test
    public void buttonAndRectangleReportEdgesAndLevel() {
        // Type 4 acts as the button and type 5 as the rectangle; the last argument is the value
        // getFlag returns when that flag is set.
        int button = touch.addObject(240, 140, 100, 100, 4, 0x4100);
        int rect = touch.addObject(404, 176, 74, 74, 5, 7);
        pointers.updatePointer(289, 189, 1, 0);
        frame();
        assertEquals(0x4100, touch.getFlag(button, 0));
        assertEquals(0x4100, touch.getFlag(button, 2));
        frame();
        assertEquals(0, touch.getFlag(button, 0));
        assertEquals(0x4100, touch.getFlag(button, 2));
        pointers.release(0);
        frame();
        assertEquals(0x4100, touch.getFlag(button, 1));
        assertEquals(0, touch.getFlag(button, 2));
        // An index of -1 gives 0 instead of failing.
        assertEquals(0, touch.getFlag(-1, 0));

        // Rectangle bounds are exclusive.
        pointers.updatePointer(404, 200, 1, 0);
        frame();
        assertEquals(0, touch.getFlag(rect, 2));
        // Sliding the held pointer into the rectangle still reports the press edge with value 7.
        pointers.updatePointer(405, 200, 0, 0);
        frame();
        assertEquals(7, touch.getFlag(rect, 0));
    }

    @Test
    public void padGivesDirectionAndSwipeFiresOnce() {
        int pad = touch.addObject(90, 237, 230, 0, 1, 0);
        pointers.updatePointer(140, 247, 1, 0);
        frame();
        assertEquals(8, touch.getFlag(pad, 0));
        // Inside the 16 px dead zone the pad counts as released.
        pointers.updatePointer(105, 252, 0, 0);
        frame();
        assertEquals(8, touch.getFlag(pad, 1));
        pointers.release(0);

        // After clearObjects the indices start over, so the swipe gets the pad's index.
        touch.clearObjects();
        int swipe = touch.addObject(100, 0, 280, 320, 3, 0);
        assertEquals(pad, swipe);
        pointers.updatePointer(200, 100, 1, 0);
        frame();
        // The swipe fires 4 only after the 60 px move to 260; it stays 0 at 30 px and does not
        // fire again at 280.
        pointers.updatePointer(230, 100, 0, 0);
        frame();
        assertEquals(0, touch.getFlag(swipe, 2));
        pointers.updatePointer(260, 100, 0, 0);
        frame();
        assertEquals(4, touch.getFlag(swipe, 2));
        pointers.updatePointer(280, 100, 0, 0);
        frame();
        assertEquals(0, touch.getFlag(swipe, 2));
    }
}
