package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

/**
 * Stand-in for the "OnlyBaby" diaper sensor, on Robolectric's Bluetooth shadows (so it lives with the tests: the
 * shadows are test-scope). It advertises its name and service aa20 to BLE scans (BluetoothLeScanner's and the
 * legacy BluetoothAdapter.startLeScan), accepts GATT connections (answering a moment later, as a radio does), and
 * serves:
 * aa21 version (read; a write is a command, e.g. fast heating),
 * aa22 data (notify, once subscribed through its 0x2902 descriptor and paired),
 * aa23 clock (read: the device's time, write: sets it; seconds since 2000-01-01 local time, little-endian),
 * aa24 pairing (write: {0, XOR of address bytes 0, 2, 4, 0} pairs; read: its dealer/company/id bytes).
 * Its clock starts at 2000-01-01, as after a battery change. Readings given to send() go out as 10-byte packets.
 */
public class OnlyBabyDevice {

    public static final UUID SERVICE = uuid("aa20");
    public static final UUID VERSION = uuid("aa21");
    public static final UUID DATA = uuid("aa22");
    public static final UUID CLOCK = uuid("aa23");
    public static final UUID PAIRING = uuid("aa24");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Version byte: bits 6-7 the hardware version (1: 10-byte packets), bits 0-1 the sensor type - 1 (type 2). */
    public static final byte VERSION_BYTE = 0x41;
    /** What aa24 reads once paired: {id, company, dealer}. */
    public static final byte[] IDS = {0x05, 0x21, 0x37};

    public final String address;
    private final int rssi;
    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic data;
    private final BluetoothGattDescriptor subscription;
    private BluetoothGatt gatt;
    /** Device clock minus real time, ms. */
    private long clockOffset = epoch2000() - System.currentTimeMillis();
    private boolean paired;

