package com.lanrevik.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.lanrevik.sp.ui.MainActivity;
import com.lanrevik.sp.ui.login.entity.User;
import com.lanrevik.sp.utils.ObjectStreamUtils;

import com.lanrevik.sp.ui.login.LoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @BeforeClass
    public static void standIns() {
        TestSupport.standIns();
    }

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    private WelcomeActivity startWelcome() {
        TestSupport.started();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WAKE_LOCK);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return welcome;
    }

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void withNoStoredUserOpensLogin() {
        WelcomeActivity welcome = startWelcome();
        assertEquals(LoginActivity.class.getName(), next(welcome));
        assertTrue(welcome.isFinishing());
    }

    /** A stored member of a pen logs in again with its phone and password and goes home. */
    @Test
    public void storedUserWithPenLogsInAgainAndGoesHome() {
        User user = new Gson().fromJson("{\"tel\":\"13800000002\",\"pwd\":\"123456\",\"token\":\"old\","
                + "\"penInfoBinded\":[{\"id\":\"2001\"}]}", User.class);
        ObjectStreamUtils.saveObject(user);
        App.user = user;
        WelcomeActivity welcome = startWelcome();
        TestSupport.idleUntil(() -> next(welcome) != null);
        assertEquals(MainActivity.class.getName(), next(welcome));
        assertEquals("小明爸爸", App.user.getNickName());
        assertNotEquals("old", App.user.getToken());
    }
}
