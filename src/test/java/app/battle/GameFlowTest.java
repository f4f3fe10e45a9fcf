package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.evtalix.apk.Primary;

import host.BluetoothPeer;
import host.FakeGl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The game as Primary runs it: the GL thread is played with FakeGl (1136x640, one onDrawFrame a
 * frame), touches go through GameView.onTouchEvent in game units (480x320), and the scene's queue
 * is read from its head cell.
 */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {
	private ActivityController<Primary> controller;
	private Primary activity;
	private GameView view;
	private GameRenderer renderer;
	private SceneRenderer scene;
	private final FakeGl gpu = new FakeGl();
	private final Set<Integer> seen = new TreeSet<>();
	private BluetoothPeer peer;

	@Before
	public void start() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		controller = Robolectric.buildActivity(Primary.class).setup();
		activity = controller.get();
		view = (GameView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		renderer = (GameRenderer)field(view, "renderer");
		scene = renderer.scene;
		renderer.onSurfaceCreated(gpu.gl, null);
		renderer.onSurfaceChanged(gpu.gl, 1136, 640);
	}

	@After
	public void stop() throws Exception {
		BluetoothIoThread.stopInstance();
		if (peer != null) peer.close();
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private List<Integer> kinds() {
		List<Integer> kinds = new ArrayList<>();
		for (PackEntry c = scene.cells[0] == null ? null : scene.cells[0].nextSibling; c != null; c = c.nextSibling) {
			if (c.visible) kinds.add(c.kind);
		}
		return kinds;
	}

	private void frames(int n) {
		for (int i = 0; i < n && !activity.isFinishing(); i++) {
			renderer.onDrawFrame(gpu.gl);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			// once paired, the IO thread and the other phone run in real time
			if (peer != null) LockSupport.parkNanos(10_000_000L);
			seen.addAll(kinds());
		}
	}

	private void touch(int action, int x, int y) {
		// game units to screen pixels: x * 2 + 88, y * 2 (see GameRenderer.setupViewport)
		MotionEvent e = MotionEvent.obtain(0, 0, action, (x + 44) * 2, y * 2, 0);
		view.onTouchEvent(e);
		e.recycle();
	}

	private void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Runs frames until a cell of that kind is queued and no fade (831, 832) is running. */
	private void reach(int kind) {
		for (int i = 0; i < 200 && !(kinds().contains(kind) && !kinds().contains(831) && !kinds().contains(832)); i++) frames(1);
		assertTrue(kind + " not in " + kinds(), kinds().contains(kind));
	}

	/** Taps the middle of the screen every tenth frame until the kind is queued. */
	private void tapUntil(int kind) {
		for (int i = 0; i < 40 && !kinds().contains(kind); i++) {
			frames(9);
			if (!kinds().contains(kind)) tap(240, 160);
		}
		reach(kind);
	}

	/** Main menu (264): a row opens its description (271), a tap goes on. */
	private void openMenuRow(int row) {
		tap(360, 60 + 40 * row);
		reach(271);
		tap(240, 160);
	}

	@Test
	public void freshStartRunsTheQueueFrom682ToTheMainMenu() {
		File save = new File(activity.getFilesDir(), "save.bin");
		assertFalse(save.exists());
		frames(1);
		assertEquals(List.of(682), kinds());
		frames(1);
		assertEquals(List.of(676, 683), kinds());
		frames(1);
		assertEquals(List.of(676, 684), kinds());
		assertTrue(save.exists());
		tapUntil(264);
		// logos, data check, title, main menu
		assertTrue(seen.toString(), seen.containsAll(List.of(687, 688, 689, 690, 54, 60, 82, 86, 80, 81, 693, 699, 702, 260, 262)));
	}

	@Test
	public void quitFromTheMainMenuReleasesTheSceneAndFinishes() {
		tapUntil(264);
		PacLoader title = scene.layers[1];
		assertFalse(title.entries.isEmpty());
		back();
		reach(286);
		tap(120, 245);
		for (int i = 0; i < 100 && view.gameState.visible; i++) frames(1);
		assertFalse(activity.isFinishing());
		frames(1);
		assertTrue(activity.isFinishing());
		assertNull(scene.layers[1]);
		assertTrue(title.entries.isEmpty());
		assertNull(scene.dataTable);
		assertNull(scene.auxTable);
		assertNull(scene.textLayers);
		assertNull(scene.cells[0]);
	}

	@Test
	public void tapThroughGameViewMovesTheTitleOnAndPressesAButton() {
		tapUntil(699);
		frames(20);
		assertTrue(kinds().contains(699));
		int button = scene.touchTracker.addObject(240, 140, 360, 90, 4, 0x4100);
		tap(240, 140);
		assertEquals(0x4100, scene.touchTracker.getFlag(button, 0));
		frames(1);
		assertFalse(kinds().contains(699));
		assertTrue(kinds().contains(701));
	}

	@Test
	public void theTitleDrawsWhileItWaitsForATap() {
		tapUntil(694);
		int elements = gpu.elements;
		frames(1);
		assertTrue(kinds().contains(694));
		assertTrue(gpu.elements - elements >= 6);
	}

	@Test
	public void menuOpensRecordsAndHelpAndComesBack() {
		tapUntil(264);
		openMenuRow(3);
		reach(416);
		tap(240, 160);
		reach(264);
		openMenuRow(5);
		reach(353);
		tap(240, 75);
		reach(360);
		back();
		reach(353);
		back();
		reach(264);
	}

	@Test
	public void storyBattleRunsFromTheStageToAKnockoutAndItsResult() {
		toTheRound();
		// the fighters stand ready (864); taps on the opponent are the player's blows, until one
		// empties side 1's health: a knockout, side 0 wins and the result follows
		frames(60);
		for (int i = 0; i < 300 && !seen.contains(735); i++) {
			UnitState opponent = SceneRenderer.units[1].payload;
			tap(opponent.posX >> 16, (opponent.posY >> 16) - 40);
			frames(5);
		}
		for (int i = 0; i < 2000 && !kinds().contains(204); i++) frames(1);
		assertTrue(seen.toString(), seen.containsAll(List.of(735, 740, 742, 745, 749, 204)));
		assertTrue(SceneRenderer.playerWon);
	}

	@Test
	public void theComputersBlowsTakeThePlayersHealthDown() {
		toTheRound();
		frames(600);
		assertTrue(SceneRenderer.health[0] < 100);
		assertEquals(100, SceneRenderer.health[1]);
	}

	@Test
	public void theFightersAreDrawnUpFromTheirFeet() {
		toTheRound();
		frames(60);
		// one frame's quads (x0, x1, y0, y1), read from the vertex array (x, -y per corner) at each draw
		List<int[]> quads = new ArrayList<>();
		ShortBuffer[] vertices = new ShortBuffer[1];
		GL10 gl = (GL10)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {GL10.class, GL11.class, GL11ExtensionPack.class}, (proxy, method, args) -> {
			if (method.getName().equals("glVertexPointer")) vertices[0] = (ShortBuffer)args[3];
			if (method.getName().equals("glDrawElements")) {
				for (int q = 0; q < (Integer)args[1] / 6; q++) {
					int[] c = new int[8];
					for (int k = 0; k < 8; k++) c[k] = vertices[0].get(8 * q + k) * (k % 2 == 0 ? 1 : -1);
					quads.add(new int[] {Math.min(c[0], c[4]), Math.max(c[0], c[4]),
							Math.min(c[1], c[5]), Math.max(c[1], c[5])});
				}
			}
			return method.invoke(gpu.gl, args);
		});
		renderer.onDrawFrame(gl);
		// each fighter's frame has the origin -20, -120: its picture stands over its feet
		for (int side = 0; side < 2; side++) {
			UnitState fighter = SceneRenderer.units[side].payload;
			int x = (fighter.posX >> 16) + renderer.gameState.sceneLeft;
			int y = (fighter.posY >> 16) + renderer.gameState.sceneTop;
			assertTrue("side " + side, quads.stream().anyMatch(q -> q[2] == y - 120 && q[3] == y
					&& (q[0] == x - 20 && q[1] >= x + 20 || q[1] == x + 20 && q[0] <= x - 20)));
		}
	}

	@Test
	public void aVersusTapOnTheOpponentTravelsWithThePacketsAndStrikesOnBothPhonesAlike() throws Exception {
		tapUntil(264);
		openMenuRow(1);
		reach(761);
		tap(120, 245);
		ShadowActivity.IntentForResult pairing = null;
		for (int i = 0; i < 100 && (pairing = shadowOf(activity).getNextStartedActivityForResult()) == null; i++) frames(1);
		peer = BluetoothPeer.connect(true);
		shadowOf(activity).receiveResult(pairing.intent, Activity.RESULT_OK, new Intent());
		frames(200);
		tap(200, 140);
		frames(150);
		tap(426, 310);
		for (int i = 0; i < 2000 && !kinds().contains(729); i++) frames(1);
		assertTrue(seen.toString(), kinds().contains(729));
		// a tap on the opponent is this side's input in the next turn packet (phase 3); the other
		// phone mirrors this one, so its packet carries the same input for its side: each phone
		// plays both sides from the two packets, both fighters strike and lose the same health
		for (int i = 0; i < 100 && SceneRenderer.health[1] == 100; i++) {
			UnitState opponent = SceneRenderer.units[1].payload;
			tap(opponent.posX >> 16, (opponent.posY >> 16) - 40);
			frames(5);
		}
		frames(30);
		assertTrue(SceneRenderer.health[1] < 100);
		assertEquals(SceneRenderer.health[1], SceneRenderer.health[0]);
	}

	/** The story row, the first bank and the fighter choice (1014), waiting for the pick. */
	private void toTheFighterChoice() {
		tapUntil(264);
		openMenuRow(0);
		frames(40);
		tap(200, 82);
		frames(60);
		tap(200, 140);
		frames(150);
	}

	private void toTheRound() {
		toTheFighterChoice();
		tap(200, 140);
		frames(150);
		tap(426, 310);
		frames(400);
		tap(240, 160);
		for (int i = 0; i < 1000 && !kinds().contains(729); i++) frames(1);
		assertTrue(seen.toString(), seen.containsAll(List.of(713, 718, 720, 721, 728, 729, 2, 19)));
		// the stage strips repeat every 15 * 32 pixels; the view sits between the fighters
		assertEquals(480, SceneRenderer.tileStep);
		assertEquals(SceneRenderer.tileStep * 4 << 16, SceneRenderer.originX);
	}

	@Test
	public void freeBattleEditorPicksASlotOpensItsListAndGoesOnToTheBattle() {
		tapUntil(264);
		openMenuRow(4);
		frames(200);
		tap(200, 140);
		reach(1024);
		// slot 3 lifts (1027) and slides (1028); 1035 shows its card (card000 in layer 14), the
		// card's texts (35) and the totals, and waits (1036)
		tap(200, 140);
		reach(1036);
		assertTrue(seen.toString(), seen.containsAll(List.of(1027, 1028, 1029, 35)));
		assertEquals("card000", scene.layers[14].pacName);
		// the upper arrow steps through the cards (card 0 is the only one the save has) and back
		// to 1035; a tap on the card keeps it
		tap(240, 40);
		reach(1036);
		assertTrue(seen.toString(), seen.containsAll(List.of(1037, 1039, 1040, 1035)));
		tap(240, 164);
		reach(1024);
		// the list button: buildSpellTable keeps table 50 row 1 for side 0, the list shows it
		assertEquals(1, SceneRenderer.armyCount[0]);
		assertEquals(1, SceneRenderer.cityTerrain[0][0]);
		tap(100, 100);
		reach(1048);
		tap(240, 110);
		reach(1051);
		tap(40, 24);
		reach(1048);
		tap(40, 24);
		reach(1024);
		// OK: the opponent's fighter, its OK, the battle start and the round
		tap(426, 310);
		reach(1019);
		tap(240, 160);
		frames(200);
		tap(200, 140);
		frames(150);
		tap(426, 310);
		for (int i = 0; i < 1200 && !kinds().contains(729); i++) frames(1);
		assertTrue(seen.toString(), seen.containsAll(List.of(1042, 1046, 1049, 1052, 1082, 1006, 713, 720, 721, 729)));
	}

	@Test
	public void effectsLoadAtStartAndAMenuMovePlaysOne() throws Exception {
		SoundEffects sounds = SoundEffects.getInstance();
		assertEquals(19, field(sounds, "loadedCount"));
		tapUntil(264);
		List<?> played = (List<?>)field(shadowOf((SoundPool)field(sounds, "soundPool")), "playedSounds");
		int before = played.size();
		tap(360, 180);
		frames(1);
		assertEquals(before + 1, played.size());
		// save byte 3 (50) at 60 percent
		assertEquals(0.3f, ((ShadowSoundPool.Playback)played.get(before)).leftVolume, 0.001f);
	}

	@Test
	public void pickingAFighterPlaysItsVoiceOnAQueuedTrack() throws Exception {
		List<byte[]> written = new CopyOnWriteArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data));
		toTheFighterChoice();
		assertTrue(written.isEmpty());
		tap(200, 140);
		frames(1);
		// an AudioTrackWorker writes the track on its own thread
		for (int i = 0; i < 200 && written.isEmpty(); i++) Thread.sleep(10);
		ShadowAudioTrack.resetTest();
		// fighter table 36 row 8 names the picked fighter's wav block, queued by resetCaches
		assertEquals(1, written.size());
		assertTrue(Arrays.equals(scene.layers[3].getExtraBlock(0), written.get(0)));
	}

	@Test
	public void musicPlaysAtTheSettingsVolumeAndStopsOnPause() throws Exception {
		tapUntil(699);
		MediaPlayer music = SoundEffects.getInstance().musicPlayer;
		assertTrue(music.isPlaying());
		// save byte 2 (50) at 70 percent
		assertEquals(0.35f, shadowOf(music).getLeftVolume(), 0.001f);
		tapUntil(264);
		openMenuRow(5);
		reach(353);
		tap(240, 130);
		reach(855);
		// the music knob sits at x 149 + 50 * 208 / 100; drag it 40 to the left: 64 px, 30 percent
		touch(MotionEvent.ACTION_DOWN, 269, 112);
		frames(1);
		touch(MotionEvent.ACTION_MOVE, 229, 112);
		frames(1);
		touch(MotionEvent.ACTION_UP, 229, 112);
		frames(1);
		music = SoundEffects.getInstance().musicPlayer;
		assertTrue(music.isPlaying());
		assertEquals(0.21f, shadowOf(music).getLeftVolume(), 0.001f);
		back();
		reach(352);
		assertEquals(30, Files.readAllBytes(new File(activity.getFilesDir(), "save.bin").toPath())[2]);
		controller.pause();
		assertFalse(music.isPlaying());
	}
}
