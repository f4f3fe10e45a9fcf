package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.evtalix.apk.Primary;

import host.BluetoothPeer;
import host.FakeGl;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The CHALLENGE menu (main menu row 2, 418..424) from the start, as GameFlowTest plays the game: rows 1, 2 and 3. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
	private Primary activity;
	private GameView view;
	private GameRenderer renderer;
	private final FakeGl gpu = new FakeGl();
	private BluetoothPeer peer;

	@Before
	public void start() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		activity = Robolectric.buildActivity(Primary.class).setup().get();
		view = (GameView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		Field f = GameView.class.getDeclaredField("renderer");
		f.setAccessible(true);
		renderer = (GameRenderer)f.get(view);
		renderer.onSurfaceCreated(gpu.gl, null);
		renderer.onSurfaceChanged(gpu.gl, 1136, 640);
		for (int i = 0; i < 40 && cell(264) == null; i++) {
			frames(9);
			if (cell(264) == null) tap(240, 160);
		}
		reach(264);
		tap(360, 140);
		reach(271);
		tap(240, 160);
		reach(421);
	}

	@After
	public void stop() throws Exception {
		BluetoothIoThread.stopInstance();
		if (peer != null) peer.close();
	}

	/** The queued cell of that kind, or null. */
	private PackEntry cell(int kind) {
		for (PackEntry c = renderer.scene.cells[0] == null ? null : renderer.scene.cells[0].nextSibling; c != null; c = c.nextSibling) {
			if (c.visible && c.kind == kind) return c;
		}
		return null;
	}

	private void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			renderer.onDrawFrame(gpu.gl);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			// the IO thread and the other phone run in real time
			if (peer != null) Thread.sleep(10);
		}
	}

	/** Runs frames until a cell of that kind is queued and no fade (831, 832) is running. */
	private void reach(int kind) throws Exception {
		for (int i = 0; i < 300 && (cell(kind) == null || cell(831) != null || cell(832) != null); i++) frames(1);
		assertTrue(kind + " not reached", cell(kind) != null);
	}

	/** A press in game units held for the given frames (a tap is one; the place let go of after two is lastTouchX, lastTouchY). */
	private void tap(int x, int y, int hold) throws Exception {
		if (hold > 1) {
			// TouchTracker follows a press from its start only once the last tap ended (200 ms of real time)
			Thread.sleep(250);
			frames(1);
		}
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (x + 44) * 2, y * 2, 0);
		view.onTouchEvent(e);
		frames(hold);
		e.setAction(MotionEvent.ACTION_UP);
		view.onTouchEvent(e);
		e.recycle();
	}

	private void tap(int x, int y) throws Exception {
		tap(x, y, 1);
	}

	@Test
	public void row1ShowsTheOwnedCardsAndGoesBack() throws Exception {
		tap(250, 120);
		reach(1057);
		assertEquals(0, SceneRenderer.difficulty);
		assertEquals(1, cell(1057).values[4]);
		tap(20, 20);
		reach(421);
	}

	@Test
	public void row2ListsTheItemsAtTheLevelAndGoesBack() throws Exception {
		tap(250, 168);
		reach(368);
		tap(240, 150, 2);
		reach(375);
		// the level (the menu left its own values[12] on the cell)
		assertEquals(renderer.scene.readSavedCounter(), cell(375).values[12]);
		tap(20, 20);
		reach(368);
		tap(20, 20);
		reach(421);
	}

	@Test
	public void row3PairsTradesTheCentreCardAndGoesBack() throws Exception {
		tap(250, 216);
		ShadowActivity.IntentForResult pairing = null;
		for (int i = 0; i < 100 && (pairing = shadowOf(activity).getNextStartedActivityForResult()) == null; i++) frames(1);
		peer = BluetoothPeer.connect(true);
		shadowOf(activity).receiveResult(pairing.intent, Activity.RESULT_OK, new Intent());
		reach(1057);
		assertEquals(8, SceneRenderer.gameMode);
		assertEquals(2, SceneRenderer.difficulty);
		// a drag of the centre card sends it (phase 8); the question of another game follows
		tap(240, 120, 2);
		reach(787);
		assertEquals(8, peer.lastPhase);
		assertEquals(1, SceneRenderer.fileTag);
		tap(120, 245);
		reach(1057);
		tap(20, 20);
		reach(421);
		assertEquals(7, SceneRenderer.gameMode);
	}
}
