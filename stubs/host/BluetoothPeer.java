/*
 * Stand-in for the other phone in a Bluetooth versus game (stubs/). It is the far end of the socket that
 * the pairing screen hands to BluetoothIoThread; Robolectric's ShadowBluetoothSocket gives the two pipes.
 * Each exchange of the lock-step is one 90-byte packet each way (SceneRenderer writeState / readPacket):
 * byte 0 is the phase, the rest that phase's fields for the sender's side. Both phones send as soon as
 * they reach the phase and then wait for the other's packet, so neither goes first; this one answers each
 * packet the game writes with its own packet of the same phase, as the other phone's copy of this game
 * does. That copy plays from the same save and its player mirrors this one's, so its side's fields are
 * the ones the game just sent (without a link the game reads its own packet back as the other side's).
 * Only the host (side 0) fills bytes 1..6 of a turn packet (phase 3): three shared draws of 0..999.
 * close() drops the link: the game's next read or write on the socket fails.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import app.battle.BluetoothIoThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.UUID;

public final class BluetoothPeer {
	/** Packets answered so far, and the phase of the last one. */
	public volatile int answered, lastPhase;

	private final BluetoothSocket socket;
	/** The peer is the host (side 0) when the game is the client. */
	private final boolean host;
	private final Random draws = new Random(1);
	private final Thread thread = new Thread(this::answer, "BluetoothPeer");

	private BluetoothPeer(BluetoothSocket socket, boolean host) {
		this.socket = socket;
		this.host = host;
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Connects as the pairing screen does, the game being the server (host, side 0) or the client
	 * (side 1): a socket accepted on the game's listening socket goes to BluetoothIoThread.attachSocket.
	 * Call it before the pairing screen's RESULT_OK reaches MainActivity, which starts the thread.
	 */
	public static BluetoothPeer connect(boolean gameIsServer) throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothServerSocket listening = adapter.listenUsingRfcommWithServiceRecord("peer", UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		shadowOf(listening).deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:99"));
		BluetoothSocket socket = listening.accept();
		listening.close();
		BluetoothIoThread.getInstance().attachSocket(socket, gameIsServer);
		return new BluetoothPeer(socket, !gameIsServer);
	}

	private void answer() {
		byte[] packet = new byte[90];
		try {
			InputStream fromGame = shadowOf(socket).getOutputStreamSink();
			OutputStream toGame = shadowOf(socket).getInputStreamFeeder();
			while (true) {
				// polled like BluetoothIoThread does: the game's write does not flush, so a blocked
				// read would only see it on the pipe's one-second wake-up
				while (fromGame.available() < packet.length) {
					Thread.sleep(1);
				}
				fromGame.read(packet, 0, packet.length);
				if (host && packet[0] == 3) {
					for (int p = 0; p < 3; p++) {
						int draw = draws.nextInt(1000);
						packet[1 + 2 * p] = (byte)draw;
						packet[2 + 2 * p] = (byte)(draw >> 8);
					}
				}
				toGame.write(packet);
				toGame.flush();
				lastPhase = packet[0];
				answered++;
			}
		} catch (IOException | InterruptedException e) {}
	}

	/**
	 * Drops the link. A phone's socket stream throws once the link is gone, where a pipe whose writer
	 * closed only reads -1, so each pipe is closed at its reading end: the game's reads and writes
	 * then throw.
	 */
	public void close() throws InterruptedException {
		try {
			socket.getInputStream().close();
			shadowOf(socket).getOutputStreamSink().close();
		} catch (IOException e) {}
		thread.interrupt();
		thread.join();
	}
}
