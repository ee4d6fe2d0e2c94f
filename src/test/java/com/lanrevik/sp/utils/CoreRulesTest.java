package com.lanrevik.sp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.Gson;
import com.lanrevik.sp.App;
import com.lanrevik.sp.TestSupport;
import com.lanrevik.sp.ui.MainActivity;
import com.lanrevik.sp.ui.index.entity.UserMsg;
import com.lanrevik.sp.ui.login.entity.User;
import com.lanrevik.sp.ui.login.set.SelectEventActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @BeforeClass
    public static void standIns() {
        TestSupport.standIns();
    }

    @Before
    public void setUp() {
        TestSupport.started();
    }

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void storedObjectsRoundTripAndAbsentOnesFallBack() {
        assertNull(ObjectStreamUtils.readObject(User.class).getTel());
        assertNull(ObjectStreamUtils.readObject(List.class, "chatInfo"));
        User user = new User();
        user.setTel("13800000001");
        ObjectStreamUtils.saveObject(user);
        assertEquals("13800000001", ObjectStreamUtils.readObject(User.class).getTel());
        ObjectStreamUtils.deleteObject(User.class);
        assertNull(ObjectStreamUtils.readObject(User.class).getTel());
    }

    @Test
    public void changeUserCopiesProfileSavesItAndMakesItCurrent() {
        User user = new User();
        user.setToken("t1");
        UserMsg msg = new Gson().fromJson("{\"id\":\"7\",\"nickName\":\"小明\",\"openId\":\"o1\","
                + "\"penInfoBinded\":[{\"id\":\"p1\"}]}", UserMsg.class);
        CommUtils.changeUser(user, msg);
        assertSame(user, App.user);
        User stored = ObjectStreamUtils.readObject(User.class);
        assertEquals("t1", stored.getToken());
        assertEquals("小明", stored.getNickName());
        assertEquals("p1", stored.getPens().get(0).getId());
        assertTrue(stored.getPenInfoManage().isEmpty());
    }

    @Test
    public void routePageSendsPenlessUsersToBindingAndOthersHome() {
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        CommUtils.routePage(first, new User());
        assertEquals(SelectEventActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        User withPen = new Gson().fromJson("{\"penInfoManage\":[{\"id\":\"p1\"}]}", User.class);
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        CommUtils.routePage(second, withPen);
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void desDecryptReadsTheQrFormatAndRejectsOthers() {
        String qr = TestSupport.api().qrCode("p1", 1700000000000L);
        assertEquals("p1,1700000000000", DesUtils.desDecrypt(qr, "D9z1,*78"));
        assertNull(DesUtils.desDecrypt(qr, "YOUR_KEY"));
        assertNull(DesUtils.desDecrypt("not a code", "D9z1,*78"));
    }
}
