/*
 * Stand-in for the XQRCode library's scanner screen. The camera is a device that isn't
 * here: this screen "sees" the text its starting intent carries under XQRCode.RESULT_DATA and
 * returns it as a successful scan; with none it returns a failed scan. Either way RESULT_OK with
 * the XQRCode.RESULT_TYPE / RESULT_DATA extras, as the scanner does.
 */
package com.xuexiang.xqrcode.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xuexiang.xqrcode.XQRCode;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String seen = getIntent().getStringExtra(XQRCode.RESULT_DATA);
        Bundle bundle = new Bundle();
        bundle.putInt(XQRCode.RESULT_TYPE, seen != null ? XQRCode.RESULT_SUCCESS : XQRCode.RESULT_FAILED);
        bundle.putString(XQRCode.RESULT_DATA, seen);
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
}
