/*
 * Stand-in for the com.permission helper: an activity that asks for the runtime
 * permissions it is given and calls CheckPermListener.superPermission() once all are granted;
 * otherwise it shows the rationale string with a way to the app's settings, and checks again on
 * the way back.
 */
package com.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends AppCompatActivity {
    private static final int REQUEST = 0x5e1, SETTINGS = 0x5e2;
    private CheckPermListener listener;
    private int rationale;
    private String[] perms;

    public interface CheckPermListener {
        void superPermission();
    }

    public void checkPermission(CheckPermListener listener, int resString, String... perms) {
        this.listener = listener;
        this.rationale = resString;
        this.perms = perms;
        List<String> missing = new ArrayList<>();
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) listener.superPermission();
        else ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST) return;
        boolean all = grantResults.length == permissions.length && permissions.length > 0;
        for (int r : grantResults) all &= r == PackageManager.PERMISSION_GRANTED;
        if (all) {
            listener.superPermission();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(rationale)
                .setPositiveButton("去设置", (dialog, which) -> startActivityForResult(new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)), SETTINGS))
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SETTINGS) checkPermission(listener, rationale, perms);
    }
}
