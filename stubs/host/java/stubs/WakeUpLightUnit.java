/*
 * Stand-in for the wake-up-light unit, a device that is not rebuilt here. It plays the unit's side
 * of the Bluetooth LE protocol over Robolectric's Bluetooth shadows and keeps the unit's state:
 * its clock, seven alarm slots (0 its own alarm, 1-5 the profiles, 6 the sleep tracker), light,
 * sound, sleep timer and alarm stage.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.elmebex.illumishine2.service.IllumiShineAttributes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class WakeUpLightUnit {
	public static final String ADDRESS = "00:11:22:33:44:55";
	private static final int SNOOZE_MINUTES = 9;
	private static final int SNOOZE_COUNT = 3;
	private static final int LINK_MILLIS = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BluetoothDevice device;
	private final String productId;
	private boolean on, inRange = true;
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic characteristic;
	private BluetoothGattDescriptor ccc;

	/** Every frame the app wrote, in order. */
	public final List<byte[]> received = new ArrayList<byte[]>();
	public int firmware = 12;
	/** 1: the unit kept its alarms, 0: it lost them. */
	public int resetStatus = 1;
	/** Per slot: sound, minute, hour, weekdays (bit 0 Sunday), flags (bit 1 light, 3 on, 4 snooze). */
	public final int[][] slots = new int[7][5];
	public int light, volume, sound;
	public int alarmStage, snoozesLeft, alarmType, sleepMinutesLeft;
	private long clockSeconds; // seconds since Sunday 00:00 when the clock was set
	private long clockSetAt;
	private long snoozeUntil, sleepEndsAt, lastRungMinute = -1;

	public WakeUpLightUnit(String productId) {
		this.productId = productId;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName("ISE " + productId);
		shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
		shadowOf(device).setGattConnectionInterceptor(this::onConnect);
		for (int[] slot : slots) {
			slot[0] = 1;
			slot[4] = 4; // bit 2 is always set
		}
	}

	/** Switches the unit on: it advertises while nobody is connected and runs its clock. */
	public void switchOn() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		on = true;
		handler.post(tick);
	}

	/** Takes the unit out of range: the connection drops and it is not seen until back in range. */
	public void goOutOfRange() {
		inRange = false;
		if (gatt != null) {
			ShadowBluetoothGatt shadow = shadowOf(gatt);
			gatt = null;
			shadow.notifyDisconnection(ADDRESS);
		}
	}

	public void comeBackInRange() {
		inRange = true;
	}

	public boolean isConnected() {
		return gatt != null;
	}

	public byte[] lastFrame() {
		return received.isEmpty() ? null : received.get(received.size() - 1);
	}

	/** The unit's own time of day in minutes since midnight, and its weekday (0 Sunday). */
	public int minuteOfDay() {
		return (int) (now() / 60 % (24 * 60));
	}

	public int weekday() {
		return (int) (now() / (24 * 3600) % 7);
	}

	private long now() {
		return clockSeconds + (SystemClock.uptimeMillis() - clockSetAt) / 1000;
	}

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!on) {
				return;
			}
			if (gatt == null && inRange) {
				advertise();
			}
			runClock();
			handler.postDelayed(this, 1000);
		}
	};

	private void advertise() {
		byte[] name = ("ISE " + productId).getBytes();
		byte[] record = new byte[5 + name.length];
		record[0] = 2;
		record[1] = 1;    // flags
		record[2] = 0x06; // general discoverable, no BR/EDR
		record[3] = (byte) (name.length + 1);
		record[4] = 9;    // complete local name
		System.arraycopy(name, 0, record, 5, name.length);
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
			// Every scan result carries the same signal strength of -50, where a real radio
			// reports one that varies from scan to scan.
			callback.onLeScan(device, -50, record);
		}
	}

	private void runClock() {
		long uptime = SystemClock.uptimeMillis();
		if (sleepMinutesLeft > 0) {
			int left = (int) ((sleepEndsAt - uptime + 59999) / 60000);
			if (left != sleepMinutesLeft) {
				sleepMinutesLeft = Math.max(left, 0);
				report();
			}
		}
		if (alarmStage == 2 && uptime >= snoozeUntil) {
			alarmStage = 1;
			report();
		}
		long minute = now() / 60;
		if (minute == lastRungMinute || alarmStage != 0) {
			return;
		}
		int minuteOfDay = minuteOfDay();
		for (int slot = 0; slot < slots.length; slot++) {
			int[] s = slots[slot];
			boolean today = s[3] == 0 || (s[3] & (1 << weekday())) != 0;
			if ((s[4] & 8) != 0 && today && s[2] * 60 + s[1] == minuteOfDay) {
				if (s[3] == 0) {
					s[4] &= ~8; // a one-time alarm switches itself off
				}
				lastRungMinute = minute;
				ring(slot);
				return;
			}
		}
	}

	private void ring(int slot) {
		alarmType = slot;
		alarmStage = 1;
		snoozesLeft = (slots[slot][4] & 16) != 0 ? SNOOZE_COUNT : 0;
		report();
	}

	private void report() {
		notifyApp(new byte[] {9, 0, (byte) alarmStage, (byte) snoozesLeft, (byte) sleepMinutesLeft, (byte) alarmType});
	}

	private void onConnect(BluetoothGatt newGatt) {
		ShadowBluetoothGatt shadow = shadowOf(newGatt);
		app = shadow.getGattCallback();
		BluetoothGattService service = new BluetoothGattService(IllumiShineAttributes.WAKEUP_LIGHT_SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		characteristic = new BluetoothGattCharacteristic(IllumiShineAttributes.WAKEUP_LIGHT_CHARACTERISTICS_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		ccc = new BluetoothGattDescriptor(IllumiShineAttributes.CCC,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
		ccc.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		characteristic.addDescriptor(ccc);
		service.addCharacteristic(characteristic);
		BluetoothGattService info = new BluetoothGattService(IllumiShineAttributes.DEVICE_INFORMATION_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic revision = new BluetoothGattCharacteristic(IllumiShineAttributes.FIRMWARE_REVISON_UUID,
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		revision.setValue(Integer.toString(firmware));
		info.addCharacteristic(revision);
		shadow.addDiscoverableService(service);
		shadow.addDiscoverableService(info);
		shadow.allowCharacteristicNotification(characteristic);
		shadow.setGattCallback(new Wire());
		// Out of range, the app never hears back about its connect attempt, while on a real phone
		// a direct connect attempt ends with a disconnected callback after a timeout.
		if (!inRange) {
			return;
		}
		handler.post(() -> {
			gatt = newGatt;
			shadow.notifyConnection(ADDRESS);
		});
	}

	/** Sits between the app's GATT callback and the shadow, to see what the app writes. */
	private class Wire extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				gatt = null;
			}
			// a link takes a moment to come up or go down
			handler.postDelayed(() -> app.onConnectionStateChange(g, status, newState), LINK_MILLIS);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			app.onDescriptorRead(g, d, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			app.onDescriptorWrite(g, d, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			app.onCharacteristicRead(g, c, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			app.onCharacteristicWrite(g, c, status);
			final byte[] frame = c.getValue().clone();
			received.add(frame);
			handler.post(() -> answer(frame));
		}
	}

	private void notifyApp(byte[] frame) {
		if (gatt == null || !Arrays.equals(ccc.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
			return;
		}
		characteristic.setValue(frame);
		// The app's callback runs here on the main looper, whereas Android runs GATT callbacks on
		// a Binder thread unless a Handler was given when connecting.
		app.onCharacteristicChanged(gatt, characteristic);
	}

	private void answer(byte[] f) {
		switch (f[0]) {
		case 8:
			notifyApp(new byte[] {8, 0, (byte) firmware, 0, (byte) resetStatus});
			break;
		case 9:
			report();
			break;
		case 10:
			int[] s = slots[f[2]];
			notifyApp(new byte[] {10, 0, f[2], (byte) s[0], (byte) s[1], (byte) s[2], (byte) s[3], (byte) s[4]});
			break;
		case 12:
			light = f[2] == (byte) 0xFF ? light : f[2];
			volume = f[3] == (byte) 0xFF ? volume : f[3];
			if (f[4] != (byte) 0xFF && f[3] == (byte) 0xFF && volume == 0) {
				volume = 1; // a sound picked on a silent unit plays at the lowest volume
			}
			sound = f[4] == (byte) 0xFF ? sound : f[4];
			// at volume 0 the sound is off: reported as type 0, the chosen type kept for a volume set again
			notifyApp(new byte[] {12, 0, (byte) (volume == 0 ? 0 : sound), (byte) light, (byte) volume, 0, 0, 0});
			break;
		case 13:
			clockSeconds = f[6] * 24L * 3600 + f[5] * 3600L + f[4] * 60L + f[3];
			clockSetAt = SystemClock.uptimeMillis();
			notifyApp(new byte[] {13, 0, 0});
			break;
		case 14:
			if (f[2] < 0 || f[2] >= slots.length) {
				notifyApp(new byte[] {14, 0, 1});
				break;
			}
			for (int i = 0; i < 5; i++) {
				slots[f[2]][i] = f[3 + i] & 0xFF;
			}
			notifyApp(new byte[] {14, 0, 0});
			break;
		case 15:
			control(f[2]);
			break;
		case 16:
			sleepMinutesLeft = 30 * f[2];
			sleepEndsAt = SystemClock.uptimeMillis() + sleepMinutesLeft * 60000L;
			report();
			break;
		default:
			break;
		}
	}

	private void control(int what) {
		switch (what) {
		case 1: // cancel sleep
			sleepMinutesLeft = 0;
			break;
		case 2: // snooze
			if (alarmStage == 0 || snoozesLeft == 0) {
				return;
			}
			snoozesLeft--;
			alarmStage = 2;
			snoozeUntil = SystemClock.uptimeMillis() + SNOOZE_MINUTES * 60000L;
			break;
		case 3: // the sleep tracker's alarm, now
			ring(6);
			return;
		case 4: // stop
			alarmStage = 0;
			snoozesLeft = 0;
			break;
		default:
			return;
		}
		report();
	}
}
