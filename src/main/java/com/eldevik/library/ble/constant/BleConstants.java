/*
 * Identifies the band and its setup values: its advertised name, and UUIDs for its service and
 * characteristics that differ only in the last two hex digits of the first group. It also holds
 * one-byte values.
 */
package com.eldevik.library.ble.constant;

import java.util.UUID;

/**
 * The band's GATT service, characteristics and setup values (the same as bleservice/BleService's).
 */
public class BleConstants {
    /**
     * AppBluetoothHelper.isWeCoachBand compares the advertised name to this with equals, so case
     * must match.
     */
    public static final String DEVICE_NAME = "WeCoach-Pro";

    public static final UUID UUID_WECOACH_SERVICE = UUID.fromString("E54EAA50-371B-476C-99A3-74D267E3EDBE");
    public static final UUID RUN_UUID_READ_DATA = UUID.fromString("E54EAA51-371B-476C-99A3-74D267E3EDBE");
    public static final UUID UUID_WORKMODEL_CONF = UUID.fromString("E54EAA52-371B-476C-99A3-74D267E3EDBE");
    public static final UUID UUID_RANGE_CONF = UUID.fromString("E54EAA53-371B-476C-99A3-74D267E3EDBE");
    public static final UUID UUID_CONPRO_CONF2 = UUID.fromString("E54EAA55-371B-476C-99A3-74D267E3EDBE");
    public static final UUID UUID_DATA_HEARTRATE = UUID.fromString("E54EAA56-371B-476C-99A3-74D267E3EDBE");
    public static final UUID UUID_OPEN_HEARTRATE = UUID.fromString("E54EAA57-371B-476C-99A3-74D267E3EDBE");
    /**
     * The Bluetooth standard client characteristic configuration descriptor; writing the enable or
     * disable value to it, as updateCharacteristicNotification does, switches notifications.
     */
    public static final UUID UUID_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final byte[] CONPROMODEL = {(byte) 0x88};
    public static final byte[] CONFMODEL = {(byte) 0x03};
    public static final byte[] RANGEMODEL = {(byte) 0xF5};
    public static final byte[] OPENHEARTRATEMODEL = {(byte) 0xDE};
    public static final byte[] CLOSEHEARTRATEMODEL = {(byte) 0x00};
}
