/*
 * Lists nearby Bluetooth devices as the FastBle scan reports them, and returns the one the user
 * taps to the caller. Each reported device is appended both to devices and, as a "name  mac"
 * label, to the adapter. A list row therefore points at the same device in both, and the click
 * handler relies on that. The scan starts in onCreate and is cancelled in onDestroy.
 */
package com.lanrevik.sp.module.bluetooth_net;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanrevik.sp.R;
import com.lanrevik.sp.ui.BaseActivity;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import me.logg.Logg;

/**
 * 扫描蓝牙笔，点选后把 BleDevice 带回（extra "key"，resultCode 1201），不连接
 */
public class ScanDeviceActivity extends BaseActivity {

    /**
     * Runs parallel to the adapter's labels: entry i is the device shown at row i, so the two must
     * only ever be appended together.
     */
    private List<BleDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_device);
        ListView listView = findViewById(R.id.scan_list);
        // Each row uses the item_autotext layout, and the label is written into its sprin_text
        // view.
        adapter = new ArrayAdapter<>(this, R.layout.item_autotext, R.id.sprin_text);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(1201, new Intent().putExtra("key", devices.get(position)));
                finish();
            }
        });
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                if (!success) {
                    Toasty.info(ScanDeviceActivity.this, "蓝牙扫描失败").show();
                }
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                devices.add(bleDevice);
                // A device with no advertised name shows as "null" followed by its MAC, because
                // string concatenation turns a null name into "null".
                adapter.add(bleDevice.getName() + "  " + bleDevice.getMac());
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                Logg.e("蓝牙扫描结束，发现设备：" + scanResultList.size());
                // The isFinishing check keeps the "no pen found" toast from appearing after a
                // device has been picked or the page is closing.
                if (scanResultList.isEmpty() && !isFinishing()) {
                    Toasty.info(ScanDeviceActivity.this, "未发现点读笔，请确认已开机").show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the scan callbacks that add to devices and adapter once the page
        // is gone.
        BleManager.getInstance().cancelScan();
        super.onDestroy();
    }
}
