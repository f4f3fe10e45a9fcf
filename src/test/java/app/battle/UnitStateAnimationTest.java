package app.battle;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A record from the pool of resetBattle, given an animation by loadUnitSlots, stepped by updateSprites. */
@RunWith(RobolectricTestRunner.class)
public class UnitStateAnimationTest {
    private final SceneRenderer scene = new SceneRenderer();
    private final AppState state = new AppState();
    /** The record finishAndLoadAgain returns to the pool, and its child. */
    private UnitState unit;
    private UnitState child;

    @Before
    public void setUp() {
        state.context = RuntimeEnvironment.getApplication();
        scene.resetBattle(state);
        SceneRenderer.currentFrame = scene.allocateSprite(2, 0);
        SceneRenderer.activeSprite = null;
    }

    /**
     * Block 3 of layer 0: animation 0 has two frames (frame 0 waits 2 ticks on sprite 5, frame 1 waits
     * 1 tick on sprite 7 with status {@code loop}) and a child (flags 0x8000: it follows the parent's
     * frame) playing animation 1, whose frames show sprites 9 and 11.
     */
    private UnitState animate(int loop) {
        scene.layers[0].blocks[3] = new byte[] {0, 0, 2, 0, 8, 0, 12, 0, 0, 0, 6, 0,
                2, 2, 1, 0, 0, 0, 0, 1, (byte) 0x80,   // animation 0: 2 frames, 1 child of animation 1
                0, 0, 4, 0, 0x20, 2, 5, 0, 0x22, 1, 7, 0, (byte) loop, 0, 0,
                0, 2, 0, 0, 3, 0, 0, 9, 0, 0, 11, 0};  // animation 1: 2 frames
        scene.loadUnitSlots(state, 0, 0);
        return SceneRenderer.activeSprite;
    }

    @Test
    public void stepsThroughFramesThenFinishes() {
        UnitState unit = animate(0);
        assertEquals(unit, SceneRenderer.currentFrame.payload);
        UnitState child = unit.children[0];
        assertEquals(unit, child.parent);
        int[] frames = {0, 0, 1, 2};
        int[] sprites = {5, 5, 7, 7};
        int[] childSprites = {9, 9, 11, 11};
        for (int t = 0; t < 4; t++) {
            scene.updateSprites(state);
            assertEquals("frame after tick " + t, frames[t], unit.frame);
            assertEquals("sprite after tick " + t, sprites[t], unit.dataIndex);
            assertEquals("child sprite after tick " + t, childSprites[t], child.dataIndex);
        }
        assertEquals(2, unit.status & 2);
    }

    @Test
    public void loopStatusOfTheLastFrameRestartsAtFrameZero() {
        UnitState unit = animate(1);
        for (int t = 0; t < 4; t++) {
            scene.updateSprites(state);
        }
        assertEquals(0, unit.frame);
        assertEquals(5, unit.dataIndex);
        assertEquals("frame 0 sets no status", 0, unit.status);
    }

    /** Animation 0 plays to its end; its record and child go back to the pool, and a new cell loads animation 1 from it. */
    private void finishAndLoadAgain() {
        unit = animate(0);
        for (int t = 0; t < 4; t++) {
            scene.updateSprites(state);
        }
        child = unit.children[0];
        scene.removeNode(state, unit);
        SceneRenderer.currentFrame = scene.allocateSprite(2, 0);
        scene.loadUnitSlots(state, 0, 1);
    }

    /** A finished record goes back to the pool; taken again as a child (829's digits) it plays its animation. */
    @Test
    public void aFinishedRecordTakenAgainFromThePoolPlaysItsAnimation() {
        finishAndLoadAgain();
        scene.spawnNode(state, 1, 0, 0);
        UnitState digit = SceneRenderer.activeSprite.children[0];
        assertEquals(child, digit);
        assertEquals(9, digit.dataIndex);
    }

    /** A child goes back to the pool; taken again as a root (a fighter after the editor) it plays its animation while its last parent is held. */
    @Test
    public void aChildTakenAgainFromThePoolAsARootPlaysItsAnimation() {
        finishAndLoadAgain();
        assertEquals(unit, SceneRenderer.activeSprite);
        unit.status |= 4;
        SceneRenderer.currentFrame = scene.allocateSprite(2, 0);
        scene.loadUnitSlots(state, 0, 1);
        assertEquals(child, SceneRenderer.activeSprite);
        scene.updateSprites(state);
        assertEquals(9, child.dataIndex);
    }
}
