/*
 * Downloads files over HTTP on a cached thread pool into the app's external Downloads folder, with
 * each task running on its own pool thread. The tasks map is the in-flight set: startDownload
 * claims an id with putIfAbsent and the worker releases it in its finally block. A repeat request
 * for a running id is dropped, while a later request downloads again. Data is written to a ".part"
 * file and renamed into place only after the whole body has arrived, and failures are logged and
 * shown as a toast on the main thread.
 */
package com.lanrevik.sp.module.download;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lanrevik.sp.App;
import com.lanrevik.sp.module.enums.DownloadType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import es.dmoral.toasty.Toasty;

import me.logg.Logg;

/**
 * Describe 下载单例：每个任务在自己的线程里并发下载到应用的下载目录，同一 id 同时只下载一次
 */
public class DownloadSing {
    /**
     * Created lazily by getInstance; the synchronized getter makes sure only one instance is
     * created even when several threads call it first.
     */
    private static DownloadSing instance;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Ids of downloads in progress; it is a concurrent map because workers remove entries from
     * pool threads while callers add them.
     */
    private final Map<String, DownObj> tasks = new ConcurrentHashMap<>();

    public static synchronized DownloadSing getInstance() {
        if (instance == null) {
            instance = new DownloadSing();
        }
        return instance;
    }

    public void startDownload(final String url, final String fileName, final DownloadType type, final DownObj obj) {
        // putIfAbsent returns the existing entry when the id is already downloading, so this
        // request returns without starting anything.
        if (tasks.putIfAbsent(obj.id, obj) != null) {
            return;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(App.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
                // The partial file keeps an unfinished download from sitting under the final name;
                // for example "book.zip" is written as "book.zip.part" and renamed at the end.
                File part = new File(file.getPath() + ".part");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Any status other than 200, such as 404, reaches the catch block through this
                    // exception and counts as a failure.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[8192];
                        // read returns -1 at end of stream; until then the loop copies up to 8192
                        // bytes per pass.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    // When the rename fails, the catch block below deletes the part file.
                    if (!part.renameTo(file)) {
                        throw new IOException("rename " + part);
                    }
                    Logg.e("下载完成：" + type + " " + obj.id + " " + file);
                } catch (IOException e) {
                    part.delete();
                    Logg.e("下载失败：" + obj.id + " " + url + " " + e);
                    // Toasts must be shown on the main thread, so the failure message is posted to
                    // a main-looper Handler.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toasty.warning(App.context, "下载失败：" + fileName).show();
                        }
                    });
                } finally {
                    // Runs after both success and failure, so the same id can be downloaded again
                    // afterwards.
                    tasks.remove(obj.id);
                }
            }
        });
    }
}
