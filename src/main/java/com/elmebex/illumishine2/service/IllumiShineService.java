/*
 * Runs a bound Android service that connects to one Bluetooth Low Energy device and drives its
 * alarms, clock, light, sound and sleep timer through a single GATT characteristic. Commands
 * arrive as broadcasts, where an integer ACTION extra selects a method that builds a byte frame
 * starting with the command code and writes it without response through writeDevice. A connection
 * starts with an LE scan matched by stored address or by a name key. It then runs connect, service
 * discovery, a firmware revision read and a CCC descriptor read before notifications are switched
 * on, each step started from the previous step's callback. Replies arrive as characteristic
 * notifications, are decoded by their first byte and handed to IllumiShineBroadcastUtil. The GATT
 * client, target address, name key and scan flag are fields shared by the receiver, the scan
 * callback and the GATT callbacks.
 */
package com.elmebex.illumishine2.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.elmebex.illumishine2.Constants;
import com.elmebex.illumishine2.IllumiShineApplication;
import com.elmebex.illumishine2.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.UUID;

public class IllumiShineService extends Service {
	
	public static final String TAG = IllumiShineService.class.getSimpleName();
	/**
	 * When false, showDebugMessage and showErrorMessage log nothing; the Log calls made directly
	 * elsewhere in this class still log.
	 */
	static final boolean enableDebug = true;
	
	//////////////////////////////////////////////////////
	// Command usage
	//////////////////////////////////////////////////////
	
	public static final int ISE_CMD_ENABLE_ACCESS = 8;		// enable access
	/**
	 * Each code is the first byte of a command frame and of the device's reply, which
	 * onCharacteristicChanged switches on; REALTIME_CONTROL frames carry a subcode in byte 2
	 * instead of data.
	 */
	public static final int ISE_CMD_READ_ALARM_STAGE = 9;	// read alarm stage
	public static final int ISE_CMD_READ_ALARM_PROFILE = 10;// read alarm profile at index
	public static final int ISE_CMD_READ_CLOCK = 11;		// read clock
	public static final int ISE_CMD_SET_LIGHT_SOUND = 12;	// set light and sound
	public static final int ISE_CMD_SET_CLOCK  = 13;		// set clock
	public static final int ISE_CMD_SET_ALARM_PROFILE  = 14;// set alarm profile
	
	public static final int ISE_CMD_REALTIME_CONTROL  = 15;	// realtime control
	public static final int ISE_CMD_SET_SLEEP_TIMER  = 16;	// set sleep timer

	
	//////////////////////////////////////////////////////
	// BLE Scanning Devices
	//////////////////////////////////////////////////////
	
	public static final String mScanningPrefix = "ISE ";
	
	public static final int DEVICE_SOURCE_SCAN = 0;
	public static final int DEVICE_SOURCE_BONDED = 1;
	public static final int DEVICE_SOURCE_CONNECTED = 2;
	
	//////////////////////////////////////////////////////
	// For Activity Communication
	//////////////////////////////////////////////////////
	
	public static final int RESET_ENERGY_EXPANDED = 1;
	
	public static final String EXTRA_DEVICE = "DEVICE";
	public static final String EXTRA_ADDR = "ADDRESS";
	public static final String EXTRA_RSSI = "RSSI";
	public static final String EXTRA_SOURCE = "SOURCE";
	public static final String EXTRA_VALUE = "VALUE";
	public static final String EXTRA_STATUS = "STATUS";
	public static final String EXTRA_UUID = "UUID";
	public static final String EXTRA_CONNECTED = "CONNECTED";
	

	//////////////////////////////////////////////////////
	// Messages
	//////////////////////////////////////////////////////
	
	public static final int GATT_DEVICE_ENABLE_NOTI = 39;
	public static final int GATT_DEVICE_FOUND_MSG = 5;
	public static final int BLE_SERVICE_DISCOVER_MSG = 29;
	
	
	//////////////////////////////////////////////////////
	// BlueTooth
	//////////////////////////////////////////////////////
	
	private BluetoothManager mBluetoothManager = null;
	/**
	 * Stays null when the device has no adapter, and then scan, connect and disconnect all return
	 * without doing anything.
	 */
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * The single GATT client; set by connect, nulled by close after a disconnect, and checked for
	 * null by most methods before use.
	 */
	private BluetoothGatt mBluetoothGatt = null;
	/**
	 * Target of the next connection: set by connectWithAddress or by onLeScan on a match, cleared
	 * by connectWithKey, and read by connectHandler and onServicesDiscovered.
	 */
	private String mBluetoothDeviceAddress = null;
	/**
	 * Key set by connectWithKey; onLeScan accepts a device whose advertised name is the scan
	 * prefix followed by this key.
	 */
	private String mBlutoothDeviceRandomKey = null;
	
	/**
	 * Tracks whether startLeScan is active so a second scan(true) first stops the running scan.
	 */
	private boolean mScanning = false;
	
	
	//////////////////////////////////////////////////////
	// Broadcast
	//////////////////////////////////////////////////////
	
	private IllumiShineBroadcastUtil broadcastUtil;
	
	
	//////////////////////////////////////////////////////
	// IBinder
	//////////////////////////////////////////////////////
	
	private final IBinder binder = new LocalBinder();
	public class LocalBinder extends Binder {	// gives bound clients access to the service
		/**
		 * Package-private, so only classes in this package can reach the service instance through
		 * the binder.
		 */
		IllumiShineService getService(){
			return IllumiShineService.this;
		}
	}

