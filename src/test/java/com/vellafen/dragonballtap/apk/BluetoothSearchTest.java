/*
 * Drives the BluetoothSearch pairing activity under Robolectric's Bluetooth shadows and checks how
 * it ends. Helpers build the activity with the adapter on or off, answer its system requests for
 * enabling (request 1) and discoverability (request 2), send discovery broadcasts, and run the
 * captured background tasks by index. The tests cover the order of those requests, the listing of
 * found devices, finishing as server or client, going back to listening after a failed connect,
 * and the refusals that finish with 255. The task list and the IO thread singleton are shared, so
 * each test resets both.
 */
package com.vellafen.dragonballtap.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.battle.BluetoothIoThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The pairing screen against Robolectric's Bluetooth shadows; AsyncTasks run only when a test runs them. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSearchTest {
	/**
	 * Tasks are kept in submission order, so a test picks one by index: 0 is the listening task
	 * queued once discovery finishes, 1 is the connect task queued by tapping a row.
	 */
	private final List<Runnable> tasks = new ArrayList<>();
	private BluetoothAdapter adapter;

	@Before
	public void setUp() {
		// The executor only stores each runnable, so no background work runs until run(i) calls
		// it.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	@After
	public void tearDown() {
		// The IO thread is a process-wide instance, so a socket attached in one test would still
		// be there in the next without this.
		BluetoothIoThread.stopInstance();
	}

	private BluetoothSearch start(boolean enabled) {
		// The adapter state is set before the activity is built, so its startup already sees
		// Bluetooth on or off.
		shadowOf(adapter).setEnabled(enabled);
		return Robolectric.buildActivity(BluetoothSearch.class).setup().get();
	}

	private Intent asked(BluetoothSearch s, String action, int code) {
		// Each call takes the next started intent, so a second call checks the request that
		// followed.
		IntentForResult r = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(action, r.intent.getAction());
		assertEquals(code, r.requestCode);
		return r.intent;
	}

	private BluetoothSearch discovering() {
		BluetoothSearch s = start(true);
		// For a discoverability request the system reports the granted seconds as the result code,
		// so 300 here means the user accepted.
		shadowOf(s).receiveResult(asked(s, BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, 2), 300, null);
		return s;
	}

	private BluetoothDevice device(String address, String name) {
		BluetoothDevice d = adapter.getRemoteDevice(address);
		shadowOf(d).setName(name);
		return d;
	}

	private void broadcast(BluetoothSearch s, String action, BluetoothDevice d) {
		s.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		// Idling the main looper delivers the broadcast to the activity's receiver before the
		// helper returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private BluetoothSearch listed() {
		BluetoothSearch s = discovering();
		broadcast(s, BluetoothDevice.ACTION_FOUND, device("00:11:22:33:44:55", "A"));
		// The list is filled only when discovery finishes, so a device found alone would not show
		// a row yet.
		broadcast(s, BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
		return s;
	}

	private void run(int task) {
		tasks.get(task).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tapFirstRow(BluetoothSearch s) {
		ListView list = s.findViewById(R.id.nonPairedDeviceList);
		// Position 0 is the first row, device "A" from listed().
		list.performItemClick(null, 0, 0);
	}

	private void assertFinished(BluetoothSearch s, int result) {
		assertTrue(s.isFinishing());
		assertEquals(result, shadowOf(s).getResultCode());
	}

	@Test
	public void bluetoothOffAsksToEnableThenForDiscoverability() {
		BluetoothSearch s = start(false);
		shadowOf(s).receiveResult(asked(s, BluetoothAdapter.ACTION_REQUEST_ENABLE, 1), Activity.RESULT_OK, null);
		Intent discoverable = asked(s, BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, 2);
		assertEquals(300, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
	}

	@Test
	public void discoveryShowsSpinnerThenListsNamedDevicesOnceAndListens() {
		BluetoothSearch s = discovering();
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
		assertTrue(adapter.isDiscovering());
		assertFalse(s.findViewById(R.id.bt_cancel).isEnabled());

		// Of these four finds, the repeated address is listed once and the two nameless devices
		// are held back; ...66 is listed as "C" once its name changes, while ...77 never gets a
		// name, which gives the two rows checked below.
		broadcast(s, BluetoothDevice.ACTION_FOUND, device("00:11:22:33:44:55", "A"));
		broadcast(s, BluetoothDevice.ACTION_FOUND, device("00:11:22:33:44:55", "A"));
		BluetoothDevice nameless = device("00:11:22:33:44:66", null);
		broadcast(s, BluetoothDevice.ACTION_FOUND, nameless);
		broadcast(s, BluetoothDevice.ACTION_FOUND, device("00:11:22:33:44:77", null));
		assertNull(((ListView) s.findViewById(R.id.nonPairedDeviceList)).getAdapter());
		shadowOf(nameless).setName("C");
		broadcast(s, BluetoothDevice.ACTION_NAME_CHANGED, nameless);
		broadcast(s, BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);

		ListAdapter rows = ((ListView) s.findViewById(R.id.nonPairedDeviceList)).getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("A", rows.getItem(0));
		assertEquals("C", rows.getItem(1));
		assertFalse(spinner.isShowing());
		assertTrue(s.findViewById(R.id.bt_cancel).isEnabled() && s.findViewById(R.id.bt_retry).isEnabled());
		assertNotNull(s.serverThread.serverSocket);
		// The single queued task is the one waiting to accept an incoming connection.
		assertEquals(1, tasks.size());
	}

	@Test
	public void incomingConnectionFinishesOkAsServer() {
		BluetoothSearch s = listed();
		// The shadow queues this device as a pending connection; running task 0 accepts it.
		BluetoothSocket socket = shadowOf(s.serverThread.serverSocket).deviceConnected(device("00:11:22:33:44:88", "B"));
		run(0);
		assertSame(socket, BluetoothIoThread.getInstance().socket);
		assertTrue(BluetoothIoThread.getInstance().isServer());
		assertFinished(s, Activity.RESULT_OK);
	}

	@Test
	public void tappingDeviceConnectsAsClientAndFinishesOk() throws IOException {
		BluetoothSearch s = listed();
		tapFirstRow(s);
		// Tapping a device stops listening, so the activity no longer has a server thread.
		assertNull(s.serverThread);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		run(1);
		BluetoothSocket socket = BluetoothIoThread.getInstance().socket;
		assertTrue(socket.isConnected());
		// The shadow returns one socket per device whatever the UUID, so this checks the game
		// connected with that device's socket.
		assertSame(s.selectedDevice.createRfcommSocketToServiceRecord(UUID.randomUUID()), socket);
		assertFalse(BluetoothIoThread.getInstance().isServer());
		assertFinished(s, Activity.RESULT_OK);
	}

	@Test
	public void failedConnectGoesBackToListening() throws IOException {
		BluetoothSearch s = listed();
		BluetoothDevice a = adapter.getRemoteDevice("00:11:22:33:44:55");
		a.createRfcommSocketToServiceRecord(UUID.randomUUID()).close(); // the shadow's connect fails on a closed socket
		tapFirstRow(s);
		run(1);
		assertFalse(s.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(BluetoothIoThread.getInstance().socket);
		assertNotNull(s.serverThread);
		// Three tasks: the first listening task, the failed connect, and a new listening task.
		assertEquals(3, tasks.size());
	}

	@Test
	public void cancelBackAndRefusalsFinishWith255() {
		BluetoothSearch s = start(false);
		shadowOf(s).receiveResult(asked(s, BluetoothAdapter.ACTION_REQUEST_ENABLE, 1), Activity.RESULT_CANCELED, null);
		assertFinished(s, 255);

		s = start(true);
		shadowOf(s).receiveResult(asked(s, BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, 2), Activity.RESULT_CANCELED, null);
		assertFinished(s, 255);

		s = listed();
		s.findViewById(R.id.bt_cancel).performClick();
		assertFinished(s, 255);
		assertFalse(adapter.isDiscovering());

		s = start(true);
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFinished(s, 255);

		s = start(true);
		// A back key press finishes the activity whether the event is an up or a down.
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFinished(s, 255);
	}
}
