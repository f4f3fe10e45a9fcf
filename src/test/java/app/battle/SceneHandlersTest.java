/*
 * Drives SceneRenderer handlers by kind, one cell at a time. setUp gives the AppState the
 * application context and resets the battle. run then allocates a cell of the kind, makes it the
 * static current frame and calls dispatchKind once per tick. The tests check the kind the handler
 * leaves in the cell and the static SceneRenderer fields it writes, so each test first sets the
 * statics it reads.
 */
package app.battle;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Kinds of runStep3, runState4 and runState1, queued by allocateSprite and run through dispatchKind. */
@RunWith(RobolectricTestRunner.class)
public class SceneHandlersTest {
    private final SceneRenderer scene = new SceneRenderer();
    private final AppState state = new AppState();

    @Before
    public void setUp() {
        state.context = RuntimeEnvironment.getApplication();
        scene.resetBattle(state);
    }

    /** Queues a cell of the kind, as a state does, and runs it for the given number of ticks. */
    private PackEntry run(int kind, int ticks) {
        PackEntry cell = scene.allocateSprite(kind, 0);
        // The cell becomes the static current frame before any dispatch, so the kind changes the
        // tests assert show up in this cell.
        SceneRenderer.currentFrame = cell;
        for (int t = 0; t < ticks; t++) {
            // cell.kind is read again on each tick, so once a handler moves the cell to another
            // kind, later ticks run that kind's handler.
            scene.dispatchKind(state, cell.kind);
        }
        return cell;
    }

    @Test
    public void versusTitleCountsIntroTimerFromZeroOncePer60Ticks() {
        // Starting at 5 yet ending at 2 shows the handler clears the timer first: 120 ticks at one
        // count per 60 ticks gives 2.
        SceneRenderer.introTimer = 5;
        PackEntry cell = run(20, 120);
        assertEquals(2, SceneRenderer.introTimer);
        assertEquals(20, cell.kind);
    }

    @Test
    public void subScreenOpensTheEditor() {
        PackEntry cell = run(1082, 1);
        assertEquals(1020, cell.kind);
    }

    @Test
    public void resultAtDifficulty2GoesBackToTheSavedCarouselPosition() {
        SceneRenderer.savedState = 7;
        PackEntry cell = run(176, 1);
        assertEquals(1055, cell.kind);
        assertEquals(7, cell.values[10]);
    }

    @Test
    public void linkDropGoesBackToTheMode7Menu() {
        // Both are set to values the handler must overwrite, so the asserts show it writes
        // difficulty 0 and mode 7 itself.
        SceneRenderer.difficulty = 2;
        SceneRenderer.gameMode = 1;
        PackEntry cell = run(180, 1);
        assertEquals(418, cell.kind);
        assertEquals(0, SceneRenderer.difficulty);
        assertEquals(7, SceneRenderer.gameMode);
    }
}
