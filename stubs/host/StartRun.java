/*
 * The start (stubs/): the host's part only. Robolectric is the phone: this takes Primary through its
 * lifecycle, plays the GL thread with the GL stand-in (surface 1136x640, then one onDrawFrame a frame),
 * feeds the script's taps and keys, answers the activities the game starts, and prints one line a frame:
 * the kinds queued in the scene, textures made, quads drawn, sounds, tracks and music asked for, files written,
 * activities started or finished, and what a versus link did (BluetoothPeer's packets).
 * Run: mvn -q test -Dtest=StartRun -Dscript=FILE (see README).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.evtalix.apk.Primary;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.opengl.GLSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class StartRun {
	private int frame;
	/** The other phone, once a pairing was answered ok; null before. */
	private BluetoothPeer peer;
	private final Map<String, Long> files = new HashMap<>();
	/** The queued tracks that an AudioTrackWorker wrote to its AudioTrack so far. */
	private final AtomicInteger tracks = new AtomicInteger();

	static Object get(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {}
		}
		throw new NoSuchFieldException(name);
	}

	@Test
	public void run() throws Exception {
		// The phone's media service: every sound the game opens lasts ten minutes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> tracks.incrementAndGet());
		String script = System.getProperty("script");
		List<String> lines = script == null ? List.of("wait 30") : Files.readAllLines(Paths.get(script));
		ActivityController<Primary> controller = Robolectric.buildActivity(Primary.class).setup();
		Primary activity = controller.get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		GLSurfaceView view = (GLSurfaceView)content.getChildAt(0);
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer)get(view, "renderer");
		FakeGl gpu = new FakeGl();
		renderer.onSurfaceCreated(gpu.gl, null);
		renderer.onSurfaceChanged(gpu.gl, 1136, 640);
		String answer = "cancel";
		for (String line : lines) {
			String[] w = line.trim().split("\\s+");
			switch (w[0]) {
			case "wait":
				for (int i = Integer.parseInt(w[1]); i > 0 && !activity.isFinishing(); i--) {
					step(activity, renderer, gpu, answer);
				}
				break;
			case "tap":
				touch(view, MotionEvent.ACTION_DOWN, w);
				for (int i = w.length > 3 ? Integer.parseInt(w[3]) : 1; i > 0; i--) {
					step(activity, renderer, gpu, answer);
				}
				touch(view, MotionEvent.ACTION_UP, w);
				break;
			case "back":
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				break;
			case "answer":
				answer = w.length > 2 ? w[1] + " " + w[2] : w[1];
				break;
			case "drop":
				if (peer != null) {
					peer.close();
					System.out.println("link dropped after frame " + frame);
				}
				break;
			default:
			}
		}
		System.out.println("end after frame " + frame + (activity.isFinishing() ? ", activity finished" : ""));
	}

	private static void touch(GLSurfaceView view, int action, String[] w) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, Float.parseFloat(w[1]), Float.parseFloat(w[2]), 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	private void step(Activity activity, GLSurfaceView.Renderer renderer, FakeGl gpu, String answer) throws Exception {
		int textures = gpu.texturesMade, draws = gpu.draws, elements = gpu.elements;
		renderer.onDrawFrame(gpu.gl);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(33));
		if (peer != null) {
			// the IO thread and the other phone run in real time, so a frame lasts as long as on the phone
			Thread.sleep(33);
		}
		frame++;
		StringBuilder out = new StringBuilder("frame " + frame + " kinds " + kinds(get(renderer, "scene")));
		out.append(" textures +").append(gpu.texturesMade - textures).append(" draws +").append(gpu.draws - draws)
				.append(" quads ").append((gpu.elements - elements) / 6);
		out.append(sounds());
		for (File f : activity.getFilesDir().listFiles()) {
			long stamp = f.lastModified() * 31 + f.length();
			Long seen = files.put(f.getName(), stamp);
			if (seen == null || seen != stamp) out.append(" wrote ").append(f.getName());
		}
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		if (started != null) {
			out.append(" started ").append(started.intent.getComponent() != null ? started.intent.getComponent().getShortClassName() : started.intent.getAction());
			if (answer.startsWith("ok ")) {
				// the pairing screen hands its socket to the IO thread before its result comes back
				peer = BluetoothPeer.connect(answer.equals("ok host"));
				out.append(" paired as ").append(answer.substring(3));
			}
			shadow.receiveResult(started.intent, answer.startsWith("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
		}
		out.append(link());
		if (activity.isFinishing()) out.append(" finished");
		System.out.println(out);
	}

	private String lastLink = "";

	/** The packets the other phone answered so far and the phase of the last, when that changed. */
	private String link() {
		String now = peer == null ? "" : " link answered " + peer.answered + " phase " + peer.lastPhase;
		boolean changed = !now.equals(lastLink);
		lastLink = now;
		return changed ? now : "";
	}

	private String lastSounds = "";

	/** What SoundEffects was asked for, when that changed: effects loaded, effects played so far, tracks played so far, music. */
	private String sounds() throws Exception {
		Object sfx = Class.forName("app.battle.SoundEffects").getMethod("getInstance").invoke(null);
		Object music = get(sfx, "musicPlayer");
		Object pool = get(sfx, "soundPool");
		String now = " effects " + get(sfx, "loadedCount") + " played " + (pool == null ? 0 : ((List<?>)get(shadowOf((android.media.SoundPool)pool), "playedSounds")).size())
				+ " tracks " + tracks.get() + " music " + (music == null ? "none" : ((android.media.MediaPlayer)music).isPlaying() ? "playing" : "stopped");
		boolean changed = !now.equals(lastSounds);
		lastSounds = now;
		return changed ? now : "";
	}

	/** The kinds of the visible cells in the scene's queue, from the head cells[0] on. */
	static List<Integer> kinds(Object scene) throws Exception {
		List<Integer> kinds = new ArrayList<>();
		Object[] cells = (Object[])get(scene, "cells");
		for (Object cell = cells == null || cells[0] == null ? null : get(cells[0], "nextSibling"); cell != null; cell = get(cell, "nextSibling")) {
			if ((Boolean)get(cell, "visible")) kinds.add((Integer)get(cell, "kind"));
		}
		return kinds;
	}
}
