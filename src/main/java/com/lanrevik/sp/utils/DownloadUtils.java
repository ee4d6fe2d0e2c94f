/*
 * Downloads a file through the system DownloadManager into Downloads/apk/<fileName>, then opens
 * the package installer on it when the download finishes. download enqueues the request and
 * registers a receiver for completion broadcasts. The receiver ignores broadcasts for other
 * download IDs and unregisters itself on the matching one. It then builds a FileProvider content
 * URI on Android 7.0 and above, or a plain file URI below that.
 */
package com.lanrevik.sp.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

import me.logg.Logg;

public class DownloadUtils {


    public void download(final Context context, final String url, final String fileName) {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The path is relative to the public Downloads directory. The receiver rebuilds the same
        // path from fileName, so the two must stay in step.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "apk/" + fileName);
        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Allows both mobile data and Wi-Fi, and keeps the notification visible after completion.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        assert downloadManager != null;
        // Every download's completion broadcast reaches the receiver, so this id is what picks out
        // this one.
        final long id = downloadManager.enqueue(request);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (myDwonloadID == id) {
                    // Unregistering on the first match stops the receiver from reacting to any
                    // later broadcast.
                    context.unregisterReceiver(this);
                    Uri downFlieUri = downloadManager.getUriForDownloadedFile(myDwonloadID);
                    // A failed or cancelled download has no file to install.
                    if (downFlieUri == null) {
                        return;
                    }
                    Logg.e("下载完成：" + downFlieUri.getPath());
                    //安装APP
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    Uri fileUri;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //判断版本是否在7.0以上
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // The authority is the package name plus .FileProvider, which must match
                        // the provider declared in the manifest. The grant flags let the installer
                        // read the content URI.
                        fileUri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".FileProvider", new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "apk/" + fileName));
                    } else {
                        // Below Android 7.0 a raw file URI can be handed to another app.
                        fileUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "apk/" + fileName));
                    }
                    installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                    // NEW_TASK is required because the context may not be an Activity.
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(installIntent);
                }
            }
        };
        context.registerReceiver(receiver, filter);
    }
}
