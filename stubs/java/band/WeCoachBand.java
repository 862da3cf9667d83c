/* Stand-in for the WeCoach-Pro heart-rate band (see README): the device the app scans for, connects
 * to and reads. It advertises as "WeCoach-Pro" with its MAC, offers the band
 * service E54EAA50 (AA51 read data, AA52 work mode, AA53 range, AA55 keep-alive, AA56 heart data,
 * AA57 heart sensor switch), takes the setup writes, and every 200 ms notifies the frames that the
 * native stand-in (stubs/native/wecoach_heartrate.c) decodes:
 *   AA51 (15 bytes): 0-3 band clock in ms, 4-5 step counter (counts in work mode 0x03), 12-13 battery
 *                    in 10 mV, all big-endian
 *   AA56 (10 bytes, only while AA57 holds 0xDE): 0 beat counter, 1-2 interval of the latest beat
 *                    in ms, 3 skin contact
 * Whoever drives it sets the heart rate, cadence and battery, and takes it out of range. A host
 * radio (a test's, on Robolectric's Bluetooth shadows) delivers its advertisement to scans and
 * hands it each link a central opens: see accept(). */
package band;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class WeCoachBand {

    public static final String NAME = "WeCoach-Pro";

    private static final UUID SERVICE = uuid("AA50"), READ_DATA = uuid("AA51"), WORK_MODE = uuid("AA52"),
            RANGE = uuid("AA53"), KEEP_ALIVE = uuid("AA55"), HEART_DATA = uuid("AA56"), HEART_SWITCH = uuid("AA57"),
            CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long FRAME_PERIOD = 200;
    private static final int GATT_CONN_TIMEOUT = 8;

    private final String address;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long bootTime = SystemClock.uptimeMillis();
    private final Map<UUID, byte[]> registers = new HashMap<UUID, byte[]>();
    private final Set<UUID> notifying = new HashSet<UUID>();

    private int heartRate = 70;
    private int cadence;
    private int battery = 400;
    private boolean inRange = true;

    private Link link;
    private boolean linkUp;
    private boolean streaming;
    private long lastTick;
    private double steps;
    private int beats;
    private int lastInterval;
    private long nextBeat;

    /** address: "C8:FD:19:4A:2B:01". */
    public WeCoachBand(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return -60;
    }

    /** A band advertises while in range and not linked. */
    public boolean isAdvertising() {
        return inRange && !linkUp;
    }

    /** Flags, then manufacturer data (the MAC, in bytes 5-10), then the name. */
    public byte[] getScanRecord() {
        byte[] record = new byte[11 + 2 + NAME.length()];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = 7;
        record[4] = (byte) 0xFF;
        String[] parts = address.split(":");
        for (int i = 0; i < 6; i++) {
            record[5 + i] = (byte) Integer.parseInt(parts[i], 16);
        }
        record[11] = (byte) (1 + NAME.length());
        record[12] = 0x09;
        for (int i = 0; i < NAME.length(); i++) {
            record[13 + i] = (byte) NAME.charAt(i);
        }
        return record;
    }

    /** Beats per minute; 0 means the band is not worn (no skin contact). */
    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setCadence(int stepsPerMinute) {
        this.cadence = stepsPerMinute;
    }

    /** Battery voltage in 10 mV (400 = 4.00 V). */
    public void setBattery(int battery) {
        this.battery = battery;
    }

    /** Out of range the band drops its link (the central hears a timeout) and is not seen by scans. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange && linkUp) {
            Link lost = link;
            linkDown();
            lost.central.onConnectionStateChange(lost.gatt, GATT_CONN_TIMEOUT, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /**
     * A central opened a link (BluetoothGatt) to the band. Returns the callback the host radio must
     * report this link's events to: the band sees them (the central's writes, the link coming up or
     * going down) and passes them on to the central's callback. The band's service table is then
     * getService().
     */
    public BluetoothGattCallback accept(BluetoothGatt gatt, BluetoothGattCallback central) {
        if (linkUp) {
            linkDown();
        }
        link = new Link(gatt, central, newService());
        return link;
    }

    public BluetoothGattService getService() {
        return link == null ? null : link.service;
    }

    private static UUID uuid(String id) {
        return UUID.fromString("E54E" + id + "-371B-476C-99A3-74D267E3EDBE");
    }

    private static BluetoothGattService newService() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID id : new UUID[]{READ_DATA, HEART_DATA}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            c.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        for (UUID id : new UUID[]{WORK_MODE, RANGE, KEEP_ALIVE, HEART_SWITCH}) {
            service.addCharacteristic(new BluetoothGattCharacteristic(id,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        return service;
    }

    private void linkDown() {
        link = null;
        linkUp = false;
        registers.clear();
        notifying.clear();
        streaming = false;
        handler.removeCallbacks(tick);
    }

    private boolean holds(UUID register, int value) {
        byte[] bytes = registers.get(register);
        return bytes != null && bytes.length == 1 && (bytes[0] & 0xFF) == value;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            if (holds(WORK_MODE, 0x03)) {
                steps += cadence * (now - lastTick) / 60000.0;
            }
            if (heartRate <= 0) {
                nextBeat = 0;
            } else {
                if (nextBeat == 0) {
                    nextBeat = now + 60000 / heartRate;
                }
                while (now >= nextBeat) {
                    beats++;
                    lastInterval = 60000 / heartRate;
                    nextBeat += lastInterval;
                }
            }
            lastTick = now;
            if (notifying.contains(READ_DATA)) {
                long clock = now - bootTime;
                int stepCount = (int) steps;
                send(READ_DATA, new byte[]{(byte) (clock >> 24), (byte) (clock >> 16), (byte) (clock >> 8), (byte) clock,
                        (byte) (stepCount >> 8), (byte) stepCount, 0, 0, 0, 0, 0, 0,
                        (byte) (battery >> 8), (byte) battery, 0});
            }
            if (notifying.contains(HEART_DATA) && holds(HEART_SWITCH, 0xDE)) {
                send(HEART_DATA, new byte[]{(byte) beats, (byte) (lastInterval >> 8), (byte) lastInterval,
                        (byte) (heartRate > 0 ? 1 : 0), 0, 0, 0, 0, 0, 0});
            }
            handler.postDelayed(this, FRAME_PERIOD);
        }
    };

    private void send(UUID id, byte[] frame) {
        BluetoothGattCharacteristic c = link.service.getCharacteristic(id);
        c.setValue(frame);
        link.central.onCharacteristicChanged(link.gatt, c, frame);
    }

    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback central;
        final BluetoothGattService service;

        Link(BluetoothGatt gatt, BluetoothGattCallback central, BluetoothGattService service) {
            this.gatt = gatt;
            this.central = central;
            this.service = service;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (link != this || !inRange) {
                    return;
                }
                linkUp = true;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && link == this) {
                linkDown();
            }
            central.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            central.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (link == this && linkUp) {
                registers.put(c.getUuid(), c.getValue().clone());
            }
            central.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (link == this && linkUp && d.getUuid().equals(CCC)) {
                UUID id = d.getCharacteristic().getUuid();
                if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    notifying.add(id);
                } else {
                    notifying.remove(id);
                }
                if (!streaming && !notifying.isEmpty()) {
                    streaming = true;
                    lastTick = SystemClock.uptimeMillis();
                    handler.postDelayed(tick, FRAME_PERIOD);
                }
            }
            central.onDescriptorWrite(g, d, status);
        }
    }
}
