/*
 * Runs a polling loop over a Bluetooth socket that alternates one write with one read. When
 * writePending is set it sends writeBuffer and arms reading; the next input is appended to
 * readBuffer at readOffset, and awaitingReply then blocks further reads until the next write.
 * attachSocket must supply both streams before start, because run exits at once if either stream
 * is null. Other code shares the package fields writePending, writeBuffer, readBuffer, readOffset
 * and running with the loop, and flushInput resets that handshake. getInstance lazily creates a
 * shared instance, and stopInstance tears it down.
 */
package app.battle;

import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;

public final class BluetoothIoThread extends Thread {
	private static BluetoothIoThread instance = null;
	private volatile boolean stopRequested = false;
	private boolean paused = false;
	volatile boolean running = true;
	
	final byte[] readBuffer = new byte[1024];
	boolean awaitingReply = false;
	private boolean inputActive = false;
	private boolean isServer = false;
	
	volatile boolean writePending = false;
	byte[] lastData = null;
	byte[] writeBuffer = null;
	
	public BluetoothSocket socket = null;
	
	private int idleCount = 0;
	volatile int readOffset = 0;
	
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	
	public static BluetoothIoThread getInstance() {
		if (instance == null) {
			instance = new BluetoothIoThread();
		}
		
		// This clears a stop left by close(), which, unlike stopInstance, keeps the shared
		// instance.
		instance.stopRequested = false;
		return instance;
	}
	
	public static void stopInstance() {
		if (instance != null) {
			instance.stopRequested = true;
			
			if (instance.socket != null) {
				try {
					instance.socket.close();
				} catch (Exception e) {}
				
				instance.socket = null;
			}
			
			try {
				// The socket is closed before the join so a blocked read ends. join returns at once if the
				// thread was never started.
				instance.join();
			} catch (Exception e) {}
			
			// A finished Thread cannot be started again, so dropping the reference makes the next
			// getInstance build a fresh one.
			instance = null;
		}
	}
	
	/**
	 * If getting a stream throws, the stream fields keep their old values, so on a fresh object
	 * they stay null and run ends at its first check.
	 */
	public final void attachSocket(BluetoothSocket thisSocket, boolean serverFlag) {
		this.socket = thisSocket;
		this.isServer = serverFlag;
		
		try {
			this.inputStream = this.socket.getInputStream();
			this.outputStream = this.socket.getOutputStream();
		} catch (Exception e) {}
	}
	
	public final boolean isServer() {
		return this.isServer;
	}
	
	public final void close() {
		this.stopRequested = true;
		
		if (this.socket != null) {
			try {
				this.socket.close();
			} catch (Exception e) {}
			
			this.socket = null;
		}
		
		try {
			join();
		} catch (Exception e) {}
		
		this.paused = false;
	}
	
	public final void flushInput() {
		try {
			// Only the bytes reported as buffered at this moment are discarded. A single read call
			// may return fewer bytes than that.
			if (this.inputStream != null && this.inputStream.available() > 0) {
				byte[] temp = new byte[this.inputStream.available()];
				this.inputStream.read(temp, 0, temp.length);
			}
		} catch (Exception e) {}
		
		// With inputActive false the loop does not read again until the next write. readOffset 0
		// makes that read fill readBuffer from the start.
		this.writePending = false;
		this.inputActive = false;
		this.awaitingReply = false;
		this.idleCount = 0;
		this.readOffset = 0;
	}
	
	@Override
	public final void run() {
		int socketWaitCount = 0;
		boolean hadSocket = false;
		
		while ((!this.stopRequested)
				&& (this.inputStream != null)
				&& (this.outputStream != null)) {
			try {
				if (this.socket != null) {
					hadSocket = true;
					
					// A write switches the loop to expecting input: inputActive enables the read
					// branch, and awaitingReply is cleared so it is not blocked.
					if (this.outputStream != null && this.writePending) {
						this.writePending = false;
						this.outputStream.write(this.writeBuffer);
						this.inputActive = true;
						this.awaitingReply = false;
					}
					
					if (this.inputStream != null
							&& !this.paused
							&& this.inputActive
							&& !this.awaitingReply) {
						this.idleCount++;
						
						// read when data is waiting or after about 200 idle polls
						if (this.inputStream.available() > 0 || this.idleCount > 200) {
							// Once idleCount passes 200 polls, which is about a second at 5 ms
							// each, this read blocks until data arrives or the socket closes. When
							// readOffset has reached 1024, the length is 0, so read returns 0 and
							// the flags stay unchanged.
							int bytesRead = this.inputStream.read(this.readBuffer, this.readOffset, this.readBuffer.length - this.readOffset);
							this.idleCount = 0;
							
							if (bytesRead > 0) {
								this.readOffset += bytesRead;
								this.inputActive = false;
								this.awaitingReply = true;
							}
						}
					}
					
					Thread.sleep(5);
				} else {
					// wait a while for a socket to be attached before giving up
					if (!hadSocket) {
						socketWaitCount++;
						
						// The continue skips the 5 ms sleep, so these 600 checks run back to back
						// rather than over a timed wait.
						if (socketWaitCount <= 600) {
							continue;
						}
					}
					
					break;
				}
			} catch (Exception e) {
				// A read or write that fails means the link dropped.
				break;
			}
		}
		
		if (this.socket != null) {
			try {
				this.socket.close();
			} catch (Exception e) {}
			
			this.socket = null;
		}
		
		// Outside code can poll running to learn that the loop has ended and the socket is closed.
		this.running = false;
	}
}