	//////////////////////////////////////////////////////
	// Actions received by broadcast
	//////////////////////////////////////////////////////
	
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			showDebugMessage("onReceive");
            
			// Every command shares one intent action; this integer extra picks the command, and a
			// value that matches no case is ignored.
			int actionId = intent.getIntExtra("ACTION", 0);
			
			showDebugMessage("Action Id = " + Integer.toString(actionId));
				
			switch(actionId){
			case Constants.ACTION_ENABLE_ACCESS:
				showDebugMessage("ACTION_ENABLE_ACCESS");
				enableAccess();
				break;
			case Constants.ACTION_CONNECT_WITH_KEY:
				showDebugMessage("ACTION_CONNECT_WITH_KEY");
				String uniqueKey = intent.getStringExtra("COMMAND_VALUE_1");
				connectWithKey(uniqueKey);
				break;
			case Constants.ACTION_READ_ALARM_SLEEP_STAGE:
				showDebugMessage("ACTION_READ_ALARM_SLEEP_STAGE");
				readAlarmStatus();
				break;
			case Constants.ACTION_READ_ALARM_PROFILES:
				showDebugMessage("ACTION_READ_ALARM_PROFILES");
				// Defaults to -1 when the extra is missing, which readAlarmProfileAtIndex rejects
				// without writing.
				int index = intent.getIntExtra("COMMAND_VALUE_1", -1);
				readAlarmProfileAtIndex(index);
				break;
			case Constants.ACTION_READ_CLOCK:
				showDebugMessage("ACTION_READ_CLOCK");
				readClock();
				break;
			case Constants.ACTION_SET_LIGHT_SOUND:
				showDebugMessage("ACTION_SET_LIGHT_SOUND");
				// Missing values arrive as -1 and are written to the device as they are;
				// setSoundAndLight places them in the frame as light, level, sound.
				byte sound = intent.getByteExtra("COMMAND_VALUE_1", (byte)-1);
				byte level = intent.getByteExtra("COMMAND_VALUE_2", (byte)-1);
				byte light = intent.getByteExtra("COMMAND_VALUE_3", (byte)-1);
				setSoundAndLight(sound, level, light);
				break;
			case Constants.ACTION_SET_CLOCK:
				showDebugMessage("ACTION_SET_CLOCK");
				// Missing fields default to 0, which setClock accepts, so an intent without them
				// sets 00:00:00 with both the sub-second field and weekday at 0.
				int hour = intent.getIntExtra("COMMAND_VALUE_1", 0);
				int minute = intent.getIntExtra("COMMAND_VALUE_2", 0);
				int second = intent.getIntExtra("COMMAND_VALUE_3", 0);
				int millisecond = intent.getIntExtra("COMMAND_VALUE_4", 0);
				int weekday = intent.getIntExtra("COMMAND_VALUE_5", 0);
				
				
				setClock(hour, minute, second, millisecond, weekday);
				
				showDebugMessage("hour = " + hour);
				showDebugMessage("minute = " + minute);
				showDebugMessage("second = " + second);
				showDebugMessage("millisecond = " + millisecond);
				showDebugMessage("weekday = " + weekday);
				
				break;
			case Constants.ACTION_SET_ALARM_PROFILES:
				showDebugMessage("ACTION_SET_ALARM_PROFILES");
				
				int indexForSetAlarm = intent.getIntExtra("COMMAND_VALUE_1", -1);
				// getBundleExtra returns null when the extra is missing; setAlarmProfileAtIndex
				// needs a bundle holding every key it reads.
				Bundle bundle = intent.getBundleExtra("COMMAND_VALUE_2");
				boolean isOn = intent.getBooleanExtra("COMMAND_VALUE_3", false);
				setAlarmProfileAtIndex(indexForSetAlarm, bundle, isOn);
				break;
			case Constants.ACTION_CANCEL_SLEEP:
				showDebugMessage("ACTION_CANCEL_SLEEP");
				cancelSleep();
				break;
			case Constants.ACTION_SNOOZE:
				showDebugMessage("ACTION_SNOOZE");
				snooze();
				break;
			case Constants.ACTION_TRACKER_ALARM_NOW:
				showDebugMessage("ACTION_TRACKER_ALARM_NOW");
				trackerAlarmNow();
				break;
			case Constants.ACTION_STOP_ALARM:
				showDebugMessage("ACTION_STOP_ALARM");
				stopAlarm();
				break;
			case Constants.ACTION_SET_SLEEP_TIMER:
				showDebugMessage("ACTION_SET_SLEEP_TIMER");
				// The default 0 lies outside setSleepTimer's 1 to 4 range, so a missing value
				// writes nothing.
				byte sleepCount = intent.getByteExtra("COMMAND_VALUE_1", (byte)0);
				setSleepTimer(sleepCount);
				break;
            case Constants.ACTION_CONNECT_WITH_ADDRESS:
                showDebugMessage("ACTION_CONNECT_WITH_ADDRESS");
                // The address only sets the scan target; the connection itself starts when
                // onLeScan sees that address.
                String macAddr = intent.getStringExtra("COMMAND_VALUE_1");
                connectWithAddress(macAddr);
                break;
            case Constants.ACTION_DISCONNECT:
                showDebugMessage("ACTION_DISCONNECT");
                disconnect();
                break;
			default:
				break;
			}
			
		}
	};
	
	
	
	//////////////////////////////////////////////////////
	// BLE functions
	//////////////////////////////////////////////////////

	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback(){

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			showDebugMessage( "BluetoothGattCallback - onCharacteristicChanged  CHARATERISTIC value: " + getStringFromByte(characteristic.getValue()));
			String characterString = "";
            try {
                characterString = new String(characteristic.getValue(), "UTF-8");
                Log.d(TAG, "characteristic.getValue() = " + Arrays.toString((characteristic.getValue())));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] data;
            // The reply's first char selects the handler; codes 8 to 16 decode from UTF-8 to the
            // same values. Each handler forwards fields only when the reply has exactly its
            // expected length, and any other length is dropped without a broadcast.
            switch (characterString.charAt(0)) {
				case ISE_CMD_ENABLE_ACCESS: {
					Log.d(TAG, "ISE_CMD_ENABLE_ACCESS");
                    data = characteristic.getValue();
                    // Bytes 2 and 4 are forwarded as software version and reset status; byte 3 is
                    // not read.
                    if(data.length == 5){
                        byte softVer = data[2];
                        byte resetStatus = data[4];
						
						broadcastUtil.onEnableAccess(softVer, resetStatus);
                    }
                    break;
                }
				case ISE_CMD_READ_ALARM_STAGE:
					Log.d(TAG, "ISE_CMD_READ_ALARM_STAGE");
					
					data = characteristic.getValue();
					// Bytes 2 to 5 are forwarded in order: alarm stage, snooze remaining, sleep
					// stage, sleep mode.
					if(data.length == 6){
                        byte alarmStage = data[2];
                        byte snoozeRemaining = data[3];
                        byte sleepStage = data[4];
                        byte sleepMode = data[5];

						broadcastUtil.onReadAlarmAndSleepStage(alarmStage, snoozeRemaining, sleepStage, sleepMode);
                    }
                    break;
				case ISE_CMD_READ_ALARM_PROFILE:
					Log.d(TAG, "ISE_CMD_READ_ALARM_PROFILE");					
					data = characteristic.getValue();
					// Same layout that setAlarmProfileAtIndex writes, index, sound, minutes,
					// hours, weekday mask and flags in bytes 2 to 7, so the mask and flag bits
					// decode with that method's bit order.
					if(data.length == 8){
                        byte index = data[2];
                        byte sound = data[3];
                        byte minutes = data[4];
                        byte hours = data[5];
                        byte weekdays = data[6];
                        byte flags = data[7];
						
						broadcastUtil.onReadAlarmProfiles(index, sound, minutes, hours, weekdays, flags);
                    }
                    break;
				// The reply orders its fields sound, light, volume, starting at byte 2.
				// onReadLightSound takes them as light, volume, sound.
				case ISE_CMD_SET_LIGHT_SOUND:
					data = characteristic.getValue();
					// Bytes 5 to 7 of this 8-byte reply are not read.
					if(data.length == 8){
                        byte sound = data[2];
                        byte light = data[3];
                        byte volume = data[4];
						
						broadcastUtil.onReadLightSound(light, volume, sound);
                    }
                    break;
				case ISE_CMD_SET_CLOCK:
					data = characteristic.getValue();
					if(data.length == 3){
                        byte status = data[2];
                        // A non-zero status is dropped with no broadcast, so listeners only hear
                        // of a successful clock set.
                        if(status == 0){
							broadcastUtil.onSetClock();
                        }
                    }
                    break;
				case ISE_CMD_SET_ALARM_PROFILE:
					data = characteristic.getValue();
					if(data.length == 3){
                        byte status = data[2];
                        boolean success = false;
                        // Unlike the clock reply, both outcomes are broadcast, with status 0 as
                        // success.
                        if(status == 0){
                            success = true;
                            
                        }
						
						broadcastUtil.onSetAlarmProfile(success);
                    }
                    break;
				}


		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,	int status) {
			showDebugMessage("BluetoothGattCallback - onCharacteristicRead  CHARATERISTIC value: " + getStringFromByte(characteristic.getValue()) + " STATUS:" + status);
			
			// the GATT takes one request at a time: notifications are set up once this read is back
			if(characteristic.getUuid().equals(IllumiShineAttributes.FIRMWARE_REVISON_UUID)){
				enableIllumiShineNotification();
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			showDebugMessage( "BluetoothGattCallback - onCharacteristicWrite  CHARATERISTIC value: " + getStringFromByte(characteristic.getValue()) + " STATUS:" + status);
	
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			showDebugMessage("BluetoothGattCallback - Client onConnectionStateChange STATUS:" + status);
			
			try{
				// Discovery starts only once connected; its result drives the remaining set-up in
				// onServicesDiscovered.
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					showDebugMessage("newState STATE_CONNECTED");
					((IllumiShineApplication)getApplication()).setConnected(true);
					gatt.discoverServices();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					showDebugMessage("newState STATE_DISCONNECTED");
					((IllumiShineApplication)getApplication()).setConnected(false);
					// close releases and nulls mBluetoothGatt, so the next connect builds a fresh
					// GATT client instead of reconnecting this one.
					IllumiShineService.this.close();
					broadcastUtil.onDisconnected();
				}else{
					showDebugMessage("newState " + newState);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		

		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			showDebugMessage("BluetoothGattCallback - onDescriptorRead  DESCRIPTION: " + descriptor.getCharacteristic().getValue() + " STATUS:" + status);
			
			
			// Any CCC descriptor read that completes leads here and switches notifications on for
			// its characteristic; enableDeviceNotification starts such reads.
			BluetoothGattCharacteristic descriptorCharacteristic = descriptor.getCharacteristic();
			
			showDebugMessage("Registering for notification UUID: " + descriptorCharacteristic.getUuid().toString());
			showDebugMessage("descriptor.getValue(): " + getStringFromByte(descriptor.getValue()));
			boolean notificationStatus = enableNotification(true, descriptorCharacteristic);
			showDebugMessage("Notification status =" + notificationStatus);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			showDebugMessage("BluetoothGattCallback - onDescriptorWrite  DESCRIPTION: " + descriptor.getCharacteristic().getValue() + " STATUS:" + status);
			
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			showDebugMessage("BluetoothGattCallback - onDescriptorWrite  RSSI: " + rssi + " STATUS:" + status);
			
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			showDebugMessage("BluetoothGattCallback - onReliableWriteCompleted  STATUS:" + status);
			
		}

		// Notification set-up is split across callbacks. enableIllumiShineNotification only reads
		// the CCC descriptor. The actual enable happens in onDescriptorRead once that read
		// returns. While the firmware revision read is pending, it starts from onCharacteristicRead.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			showDebugMessage("BluetoothGattCallback - onServicesDiscovered STATUS:" + status);
			
			if (!checkAvailabilityOfStandardServices(mBluetoothDeviceAddress))
				enableIllumiShineNotification();
			
			// onDeviceFound is broadcast whether or not the firmware revision read was started.
			broadcastUtil.onDeviceFound(mBluetoothDeviceAddress);
		}
		
		
	};
	
	/**
	 * Posting to this handler runs connect outside the scan callback, on the thread whose looper
	 * the handler was created on.
	 */
	private Handler connectHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
		 	// Uses whatever address is stored when the message is handled; onLeScan stores it just
		 	// before posting.
		 	connect( mBluetoothDeviceAddress);	
		}	
	};
	
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            try {
                // Devices that advertise no name are skipped before any matching.
                if (device.getName() != null) {

                    String deviceName = device.getName();
                    String deviceAddress = device.getAddress();

                    showDebugMessage("onLeScan - name: " + deviceName);

                    if (deviceName.startsWith(mScanningPrefix)) {
                        // The broadcast-mode result is only logged and does not affect the match.
                        boolean isBroadcast = scanRecordIsBroadcastMode(scanRecord);
                        // After connectWithKey the address is null, so only the prefixed key name
                        // matches; after connectWithAddress the address matches, and so can a key
                        // left from an earlier connectWithKey.
                        if (deviceAddress.equals(mBluetoothDeviceAddress) || deviceName.equals("ISE " + mBlutoothDeviceRandomKey)) {

                            showDebugMessage("Device found - name: " + deviceName + ", address: " + deviceAddress + ", is broadcast: " + isBroadcast + ", bone state: " + device.getBondState());

                            // Only unbonded devices are connected; a bonded match broadcasts
                            // onNoDeviceFound and leaves the scan running.
                            if (device.getBondState() == BluetoothDevice.BOND_NONE) {

                                // Storing the address lets connectHandler and onServicesDiscovered
                                // use it.
                                mBluetoothDeviceAddress = deviceAddress;
                                // connect stops the scan before opening the GATT client.
                                connectHandler.sendEmptyMessage(0);
                                enableIllumiShineNotification();
                            } else {
                                showDebugMessage("DEVICE_BOND_BONDED");
                                broadcastUtil.onNoDeviceFound();
                            }
                        }
                    }
                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }
	};
	
	//////////////////////////////////////////////////////
	// Object lifecycle
	//////////////////////////////////////////////////////
	
	@Override
	public void onCreate() {
		showDebugMessage("Only Handle BLE characteristic filtering");

		// Created before the early returns below, so the GATT callbacks and commands can broadcast
		// even when no adapter was found.
		broadcastUtil = new IllumiShineBroadcastUtil(this);
		
		// Without a manager or adapter the service stays inert: no receiver is registered and
		// every Bluetooth call returns early.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return;
			}
		}
			
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				return;
			}
		}
		
		registerBroadcastReceiver();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// onCreate registers only with an adapter
		if (mBluetoothAdapter != null)
			unregisterBroadcastReceiver();
		// Scanning stops first; disconnect only asks the link to drop, and the client is closed
		// later when onConnectionStateChange sees STATE_DISCONNECTED.
		scan(false);
		disconnect();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	//////////////////////////////////////////////////////
	// Private Functions
	//////////////////////////////////////////////////////
	
	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// The one action every command intent uses; the ACTION extra then selects the command.
		intentFilter.addAction("com.elmebex.illumishine");
		// From API 33 on, the receiver is registered as not exported, below it behind the app's
		// signature permission. Only broadcasts from this app can then reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, intentFilter, Utilities.APP_BROADCAST_PERMISSION, null);
		}
		
	}
	
	private void unregisterBroadcastReceiver() {
		unregisterReceiver(mBroadcastReceiver);
	}
	
	@SuppressWarnings("deprecation")
	private void scan(boolean enable) {
		
		if(mBluetoothAdapter != null){
			if (enable) {
				// Restarting stops the old scan first so the callback is not registered twice.
				if (mScanning == true) {
					scan(false);
				}
				
				mScanning = true;
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			} else {
				mScanning = false;
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		}
	}
	
	private boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			showDebugMessage("BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		
		scan(false);
		
		// previously connected device.  Try to reconnect.
		if (mBluetoothGatt != null && address.equals(mBluetoothGatt.getDevice().getAddress())) {
			showDebugMessage("Trying to use an existing mBluetoothGatt for connection.");
			// Returns whether the reconnect request was accepted; the connection itself is
			// reported later to onConnectionStateChange.
			if (mBluetoothGatt.connect()) {
				return true;
			} else {
				return false;
			}
		}
			
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			showErrorMessage("Device not found. Unable to connect!");
			return false;
		}
		
		// We want to directly connect to the device, so we are setting the autoConnect
		// parameter to false.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		// True means only that connectGatt was started; the outcome arrives in
		// onConnectionStateChange.
		return true;
	}
	
	private void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			showDebugMessage("BluetoothAdapter not initialized");
			return;
		}
		
		// Asynchronous; onConnectionStateChange then closes the client and broadcasts
		// onDisconnected.
		mBluetoothGatt.disconnect();
	}
	
	public void close() {
		// Safe to call twice; the second call finds mBluetoothGatt null and does nothing.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}
	
	private boolean enableNotification(boolean enable, BluetoothGattCharacteristic characteristic) {
		
		boolean status = false;
		
		if (mBluetoothGatt == null) {
			return status;
		}
		// Local registration comes first so notifications from this characteristic are delivered
		// to onCharacteristicChanged; the descriptor write below tells the device to send them.
		if (!mBluetoothGatt.setCharacteristicNotification(
				characteristic, enable)) {
			return status;
		}
			
		BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(
				IllumiShineAttributes.CCC);
		if (clientConfig == null)
			return status;
			
		if (enable) {
		        // Properties must equal PROPERTY_INDICATE exactly; a characteristic that also has
		        // any other property bit, such as notify or write, gets the notification value.
		        if (characteristic.getProperties() == BluetoothGattCharacteristic.PROPERTY_INDICATE) { //0x20
                            showDebugMessage("enable notification INDICATION");
                            clientConfig.setValue(
                                            BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

                        } else {
                            showDebugMessage("enable notification NOTIFICATION");
                            clientConfig.setValue(
                                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        }
			// onDeviceEnabled is broadcast before the descriptor write is issued, so it does not
			// report whether that write succeeded.
			broadcastUtil.onDeviceEnabled();
		} else {
			showDebugMessage("disable notification");
			clientConfig.setValue(
					BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		}
	    // The result says only whether the write was queued; the outcome goes to
	    // onDescriptorWrite, which logs it.
	    status = mBluetoothGatt.writeDescriptor(clientConfig);
		return status;
	}

	public void writeDevice(UUID serviceUUID, UUID charUUID, byte[] data) {
		showDebugMessage("writeDevice: serviceUUID: " + serviceUUID.toString() + " charUUID: " + charUUID.toString() + " data: " + data.toString());

		// With no GATT client the frame is dropped without any message.
		if (mBluetoothGatt != null){
			
			BluetoothGattService service = mBluetoothGatt.getService(serviceUUID);
			if (service == null) {
				showErrorMessage("Service (" + serviceUUID.toString() +") not found!");
				return;
			}
			
			BluetoothGattCharacteristic charc = findCharacteristic(charUUID, service);
			if (charc == null) {
				showErrorMessage("Charateristic (" + charUUID.toString() + ") not found!");
				return;
			}
			charc.setValue(data);
			// No-response writes get no confirmation from the device; any answer comes back only
			// as a notification to onCharacteristicChanged.
			charc.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			// False when the stack refuses the write, for example while another GATT operation is
			// pending; the frame is not retried.
			boolean status = mBluetoothGatt.writeCharacteristic(charc);
			showDebugMessage("writeDevice - status = " + status);
		}
	}
	
	public void enableDeviceNotification(UUID serviceUUID, UUID charUUID){
		showDebugMessage("enableDeviceNotification: serviceUUID: " + serviceUUID.toString() + " charUUID: " + charUUID.toString());

		if (mBluetoothGatt != null){
			BluetoothGattService service = findService(serviceUUID);
			if (service == null) {
				showErrorMessage("Service (" + serviceUUID.toString() +") not found!");
				return;
			}
			
			BluetoothGattCharacteristic charc = findCharacteristic(charUUID, service);
			if (charc == null) {
				showErrorMessage("Charateristic (" + charUUID.toString() + ") not found!");
				return;
			}
			
			BluetoothGattDescriptor descriptor = charc.getDescriptor(IllumiShineAttributes.CCC);
			if (descriptor == null) {
				showErrorMessage("Descriptor not found!");
				return;
			}
				
			// Only the read starts here; onDescriptorRead completes the set-up by writing the
			// descriptor through enableNotification.
			if (!mBluetoothGatt.readDescriptor(descriptor)) {
				showErrorMessage("enableDeviceNotification: fail to read descriptor!");
				return;
			}

		}
	}

	public void enableIllumiShineNotification(){
		enableDeviceNotification(IllumiShineAttributes.WAKEUP_LIGHT_SERVICE_UUID,
				IllumiShineAttributes.WAKEUP_LIGHT_CHARACTERISTICS_UUID);
	}
	
	public String getDeviceName(){
		
		// Callers need an open connection; mBluetoothGatt is dereferenced without a null check.
		String deviceName = mBluetoothGatt.getDevice().getName();
		
		return deviceName;
	}
	
	public boolean readRssi(){
		boolean status = false;
		
		if(mBluetoothGatt != null){
			// True means only that the request was made; the RSSI arrives in onReadRemoteRssi,
			// which only logs it.
			mBluetoothGatt.readRemoteRssi();
			status = true;
		}
		
		return status;
	}
	
	/**
	 * This reads the firmware revision characteristic asynchronously. The value arrives in
	 * onCharacteristicRead. Returns whether that read was started.
	 */
	private boolean checkAvailabilityOfStandardServices(String address) {
        if (mBluetoothGatt == null || address == null) { 
		    return false;
		}
		
		//Now let's check whether the required characteristic exist and readable
		   
	    //check for Device Information service, and read firmware revison
	    BluetoothGattService disService = findService(IllumiShineAttributes.DEVICE_INFORMATION_UUID);
		// When the Device Information service or its firmware revision characteristic is absent,
		// this returns false and onServicesDiscovered enables notifications directly.
		if (disService == null) {
			showDebugMessage( "Dis service not found!");
			return false;
		}
		BluetoothGattCharacteristic firmwareIdCharc = 
		        	disService.getCharacteristic(IllumiShineAttributes.FIRMWARE_REVISON_UUID);
		if (firmwareIdCharc == null) {
			showDebugMessage( "firmware revison charateristic not found!");
			return false;
		}
		boolean success = mBluetoothGatt.readCharacteristic(firmwareIdCharc);
		if (!success) {
			showDebugMessage( "firmware revison reading is failed!");
			return false;
		}
		return true;
	}
	
	private BluetoothGattService findService(UUID serviceUUID){
		
		BluetoothGattService service = null;
		// Returns null both when there is no GATT client and when the service is not present.
		if(mBluetoothGatt != null)
			service = mBluetoothGatt.getService(serviceUUID);
			
		return service;
	}
	   
	private BluetoothGattCharacteristic findCharacteristic(UUID charUUID, BluetoothGattService service){
		
		BluetoothGattCharacteristic charc = null;
		
		// The service must be non-null; both callers check it first.
		charc = service.getCharacteristic(charUUID);
		
		return charc;

		
	}
	
	/**
	 * Used only to build log text; on a decoding error it returns the empty string.
	 */
	private String getStringFromByte(byte[] byteStr){
		String resultStr = "";
		try {
				resultStr = new String(byteStr, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		return resultStr;
	}

	private boolean scanRecordIsBroadcastMode(byte[] scanRecord){
		
		boolean result = false;
		
		int index = 0;
		// Walks advertising structures, each a length byte counting the type byte plus data, then
		// a type byte, then data; a zero length ends the record.
		while(index < (scanRecord.length-2)) {
			int fieldLength = scanRecord[index++];
			
			if (fieldLength == 0) break;
		
			int fieldName = scanRecord[index++];
			
			switch(fieldName) {
			// Type 1 is the Flags structure; the first one found decides the result.
			case 1: {
				if(fieldLength >= 2) {
					int flags = scanRecord[index++];
					// Bits 0 and 1 mark limited and general discoverable mode. Example: flags 6
					// gives 6 & 3 = 2, so false; flags 4 gives 0, so true.
					if ((flags & 3) > 0) // Limited or General Discoverable Mode
					{						
						result = false;
					} else {
						result = true;
					}
					return result;
 				}
				else if (fieldLength == 1) {
					// A flags structure with no data byte is skipped; index already sits past its
					// type byte.
					continue;
				}
				else
					break;
			}
			default:
					break;
			}
			// Skips this structure's data; fieldLength includes the type byte already read, hence
			// the minus one.
			index += fieldLength - 1;
		}
			
		// A record with no Flags structure returns false.
		return result;
	}
	
	private void showDebugMessage(String message){
		if (enableDebug){
			Log.d(TAG, message);
		}
	}
	
	private void showErrorMessage(String errorMessage){
		if (enableDebug){
			Log.e(TAG, errorMessage);
		}
	}

	
	//////////////////////////////////////////////////////
	// Command Functions
	//////////////////////////////////////////////////////
    private void connectWithKey(String randomString){
        // Clearing the address makes onLeScan match on the advertised name alone.
        mBlutoothDeviceRandomKey = randomString;
        mBluetoothDeviceAddress = null;
		scan(true);
    }

    private void connectWithAddress(String macAddr){
        mBluetoothDeviceAddress = macAddr;
        scan(true);
    }

    /**
     * Writes a fixed 10-byte frame; the reply is decoded in the ISE_CMD_ENABLE_ACCESS case of
     * onCharacteristicChanged.
     */
    private void enableAccess(){

        byte[] commandEnableAccess = new byte[10];
        commandEnableAccess[0] = (byte)ISE_CMD_ENABLE_ACCESS;
        commandEnableAccess[1] = 0;
        commandEnableAccess[2] = 56;
        commandEnableAccess[3] = 56;
        commandEnableAccess[4] = 51;
        commandEnableAccess[5] = 76;
        commandEnableAccess[6] = 87;
        commandEnableAccess[7] = 32;
        commandEnableAccess[8] = 83;
        commandEnableAccess[9] = 79;

        writeDevice(IllumiShineAttributes.WAKEUP_LIGHT_SERVICE_UUID,
                IllumiShineAttributes.WAKEUP_LIGHT_CHARACTERISTICS_UUID, commandEnableAccess);
    }

    private void readAlarmStatus(){
        byte[] commandReadAlarmStage = new byte[1];
        // A single-byte frame with no padding byte after the command code.
        commandReadAlarmStage[0] = (byte)ISE_CMD_READ_ALARM_STAGE;

        writeDevice(IllumiShineAttributes.WAKEUP_LIGHT_SERVICE_UUID,
                IllumiShineAttributes.WAKEUP_LIGHT_CHARACTERISTICS_UUID, commandReadAlarmStage);
    }

    private void readAlarmProfileAtIndex(int index){
        // -1 is the receiver's default for a missing extra; other values are cast to a byte, so
        // 256 becomes 0.
        if (index == -1){
            showErrorMessage("Invalid Profile Index");
            return;
        }else{
            byte[] commandReadAlarmProfile = new byte[3];
            commandReadAlarmProfile[0] = (byte)ISE_CMD_READ_ALARM_PROFILE;
            commandReadAlarmProfile[1] =     0;
            commandReadAlarmProfile[2] = (byte)index;

            writeDevice(IllumiShineAttributes.WAKEUP_LIGHT_SERVICE_UUID,
                    IllumiShineAttributes.WAKEUP_LIGHT_CHARACTERISTICS_UUID, commandReadAlarmProfile);
        }
    }

    private void readClock(){
        byte[] commandReadClock = new byte[1];
        // A single-byte frame like readAlarmStatus.
        commandReadClock[0] = (byte)ISE_CMD_READ_CLOCK;

        writeDevice(IllumiShineAttributes.WAKEUP_LIGHT_SERVICE_UUID,
                IllumiShineAttributes.WAKEUP_LIGHT_CHARACTERISTICS_UUID, commandReadClock);
    }

    private void setSoundAndLight(byte sound, byte level, byte light){

        byte[] commandSetSoundAndLight = new byte[5];
        commandSetSoundAndLight[0] = (byte)ISE_CMD_SET_LIGHT_SOUND;
        commandSetSoundAndLight[1] =    0;
        // Frame order is light, level, sound in bytes 2 to 4, the reverse of the parameter order.
        commandSetSoundAndLight[2] = light;
        commandSetSoundAndLight[3] = level;
        commandSetSoundAndLight[4] = sound;

        writeDevice(IllumiShineAttributes.WAKEUP_LIGHT_SERVICE_UUID,
                IllumiShineAttributes.WAKEUP_LIGHT_CHARACTERISTICS_UUID, commandSetSoundAndLight);
    }

    public void setClock(int hour, int minute, int second, int millisecond, int weekday){
        if (hour <= 23 && hour >= 0) {
            if(minute <= 59 && minute >= 0){
                if(second <= 59 && second >= 0){
                    // The sub-second field accepts only 0 to 3; weekday has no range check and is
                    // cast to a byte as given.
                    if(millisecond <= 3 && millisecond >= 0){
                        byte[] commandSetClock = new byte[7];
                        commandSetClock[0] = (byte)ISE_CMD_SET_CLOCK;
                        commandSetClock[1] = 0;
                        // Bytes 2 to 6 run from the smallest unit up to hours, then weekday.
                        commandSetClock[2] = (byte)millisecond;
                        commandSetClock[3] = (byte)second;
                        commandSetClock[4] = (byte)minute;
                        commandSetClock[5] = (byte)hour;
                        commandSetClock[6] = (byte)weekday;
                        writeDevice(IllumiShineAttributes.WAKEUP_LIGHT_SERVICE_UUID,
                                IllumiShineAttributes.WAKEUP_LIGHT_CHARACTERISTICS_UUID, commandSetClock);
                    }else{
                        showErrorMessage("setClock error - range for millisecond is 0 - 3");
                    }
                }else{
                    showErrorMessage("setClock error - range for second is 0 - 59");
                }

            }else{
                showErrorMessage("setClock error - range for minute is 0 - 59");
            }


        }else{
            showErrorMessage("setClock error - range for hour is 0 - 23");
        }
    }

    public void setAlarmProfileAtIndex(int index, Bundle bundle, boolean isAlarmOn){
        /*bundle data
        1. soundType
        2. hours - hours
        3. minds - minutes
        4. sunday .. saturday - "on": enable, otherwise disable
        5. LightOn - "on": enable, otherwise disable
        6. snoozeOn - "on": enable, otherwise disable
        */

        int soundType = Integer.parseInt(bundle.getString("soundType"));
        // Each value must be a decimal string; a missing key gives null, which parseInt rejects
        // with NumberFormatException.
        int hours = Integer.parseInt(bundle.getString("hours"));
        Log.d("hours at setting", Integer.toString(hours));
        int min = Integer.parseInt(bundle.getString("minds"));

        //week bit, right-left

        String weekBit = "";

        //SUNDAY
        weekBit += bitConversion(bundle.getString("sunday"));
        // Characters are appended Sunday first, so before reversal the string reads from bit 0
        // upward.
        weekBit += bitConversion(bundle.getString("monday"));
        weekBit += bitConversion(bundle.getString("tuesday"));
        weekBit += bitConversion(bundle.getString("wednesday"));
        weekBit += bitConversion(bundle.getString("thursday"));
        weekBit += bitConversion(bundle.getString("friday"));
        weekBit += bitConversion(bundle.getString("saturday"));

        //MSB: always 0
        weekBit += "0";

        // Reversing puts Sunday at bit 0 and Saturday at bit 6 with bit 7 clear. Example: Sunday
        // and Saturday on builds 10000010, reversed 01000001, which parses to 65.
        weekBit = new StringBuilder(weekBit).reverse().toString();

        int weekDays = Integer.parseInt(weekBit, 2);

        //alarm bit, right-left
        String alarmBit = "";

        //LSB: enable alarm if any weekday is set
        if(Integer.parseInt(weekBit) == 0){
            alarmBit += "0";
        }else{
            alarmBit += "1";
        }

        //light on
        alarmBit += bitConversion(bundle.getString("LightOn"));

        //fixed to 1
        alarmBit += "1";

        //Alarm ON
        if(isAlarmOn){
            alarmBit += "1";
        }else{
            alarmBit += "0";
        }

        //snooze on
        alarmBit += bitConversion(bundle.getString("snoozeOn"));

        //unused high bits
        alarmBit += "000";


        // After reversal bit 0 is any weekday, 1 light, 2 always set, 3 alarm on, 4 snooze, 5 to 7
        // clear. Example: a weekday, light and alarm on with snooze off gives 00001111, which is
        // 15.
        alarmBit = new StringBuilder(alarmBit).reverse().toString();

        int alarmFlags = Integer.parseInt(alarmBit, 2);


        byte[] commandSetAlarmProfileAtClock = new byte[8];
        commandSetAlarmProfileAtClock[0] = (byte)ISE_CMD_SET_ALARM_PROFILE;
        commandSetAlarmProfileAtClock[1] = 0;
        commandSetAlarmProfileAtClock[2] = (byte)index;
        commandSetAlarmProfileAtClock[3] = (byte)soundType;
        commandSetAlarmProfileAtClock[4] = (byte)min;
        commandSetAlarmProfileAtClock[5] = (byte)hours;
        commandSetAlarmProfileAtClock[6] = (byte)weekDays;
        commandSetAlarmProfileAtClock[7] = (byte)alarmFlags;

        showDebugMessage("week = " + weekBit);
        showDebugMessage("alarm = " + alarmBit);
        showDebugMessage("alarm = " + Integer.toString(alarmFlags));
        showDebugMessage("week = " + Integer.toString(weekDays));
        showDebugMessage("hours = " + hours);
        showDebugMessage("min = " + min);
        showDebugMessage("index = " + index);

        writeDevice(IllumiShineAttributes.WAKEUP_LIGHT_SERVICE_UUID,
                IllumiShineAttributes.WAKEUP_LIGHT_CHARACTERISTICS_UUID, commandSetAlarmProfileAtClock);

    }

    private String bitConversion(String character){

        String resultBit = "0";

        // Only the exact lowercase string "on" gives 1; a null value throws NullPointerException.
        if(character.equals("on")){
            resultBit = "1";
        }else{
            resultBit = "0";
        }

        return resultBit;

    }

    public void cancelSleep(){

        showDebugMessage("cancelSleep");
        byte[] commandRealTimeControl = new byte[3];
        commandRealTimeControl[0] = (byte)ISE_CMD_REALTIME_CONTROL;
        commandRealTimeControl[1] = 0;
        // Subcode 1 of REALTIME_CONTROL; snooze, trackerAlarmNow and stopAlarm send 2, 3 and 4 in
        // the same 3-byte frame.
        commandRealTimeControl[2] = 1;

        writeDevice(IllumiShineAttributes.WAKEUP_LIGHT_SERVICE_UUID,
                IllumiShineAttributes.WAKEUP_LIGHT_CHARACTERISTICS_UUID, commandRealTimeControl);
    }

    public void snooze(){
        byte[] commandRealTimeControl = new byte[3];
        commandRealTimeControl[0] = (byte)ISE_CMD_REALTIME_CONTROL;
        commandRealTimeControl[1] =     0;
        commandRealTimeControl[2] = 2;

        writeDevice(IllumiShineAttributes.WAKEUP_LIGHT_SERVICE_UUID,
                IllumiShineAttributes.WAKEUP_LIGHT_CHARACTERISTICS_UUID, commandRealTimeControl);
    }

    public void trackerAlarmNow(){
        byte[] commandRealTimeControl = new byte[3];
        commandRealTimeControl[0] = (byte)ISE_CMD_REALTIME_CONTROL;
        commandRealTimeControl[1] =     0;
        commandRealTimeControl[2] = 3;

        writeDevice(IllumiShineAttributes.WAKEUP_LIGHT_SERVICE_UUID,
                IllumiShineAttributes.WAKEUP_LIGHT_CHARACTERISTICS_UUID, commandRealTimeControl);

    }

    public void stopAlarm(){
        byte[] commandRealTimeControl = new byte[3];
        commandRealTimeControl[0] = (byte)ISE_CMD_REALTIME_CONTROL;
        commandRealTimeControl[1] =     0;
        commandRealTimeControl[2] = 4;

        writeDevice(IllumiShineAttributes.WAKEUP_LIGHT_SERVICE_UUID,
                IllumiShineAttributes.WAKEUP_LIGHT_CHARACTERISTICS_UUID, commandRealTimeControl);

    }

    public void setSleepTimer(int sleepTime){
        // Values 1 to 4 go in byte 2 under their own command code rather than as a
        // REALTIME_CONTROL subcode; anything else is only logged.
        if(sleepTime >= 1 && sleepTime <= 4){
            byte[] commandRealTimeControl = new byte[3];
            commandRealTimeControl[0] = (byte)ISE_CMD_SET_SLEEP_TIMER;
            commandRealTimeControl[1] =     0;
            commandRealTimeControl[2] = (byte)sleepTime;

            writeDevice(IllumiShineAttributes.WAKEUP_LIGHT_SERVICE_UUID,
                    IllumiShineAttributes.WAKEUP_LIGHT_CHARACTERISTICS_UUID, commandRealTimeControl);
        }else{
            Log.e(TAG, "Sleep Time:" + Integer.toString(sleepTime)+ " is invalid");
        }
    }
	
}
