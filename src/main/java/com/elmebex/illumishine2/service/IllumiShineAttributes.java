/*
 * Fixed UUIDs for the GATT attributes the app talks to, each a 16-bit assigned number set inside
 * the Bluetooth base UUID. They are kept in one class so that every lookup of a service,
 * characteristic or descriptor uses the same values, and the class holds nothing but these
 * constants.
 */
package com.elmebex.illumishine2.service;

import java.util.UUID;

/**
 * The GATT services, characteristics and descriptor that IllumiShineService uses.
 */
public class IllumiShineAttributes {
	// the unit's own service and its one characteristic
	public static final UUID WAKEUP_LIGHT_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID WAKEUP_LIGHT_CHARACTERISTICS_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

	// standard Device Information service and its Firmware Revision String
	public static final UUID DEVICE_INFORMATION_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	public static final UUID FIRMWARE_REVISON_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

	// Client Characteristic Configuration descriptor
	public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
