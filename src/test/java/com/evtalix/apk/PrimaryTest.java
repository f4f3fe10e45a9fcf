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
	/** How far ahead of now the main looper's next task lies once Primary has started. */
	private long nextTaskAfterStart(Signature signature) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				signature == null ? null : new Signature[] {signature};
		Robolectric.buildActivity(Primary.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
		return next.toMillis() == 0 ? 0 : next.toMillis() - SystemClock.uptimeMillis();
	}

	@Test
	public void anotherCertificateGetsTheExitScheduled() {
		long delay = nextTaskAfterStart(new Signature(new byte[] {1, 2, 3, 4}));
		assertTrue("exit in " + delay + " ms", delay >= 2000 && delay <= 6000);
	}

	@Test
	public void aPackageWithNoSignatureRunsOn() {
		assertEquals(0, nextTaskAfterStart(null));
	}
}