    /** Phone side: Bluetooth LE present and switched on or off. */
    public static void bluetooth(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** A device with this address, heard at this signal strength (dBm), advertising from now on. */
    public OnlyBabyDevice(String address, int rssi) {
        this.address = address;
        this.rssi = rssi;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        int readWrite = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
        service.addCharacteristic(new Characteristic(VERSION, readWrite, new byte[]{VERSION_BYTE}));
        data = new Characteristic(DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
        subscription = new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        data.addDescriptor(subscription);
        service.addCharacteristic(data);
        service.addCharacteristic(new Characteristic(CLOCK, readWrite, null));
        service.addCharacteristic(new Characteristic(PAIRING, readWrite, new byte[3]));

        shadowOf(device).setGattConnectionInterceptor(new org.robolectric.shadows.ShadowBluetoothDevice
                .BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(final BluetoothGatt newGatt) {
                gatt = newGatt;
                paired = false;
                subscription.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                shadowOf(newGatt).addDiscoverableService(service);
                shadowOf(newGatt).allowCharacteristicNotification(data);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        shadowOf(newGatt).notifyConnection(OnlyBabyDevice.this.address);
                    }
                });
            }
        });
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), rssi, System.nanoTime()));
        advertiseToLegacyScans(adapter);
    }

    /** Every second from now on, the advertisement reaches each running BluetoothAdapter.startLeScan scan too. */
    private void advertiseToLegacyScans(final BluetoothAdapter adapter) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    scan.onLeScan(device, rssi, advertisement());
                }
                handler.postDelayed(this, 1000);
            }
        });
    }

    /** Flags, the 16-bit service list (aa20) and the complete name. */
    private static byte[] advertisement() {
        byte[] name = "OnlyBaby".getBytes(StandardCharsets.US_ASCII);
        byte[] head = {2, 0x01, 0x06, 3, 0x03, 0x20, (byte) 0xaa, (byte) (name.length + 1), 0x09};
        byte[] record = Arrays.copyOf(head, head.length + name.length);
        System.arraycopy(name, 0, record, head.length, name.length);
        return record;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    public boolean isPaired() {
        return paired;
    }

    public boolean isSubscribed() {
        return isConnected() && Arrays.equals(subscription.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /** The device's clock now. */
    public long clock() {
        return System.currentTimeMillis() + clockOffset;
    }

    /**
     * Measures and notifies one reading: temperature in degrees C, humidity in %, capacity (signed, about -16..16)
     * and battery 0..15. Returns the packet, or null when nobody subscribed to it on a paired connection.
     */
    public byte[] send(double temperature, double humidity, double capacity, int battery) {
        return notify(packet(temperature, humidity, capacity, battery, clock()));
    }

    private byte[] notify(byte[] packet) {
        if (!paired || !isSubscribed()) {
            return null;
        }
        data.setValue(packet);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data, packet);
        return packet;
    }

    /**
     * A 10-byte sensor-type-2 packet: byte 0 bits 6-7 and byte 2 the top 10 bits of the 16-bit temperature reading,
     * bits 4-5 and byte 1 those of humidity, bits 0-3 the battery; byte 3 and bits 5-7 of byte 4 the capacity (11 bits,
     * two's complement, 1/64 steps), bit 0 of byte 4 set for a live reading; bytes 6-9 the time.
     */
    static byte[] packet(double temperature, double humidity, double capacity, int battery, long time) {
        int t = (int) Math.round((temperature + 40) / 165 * 1024);
        int h = (int) Math.round(humidity / 100 * 1024);
        int c = (int) Math.round(capacity * 524228 / 8192) & 0x7FF;
        byte[] p = new byte[10];
        p[0] = (byte) ((t & 3) << 6 | (h & 3) << 4 | (battery & 0xF));
        p[1] = (byte) (h >> 2);
        p[2] = (byte) (t >> 2);
        p[3] = (byte) (c >> 3);
        p[4] = (byte) ((c & 7) << 5 | 1);
        System.arraycopy(timeBytes(time), 0, p, 6, 4);
        return p;
    }

    private static long epoch2000() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2000, 0, 1, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    private static byte[] timeBytes(long time) {
        int seconds = (int) ((time - epoch2000()) / 1000);
        return new byte[]{(byte) seconds, (byte) (seconds >> 8), (byte) (seconds >> 16), (byte) (seconds >> 24)};
    }

    private static long time(byte[] value) {
        long seconds = (value[0] & 0xFFL) | (value[1] & 0xFFL) << 8 | (value[2] & 0xFFL) << 16 | (value[3] & 0xFFL) << 24;
        return epoch2000() + seconds * 1000;
    }

    private static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    /** A characteristic whose reads the device answers and whose writes it acts on. */
    private class Characteristic extends BluetoothGattCharacteristic {

        Characteristic(UUID uuid, int properties, byte[] value) {
            super(uuid, properties, PERMISSION_READ | PERMISSION_WRITE);
            super.setValue(value);
        }

        @Override
        public byte[] getValue() {
            if (getUuid().equals(CLOCK)) {
                return timeBytes(clock());
            }
            if (getUuid().equals(PAIRING)) {
                return paired ? IDS.clone() : new byte[3];
            }
            return super.getValue();
        }

        @Override
        public boolean setValue(byte[] value) {
            if (getUuid().equals(CLOCK) && value != null && value.length == 4) {
                clockOffset = time(value) - System.currentTimeMillis();
            } else if (getUuid().equals(PAIRING) && value != null && value.length == 3) {
                byte[] mac = new byte[6];
                for (int i = 0; i < 6; i++) {
                    mac[i] = (byte) Integer.parseInt(address.substring(3 * i, 3 * i + 2), 16);
                }
                paired = value[0] == 0 && value[2] == 0 && value[1] == (byte) (mac[0] ^ mac[2] ^ mac[4]);
            } else if (!getUuid().equals(VERSION)) { // a write to aa21 is a command: the version stays
                return super.setValue(value);
            }
            return true;
        }
    }
}
