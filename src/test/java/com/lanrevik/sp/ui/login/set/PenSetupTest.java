/*
 * Drives the pen setup screens against the test API server and a simulated BLE pen: choosing to
 * bind a pen or join a group chat, joining by a QR code scanned or picked from the album, the
 * parent profile, the Wi-Fi setup sent to the pen over BLE, and the baby profile. setUp makes a
 * fresh account for each test and puts a User holding its phone number and token into App.user
 * before any screen is built. Each test builds its screens straight from the Intents the last
 * screen started, and hands activity results back by hand. mac() and the pen serials come from the
 * phone number, so each test's pen is new on the server.
 */
package com.lanrevik.sp.ui.login.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.InputType;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.TestSupport;
import com.lanrevik.sp.module.bluetooth_net.ScanDeviceActivity;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.ui.Accounts;
import com.lanrevik.sp.ui.MainActivity;
import com.lanrevik.sp.ui.login.entity.User;
import com.lanrevik.sp.ui.pub.NetConfigActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wildma.pictureselector.PictureSelectActivity;
import com.xuexiang.xqrcode.ui.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.BlePen;

/** Pen setup, against the API server and the BLE pen stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PenSetupTest {

    /**
     * Phone number of the account made in setUp; mac() and the serials are built from it.
     */
    private String tel;

    @BeforeClass
    public static void standIns() {
        TestSupport.standIns();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.dropCrashHandler();
        String[] account = Accounts.fresh();
        tel = account[0];
        // Screens read App.user for the token, so it is set before any activity is built.
        App.user = new User();
        App.user.setTel(tel);
        App.user.setToken(account[1]);
    }

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    private static String next(Activity activity) {
        // Takes the next start request off the queue and returns the class it targets.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void click(Activity activity, int id, String toast) {
        activity.findViewById(id).performClick();
        // The toast must already be shown once the click returns, so this helper fits only checks
        // that toast straight away.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** A fresh pen mac from the phone number's digits. */
    private String mac(String prefix) {
        // Needs a phone number of at least 11 characters: for tel 16123456789, d is 23456789 and
        // mac("a4:c1:") gives a4:c1:23:45:67:89.
        String d = tel.substring(3);
        return prefix + d.substring(0, 2) + ":" + d.substring(2, 4) + ":" + d.substring(4, 6) + ":" + d.substring(6, 8);
    }

    private String userId() {
        // Reads the account's id from the API server record.
        return TestSupport.api().user(tel).getString("id");
    }

    /** Chooses the group chat, picks an item of the list dialog and returns the request it started. */
    private static Intent joinBy(SelectEventActivity se, int item) {
        ((RadioGroup) se.findViewById(R.id.redio_event)).check(R.id.redio_chat);
        // Item 0 of the dialog leads to the camera scanner and item 1 to the album, as the tests
        // below use them.
        se.findViewById(R.id.event_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The request is taken off the queue, so its result can be sent back with receiveResult.
        return shadowOf(se).getNextStartedActivity();
    }

    /** The camera: the scanner stand-in sees the code and answers the screen that asked. */
    private static void scan(SelectEventActivity se, String code) {
        Intent request = joinBy(se, 0);
        // Builds the scanner with the request plus the code in result_data; a null code adds a
        // null extra, which the screen answers with a scan failure.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent(request).putExtra("result_data", code)).setup().get();
        // Sends the scanner's result code and Intent back to the asking screen.
        shadowOf(se).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    private static File image(BitMatrix matrix) throws Exception {
        BufferedImage img = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                // Set matrix bits become black (0) and unset bits white (0xFFFFFF); the picture is
                // matrix-sized at one pixel per module.
                img.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // The PNG goes to a temp file so its file Uri can act as a picked picture.
        File file = File.createTempFile("pick", ".png");
        ImageIO.write(img, "png", file);
        return file;
    }

    /** The user picks a picture in PictureSelector (the system picker answers with an image file). */
    private static void pickPicture(Activity host) throws Exception {
        Intent request = shadowOf(host).getNextStartedActivity();
        // Builds PictureSelectActivity from the host's request, which starts its own picker.
        Activity selector = Robolectric.buildActivity(PictureSelectActivity.class, request).setup().get();
        // An empty 300 by 200 matrix gives an all-white picture.
        Uri picked = Uri.fromFile(image(new BitMatrix(300, 200)));
        // Answers the selector's own request with RESULT_OK and the file Uri.
        shadowOf(selector).receiveResult(shadowOf(selector).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        // The selector's result goes back to the screen that started it.
        shadowOf(host).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    @Test
    public void choosesBindingOrGroupChat() {
        SelectEventActivity se = Robolectric.buildActivity(SelectEventActivity.class).setup().get();
        // With the default choice the button opens SetParentActivity.
        se.findViewById(R.id.event_btn).performClick();
        assertEquals(SetParentActivity.class.getName(), next(se));
        joinBy(se, 0);
        // Choosing the group chat changes the button label.
        assertEquals("进 入 群 聊", ((TextView) se.findViewById(R.id.event_btn)).getText().toString());
    }

    @Test
    public void joinsPenGroupByScannedQrCode() {
        SelectEventActivity se = Robolectric.buildActivity(SelectEventActivity.class).setup().get();
        // A QR code for pen 2001 made at the current time, so it counts as fresh.
        scan(se, TestSupport.api().qrCode("2001", System.currentTimeMillis()));
        TestSupport.idleUntil(() -> se.isFinishing());
        Intent main = shadowOf(se).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is opened with key qy after a join.
        assertEquals("qy", main.getStringExtra("key"));
        assertTrue(TestSupport.api().pen("2001").getJSONArray("members").contains(userId()));
    }

    @Test
    public void joinsPenGroupByAlbumPicture() throws Exception {
        // Called before the screens are built.
        TestSupport.allowStart();
        String code = TestSupport.api().qrCode("2002", System.currentTimeMillis());
        SelectEventActivity se = Robolectric.buildActivity(SelectEventActivity.class).setup().get();
        Intent request = joinBy(se, 1);
        // Encodes a valid code as a 300 by 300 QR picture, the album's answer to the item-1
        // request.
        File qr = image(new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300));
        shadowOf(se).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qr)));
        TestSupport.idleUntil(() -> se.isFinishing());
        assertEquals(MainActivity.class.getName(), next(se));
        assertTrue(TestSupport.api().pen("2002").getJSONArray("members").contains(userId()));
    }

    @Test
    public void refusesExpiredAndWrongQrCodes() {
        SelectEventActivity se = Robolectric.buildActivity(SelectEventActivity.class).setup().get();
        // A code made 49 hours ago (49 × 3600 × 1000 ms) is refused as expired.
        scan(se, TestSupport.api().qrCode("2001", System.currentTimeMillis() - 49 * 3600 * 1000L));
        assertEquals("二维码已过期", ShadowToast.getTextOfLatestToast());
        // Dropping the first four characters leaves a code that is refused as wrong.
        scan(se, TestSupport.api().qrCode("2001", System.currentTimeMillis()).substring(4));
        assertEquals("错误的二维码", ShadowToast.getTextOfLatestToast());
        scan(se, null);
        assertEquals("扫描失败", ShadowToast.getTextOfLatestToast());
        // None of the three codes joins the group or closes the screen.
        assertTrue(!se.isFinishing() && !TestSupport.api().pen("2001").getJSONArray("members").contains(userId()));
    }

    @Test
    public void parentProfileLeadsToNetworkSetup() throws Exception {
        SetParentActivity sp = Robolectric.buildActivity(SetParentActivity.class).setup().get();
        // The profile checks run in order: nickname, role, avatar.
        click(sp, R.id.setparent_btn, "请输入昵称");
        ((EditText) sp.findViewById(R.id.nicheng)).setText("小明爸爸");
        click(sp, R.id.setparent_btn, "请选择身份");
        AutoCompleteTextView role = sp.findViewById(R.id.autoCommtext);
        sp.findViewById(R.id.auto_down).performClick();
        // The arrow button opens the role list's popup.
        assertTrue(role.isPopupShowing());
        role.setText("爸爸");
        click(sp, R.id.setparent_btn, "请上传头像");
        sp.findViewById(R.id.select_usericon).performClick();
        pickPicture(sp);
        // The avatar upload runs in the background; the wait ends once App.user holds the stored
        // picture path.
        TestSupport.idleUntil(() -> App.user.getHeadImg() != null);
        // The local path must end with the headImg the server saved.
        assertTrue(App.user.getHeadImg().endsWith(TestSupport.api().user(tel).getString("headImg")));
        sp.findViewById(R.id.setparent_btn).performClick();
        // The chosen role is kept in App as the remark, for the pen binding later.
        assertEquals("爸爸", ((App) sp.getApplication()).getRemark());
        // The profile leads to PowerActivity, then NetConfigActivity, which opens
        // BTBluetoothActivity.
        Activity power = Robolectric.buildActivity(PowerActivity.class, shadowOf(sp).getNextStartedActivity()).setup().get();
        power.findViewById(R.id.power_next).performClick();
        Activity netConfig = Robolectric.buildActivity(NetConfigActivity.class, shadowOf(power).getNextStartedActivity()).setup().get();
        assertEquals(BTBluetoothActivity.class.getName(), next(netConfig));
        // NetConfigActivity finishes itself, while the earlier setup screens stay listed in
        // App.taskActivitys.
        assertTrue(netConfig.isFinishing() && App.taskActivitys.containsAll(Arrays.asList(sp, power)));
    }

    @Test
    public void configuresPenWifiOverBleAndBindsIt() {
        String mac = mac("a4:c1:");
        String seq = "aiP" + tel.substring(3);
        // Registers the pen on the server by serial and mac; the returned id is what the setup
        // screens pass on.
        String penId = TestSupport.api().addPen(seq, mac);
        // Puts a pen with this mac and serial in BLE range.
        BlePen pen = BlePen.inRange(mac, seq);
        ((App) RuntimeEnvironment.getApplication()).setNickName("小明爸爸");
        ((App) RuntimeEnvironment.getApplication()).setRemark("爸爸");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The connected network's SSID is filled into the Wi-Fi name field.
        shadowOf(wifi).setSSID("home-wifi");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Bluetooth starts off, so connecting first asks to turn it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        BTBluetoothActivity bt = Robolectric.buildActivity(BTBluetoothActivity.class).setup().get();
        EditText pwd = bt.findViewById(R.id.wifipwd);
        assertEquals("home-wifi", ((EditText) bt.findViewById(R.id.wifiname)).getText().toString());
        // An empty Wi-Fi password is refused.
        click(bt, R.id.bto_connect, "请输入WIFI密码");
        pwd.setText("12345678");
        bt.findViewById(R.id.wifi_yanjing).performClick();
        // The eye button shows the password as plain text.
        assertEquals(InputType.TYPE_CLASS_TEXT, pwd.getInputType());
        bt.findViewById(R.id.bto_connect).performClick();
        Intent enable = shadowOf(bt).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Once Bluetooth is on, the screen goes on to the device scan.
        shadowOf(bt).receiveResult(enable, Activity.RESULT_OK, null);

        Intent scanRequest = shadowOf(bt).getNextStartedActivity();
        ScanDeviceActivity scan = Robolectric.buildActivity(ScanDeviceActivity.class, scanRequest).setup().get();
        // Lets the scan run so the list fills with devices in range.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = scan.findViewById(R.id.scan_list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows end with the upper-case mac, so only this test's pen is clicked.
            if (list.getItemAtPosition(i).toString().endsWith(mac.toUpperCase())) {
                list.performItemClick(null, i, i);
            }
        }
        // Choosing a device closes the scan with result code 1201 and the device in its Intent.
        assertEquals(1201, shadowOf(scan).getResultCode());
        shadowOf(bt).receiveResult(scanRequest, 1201, shadowOf(scan).getResultIntent());
        // A progress dialog stays up while the Wi-Fi details are sent to the pen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Moves the looper 1.5 seconds ahead, then waits for the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        TestSupport.idleUntil(() -> shadowOf(bt).peekNextStartedActivity() != null);

        Intent ok = shadowOf(bt).getNextStartedActivity();
        assertEquals(DevNetOkActivity.class.getName(), ok.getComponent().getClassName());
        // The mac extra holds the server's pen id, not the address.
        assertEquals(penId, ok.getStringExtra("mac"));
        assertEquals("home-wifi", pen.getSsid());
        assertEquals("12345678", pen.getPass());
        // Binding makes this user the pen's manager and uploads the remark.
        assertEquals(userId(), TestSupport.api().pen(penId).getString("manager"));
        assertEquals("爸爸", TestSupport.api().user(tel).getString("remark"));
        // The dialog is closed and the BLE link to the pen is cut once setup ends.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing() && !BleManager.getInstance().isConnected(new BleDevice("", mac.toUpperCase())));
    }

    @Test
    public void babyProfileFinishesSetup() throws Exception {
        String mac = mac("a4:c3:");
        String seq = "aiQ" + tel.substring(3);
        String penId = TestSupport.api().addPen(seq, mac);
        // Binds the pen with a direct API call, so the test starts at DevNetOkActivity without the
        // Wi-Fi steps.
        ApiManager.getInstance().getMainApiInterface().bindPen(seq, mac, "").execute();
        // Built first so the test can check that finishing setup also closes it.
        Activity power = Robolectric.buildActivity(PowerActivity.class).setup().get();
        Activity ok = Robolectric.buildActivity(DevNetOkActivity.class, new Intent().putExtra("mac", penId)).setup().get();
        ok.findViewById(R.id.next_btn).performClick();
        ChangeBabyInfoActivity cb = Robolectric.buildActivity(ChangeBabyInfoActivity.class, shadowOf(ok).getNextStartedActivity()).setup().get();
        click(cb, R.id.next_btn, "请上传头像");
        cb.findViewById(R.id.select_usericon).performClick();
        pickPicture(cb);
        // The avatar upload is asynchronous, so next is clicked again until the check moves on to
        // the nickname.
        TestSupport.idleUntil(() -> {
            cb.findViewById(R.id.next_btn).performClick();
            return "请输入小名".equals(ShadowToast.getTextOfLatestToast());
        });
        ((EditText) cb.findViewById(R.id.xiaoming)).setText("小明");
        click(cb, R.id.next_btn, "请选择性别");
        cb.findViewById(R.id.xingbie).performClick();
        ListView sex = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the second row of the gender list, which the server stores as bbSex 1.
        sex.performItemClick(null, 1, 1);
        click(cb, R.id.next_btn, "请选择生日");
        cb.findViewById(R.id.shengri).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 2 is March: the field shows 2018-3-5 and the server
        // stores 2018-03-05.
        date.updateDate(2018, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2018-3-5", ((TextView) cb.findViewById(R.id.shengri)).getText().toString());
        cb.findViewById(R.id.next_btn).performClick();
        TestSupport.idleUntil(() -> cb.isFinishing());
        assertEquals(MainActivity.class.getName(), next(cb));
        // Finishing setup closes PowerActivity and opens MainActivity.
        assertTrue(power.isFinishing());
        assertEquals("小明", TestSupport.api().pen(penId).getString("nickName"));
        assertEquals("2018-03-05", TestSupport.api().pen(penId).getString("bbBirthday"));
        assertEquals(1, TestSupport.api().pen(penId).getIntValue("bbSex"));
    }
}
