/*
 * Runs the Bluetooth versus flow of SceneRenderer against a BluetoothPeer. setUp puts the
 * SceneRenderer statics into a known state: game mode 8, fresh command and free-cell heads, this
 * test's cell as the current frame, and two text layers. pairingAnswer delivers the pairing result
 * to a MainActivity and then runs kind 767 on the cell. call reaches private SceneRenderer methods
 * by name and argument count. exchange writes the saved packet and polls readPacket until the
 * answer arrives or 5 s pass. tearDown stops the IO thread and closes the peer after every test,
 * failed or not.
 */
package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import host.BluetoothPeer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Versus over Bluetooth: the pairing answer (767), the lock-step packets through BluetoothIoThread, a drop. */
@RunWith(RobolectricTestRunner.class)
public class VersusTest {
	private final SceneRenderer scene = new SceneRenderer();
	private final AppState state = new AppState();
	private final PackEntry cell = new PackEntry();
	private BluetoothPeer peer;

	@Before
	public void setUp() {
		SceneRenderer.gameMode = 8;
		SceneRenderer.mode = 0;
		SceneRenderer.done = false;
		SceneRenderer.attackPending = false;
		SceneRenderer.command = new PackEntry();
		SceneRenderer.freeCells = new PackEntry();
		SceneRenderer.currentFrame = cell;
		scene.textLayers = new TextTexture[] {new TextTexture(), new TextTexture()};
	}

	@After
	public void tearDown() throws Exception {
		BluetoothIoThread.stopInstance();
		if (peer != null) {
			peer.close();
		}
	}

	/** The pairing screen answers MainActivity (request code 1); state 767 reads the answer. */
	private void pairingAnswer(int resultCode) throws Exception {
		MainActivity activity = new MainActivity();
		// state is private in MainActivity, so reflection hands it the test's AppState before the
		// result is delivered.
		Field f = MainActivity.class.getDeclaredField("state");
		f.setAccessible(true);
		f.set(activity, state);
		activity.onActivityResult(1, resultCode, null);
		cell.kind = 767;
		scene.dispatchKind(state, 767);
	}

	private Object call(String name, Object... args) throws Exception {
		for (Method m : SceneRenderer.class.getDeclaredMethods()) {
			// Only the name and parameter count are matched; invoke unboxes the Integer arguments
			// for int parameters.
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(scene, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** As render3 does: the written packet goes to the link, then readPacket holds the frames until the answer. */
	private void exchange() throws Exception {
		assertTrue((Boolean)call("restoreSavedBuffer", state));
		long end = System.currentTimeMillis() + 5000;
		// attackPending stays true until the answer is read; readPacket is polled every 5 ms, for
		// up to 5 s.
		while (SceneRenderer.attackPending && System.currentTimeMillis() < end) {
			call("readPacket", state);
			Thread.sleep(5);
		}
		assertFalse("no answer", SceneRenderer.attackPending);
	}

	@Test
	public void clientExchangesEachPacket() throws Exception {
		SceneRenderer.choices[0] = 2;
		// With this peer the local side becomes 1; connect(true) in the other test makes it 0.
		peer = BluetoothPeer.connect(false);
		pairingAnswer(Activity.RESULT_OK);
		assertEquals(1, state.linkResult);
		assertEquals(1, SceneRenderer.activeSide);
		assertEquals(768, cell.kind);

		scene.dispatchKind(state, 768);
		exchange();
		scene.dispatchKind(state, 769);
		assertEquals(770, cell.kind);
		assertEquals(2, SceneRenderer.choices[0]);

		// a turn: the local sample goes out, both sides' copies come back; the host's draws are taken
		SceneRenderer.recordedTouchX[1][0] = 321;
		call("writeState", state, 3);
		exchange();
		assertEquals(321, SceneRenderer.savedAux[0][0]);
		assertEquals(321, SceneRenderer.savedAux[1][0]);
		assertEquals(new Random(1).nextInt(1000), SceneRenderer.aimAngles[0][0]);
		assertEquals(2, peer.answered);
	}

	@Test
	public void refusedPairingOrDroppedLinkGoesTo792() throws Exception {
		// A cancelled pairing goes straight to 792 without any peer.
		pairingAnswer(Activity.RESULT_CANCELED);
		assertEquals(792, cell.kind);

		peer = BluetoothPeer.connect(true);
		pairingAnswer(Activity.RESULT_OK);
		assertEquals(0, SceneRenderer.activeSide);
		// Closing the peer before the turn makes the exchange see a drop: linkResult becomes 0 and
		// a 792 cell is queued right after the command head.
		peer.close();
		call("writeState", state, 3);
		exchange();
		assertEquals(0, state.linkResult);
		assertEquals(792, SceneRenderer.command.nextSibling.kind);
	}
}
