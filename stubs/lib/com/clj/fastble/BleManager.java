// Stands in for FastBle 2.3.x (com.clj.fastble.BleManager): scan, connect, notify and split write over the BLE
// radio, only the members the app calls. The radio is a device: the devices in range are Peripheral objects that
// device stand-ins register with inRange() (not in FastBle). Every callback comes on the main thread, as in FastBle.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleManager {

    /** A BLE device in range of the radio. UUIDs come in lower case. */
    public interface Peripheral {
        String getName();

        String getMac();

        /** A central connects; the peripheral notifies it through link. False refuses. */
        boolean connect(Link link);

        /** The central enables notifications (CCCD). False: no such notify characteristic. */
        boolean subscribe(String service, String characteristic);

        /** One packet written to a characteristic. False: the write fails. */
        boolean write(String service, String characteristic, byte[] packet);

        void disconnect();
    }

    /** The connection, seen from the peripheral. */
    public interface Link {
        void notify(String service, String characteristic, byte[] value);
    }

    private static final BleManager INSTANCE = new BleManager();
    private static final List<Peripheral> IN_RANGE = new CopyOnWriteArrayList<>();
    private final Map<String, Conn> conns = new LinkedHashMap<>();
    private Handler handler;
    private BluetoothAdapter adapter;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private Runnable scanEnd;
    private int reConnectCount;
    private long reConnectInterval;
    private int splitWriteNum = 20;
    private int maxConnectCount = 7;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public static void inRange(Peripheral peripheral) {
        if (!IN_RANGE.contains(peripheral)) {
            IN_RANGE.add(peripheral);
        }
    }

    public void init(Application app) {
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        handler = new Handler(Looper.getMainLooper());
    }

    /** This replacement writes no log. */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        splitWriteNum = num;
        return this;
    }

    public BleManager setMaxConnectCount(int count) {
        maxConnectCount = count;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    /** Hears every device in range that is not connected, until the scan rule's timeout. */
    public void scan(final BleScanCallback callback) {
        if (!isBlueEnable()) {
            callback.onScanStarted(false);
            return;
        }
        callback.onScanStarted(true);
        final List<BleDevice> found = new ArrayList<>();
        for (Peripheral p : IN_RANGE) {
            if (!conns.containsKey(p.getMac())) {
                final BleDevice device = new BleDevice(p.getName(), p.getMac());
                found.add(device);
                handler.post(() -> callback.onScanning(device));
            }
        }
        scanEnd = () -> {
            scanEnd = null;
            callback.onScanFinished(found);
        };
        handler.postDelayed(scanEnd, scanRule.getScanTimeOut());
    }

    public void cancelScan() {
        if (scanEnd != null) {
            handler.removeCallbacks(scanEnd);
            scanEnd.run();
        }
    }

    public boolean isConnected(BleDevice device) {
        return device != null && conns.containsKey(device.getMac());
    }

    /**
     * Returns nothing, where FastBle's connect returns the BluetoothGatt it opens.
     */
    public void connect(BleDevice device, BleGattCallback callback) {
        callback.onStartConnect();
        if (!isBlueEnable()) {
            callback.onConnectFail(device, new BleException(102, "BlueTooth not enable!"));
            return;
        }
        connect(device, callback, reConnectCount);
    }

    private void connect(final BleDevice device, final BleGattCallback callback, final int retries) {
        handler.post(() -> {
            Peripheral p = null;
            for (Peripheral each : IN_RANGE) {
                if (each.getMac().equals(device.getMac())) {
                    p = each;
                }
            }
            if (p != null && conns.size() >= maxConnectCount) {
                drop(conns.values().iterator().next());
            }
            Conn conn = new Conn(device, callback, p);
            if (p != null && p.connect(conn)) {
                conns.put(device.getMac(), conn);
                // The gatt argument is null here, where FastBle passes the BluetoothGatt of the
                // connection.
                callback.onConnectSuccess(device, null, BluetoothGatt.GATT_SUCCESS);
            } else if (retries > 0) {
                handler.postDelayed(() -> connect(device, callback, retries - 1), reConnectInterval);
            } else {
                callback.onConnectFail(device, new BleException(101, "Gatt Exception Occurred!"));
            }
        });
    }

    public void disconnectAllDevice() {
        for (Conn conn : new ArrayList<>(conns.values())) {
            drop(conn);
        }
    }

    private void drop(final Conn conn) {
        conns.remove(conn.device.getMac());
        conn.peripheral.disconnect();
        // The gatt is null here too, where FastBle passes the connection's BluetoothGatt.
        handler.post(() -> conn.callback.onDisConnected(true, conn.device, null, BluetoothGatt.GATT_SUCCESS));
    }

    public void notify(BleDevice device, String service, String characteristic, final BleNotifyCallback callback) {
        final Conn conn = conns.get(device.getMac());
        final String svc = service.toLowerCase(Locale.US), chr = characteristic.toLowerCase(Locale.US);
        handler.post(() -> {
            if (conn == null || !conn.live()) {
                callback.onNotifyFailure(new BleException(102, "This device not connect!"));
            } else if (!conn.peripheral.subscribe(svc, chr)) {
                callback.onNotifyFailure(new BleException(102, "this characteristic not support notify!"));
            } else {
                conn.notifies.put(svc + chr, callback);
                callback.onNotifySuccess();
            }
        });
    }

    /** With split, data goes in packets of the split size, each sent after the last one succeeded. */
    public void write(BleDevice device, String service, String characteristic, byte[] data, boolean split,
                      BleWriteCallback callback) {
        List<byte[]> packets = new ArrayList<>();
        int size = split ? splitWriteNum : data.length;
        for (int i = 0; i < data.length; i += size) {
            packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + size)));
        }
        writePacket(conns.get(device.getMac()), service.toLowerCase(Locale.US),
                characteristic.toLowerCase(Locale.US), packets, 0, callback);
    }

    private void writePacket(final Conn conn, final String svc, final String chr, final List<byte[]> packets,
                             final int i, final BleWriteCallback callback) {
        handler.post(() -> {
            if (conn == null || !conn.live()) {
                callback.onWriteFailure(new BleException(102, "This device not connect!"));
            } else if (!conn.peripheral.write(svc, chr, packets.get(i))) {
                callback.onWriteFailure(new BleException(101, "Gatt Exception Occurred!"));
            } else {
                callback.onWriteSuccess(i + 1, packets.size(), packets.get(i));
                if (i + 1 < packets.size()) {
                    writePacket(conn, svc, chr, packets, i + 1, callback);
                }
            }
        });
    }

    private class Conn implements Link {

        final BleDevice device;
        final BleGattCallback callback;
        final Peripheral peripheral;
        final Map<String, BleNotifyCallback> notifies = new HashMap<>();

        Conn(BleDevice device, BleGattCallback callback, Peripheral peripheral) {
            this.device = device;
            this.callback = callback;
            this.peripheral = peripheral;
        }

        /** Still connected: not dropped nor replaced by a newer connection to the same device. */
        boolean live() {
            return conns.get(device.getMac()) == this;
        }

        @Override
        public void notify(String service, String characteristic, byte[] value) {
            final byte[] copy = value.clone();
            final String key = service.toLowerCase(Locale.US) + characteristic.toLowerCase(Locale.US);
            handler.post(() -> {
                BleNotifyCallback callback = notifies.get(key);
                if (live() && callback != null) {
                    callback.onCharacteristicChanged(copy);
                }
            });
        }
    }
}
