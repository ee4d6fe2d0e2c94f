package standin;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The API stand-in's account rules the jobs rest on: SMS code, refused wrong password, 401 on a wrong or expired token. */
public class ApiServerTest {
    private static ApiServer api;

    @BeforeClass
    public static void start() {
        api = ApiServer.start(0);
    }

    @AfterClass
    public static void stop() {
        api.stop();
    }

    @Test
    public void registerLoginAndTokens() throws Exception {
        String tel = "13700000009";
        String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((tel + "SIGN_SALT_PLACEHOLDER").getBytes(StandardCharsets.UTF_8))));
        assertEquals("验证码错误", call("tokens/appregister?userName=" + tel + "&password=123456&code=1", null).getString("msg"));
        assertEquals(true, call("tokens/codetel?tel=" + tel + "&sign=" + sign, null).getBoolean("success"));
        assertEquals(true, call("tokens/appregister?userName=" + tel + "&password=123456&code=" + api.smsCode(tel), null).getBoolean("success"));
        assertEquals("用户名或密码错误", call("tokens/loginapp?userName=" + tel + "&password=654321", null).getString("msg"));
        String token = call("tokens/loginapp?userName=" + tel + "&password=123456", null).getJSONObject("data").getString("token");
        assertEquals("用户0009", call("appuser/getone", token).getJSONObject("data").getString("nickName"));
        assertEquals(401, (int) call("appuser/getone", "wrong").getInteger("status"));
        api.expireTokens(tel);
        assertEquals(401, (int) call("appuser/getone", token).getInteger("status"));
    }

    private static JSONObject call(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(api.apiBase() + path).openConnection();
        c.setRequestMethod("POST");
        if (token != null) c.setRequestProperty("authoration", token);
        InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
        JSONObject o = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        o.put("status", c.getResponseCode());
        return o;
    }
}
