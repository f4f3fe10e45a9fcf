/*
 * Collects devices reported by Bluetooth discovery broadcasts into the search activity's device
 * list. Each device is matched by hardware address, so one reported twice is stored once.
 * ACTION_FOUND skips devices without a name. ACTION_NAME_CHANGED adds any unknown device without
 * checking its name. When discovery finishes, an empty Message is posted to the activity's
 * handler.
 */
package app.battle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.vellafen.dragonballtap.apk.BluetoothSearch;

public final class DiscoveryReceiver extends BroadcastReceiver {
	final BluetoothSearch search;
	
	public DiscoveryReceiver(BluetoothSearch search) {
		this.search = search;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
			BluetoothSearch.markDiscoveryStarted(this.search, true);
		}
		
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			
			// Devices are shown by name later, so a found device whose name is not yet known is
			// skipped here.
			if (device.getName() == null) {
				return;
			}
			
			boolean found = false;
			
			// This is a linear scan by address, so each broadcast costs one comparison per stored
			// device.
			for (int i = 0; i < BluetoothSearch.getDevices(search).size(); i++) {
				BluetoothDevice otherDevice = (BluetoothDevice)BluetoothSearch.getDevices(search).get(i);
				
				if (otherDevice.getAddress().equals(device.getAddress())) {
					found = true;
					break;
				}
			}
			
			if (!found) {
				BluetoothSearch.getDevices(this.search).add(device);
			}
		}
		
		if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
			// This branch repeats the address check from ACTION_FOUND but without the null-name
			// test.
			BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			
			boolean found = false;
			
			for (int i = 0; i < BluetoothSearch.getDevices(this.search).size(); i++) {
				BluetoothDevice otherDevice = (BluetoothDevice)BluetoothSearch.getDevices(this.search).get(i);
				
				if (otherDevice.getAddress().equals(device.getAddress())) {
					found = true;
					break;
				}
			}
			
			if (!found) {
				BluetoothSearch.getDevices(this.search).add(device);
			}
		}
		
		if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			// The message carries no data. Only its arrival signals that discovery is over.
			BluetoothSearch.getHandler(this.search).sendMessage(new Message());
		}
	}
}
