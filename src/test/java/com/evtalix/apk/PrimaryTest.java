package com.evtalix.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starting Primary runs the signature check: another certificate gets the exit scheduled. */
@RunWith(RobolectricTestRunner.class)
public class PrimaryTest {
	private long started;

	/** The time of the main looper's next task once Primary has started (0: none). */
	private long nextTaskAfterStart(Signature signature) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				signature == null ? null : new Signature[] {signature};
		started = SystemClock.uptimeMillis();
		Robolectric.buildActivity(Primary.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
	}

	@Test
	public void anotherCertificateGetsTheExitScheduled() {
		long exit = nextTaskAfterStart(new Signature(new byte[] {1, 2, 3, 4}));
		// 2 to 6 seconds after the check, which runs while Primary starts
		assertTrue("exit at " + exit + ", started at " + started, exit >= started + 2000 && exit <= SystemClock.uptimeMillis() + 6000);
	}

	@Test
	public void aPackageWithNoSignatureRunsOn() {
		assertEquals(0, nextTaskAfterStart(null));
	}
}
