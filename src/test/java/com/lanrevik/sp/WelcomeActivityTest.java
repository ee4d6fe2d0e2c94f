/*
 * Robolectric tests of the app start from its launcher, run against the local API server. A stored
 * user with a bound pen is logged in again and sent to MainActivity. When the profile request
 * fails, it is sent to LoginActivity instead. The last test checks that App.isForeground follows a
 * screen's lifecycle.
 */
package com.lanrevik.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.Gson;
import com.lanrevik.sp.ui.Accounts;
import com.lanrevik.sp.ui.MainActivity;
import com.lanrevik.sp.ui.login.LoginActivity;
import com.lanrevik.sp.ui.login.entity.User;
import com.lanrevik.sp.utils.ObjectStreamUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Once per class: starts the local servers and routes every non-loopback host to a closed
     * port.
     */
    @BeforeClass
    public static void standIns() {
        TestSupport.standIns();
    }

    /**
     * Resets the ImageLoader singleton so the next test's app start finds it uninitialized.
     */
    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    /** A stored member of a pen logs in again with its phone and password and goes home. */
    @Test
    public void storedUserWithPenLogsInAgainAndGoesHome() {
        // A stored user whose token is "old"; saving it and setting App.user makes WelcomeActivity
        // start from a remembered member.
        User user = new Gson().fromJson("{\"tel\":\"13800000002\",\"pwd\":\"123456\",\"token\":\"old\","
                + "\"penInfoBinded\":[{\"id\":\"2001\"}]}", User.class);
        ObjectStreamUtils.saveObject(user);
        App.user = user;
        WelcomeActivity welcome = TestSupport.welcome();
        // The next screen is started only after network replies, so the looper is idled until an
        // activity start is recorded.
        TestSupport.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).peekNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertEquals("小明爸爸", App.user.getNickName());
        // The nickname comes from the server's profile and the token differs from "old", so both
        // the login and the profile request ran.
        assertNotEquals("old", App.user.getToken());
    }

    /** The profile request fails after the re-login: the login screen opens instead. */
    @Test
    public void failedProfileAfterReLoginOpensLogin() throws Exception {
        User user = new Gson().fromJson("{\"tel\":\"13800000002\",\"pwd\":\"123456\",\"token\":\"old\","
                + "\"penInfoBinded\":[{\"id\":\"2001\"}]}", User.class);
        ObjectStreamUtils.saveObject(user);
        App.user = user;
        // Removing the route makes the server answer 404. The removed value is put back in finally
        // because the route map belongs to the shared server.
        Object route = Accounts.routes().remove("POST /wifipenapi/appuser/getone");
        try {
            WelcomeActivity welcome = TestSupport.welcome();
            TestSupport.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
            assertEquals(LoginActivity.class.getName(), shadowOf(welcome).peekNextStartedActivity().getComponent().getClassName());
            assertTrue(welcome.isFinishing());
        } finally {
            Accounts.routes().put("POST /wifipenapi/appuser/getone", route);
        }
    }

    /** A screen paused and resumed under a dialog, then stopped: the app is no longer in the foreground. */
    @Test
    public void stoppedAfterPauseAndResumeIsBackground() {
        // Clears the JVM-wide crash handler that the app's start installed.
        TestSupport.dropCrashHandler();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        assertTrue(App.isForeground);
        // The middle resume must not leave the flag set once the final stop runs.
        login.pause().resume().pause().stop();
        assertFalse(App.isForeground);
        login.destroy();
    }
}
