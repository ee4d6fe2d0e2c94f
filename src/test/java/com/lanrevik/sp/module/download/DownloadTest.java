/*
 * Robolectric tests of file downloads against the local server. They cover DownloadSing saving
 * files in parallel and after a failure, and the three downloads that TestActivity starts. They
 * also cover DownloadUtils handing the saved APK to an installer through DownloadManager and
 * FileProvider. Each test reaches files through the base URL set in setUp. Results are checked
 * with saved, which names files in the app's external Downloads folder, and toasts, which collects
 * shown toast texts.
 */
package com.lanrevik.sp.module.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevik.sp.R;
import com.lanrevik.sp.TestActivity;
import com.lanrevik.sp.TestSupport;
import com.lanrevik.sp.module.enums.DownloadType;
import com.lanrevik.sp.ui.login.LoginActivity;
import com.lanrevik.sp.utils.DownloadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Concurrent downloads (DownloadSing) and the APK download utility. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Base URL of the server's files, derived in setUp for each test.
     */
    private String files;

    @BeforeClass
    public static void standIns() {
        TestSupport.standIns();
    }

    @Before
    public void setUp() {
        TestSupport.dropCrashHandler();
        // Swaps "wifipenapi/" in the sp.api.host property for "files/", so a host ending in
        // /wifipenapi/ yields one ending in /files/.
        files = System.getProperty("sp.api.host").replace("wifipenapi/", "files/");
    }

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    private static File saved(String name) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
    }

    /**
     * Set of the texts of all toasts shown so far in this application; the TreeSet drops repeats,
     * and each toast view is taken as a TextView.
     */
    private static Set<String> toasts() {
        Set<String> texts = new TreeSet<>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.add(((TextView) t.getView()).getText().toString());
        }
        return texts;
    }

    @Test
    public void downloadsInParallel() throws Exception {
        // Both downloads start before any wait, each with its own DownObj, so they run at the same
        // time; the wait below needs both files.
        DownloadSing.getInstance().startDownload(files + "apk/a.apk", "a.apk", DownloadType.BNL, new DownObj("a"));
        DownloadSing.getInstance().startDownload(files + "book/B001.bin", "b.bin", DownloadType.BNL, new DownObj("b"));
        TestSupport.idleUntil(() -> saved("a.apk").exists() && saved("b.bin").exists());
        // Each body must be the server's text for its own path, which shows neither file received
        // the other's bytes.
        assertEquals("stand-in file apk/a.apk", new String(Files.readAllBytes(saved("a.apk").toPath()), StandardCharsets.UTF_8));
        assertEquals("stand-in file book/B001.bin", new String(Files.readAllBytes(saved("b.bin").toPath()), StandardCharsets.UTF_8));
        // No .part file may be left beside a finished download.
        assertFalse(saved("a.apk.part").exists());
    }

    @Test
    public void failedDownloadLeavesNoFile() {
        // A path the server does not have: the wait is for the failure toast naming the file.
        // After that, neither the file nor its .part may exist.
        DownloadSing.getInstance().startDownload(files + "up/none.bin", "none.bin", DownloadType.BNL, new DownObj("c"));
        TestSupport.idleUntil(() -> toasts().contains("下载失败：none.bin"));
        assertFalse(saved("none.bin").exists());
        assertFalse(saved("none.bin.part").exists());
    }

    /** LoginActivity's test view opens TestActivity, whose three downloads (sp.download.host) are saved whole. */
    @Test
    public void testScreenSavesThreeDownloads() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // The test view opens TestActivity; its intent is read from LoginActivity's started
        // activities.
        login.get().findViewById(R.id.test).performClick();
        Intent intent = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
        // Setting TestActivity up starts its three downloads; the wait needs all three names
        // saved.
        Robolectric.buildActivity(TestActivity.class, intent).setup();
        List<String> names = Arrays.asList("爱奇艺.apk", "聊天.apk", "米聊.apk");
        TestSupport.idleUntil(() -> names.stream().allMatch(n -> saved(n).exists()));
        for (String name : names) {
            assertTrue(new String(Files.readAllBytes(saved(name).toPath()), StandardCharsets.UTF_8).matches("stand-in file fs08/.+\\.apk"));
            assertFalse(toasts().contains("下载失败：" + name));
        }
        login.destroy();
    }

    /** DownloadUtils installs the very file it saved in the public Download/apk folder, and nothing after a failed download. */
    @Test
    public void apkInstallOpensTheSavedFile() {
        // as on a device, the public folders lie in the external storage that FileProvider's external-path names
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("x").getParentFile().toPath());
        // Enqueues a request with the shadowed DownloadManager; nothing downloads until the test
        // sets a status.
        new DownloadUtils().download(RuntimeEnvironment.getApplication(), files + "apk/sp-2.apk", "sp.apk");
        DownloadManager dm = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        // Request ids are not returned here, so the search starts at 0 and stops at the first id
        // that holds a request.
        long id = 0;
        while (shadowOf(dm).getRequest(id) == null) id++;
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        File file = new File(shadowOf(request).getDestination().getPath());
        // The shadow never completes a request itself. The test marks it successful and broadcasts
        // ACTION_DOWNLOAD_COMPLETE with its id, which DownloadUtils waits for.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Uri apk = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        // The install intent must carry the content uri from the FileProvider authority for the
        // exact destination file.
        assertEquals(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.lanrevik.sp.FileProvider", file), apk);

        // a download that fails has nothing to install
        new DownloadUtils().download(RuntimeEnvironment.getApplication(), files + "apk/sp-3.apk", "sp3.apk");
        // The search starts after the first id, so it finds the second request.
        long failed = id + 1;
        while (shadowOf(dm).getRequest(failed) == null) failed++;
        shadowOf(shadowOf(dm).getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, failed));
        // Delivers the broadcast; after it, no install activity may have started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
