/*
 * Walks the user through giving a Bluetooth pen Wi-Fi credentials and then binding the pen to the
 * account. The connect button checks the SSID and password, asks for Bluetooth to be turned on if
 * needed, and opens ScanDeviceActivity. The device picked there comes back in onActivityResult and
 * is connected after a delay through the handler. Once connected, notifications are subscribed on
 * ae82, ae84 and ae85 in turn, each success starting the next, and the last one sends the
 * credential frame to ae81. Replies on ae82 and ae84 lead to one-byte writes on ae83 until the pen
 * reports its MAC and "seq" value, which checkBindApp sends to the server.
 */
package com.lanrevik.sp.ui.login.set;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.bluetooth_net.ScanDeviceActivity;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.module.retrofit.entity.NetResult;
import com.lanrevik.sp.ui.BaseActivity;
import com.lanrevik.sp.ui.pub.LoadingDialog;
import com.lanrevik.sp.utils.Auth;
import com.lanrevik.sp.utils.CommUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.alibaba.fastjson.JSON;

import es.dmoral.toasty.Toasty;


import me.logg.Logg;

import retrofit2.Call;

/**
 * 蓝牙-进行配网操作
 */
public class BTBluetoothActivity extends BaseActivity implements View.OnClickListener {

    private EditText editName;
    private EditText editPwd;
    /**
     * When pwdHidden is true, the password is shown masked. The first tap on the eye icon switches
     * it to plain text.
     */
    private boolean pwdHidden = true;
    /**
     * Message code for the delayed connect that onActivityResult posts and handler carries out.
     */
    private static final int WHAT_CONNECT = 2901;
    /**
     * Set in onConnectSuccess; every later notify and write call targets this device, so none of
     * them can run before a connection succeeds.
     */
    private BleDevice nowBleDevice;
    /**
     * Created when a scanned device is picked; progress steps retitle it, and each failure path
     * and the final bind success dismiss it.
     */
    LoadingDialog loadingDialog;
    /**
     * Colon-separated hex MAC reported by the pen on ae84; it and wifiPenManNo must both be
     * non-empty before checkBindApp sends anything.
     */
    private String wifiPenMac;
    /**
     * Text after the "seq" prefix in an ae84 reply, passed to bindPen as its first argument.
     */
    private String wifiPenManNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_btwifi);
        App.taskActivitys.add(this);

        findViewById(R.id.bto_connect).setOnClickListener(this);
        editName = findViewById(R.id.wifiname);
        editPwd = findViewById(R.id.wifipwd);
        // A name containing "unknown ssid" is blanked so the user types the SSID; a null name
        // reaches setText, which shows an empty field.
        String name = CommUtils.getWifiName(this);
        if (name != null) {
            if (name.contains("unknown ssid")) {
                name = "";
            }
        }
        editName.setText(name);
        findViewById(R.id.wifi_yanjing).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bto_connect://点击了配置
                // Both fields must be non-blank after trimming; write() trims the password too, so
                // leading or trailing spaces never reach the pen.
                if (TextUtils.isEmpty(editName.getText().toString().trim())) {
                    Toasty.info(BTBluetoothActivity.this, "请输入WIFI名称").show();
                    return;
                }
                if (TextUtils.isEmpty(editPwd.getText().toString().trim())) {
                    Toasty.info(BTBluetoothActivity.this, "请输入WIFI密码").show();
                    return;
                }

                // Request code 1 is the enable-Bluetooth prompt and 1201 the scan screen;
                // onActivityResult handles both.
                if (!BleManager.getInstance().isBlueEnable()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1);
                } else {
                    startActivityForResult(new Intent(this, ScanDeviceActivity.class), 1201);
                }
                break;
            case R.id.wifi_yanjing:
                // Changing the input type switches between masked and plain text; pwdHidden
                // records which one is showing.
                if (!pwdHidden) {
                    editPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    pwdHidden = true;
                } else {
                    editPwd.setInputType(InputType.TYPE_CLASS_TEXT);
                    pwdHidden = false;
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 means the enable prompt was answered: cancel shows an error, OK goes on
        // to the scan screen.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            Toasty.error(BTBluetoothActivity.this, "蓝牙未开启").show();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            startActivityForResult(new Intent(this, ScanDeviceActivity.class), 1201);
        } else if (resultCode == 1201) {
            BleDevice bleDevice = data.getParcelableExtra("key");
            // An already connected device is left alone and no dialog opens. Otherwise every other
            // link is dropped first, and the connect is posted 1500 ms later instead of running at
            // once.
            if (!BleManager.getInstance().isConnected(bleDevice)) {
                loadingDialog = new LoadingDialog(BTBluetoothActivity.this, R.style.popuDialog);
                loadingDialog.setTitle("配网绑定中...");
                loadingDialog.show();
                BleManager.getInstance().disconnectAllDevice();
                handler.sendMessageDelayed(handler.obtainMessage(WHAT_CONNECT, bleDevice), 1500);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Bound to the looper of the thread that builds the activity; returning false passes the
     * message on to Handler.handleMessage, which does nothing by default.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CONNECT:
                    BleManager.getInstance().connect((BleDevice) msg.obj, bleScanAndConnectCallback);
                    break;
            }

            return false;
        }
    });

    /**
     * connect() is given a known device, so the connect methods carry the flow here; the scan
     * methods only log.
     */
    private BleScanAndConnectCallback bleScanAndConnectCallback = new BleScanAndConnectCallback() {
        @Override
        public void onScanFinished(BleDevice scanResult) {
            Logg.e("蓝牙扫描结束");
        }

        @Override
        public void onStartConnect() {
            Logg.e("开始连接蓝牙笔");
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            Logg.e("蓝牙笔连接失败"+exception);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toasty.info(BTBluetoothActivity.this, "蓝牙笔连接失败 请重试").show();
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            Logg.e("蓝牙笔连接成功，开始订阅消息通道  " + bleDevice.getMac());
            nowBleDevice = bleDevice;
            BleManager.getInstance().notify(
                    bleDevice,
                    "0000ae80-0000-1000-8000-00805f9b34fb",
                    "0000ae82-0000-1000-8000-00805f9b34fb",
                    bleNetNotifyCallback);
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            Logg.e("蓝牙笔断开连接");
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onScanStarted(boolean success) {
            Logg.e("即将开始扫描蓝牙笔");
        }

        @Override
        public void onScanning(BleDevice bleDevice) {
            Logg.e("蓝牙笔扫描中...");
        }
    };

    /**
     * The one-byte ae83 writes and the split credential frame share this callback, so the dialog
     * title shows packet progress for whichever write is running, and any failure ends the flow
     * with a toast.
     */
    private BleWriteCallback bleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            // written bytes may carry the Wi-Fi password, so only the progress is logged
            Logg.e("蓝牙数据写入成功 current=" + current + " total=" + total);
            if (loadingDialog != null){
                loadingDialog.setTitle("数据传输中 " + current + "/" + total);
            }

        }

        @Override
        public void onWriteFailure(BleException exception) {
            Logg.e("蓝牙数据写入失败" + exception);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toasty.info(BTBluetoothActivity.this, "配网失败 请重试").show();
        }
    };

    private BleNotifyCallback bleNetNotifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
            Logg.e("net订阅成功");
            // The next subscription starts only after this one succeeds, so the three
            // subscriptions never overlap.
            BleManager.getInstance().notify(
                    nowBleDevice,
                    "0000ae80-0000-1000-8000-00805f9b34fb",
                    "0000ae84-0000-1000-8000-00805f9b34fb",
                    bleNet01NotifyCallback);
        }

        @Override
        public void onNotifyFailure(BleException exception) {
            Logg.e("订阅消息通道失败：" + exception);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toasty.info(BTBluetoothActivity.this, "蓝牙笔连接失败 请重试").show();
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            try {
                Logg.e("收到蓝牙笔数据：0000ae82" + printByte(data) + " length: " + data.length);
                // Each byte is cast straight to a char, so only ASCII text compares reliably
                // against the status string.
                StringBuilder tempData = new StringBuilder();
                for (int i = 0; i < data.length; i++) {
                    tempData.append((char) data[i]);
                }
                // A reply that contains {"status":0} anywhere triggers a single 0x01 byte on ae83,
                // sent without splitting.
                if (tempData.toString().indexOf("{\"status\":0}") >= 0) {
                    BleManager.getInstance().write(
                            nowBleDevice,
                            "0000ae80-0000-1000-8000-00805f9b34fb",
                            "0000ae83-0000-1000-8000-00805f9b34fb",
                            new byte[]{(byte) 0x01},
                            false,
                            bleWriteCallback);
                }
                Logg.e("收到蓝牙笔数据-翻译后：" + tempData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BleNotifyCallback bleNet01NotifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
            Logg.e("01订阅成功");
            BleManager.getInstance().notify(
                    nowBleDevice,
                    "0000ae80-0000-1000-8000-00805f9b34fb",
                    "0000ae85-0000-1000-8000-00805f9b34fb",
                    bleNet02NotifyCallback);
        }

        @Override
        public void onNotifyFailure(BleException exception) {
            Logg.e("订阅消息通道失败：" + exception);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toasty.info(BTBluetoothActivity.this, "蓝牙笔连接失败  请重试").show();
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            try {
                Logg.e("收到蓝牙笔数据 0000ae84：" + printByte(data) + " length: " + data.length);
                StringBuilder tempData = new StringBuilder();
                // "mac" prefix: the remaining bytes are the pen's MAC address
                if (data[0] == 0x6d && data[1] == 0x61 && data[2] == 0x63) {
                    // Bytes from index 3 on become two hex digits each, joined by colons; a 9-byte
                    // reply made of "mac" and 6 bytes gives a 17-character MAC such as
                    // "a1:b2:c3:d4:e5:f6". A reply shorter than 3 bytes throws inside the try and
                    // is only printed.
                    for (int i = 3; i < data.length; i++) {
                        tempData.append(String.format("%02x", new Integer(data[i] & 0xFF)));
                        if (i != data.length - 1) {
                            tempData.append(":");
                        }
                    }
                    wifiPenMac = tempData.toString().trim();
                    // Once the MAC is stored, a 0x02 byte goes to ae83.
                    BleManager.getInstance().write(
                            nowBleDevice,
                            "0000ae80-0000-1000-8000-00805f9b34fb",
                            "0000ae83-0000-1000-8000-00805f9b34fb",
                            new byte[]{(byte) 0x02},
                            false,
                            bleWriteCallback);
                }else {
                    for (int i = 0; i < data.length; i++) {
                        tempData.append((char) data[i]);
                    }
                }
                Logg.e("收到蓝牙笔数据-01翻译后：" + tempData.toString());
                String reply = tempData.toString();
                // Only the text branch can match here, because hex MAC output contains no 's' or
                // 'q'. The rest of the reply after "seq", trimmed, becomes wifiPenManNo and starts
                // the bind.
                if (reply.startsWith("seq")){
                    wifiPenManNo = reply.replaceFirst("seq", "").trim();
                    checkBindApp();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BleNotifyCallback bleNet02NotifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
            Logg.e("02订阅成功");
            // The credential frame goes out only once all three subscriptions are up, so the pen's
            // answers on ae82 and ae84 can be received.
            write();
        }

        @Override
        public void onNotifyFailure(BleException exception) {
            Logg.e("订阅消息通道失败：" + exception);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toasty.info(BTBluetoothActivity.this, "蓝牙笔连接失败  请重试").show();
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            try {
                // Data on ae85 is only logged.
                Logg.e("收到蓝牙笔数据：0000ae85: " + printByte(data) + " length: " + data.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Writes each byte as "0x" plus two lower-case hex digits and a comma, so {0x6d, -1} gives
     * "0x6d,0xff,". The & 0xFF keeps negative bytes from sign-extending. The length is logged as
     * well.
     */
    private String printByte(byte[] bytes) {
        StringBuilder buf = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            buf.append("0x");
            buf.append(String.format("%02x", new Integer(b & 0xFF)));
            buf.append(",");
        }
        Logg.e("长度：" + bytes.length);
        return buf.toString();
    }

    private void write() {
        // The frame is the 6-byte header, the JSON, two checksum bytes and 0xFF. With SSID "Home"
        // and password "12345678" the JSON {"ssid":"Home","pass":"12345678"} is 34 bytes, the
        // fourth header byte is 36, and the frame is 43 bytes.
        String ssid = editName.getText().toString().trim();
        String pass = editPwd.getText().toString().trim();
        // The SSID and password go in as JSON strings, so quotes and backslashes are escaped.
        String json = "{\"ssid\":" + JSON.toJSONString(ssid) + ",\"pass\":" + JSON.toJSONString(pass) + "}";
        // The fourth byte is the JSON byte count plus 2, cast to a byte, so only the low 8 bits
        // remain: a 300-byte JSON gives 302 & 0xFF = 46.
        byte[] header = new byte[]{(byte) 0x4a, (byte) 0x4c, (byte) 0x00, (byte) ((json.getBytes().length) + 2), (byte) 0x10, (byte) 0x01};
        // getBytes() uses the platform default charset (UTF-8 on Android), so non-ASCII SSIDs take
        // more bytes than characters; the length byte and the copy use the same encoding.
        byte[] jsonBytes = json.getBytes();
        byte[] wifi = new byte[header.length + jsonBytes.length];
        System.arraycopy(header, 0, wifi, 0, header.length);
        System.arraycopy(jsonBytes, 0, wifi, header.length, jsonBytes.length);

        // trailer: two checksum bytes followed by 0xFF
        byte[] trailer = new byte[3];
        // The checksum covers the header and the JSON. Its checksum[1] byte goes first, then
        // checksum[0].
        byte[] checksum = CommUtils.intToByte4L(Auth.get(wifi));
        trailer[0] = checksum[1];
        trailer[1] = checksum[0];
        trailer[2] = (byte) 0xFF;
        byte[] frame = new byte[wifi.length + trailer.length];
        System.arraycopy(wifi, 0, frame, 0, wifi.length);
        System.arraycopy(trailer, 0, frame, wifi.length, trailer.length);

        // With split set to true, BleManager sends the frame as several packets, which
        // onWriteSuccess reports as current/total.
        BleManager.getInstance().write(
                nowBleDevice,
                "0000ae80-0000-1000-8000-00805f9b34fb",
                "0000ae81-0000-1000-8000-00805f9b34fb",
                frame,
                true,
                bleWriteCallback);
    }

    /**
     * Retitles the dialog even when the check below fails; in that case no request goes out and
     * the dialog stays open.
     */
    private void checkBindApp() {

        if (loadingDialog != null){
            loadingDialog.setTitle("设备绑定中...");
        }

        if (!TextUtils.isEmpty(wifiPenManNo) && !TextUtils.isEmpty(wifiPenMac)){
            // editUser goes out with the app's stored remark and nickname, and its reply is
            // ignored. bindPen is queued independently, so the order in which the two finish is
            // not fixed.
            ApiManager.getInstance().getMainApiInterface()
                    .editUser(
                            ((App)getApplicationContext()).getRemark(),
                            ((App)getApplicationContext()).getNickName())
                    .enqueue(new NetResultCallBack<String>() {
                        @Override
                        public void onSuccess(String response) {

                        }
                    });

            ApiManager.getInstance().getMainApiInterface()
                    .bindPen(wifiPenManNo, wifiPenMac, "")
                    .enqueue(new NetResultCallBack<String>() {
                        // Success closes the dialog, drops the BLE link, and opens
                        // DevNetOkActivity with the server's response as the "mac" extra.
                        @Override
                        public void onSuccess(String response) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            BleManager.getInstance().disconnectAllDevice();
                            Intent intent = new Intent(BTBluetoothActivity.this, DevNetOkActivity.class);
                            intent.putExtra("mac", response);
                            BTBluetoothActivity.this.startActivity(intent);
                        }

                        // A server failure shows its error code in a toast after the base handler
                        // runs.
                        @Override
                        protected void onFiled(Call<NetResult<String>> call, int errorCode, String info) {
                            super.onFiled(call, errorCode, info);
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            Toasty.info(BTBluetoothActivity.this, "绑定失败：" + errorCode).show();
                        }
                    });
        }
    }

}
