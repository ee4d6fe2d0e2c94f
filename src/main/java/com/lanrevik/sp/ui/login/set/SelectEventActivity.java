/*
 * Lets the user choose between binding a device and joining a group chat, changing one button's
 * label with the radio selection and branching on that label when the button is tapped. Binding
 * opens SetParentActivity. Joining offers a camera QR scan or an image picked from storage, and
 * both routes pass their decoded text to inRoom. inRoom decrypts the text with a fixed DES key and
 * expects "id,timestamp". It rejects codes older than 48 hours, then calls bindPen with the id and
 * opens MainActivity with key "qy" on success.
 */
package com.lanrevik.sp.ui.login.set;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.ui.BaseActivity;
import com.lanrevik.sp.ui.MainActivity;
import com.lanrevik.sp.utils.DesUtils;
import com.xuexiang.xqrcode.XQRCode;
import com.xuexiang.xqrcode.ui.CaptureActivity;
import com.xuexiang.xqrcode.util.QRCodeAnalyzeUtils;
import com.xuexiang.xutil.app.IntentUtils;
import com.xuexiang.xutil.app.PathUtils;
import com.xuexiang.xutil.tip.ToastUtils;

import es.dmoral.toasty.Toasty;

import ezy.ui.view.RoundButton;

/**
 * @Description: 选择事件界面
 */
public class SelectEventActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Request codes that let onActivityResult tell the camera scanner result (REQUEST_CODE) from
     * the document picker result (REQUEST_SELECT).
     */
    private final int REQUEST_CODE = 2101;
    private final int REQUEST_SELECT = 2102;
    private RoundButton roundButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_event);
        RadioGroup radioGroup = findViewById(R.id.redio_event);
        radioGroup.setOnCheckedChangeListener(this);
        roundButton = findViewById(R.id.event_btn);
        roundButton.setOnClickListener(this);
        App.taskActivitys.add(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the label changes here; onClick reads this label back, so these strings must stay
        // identical to its case labels, spacing included.
        switch (checkedId) {
            case R.id.redio_wifi:
                roundButton.setText("开 始 绑 定");
                break;
            case R.id.redio_chat:
                roundButton.setText("进 入 群 聊");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Any other label, such as the layout's initial text before a radio is chosen, makes a tap
        // do nothing.
        switch (roundButton.getText().toString()) {
            case "开 始 绑 定":
                startActivity(new Intent(this, SetParentActivity.class));
                break;
            case "进 入 群 聊":
                // Dialog item index 0 launches the camera scanner and index 1 a document picker
                // limited to images.
                new AlertDialog.Builder(this).setItems(new String[]{"扫码", "相册"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                startActivityForResult(new Intent(SelectEventActivity.this, CaptureActivity.class), REQUEST_CODE);
                                break;
                            case 1:
                                startActivityForResult(IntentUtils.getDocumentPickerIntent("image/*"), REQUEST_SELECT);
                                break;
                            default:
                                break;
                        }
                    }
                }).create().show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; only a non-null data intent is processed, so a result without
        // data goes straight to super.
        if (data != null) {
            if (requestCode == REQUEST_CODE) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // A successful scan hands result_data to inRoom and returns before super is
                    // called; any other result_type shows a scan-failed toast.
                    if (bundle.getInt("result_type") == XQRCode.RESULT_SUCCESS) {
                        inRoom(bundle.getString("result_data"));
                        return;
                    }
                    Toasty.info(this, "扫描失败").show();
                }
            } else if (requestCode == REQUEST_SELECT) {
                getAnalyzeQRCodeResult(data.getData());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void inRoom(final String result) {
        try {
            String decrypted = DesUtils.desDecrypt(result, "D9z1,*78");
            // After decryption the text must split on commas into exactly two parts: parts[0] is
            // sent to bindPen and parts[1] is parsed as epoch milliseconds.
            String[] parts = decrypted.split(",");
            if (parts != null && parts.length == 2) {
                long time = Long.parseLong(parts[1]);
                // 172800000 ms is 48 × 60 × 60 × 1000, so a code stamped 49 hours ago is rejected
                // while one from 47 hours ago goes on to bindPen.
                if (System.currentTimeMillis() - time > 172800000) {     //超过48小时
                    Toasty.info(this, "二维码已过期").show();
                    return;
                }
            } else {
                Toasty.info(this, "错误的二维码").show();
                return;
            }
            // Only parts[0] comes from the code; the first two arguments are empty strings.
            // MainActivity is opened, and this screen finished, only in onSuccess.
            ApiManager.getInstance().getMainApiInterface().bindPen("", "", parts[0]).enqueue(new NetResultCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    Intent intent = new Intent(SelectEventActivity.this,MainActivity.class);
                    intent.putExtra("key","qy");
                    startActivity(intent);
                    finish();
                }
            });
            // Returning here skips the trailing toast, which is reached only when decryption or
            // Long.parseLong throws, so undecryptable input and a non-numeric timestamp show the
            // same error.
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toasty.info(this, "错误的二维码").show();
    }


    /**
     * Resolves the picked Uri to a file path and decodes any QR code in that image; if
     * read-storage permission is not granted, the method returns with no message.
     */
    private void getAnalyzeQRCodeResult(Uri uri) {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            XQRCode.analyzeQRCode(PathUtils.getFilePathByUri(this, uri), new QRCodeAnalyzeUtils.AnalyzeCallback() {
                @Override
                public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                    inRoom(result);
                }

                @Override
                public void onAnalyzeFailed() {
                    ToastUtils.toast("未发现二维码", Toast.LENGTH_LONG);
                }
            });
        }
    }
}
