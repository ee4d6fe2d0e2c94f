/*
 * Stand-in for the HTTP servers the app talks to, which are not here:
 *  - the app's API server (ApiManager.HOST): every path of ApiInterface under /wifipenapi/, with the outside
 *    services it would use played inside it (SMS gateway: the code is printed to the console; WeChat's code
 *    exchange: a code "X" or "X.anything" stands for the WeChat user with openId "X"; the video merge);
 *  - its web pages (study pages, events, shares, goods) under /wifipen/ and its stored and served files under /files/;
 *  - the Tuling IoT robot API (app-author/*) under /tuling/.
 * State lives in memory, seeded from stubs/server/seed.json; every answer is computed from the request and the state.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {
    /**
     * Appended to the phone number (codetel) or to the WeChat code (loginappWechat) before MD5;
     * the lowercase hex digest must equal the request's sign or pin parameter.
     */
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER"; // the app's request-sign salt
    /**
     * The DES key for qrCode; its eight ASCII characters give the eight key bytes DES needs.
     */
    private static final String QR_KEY = "D9z1,*78";
    /**
     * TOKEN_TTL is 7 days (604,800,000 ms), measured from when the token was issued; SMS_TTL is 5
     * minutes (300,000 ms) from when the code was sent.
     */
    private static final long TOKEN_TTL = 7L * 24 * 3600 * 1000, SMS_TTL = 5L * 60 * 1000;
    // task points, in the order of DialogJob's list; tasks 1-4 are daily
    private static final int[] TASK_POINTS = {50, 10, 10, 10, 10, 20, 30, 30, 40, 50, 60, 70, 70, 80, 90, 100, 110, 120, 130};
    // effort value that unlocks grade medal i (grades come in bands of 5, one band per medal)
    private static final int[] EFFORT = {100, 200, 400, 600, 800, 1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000, 6000};
    /**
     * Zero-padded and largest unit first, so comparing these strings as text orders them in time;
     * NEWEST, inRange and the startsWith day checks rely on that.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Newest createTime first. The sort is stable, so items with equal times keep their insertion
     * order.
     */
    private static final Comparator<JSONObject> NEWEST = Comparator.comparing((JSONObject x) -> x.getString("createTime")).reversed();

    /**
     * A handler gets the parsed request. Its return value becomes the data of a success answer,
     * and a thrown Fail becomes a failure answer.
     */
    interface Route {
        Object run(Req r) throws Exception;
    }

    /**
     * p merges query, form and multipart text fields, and a later source overwrites a name already
     * there. files holds multipart file parts by field name. user and token are set only for
     * routes that need a login.
     */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JSONObject user;
        String token;

        /**
         * A missing parameter reads as "" and values are trimmed, so the checks below test isEmpty
         * rather than null.
         */
        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        /**
         * A missing or non-numeric value gives def; for example pageNo=abc reads as 1.
         */
        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /**
     * Its message is sent as msg with success false and HTTP 200; any other exception becomes a
     * 500 in handle.
     */
    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    private final HttpServer http;
    /**
     * Keyed by "METHOD /path", the same form api() looks up.
     */
    private final Map<String, Route> routes = new HashMap<>();
    /**
     * Route keys that skip the token check.
     */
    private final Set<String> open = new HashSet<>();
    /**
     * One counter shared by users, pens, shares, comments, chat messages and voice file names; the
     * first id handed out is 10001.
     */
    private final AtomicLong ids = new AtomicLong(10000);
    private final Random random = new Random();

    /**
     * Insertion-ordered maps keep the seed order, which sets list order and breaks ties in the
     * stable sorts. tokens maps token to {user, time}, sms maps tel to {code, time}, merges maps a
     * guid to {pen, page, polls}, and tulingBinds maps a device id to {uid, name, imageUrl}.
     */
    private final Map<String, JSONObject> users = new LinkedHashMap<>(), pens = new LinkedHashMap<>(), tokens = new HashMap<>(),
            books = new LinkedHashMap<>(), goods = new LinkedHashMap<>(), shares = new LinkedHashMap<>(), sms = new HashMap<>(),
            merges = new HashMap<>(), tulingBinds = new HashMap<>();
    /**
     * Lists in arrival order; the index of a message in chat is what chatCursor counts.
     */
    private final List<JSONObject> studies = new ArrayList<>(), firmware = new ArrayList<>(), apks = new ArrayList<>(),
            articles = new ArrayList<>(), acts = new ArrayList<>(), mails = new ArrayList<>(), chat = new ArrayList<>(),
            feedback = new ArrayList<>();
    /**
     * wxPending maps the pending token returned by loginappWechat to the WeChat openId;
     * appregisterWechat uses it up.
     */
    private final Map<String, String> wxPending = new HashMap<>(), likeLog = new HashMap<>(); // likeLog: user id -> day of last like
    /**
     * User id to the size of chat at that user's last fetch.
     */
    private final Map<String, Integer> chatCursor = new HashMap<>();
    /**
     * Uploaded bytes keyed "up/<guid><ext>", served by file().
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> tulingKeys = new HashSet<>();
    /**
     * API path without its first segment, mapped to a copy of that call's parameters.
     */
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    /**
     * Does nothing until pushTo is called.
     */
    private BiConsumer<String, String> push = (topic, payload) -> {
    };
    /**
     * Does nothing until pensTo is called.
     */
    private Consumer<String> penOnline = id -> {
    };

    /**
     * State is seeded and routes registered before the server starts, so the first request finds
     * everything ready. seed.json is read relative to the working directory, and the server
     * listens on loopback only.
     */
    private ApiServer(int port) throws IOException {
        seed(JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)));
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Daemon threads do not keep the JVM alive. Handlers still run one at a time for state
        // work, because api() and web() lock on this.
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-standin");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Rethrows unchecked an IOException from reading seed.json or from binding the port.
     */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Built from the port actually bound, so callers need no port of their own.
     */
    public String apiBase() {
        return origin() + "/wifipenapi/";
    }

    public String tulingBase() {
        return origin() + "/tuling/";
    }

    // ---------------------------------------------------------------- accessors for the other stand-ins and tests

    /** The last SMS code sent to tel, or null. */
    public synchronized String smsCode(String tel) {
        // Gives null again once checkCode has accepted the code, because a used code is removed.
        JSONObject c = sms.get(tel);
        return c == null ? null : c.getString("code");
    }

    /** A pen group's QR code text: DES/ECB/PKCS5Padding of "penId,timeMillis", key "D9z1,*78", standard Base64. */
    public String qrCode(String penId, long timeMillis) {
        // A new Cipher is made for each call. Any crypto failure is rethrown unchecked.
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(QR_KEY.getBytes(StandardCharsets.UTF_8), "DES"));
            return Base64.getEncoder().encodeToString(c.doFinal((penId + "," + timeMillis).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes every token of the account with this phone number expired. */
    public synchronized void expireTokens(String tel) {
        // Setting time to 0 makes the elapsed time exceed TOKEN_TTL, so the next call with those
        // tokens gets 401. The tokens stay in the map, and an unknown tel changes nothing.
        JSONObject u = byTel(tel);
        for (JSONObject t : tokens.values())
            if (u != null && t.getString("user").equals(u.getString("id"))) t.put("time", 0L);
    }

    /** A factory-fresh pen (no owner yet) with this serial number and BLE mac; returns its id. */
    public synchronized String addPen(String manNo, String mac) {
        // The mac is stored in lowercase; bindPen compares it ignoring case. The pen has no
        // manager until bindPen gives it one, and penOnline runs while the lock is held.
        String id = id();
        pens.put(id, o("id", id, "manNo", manNo, "mac", mac.toLowerCase(), "channelName", "线下门店", "manufacturersDate",
                LocalDate.now().toString(), "members", new JSONArray()));
        penOnline.accept(id);
        return id;
    }

    /** A study the pen reports for a page ("BOOKCODE/N.html"): point-reads, follow-reads, tests and the test score. */
    public synchronized void addStudy(String penId, String page, int read, int follow, int test, int score) {
        // Timed now, so it counts toward today's tasks, the sign-in calendar and the streak.
        studies.add(o("pen", penId, "page", page, "time", now(), "read", read, "follow", follow, "test", test, "score", score));
    }

    /** A voice message in a pen's group from senderId (a user id, or the pen id for the pen itself); returns its id. */
    public synchronized String addChatMsg(String penId, String senderId, int seconds) {
        // chatMsg pushes CHAT_GET to every linked user except the sender.
        return chatMsg(penId, senderId, "/files/audio/voice-" + ids.incrementAndGet() + ".wav", seconds).getString("id");
    }

    /** A day ("yyyy-MM-dd") on which the pen was used: a sign-in. */
    public synchronized void signIn(String penId, String day) {
        // The empty page adds nothing to page results. Missing read/follow/test read as 0, so this
        // only marks the day as used.
        studies.add(o("pen", penId, "page", "", "time", LocalDate.parse(day) + " 08:00:00"));
    }

    /** URL of the audio a pen streams for remote listening. */
    public String listenUrl() {
        return origin() + "/files/audio/listen.wav";
    }

    /** Ids of all pens known now. */
    public synchronized List<String> penIds() {
        // A copy, so callers can iterate it without holding the lock.
        return new ArrayList<>(pens.keySet());
    }

    /** The parameters of the last call of an API path (e.g. "studyshare/getStudyShare"), or null. */
    public synchronized Map<String, String> lastParams(String path) {
        // Returns the stored map itself, without copying it again.
        return lastParams.get(path);
    }

    /** Where the server's pushes to the app go: (topic "user/USERID", payload "CHAT_GET" or "LOGIN_RE"). */
    public synchronized void pushTo(BiConsumer<String, String> push) {
        this.push = push;
    }

    /** Where a pen goes online as it is added (its id), before it can be bound. */
    public synchronized void pensTo(Consumer<String> penOnline) {
        this.penOnline = penOnline;
    }

    /** The stored record of an account (id, tel, password, nickName, remark, headImg, openId), or null. */
    public synchronized JSONObject user(String tel) {
        // The live record: changes made to it change the server's state.
        return byTel(tel);
    }

    /** The stored record of a pen (manager, members, nickName, bbHeadimage, ...), or null. */
    public synchronized JSONObject pen(String id) {
        return pens.get(id);
    }

    /** Feedback received, oldest first: {user, text, createTime}. */
    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    // ---------------------------------------------------------------- the API

    private void routes() {
        // accounts
        on("tokens/codetel", true, r -> {
            // The phone format is checked before the signature, so a malformed number fails with
            // the format message.
            String tel = tel(r, "tel");
            if (!md5(tel + SIGN_SALT).equals(r.s("sign"))) throw new Fail("签名错误");
            // Six digits with leading zeros, e.g. 42 becomes "000042". A new request replaces any
            // earlier code for that number.
            String code = String.format("%06d", random.nextInt(1000000));
            sms.put(tel, o("code", code, "time", System.currentTimeMillis()));
            System.out.println("[SMS stand-in] 验证码 to " + tel + ": " + code);
            return "验证码已发送";
        });
        on("tokens/appregister", true, r -> {
            // Checks run in order: number already registered, password length, then the code.
            // checkCode uses the code up only once the earlier checks have passed.
            String tel = tel(r, "userName");
            if (byTel(tel) != null) throw new Fail("该手机号已注册");
            String pwd = password(r);
            checkCode(tel, r);
            newUser(tel, pwd, null);
            return "注册成功";
        });
        on("tokens/changeapppwd", true, r -> {
            JSONObject u = byTel(tel(r, "userName"));
            if (u == null) throw new Fail("该手机号未注册");
            String pwd = password(r);
            checkCode(u.getString("tel"), r);
            u.put("password", pwd);
            // Ends every session of the account, the caller's included, then pushes LOGIN_RE so
            // logged-in apps go back to login.
            tokens.values().removeIf(t -> t.getString("user").equals(u.getString("id"))); // sessions elsewhere end
            push.accept("user/" + u.getString("id"), "LOGIN_RE");
            return "密码修改成功";
        });
        on("tokens/loginapp", true, r -> {
            // The password is compared as plain text. An unknown number and a wrong password give
            // the same message.
            JSONObject u = byTel(r.s("userName"));
            if (u == null || !u.getString("password").equals(r.s("password"))) throw new Fail("用户名或密码错误");
            return o("token", token(u), "subscribe", u.getString("openId") == null ? "0" : "1");
        });
        on("tokens/loginappWechat", true, r -> {
            // pin must be md5(code + SIGN_SALT).
            if (!md5(r.s("code") + SIGN_SALT).equals(r.s("pin"))) throw new Fail("签名错误");
            // Everything before the first dot, so codes "abc.1" and "abc.2" both stand for the
            // openId "abc".
            String openId = openId(r.s("code"));
            JSONObject u = users.values().stream().filter(x -> openId.equals(x.getString("openId"))).findFirst().orElse(null);
            // Both answers are success at HTTP level: code 200 carries a real token, and code 800
            // carries a pending token to be sent back as wechatCode to appregisterWechat.
            if (u != null) return o("code", 200, "token", token(u), "subscribe", "1");
            String pending = guid();
            wxPending.put(pending, openId);
            return o("code", 800, "token", pending);
        });
        on("tokens/appregisterWechat", true, r -> {
            String openId = wxPending.get(r.s("wechatCode"));
            if (openId == null) throw new Fail("微信授权已失效，请重新登录");
            String tel = tel(r, "userName"), pwd = password(r);
            JSONObject u = byTel(tel);
            // An account already tied to another WeChat is refused; one tied to the same openId,
            // or to none, may go on.
            if (u != null && u.getString("openId") != null && !u.getString("openId").equals(openId))
                throw new Fail("该手机号已绑定其他微信");
            checkCode(tel, r);
            // An existing account gets the openId, and its password is overwritten with the new
            // one.
            if (u == null) newUser(tel, pwd, openId);
            else u.fluentPut("openId", openId).put("password", pwd);
            // Removed only after success, so a wrong SMS code can be retried with the same pending
            // token.
            wxPending.remove(r.s("wechatCode"));
            return "绑定成功";
        });
        // The space makes on() register "DELETE /wifipenapi/tokens/logout". It still needs a valid
        // token, and an unknown token changes nothing.
        on("DELETE tokens/logout", false, r -> {
            tokens.remove(r.token);
            return "退出成功";
        });
        on("appuser/getone", false, r -> userMsg(r.user));
        on("appuser/editUserNR", false, r -> {
            // Empty parameters leave the field as it is, so a nickname or remark cannot be cleared
            // to "".
            if (!r.s("nickname").isEmpty()) r.user.put("nickName", r.s("nickname"));
            if (!r.s("remark").isEmpty()) r.user.put("remark", r.s("remark"));
            return "修改成功";
        });
        on("appuser/editUserHeadEx", false, r -> {
            // The record keeps the "/files/up/..." path; only the answer is made into a full URL.
            r.user.put("headImg", store(r, "headImg"));
            return url(r.user.getString("headImg"));
        });
        on("appuser/bindWechat", false, r -> {
            String openId = openId(r.s("code"));
            for (JSONObject x : users.values())
                if (openId.equals(x.getString("openId")) && x != r.user) throw new Fail("该微信已绑定其他账号");
            r.user.put("openId", openId);
            return o("openId", openId);
        });

        // pens
        on("penappuser/bindPen", false, r -> {
            String uid = r.user.getString("id");
            JSONObject pen;
            // Joining by QR code needs an owned pen. The caller is added as a member only if not
            // already linked, so the owner is never added as a member.
            if (!r.s("wifiPenId").isEmpty()) { // joining a pen's group by its QR code
                pen = pens.get(r.s("wifiPenId"));
                if (pen == null) throw new Fail("设备不存在");
                if (pen.getString("manager") == null) throw new Fail("该设备尚未激活");
                if (!linked(pen).contains(uid)) pen.getJSONArray("members").add(uid);
            } else { // binding the pen just set up over BLE
                // Serial number and mac both have to match, ignoring case.
                pen = pens.values().stream().filter(x -> x.getString("manNo").equalsIgnoreCase(r.s("wifiPenManNo"))
                        && x.getString("mac").equalsIgnoreCase(r.s("wifiPenMac"))).findFirst().orElse(null);
                if (pen == null) throw new Fail("设备不存在");
                String m = pen.getString("manager");
                // The owner may bind again. Taking ownership removes the user from members, so no
                // one is both manager and member.
                if (m != null && !m.equals(uid)) throw new Fail("该设备已被其他用户绑定");
                pen.put("manager", uid);
                pen.getJSONArray("members").remove(uid);
            }
            return pen.getString("id");
        });
        on("penappuser/unBindPen", false, r -> {
            JSONObject pen = myPen(r, "penid");
            // When the owner unbinds, manager and all members are dropped. A member unbinding
            // removes only themselves; myPen has already checked that the caller is linked.
            if (r.user.getString("id").equals(pen.getString("manager"))) { // the owner lets the pen go: the group ends
                pen.remove("manager");
                pen.getJSONArray("members").clear();
            } else pen.getJSONArray("members").remove(r.user.getString("id"));
            return "解绑成功";
        });
        on("penappuser/delAppuser", false, r -> {
            JSONObject pen = myPen(r, "penid");
            if (!r.user.getString("id").equals(pen.getString("manager"))) throw new Fail("只有管理员可以删除成员");
            // remove gives false when the id was not a member.
            if (!pen.getJSONArray("members").remove(r.s("appUserId"))) throw new Fail("该成员不存在");
            return "删除成功";
        });
        on("pen/editHeadImgEx", false, r -> {
            JSONObject pen = myPen(r, "penid");
            pen.put("bbHeadimage", store(r, "headImg"));
            pen.put("updateTime", now());
            return url(pen.getString("bbHeadimage"));
        });
        on("pen/editByApp", false, r -> {
            JSONObject pen = myPen(r, "penid");
            if (r.s("bbNickName").isEmpty()) throw new Fail("请输入宝宝昵称");
            // "2018-5-3" splits into 2018, 5 and 3 and is stored as 2018-05-03. Too few parts,
            // non-numbers or an impossible date all end in the catch.
            String[] d = r.s("bbBirthDay").split("-");
            LocalDate birthday;
            try {
                birthday = LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
            } catch (Exception e) {
                throw new Fail("生日格式不正确");
            }
            pen.fluentPut("nickName", r.s("bbNickName")).fluentPut("bbBirthday", birthday.toString())
                    .fluentPut("bbAddress", r.s("bbAddress")).fluentPut("bbSex", r.i("sex", 0) == 1 ? 1 : 0).put("updateTime", now());
            // Set on the first save only. It puts the pen in the rankings and makes task 0 and
            // achievement 1 reachable.
            if (pen.getString("activationTime") == null) pen.put("activationTime", now());
            return "保存成功";
        });
        // Keeps firmware of the asked type that is newer than the given version, newest first.
        // Versions compare by number, so with 1.9 given, 1.10 is kept.
        on("firmware/getUpdateList", false, r -> page(firmware.stream()
                .filter(f -> r.s("firmwareType").isEmpty() || f.getString("firmwareType").equals(r.s("firmwareType")))
                .filter(f -> r.s("firmwareVersion").isEmpty() || compareVersions(f.getString("firmwareVersion"), r.s("firmwareVersion")) > 0)
                .sorted((a, b) -> compareVersions(b.getString("firmwareVersion"), a.getString("firmwareVersion")))
                .map(f -> o("firmwareVersion", f.getString("firmwareVersion"), "firmwareDescribe", f.getString("firmwareDescribe"),
                        "firmwareUrl", url("/files/fw/" + f.getString("firmwareType") + "-" + f.getString("firmwareVersion") + ".bin")))
                .collect(Collectors.toList()), r.i("pageNo", 1), r.i("pageSize", 10)));
        // Picks the highest integer apkVersion. With no apks the data is null.
        on("apk/getLast", false, r -> apks.stream().max(Comparator.comparingInt(a -> a.getIntValue("apkVersion")))
                .map(a -> o("apkVersion", a.getString("apkVersion"), "apkDescribe", a.getString("apkDescribe"),
                        "apkUrl", url("/files/apk/sp-" + a.getString("apkVersion") + ".apk"))).orElse(null));

        // study books, page results, shares
        on("studybook/page", false, r -> page(books.values().stream()
                .filter(b -> b.getString("bookcode").contains(r.s("bookCode")) && b.getString("bookname").contains(r.s("bookName")))
                .map(b -> o("bookcode", b.getString("bookcode"), "bookname", b.getString("bookname"),
                        "html5url", url("/wifipen/" + b.getString("bookcode") + "/pages.json")))
                .collect(Collectors.toList()), r.i("pageNo", 1), r.i("pageSize", 30)));
        on("studyaudio/getStudyResultEx", false, r -> student(myPen(r, "penid").getString("id"), pageKey(r.s("pageurl"))));
        on("audiomerge/startMergeAsync", false, r -> {
            String guid = guid();
            merges.put(guid, o("pen", myPen(r, "penid").getString("id"), "page", pageKey(r.s("pageurl")), "polls", 0));
            return guid;
        });
        // Polls count only while the pen has studies on that page. percent goes 34, 68, then 100
        // on the third poll, and mp4url appears only at 100.
        on("audiomerge/getMergeState", false, r -> {
            JSONObject m = merges.get(r.s("mergeGuid"));
            if (m == null) throw new Fail("合成任务不存在");
            if (studiesOf(m.getString("pen"), m.getString("page")).isEmpty()) // nothing recorded on that page: nothing to merge
                return o("success", false, "percent", 0);
            int percent = Math.min(100, (m.getIntValue("polls") + 1) * 34);
            m.put("polls", m.getIntValue("polls") + 1);
            return o("success", true, "percent", percent, "mp4url", percent < 100 ? null : url("/files/video/merge-" + r.s("mergeGuid") + ".mp4"));
        });
        // htmlUrl is stored as given; url() later turns it into a full URL only when it starts
        // with "/".
        on("studyshare/shareh5", false, r -> {
            JSONObject pen = myPen(r, "penid");
            if (!books.containsKey(r.s("bookCode"))) throw new Fail("书本不存在");
            String id = id();
            shares.put(id, o("id", id, "pen", pen.getString("id"), "keyword", r.s("bookCode"), "htmlUrl", r.s("htmlUrl"),
                    "score", r.i("score", 0), "createTime", now(), "likes", new JSONArray(), "comments", new JSONArray()));
            return url("/wifipen/share/" + id + ".html");
        });
        on("studyshare/getStudyShare", false, r -> {
            // isOrderByTime=1 gives newest first; any other value gives most likes first, then
            // newest.
            Comparator<JSONObject> order = r.i("isOrderByTime", 0) == 1 ? NEWEST
                    : Comparator.<JSONObject>comparingInt(s -> s.getJSONArray("likes").size()).reversed().thenComparing(NEWEST);
            return page(shares.values().stream().sorted(order).map(this::shareOut).collect(Collectors.toList()),
                    r.i("pageIndex", 1), r.i("pageSize", 30));
        });
        on("studyshare/getCommAndSurp", false, r -> {
            JSONObject s = share(r);
            List<JSONObject> comments = new ArrayList<>();
            // Comments are appended oldest first, so walking backwards lists the newest first.
            for (int i = s.getJSONArray("comments").size() - 1; i >= 0; i--) {
                JSONObject c = s.getJSONArray("comments").getJSONObject(i), u = users.get(c.getString("user"));
                comments.add(o("id", c.getString("id"), "appuserId", u.getString("id"), "headImg", url(u.getString("headImg")),
                        "nickName", u.getString("nickName"), "comment", c.getString("comment"), "createTime", c.getString("createTime")));
            }
            List<JSONObject> likes = s.getJSONArray("likes").stream().map(l -> o("appuserid", l)).collect(Collectors.toList());
            return o("comments", comments, "surpports", likes);
        });
        on("studyshare/addSurpport", false, r -> {
            JSONArray likes = share(r).getJSONArray("likes");
            // One like per user per share. likeLog records today for the liker, which completes
            // daily task 1 for the pens that user is linked to.
            if (likes.contains(r.user.getString("id"))) throw new Fail("您已经点过赞了");
            likes.add(r.user.getString("id"));
            likeLog.put(r.user.getString("id"), LocalDate.now().toString());
            return "点赞成功";
        });
        on("studyshare/addComment", false, r -> {
            JSONObject s = share(r);
            if (r.s("comment").isEmpty()) throw new Fail("评论内容不能为空");
            s.getJSONArray("comments").add(o("id", id(), "user", r.user.getString("id"), "comment", r.s("comment"), "createTime", now()));
            return "评论成功";
        });
        on("studyshare/delComment", false, r -> {
            // Searches every share for the comment id; only its author may delete it.
            for (JSONObject s : shares.values())
                for (Object c : s.getJSONArray("comments"))
                    if (((JSONObject) c).getString("id").equals(r.s("commentId"))) {
                        if (!((JSONObject) c).getString("user").equals(r.user.getString("id"))) throw new Fail("只能删除自己的评论");
                        s.getJSONArray("comments").remove(c);
                        return "删除成功";
                    }
            throw new Fail("评论不存在");
        });

        // pen centre: medals, tasks, sign-ins, rankings
        on("medal/getInfo", false, r -> {
            JSONObject pen = myPen(r, "penid");
            int effort = effort(pen);
            return o("effortValue", effort, "grade", grade(effort), "effortCoin", coin(pen), "penid", pen.getString("id"),
                    "medalState", medalStates(pen), "achMedalState", achStates(pen));
        });
        // Medal and achievement claims carry no day, so each can be claimed once.
        on("medal/acceptEffortMedal", false, r -> claim(r, "medal:", this::medalStates, ""));
        on("medal/AcceptAchEffortMedall", false, r -> claim(r, "ach:", this::achStates, ""));
        on("medal/getTask", false, r -> o("taskState", taskStates(myPen(r, "penid"))));
        // Tasks pass today's date, which claimKey adds to items 1-4 only, so those reset each day.
        on("medal/acceptTask", false, r -> claim(r, "task:", this::taskStates, ":" + LocalDate.now()));
        // month is "yyyy-MM" and defaults to the current month; it is matched as a prefix of the
        // study times.
        on("signin/month", false, r -> {
            String pen = myPen(r, "penid").getString("id");
            String month = r.s("month").isEmpty() ? YearMonth.now().toString() : r.s("month");
            // Studies are sorted ascending first, so putIfAbsent keeps each day's earliest time.
            // Sign-ins from signIn count as well.
            Map<String, String> days = new LinkedHashMap<>(); // a day with a study on the pen is a signed day
            studiesOf(pen, null).stream().filter(s -> s.getString("time").startsWith(month))
                    .sorted(Comparator.comparing(s -> s.getString("time"))).forEach(s -> days.putIfAbsent(s.getString("time").substring(0, 10), s.getString("time")));
            return days.values().stream().map(t -> o("createTime", t, "status", "1")).collect(Collectors.toList());
        });
        on("pen/effortList", false, r -> ranking(r, "effortValue", this::effort));
        on("pen/surpportList", false, r -> ranking(r, "surpportCount", this::likesOf));

        // market, feedback, events, mail, help
        on("book/pageapp", false, r -> page(goods.values().stream()
                .filter(g -> g.getString("bookCode").contains(r.s("bookCode")) && g.getString("bookName").contains(r.s("bookName"))
                        && g.getString("channelName").contains(r.s("channelName")))
                .map(g -> o("id", g.getString("id"), "bookName", g.getString("bookName"), "coverUrl", url("/files/img/g" + g.getString("id") + "-0.png"),
                        "salePrice", g.getString("salePrice"), "reserveUrl", url("/wifipen/goods/" + g.getString("id") + ".html"),
                        "bookDescribe", g.getString("bookDescribe"), "downloadUrl", url("/files/book/" + g.getString("bookCode") + ".bin")))
                .collect(Collectors.toList()), r.i("pageNo", 1), r.i("pageSize", 30)));
        on("book/getBookInfo", false, r -> {
            JSONObject g = goods.get(r.s("bookId"));
            if (g == null) throw new Fail("商品不存在");
            List<String> images = new ArrayList<>();
            for (int i = 1; i <= g.getIntValue("images"); i++) images.add(url("/files/img/g" + g.getString("id") + "-" + i + ".png"));
            return o("bookImages", images, "bookDetail", o("salePrice", g.getString("salePrice"), "price", g.getString("price"),
                    "saleTag", g.getString("saleTag"), "bookDescribe", g.getString("bookDescribe")));
        });
        // The suggestion text arrives in the parameter named code.
        on("feedback/addFeed", false, r -> {
            if (r.s("code").isEmpty()) throw new Fail("请输入建议后提交");
            feedback.add(o("user", r.user.getString("id"), "text", r.s("code"), "createTime", now()));
            return "提交成功";
        });
        // photourl2 is empty when the event has no content, matching web(), which serves no page
        // for such events.
        on("activity/page", false, r -> page(acts.stream().filter(a -> inRange(a, r))
                .sorted(NEWEST)
                .map(a -> o("createTime", a.getString("createTime"), "topic", a.getString("topic"), "photo", url("/files/img/act" + a.getString("id") + ".png"),
                        "photourl2", a.getString("content").isEmpty() ? "" : url("/wifipen/act/" + a.getString("id") + ".html")))
                .collect(Collectors.toList()), r.i("pageIndex", 1), r.i("pageSize", 30)));
        on("mail/page", false, r -> page(mails.stream().filter(m -> visible(m, r) && inRange(m, r))
                .sorted(NEWEST)
                .map(m -> mailOut(m, r)).collect(Collectors.toList()), r.i("pageIndex", 1), r.i("pageSize", 30)));
        // Raises the caller's own read count before answering, so the reply already shows the new
        // count.
        on("mail/get", false, r -> {
            JSONObject m = mail(r);
            if (m == null) throw new Fail("邮件不存在");
            JSONObject reads = m.getJSONObject("reads");
            reads.put(r.user.getString("id"), reads.getIntValue(r.user.getString("id")) + 1);
            return mailOut(m, r);
        });
        // Answers "0" when the mail is unknown or hidden from the caller. Deleting hides it only
        // for the caller.
        on("mail/delete", false, r -> {
            JSONObject m = mail(r);
            if (m == null) return "0";
            m.getJSONArray("deleted").add(r.user.getString("id"));
            return "1";
        });
        on("article/page", false, r -> page(articles.stream().filter(a -> a.getString("title").contains(r.s("title")) && inRange(a, r))
                .sorted(NEWEST)
                .map(a -> o("title", a.getString("title"), "url", url("/files/video/" + a.getString("file"))))
                .collect(Collectors.toList()), r.i("pageIndex", 1), r.i("pageSize", 30)));

        // chat: one group per pen, its owner and members
        on("chat/getGroupAndMember", false, r -> pens.values().stream().filter(p -> linked(p).contains(r.user.getString("id")))
                .map(p -> group(p, r.user)).collect(Collectors.toList()));
        // Returns chat entries from the caller's cursor to the end that belong to a linked pen,
        // the caller's own included. The cursor then moves to the end, so skipped entries are not
        // offered again later.
        on("chat/getChatMsgList", false, r -> { // the messages this account has not fetched yet
            String uid = r.user.getString("id");
            List<JSONObject> out = new ArrayList<>();
            for (int i = chatCursor.getOrDefault(uid, 0); i < chat.size(); i++) {
                JSONObject pen = pens.get(chat.get(i).getString("penId"));
                if (linked(pen).contains(uid)) out.add(chatOut(chat.get(i)));
            }
            chatCursor.put(uid, chat.size());
            return out;
        });
        on("chat/sendGroupMsgAppEx", false, r -> {
            // Here the parameter is penId, unlike penid elsewhere.
            JSONObject pen = myPen(r, "penId");
            int seconds = r.i("audioSeconds", 0);
            if (seconds <= 0) throw new Fail("语音时长不正确");
            // With no part name given, the first file part is stored, whatever its field name.
            String audio = store(r, null);
            return Arrays.asList(chatOut(chatMsg(pen.getString("id"), r.user.getString("id"), audio, seconds)));
        });

        // Tuling robot: answers {"code":0,"desc":...,"data":{...}}; code != 0 is a failure
        tuling("bind", r -> {
            String dev = r.s("deviceId");
            if (!pens.containsKey(dev)) return o("code", 4002, "desc", "设备不存在");
            JSONObject b = tulingBinds.get(dev);
            // The same uid binding again only updates the name and image.
            if (b != null && !b.getString("uid").equals(r.s("uid"))) return o("code", 4003, "desc", "设备已被其他用户绑定");
            tulingBinds.put(dev, o("uid", r.s("uid"), "name", r.s("name"), "imageUrl", r.s("imageUrl")));
            return o("code", 0, "desc", "绑定成功");
        });
        tuling("bind_status", r -> {
            JSONObject b = tulingBinds.get(r.s("deviceId"));
            // bind is true only for the uid that holds the binding; anyone else sees false and
            // nulls.
            boolean mine = b != null && b.getString("uid").equals(r.s("uid"));
            return o("code", 0, "desc", "成功", "data", o("bind", mine, "name", mine ? b.getString("name") : null,
                    "imageUrl", mine ? b.getString("imageUrl") : null));
        });
        tuling("unbind", r -> {
            JSONObject b = tulingBinds.get(r.s("deviceId"));
            if (b == null || !b.getString("uid").equals(r.s("uid"))) return o("code", 4004, "desc", "设备未绑定");
            tulingBinds.remove(r.s("deviceId"));
            return o("code", 0, "desc", "解绑成功");
        });
    }

    /**
     * "DELETE tokens/logout" becomes "DELETE /wifipenapi/tokens/logout"; a key without a space is
     * registered as POST, so every other API call must be POSTed.
     */
    private void on(String key, boolean isOpen, Route h) {
        String k = (key.contains(" ") ? key.replace(" ", " /wifipenapi/") : "POST /wifipenapi/" + key);
        routes.put(k, h);
        if (isOpen) open.add(k);
    }

    private void tuling(String path, Route h) {
        // The apiKey is checked before the handler runs; a bad key gives code 4001 without running
        // it. Tuling paths are open, so they never need a token.
        Route checked = r -> tulingKeys.contains(r.s("apiKey")) ? h.run(r) : o("code", 4001, "desc", "apiKey无效");
        routes.put("POST /tuling/app-author/" + path, checked);
        open.add("POST /tuling/app-author/" + path);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            // The substrings strip "/wifipen/" (9 characters) and "/files/" (7 characters).
            if (path.startsWith("/wifipenapi/") || path.startsWith("/tuling/")) api(ex, path, body);
            else if (path.startsWith("/wifipen/")) web(ex, path.substring(9));
            else if (path.startsWith("/files/")) file(ex, path.substring(7));
            else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, byte[] body) throws Exception {
        String key = ex.getRequestMethod() + " " + path;
        Route route = routes.get(key);
        if (route == null) {
            send(ex, 404, "text/plain", ("no such call: " + key).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Req r = new Req();
        // Query parameters are read first, so a form or multipart field of the same name
        // overwrites them.
        params(r, ex.getRequestURI().getRawQuery());
        // String.valueOf turns a missing header into "null", which starts with neither type, so
        // only the query is read.
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) params(r, new String(body, StandardCharsets.UTF_8));
        else if (type.startsWith("multipart/")) multipart(r, body, type);
        Object out;
        // Auth, the handler and all state it touches run under the server lock; the answer is sent
        // after the lock is released.
        synchronized (this) {
            // Recorded before the token check, so calls answered with 401 are kept too.
            // "/wifipenapi/tokens/loginapp" is stored as "tokens/loginapp".
            lastParams.put(path.substring(path.indexOf('/', 1) + 1), new HashMap<>(r.p));
            if (!open.contains(key)) {
                // The token comes in a header with this exact name.
                r.token = ex.getRequestHeaders().getFirst("authoration");
                JSONObject t = r.token == null ? null : tokens.get(r.token);
                // Age is measured from issue; using a token does not extend it.
                if (t == null || System.currentTimeMillis() - t.getLongValue("time") > TOKEN_TTL) {
                    sendJson(ex, 401, o("success", false, "msg", "登录已过期，请重新登录"));
                    return;
                }
                r.user = users.get(t.getString("user"));
            }
            try {
                Object data = route.run(r);
                // Tuling handlers already build their full answer; the others are wrapped in
                // {success, msg, data}.
                out = path.startsWith("/tuling/") ? data : o("success", true, "msg", "操作成功", "data", data);
            } catch (Fail f) {
                out = o("success", false, "msg", f.getMessage());
            }
        }
        sendJson(ex, 200, out);
    }

    /**
     * path has "/wifipen/" removed; p[0] is a book code or one of act, share or goods.
     */
    private void web(HttpExchange ex, String path) throws IOException {
        String[] p = path.split("/");
        JSONObject book = books.get(p[0]);
        String html = null;
        synchronized (this) {
            // Answers "1.html" to "N.html" for a book of N pages, in the same wrapper as API
            // answers.
            if (book != null && p.length == 2 && p[1].equals("pages.json")) { // the page list the study screen asks for
                List<String> names = new ArrayList<>();
                for (int i = 1; i <= book.getIntValue("pages"); i++) names.add(i + ".html");
                sendJson(ex, 200, o("success", true, "msg", "操作成功", "data", names));
                return;
            }
            // number("3.html") gives 3; a name without leading digits gives 0 and matches no page.
            int n = p.length == 2 ? number(p[1]) : 0;
            if (book != null && n >= 1 && n <= book.getIntValue("pages") && p[1].endsWith(".jpg")) {
                // A page picture named .jpg is sent as PNG bytes with the PNG type.
                send(ex, 200, "image/png", png(path));
                return;
            }
            // The page defines setRemoteData, which shows a student() JSON string, and
            // setTimesModeEnable, which shows the mode label.
            if (book != null && n >= 1 && n <= book.getIntValue("pages") && p[1].endsWith(".html"))
                html = "<h3>" + esc(book.getString("bookname")) + " 第" + n + "页</h3><p id=\"mode\"></p><p id=\"data\"></p>"
                        + "<script>function setRemoteData(s){var d=JSON.parse(s);document.getElementById('data').innerText="
                        + "'得分：'+d.totalScore+'  点读'+d.readTimes+'次  跟读'+d.followTimes+'次  测评'+d.testTimes+'次';}"
                        + "function setTimesModeEnable(b){document.getElementById('mode').innerText=b?'次数模式':'成绩模式';}</script>";
            else if (p[0].equals("act") && p.length == 2) {
                // An event page exists only when the event has content.
                JSONObject a = acts.stream().filter(x -> (x.getString("id") + ".html").equals(p[1])).findFirst().orElse(null);
                if (a != null && !a.getString("content").isEmpty())
                    html = "<h3>" + esc(a.getString("topic")) + "</h3><p>" + esc(a.getString("createTime")) + "</p><p>" + esc(a.getString("content")) + "</p>";
            } else if (p[0].equals("share") && p.length == 2 && shares.containsKey(p[1].replace(".html", ""))) {
                JSONObject s = shareOut(shares.get(p[1].replace(".html", "")));
                html = "<h3>" + esc(s.getString("nickName")) + "的学习成果</h3><p>" + esc(s.getString("bookname")) + "  得分："
                        + s.getIntValue("score") + "</p><p><a href=\"" + esc(s.getString("htmlUrl")) + "\">查看页面</a></p>";
            } else if (p[0].equals("goods") && p.length == 2 && goods.containsKey(p[1].replace(".html", ""))) {
                JSONObject g = goods.get(p[1].replace(".html", ""));
                html = "<h3>" + esc(g.getString("bookName")) + "</h3><p>￥" + esc(g.getString("salePrice")) + "</p>" + g.getString("bookDescribe");
            }
        }
        // Anything not matched above is a 404.
        if (html == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "text/html;charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Uploads under up/ are served as stored; any other file is made from its name (image, audio, video, bytes). */
    private void file(HttpExchange ex, String name) throws IOException {
        byte[] stored;
        synchronized (this) {
            stored = files.get(name);
        }
        // An unknown "up/" name is 404. Any other unknown name is generated from its extension, so
        // it always gets 200.
        if (name.startsWith("up/") && stored == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else if (stored != null) send(ex, 200, name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", stored);
        else if (name.endsWith(".png") || name.endsWith(".jpg")) send(ex, 200, "image/png", png(name));
        else if (name.endsWith(".wav")) send(ex, 200, "audio/wav", wav());
        else if (name.endsWith(".mp4")) send(ex, 200, "video/mp4", mp4());
        else send(ex, 200, "application/octet-stream", ("stand-in file " + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Pairs without "=" or with an empty name are skipped. URLDecoder also turns "+" into a space.
     */
    private static void params(Req r, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void multipart(Req r, byte[] body, String type) {
        // The delimiter is "--" plus the boundary from the header, with quotes removed.
        byte[] b = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        // name= must follow the start, ";" or a space, so the "name=" inside filename= is not
        // taken as the field name.
        Pattern name = Pattern.compile("(?:^|[; ])name=\"([^\"]*)\""), fileName = Pattern.compile("filename=\"([^\"]*)\"");
        // The loop ends when no delimiter is found or when one is followed by "-", i.e. the
        // closing "--boundary--".
        for (int i = indexOf(body, b, 0); i >= 0 && body[i + b.length] != '-'; ) {
            // Headers start after the delimiter's CRLF, and the data starts after the blank line
            // that ends them.
            int head = i + b.length + 2, data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4;
            int next = indexOf(body, b, data);
            String h = new String(body, head, data - 4 - head, StandardCharsets.UTF_8);
            // The part ends two bytes before the next delimiter, dropping the CRLF that precedes
            // it.
            byte[] part = Arrays.copyOfRange(body, data, next - 2);
            Matcher n = name.matcher(h), f = fileName.matcher(h);
            if (n.find()) {
                if (f.find()) {
                    r.files.put(n.group(1), part);
                    // A file part's name is kept as the parameter "<field>.filename", which
                    // store() uses for the extension.
                    r.p.put(n.group(1) + ".filename", f.group(1));
                } else r.p.put(n.group(1), new String(part, StandardCharsets.UTF_8));
            }
            i = next;
        }
    }

    /**
     * Plain byte-by-byte search from from; -1 when absent.
     */
    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until read gives 0 or -1.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int code, Object o) throws IOException {
        send(ex, code, "application/json;charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // For HttpExchange, a length of -1 means no body, so an empty answer is sent that way.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---------------------------------------------------------------- state helpers

    private void seed(JSONObject s) {
        for (JSONObject u : list(s, "users")) users.put(u.getString("id"), u);
        for (JSONObject p : list(s, "pens")) {
            // Pens without members get an empty array, since linked() and bindPen expect one.
            if (p.getJSONArray("members") == null) p.put("members", new JSONArray());
            // A missing createTime defaults to the manufacture day at 08:00:00.
            p.putIfAbsent("createTime", p.getString("manufacturersDate") + " 08:00:00");
            pens.put(p.getString("id"), p);
        }
        for (JSONObject b : list(s, "studyBooks")) books.put(b.getString("bookcode"), b);
        // A study with repeat n becomes n copies on consecutive earlier days: daysAgo 0 with
        // repeat 3 gives today, yesterday and the day before. A missing or 0 repeat gives one
        // copy.
        for (JSONObject st : list(s, "studies"))
            for (int d = 0; d < Math.max(1, st.getIntValue("repeat")); d++) {
                JSONObject one = (JSONObject) st.clone();
                one.put("time", ago(st.getIntValue("daysAgo") + d));
                studies.add(one);
            }
        for (JSONObject g : list(s, "goods")) goods.put(g.getString("id"), g);
        for (String k : new String[]{"firmware", "apks", "articles", "activities", "mails"})
            for (JSONObject x : list(s, k)) {
                // Ages in seed.json become times relative to server start, so seeded data always
                // looks recent.
                x.put("createTime", ago(x.getIntValue("daysAgo")));
                // Mails start unread and undeleted for everyone.
                if (k.equals("mails")) x.fluentPut("reads", new JSONObject()).put("deleted", new JSONArray());
                (k.equals("firmware") ? firmware : k.equals("apks") ? apks : k.equals("articles") ? articles
                        : k.equals("activities") ? acts : mails).add(x);
            }
        for (JSONObject sh : list(s, "shares")) {
            // A share's page becomes its stored htmlUrl path.
            sh.fluentPut("htmlUrl", "/wifipen/" + sh.getString("page")).put("createTime", ago(sh.getIntValue("daysAgo")));
            JSONArray comments = sh.getJSONArray("comments");
            for (int i = 0; i < comments.size(); i++)
                comments.getJSONObject(i).put("createTime", ago(comments.getJSONObject(i).getIntValue("daysAgo")));
            shares.put(sh.getString("id"), sh);
        }
        // Seeded messages go through chatMsg like live ones, then get their seeded age. The push
        // is still the no-op here because pushTo cannot be called before construction ends.
        for (JSONObject c : list(s, "chat"))
            chatMsg(c.getString("pen"), c.getString("sender"), "/files/audio/voice-" + ids.incrementAndGet() + ".wav", c.getIntValue("audioSeconds"))
                    .fluentPut("createTime", ago(c.getIntValue("daysAgo"))).put("date", System.currentTimeMillis() - c.getIntValue("daysAgo") * 86400000L);
        tulingKeys.addAll(s.getJSONArray("tulingApiKeys").toJavaList(String.class));
    }

    /**
     * getJSONArray gives null for a missing key, so each key seed reads has to be present in
     * seed.json.
     */
    private static List<JSONObject> list(JSONObject s, String k) {
        return s.getJSONArray(k).toJavaList(JSONObject.class);
    }

    private String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Stored paths ("/files/...", "/wifipen/...") become full URLs on this server; others stay as they are. */
    private String url(String v) {
        return v == null || v.isEmpty() || !v.startsWith("/") ? v : origin() + v;
    }

    private String id() {
        return String.valueOf(ids.incrementAndGet());
    }

    private static String guid() {
        // 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String ago(int days) {
        return LocalDateTime.now().minusDays(days).format(TIME);
    }

    /**
     * Builds an ordered JSONObject from alternating key, value arguments, so the JSON keys come
     * out in argument order. Keys must be Strings and the count even.
     */
    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /**
     * pageIndex is 1-based. For 25 items and size 10, page 2 gives items 10-19 and page 3 gives
     * 20-24. A page index of 0 or below gives the first page, and size ≤ 0 gives an empty list.
     */
    private static <T> List<T> page(List<T> all, int pageIndex, int size) {
        int from = Math.max(0, (pageIndex - 1) * size);
        return from >= all.size() || size <= 0 ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /**
     * 32 lowercase hex characters, the form the app's sign and pin are compared with.
     */
    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * Compares numerically part by part, with missing parts counted as 0: "1.10" is above "1.9",
     * and "2" equals "2.0".
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int number(String s) {
        // Keeps the leading digits only: "3beta" gives 3, "12.html" gives 12, "beta" gives 0.
        String d = s.replaceAll("\\D.*$", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static boolean inRange(JSONObject x, Req r) {
        String t = x.getString("createTime");
        // A text comparison. A bare "yyyy-MM-dd" endTime sorts before every time on that day, so
        // that day is left out.
        return (r.s("startTime").isEmpty() || t.compareTo(r.s("startTime")) >= 0) && (r.s("endTime").isEmpty() || t.compareTo(r.s("endTime")) <= 0);
    }

    private JSONObject byTel(String tel) {
        // First match only; appregister refuses duplicate numbers.
        return users.values().stream().filter(u -> u.getString("tel").equals(tel)).findFirst().orElse(null);
    }

    private static String tel(Req r, String k) {
        // Eleven digits beginning with 1.
        if (!r.s(k).matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        return r.s(k);
    }

    private static String password(Req r) {
        // Counted after trimming.
        if (r.s("password").length() < 6) throw new Fail("密码长度不能少于6位");
        return r.s("password");
    }

    /** The SMS code sent to tel must be given, within 5 minutes; it is used up. */
    private void checkCode(String tel, Req r) {
        JSONObject c = sms.get(tel);
        if (c == null || !c.getString("code").equals(r.s("code"))) throw new Fail("验证码错误");
        if (System.currentTimeMillis() - c.getLongValue("time") > SMS_TTL) throw new Fail("验证码已过期");
        sms.remove(tel);
    }

    private void newUser(String tel, String pwd, String openId) {
        String id = id();
        // An 11-digit number's substring(7) is its last four digits, used in the default nickname.
        users.put(id, o("id", id, "tel", tel, "password", pwd, "nickName", "用户" + tel.substring(7), "remark", "", "headImg", "", "openId", openId));
    }

    private String token(JSONObject u) {
        String t = guid();
        tokens.put(t, o("user", u.getString("id"), "time", System.currentTimeMillis()));
        return t;
    }

    private static String openId(String code) {
        if (code.isEmpty()) throw new Fail("微信授权失败");
        return code.split("\\.")[0];
    }

    /** The file part (the named one, or the only one) of a multipart upload, stored and served under /files/up/. */
    private String store(Req r, String part) {
        // With no part name, the first entry of a HashMap is taken, so when several files are
        // uploaded the choice is not fixed.
        byte[] data = part == null ? r.files.values().stream().findFirst().orElse(null) : r.files.get(part);
        if (data == null || data.length == 0) throw new Fail("请选择要上传的文件");
        String fn = part == null ? r.files.keySet().iterator().next() : part;
        // The extension is taken from the last dot of the uploaded file name ("face.jpg" gives
        // ".jpg"); a name without a dot gives none.
        String ext = r.s(fn + ".filename").contains(".") ? r.s(fn + ".filename").substring(r.s(fn + ".filename").lastIndexOf('.')) : "";
        String name = "up/" + guid() + ext;
        files.put(name, data);
        return "/files/" + name;
    }

    /**
     * The manager comes first, then the members in join order.
     */
    private static List<String> linked(JSONObject pen) {
        List<String> l = new ArrayList<>();
        if (pen.getString("manager") != null) l.add(pen.getString("manager"));
        l.addAll(pen.getJSONArray("members").toJavaList(String.class));
        return l;
    }

    /** The pen named by parameter k, which must be one of the caller's (owned or joined). */
    private JSONObject myPen(Req r, String k) {
        // A missing pen and a pen the caller is not linked to give different messages.
        JSONObject pen = pens.get(r.s(k));
        if (pen == null) throw new Fail("设备不存在");
        if (!linked(pen).contains(r.user.getString("id"))) throw new Fail("无权操作该设备");
        return pen;
    }

    /**
     * isDelete is always 0. surpportCount and effortValue are computed at the time of the call,
     * and penAndUserId joins the pen and user ids with "-".
     */
    private JSONObject penOut(JSONObject p, String uid) {
        JSONObject m = p.getString("manager") == null ? null : users.get(p.getString("manager"));
        return o("activationTime", p.getString("activationTime"), "appuserId", m == null ? null : m.getString("id"),
                "appuserName", m == null ? null : m.getString("nickName"), "bbAddress", p.getString("bbAddress"),
                "bbBirthday", p.getString("bbBirthday"), "bbHeadimage", url(p.getString("bbHeadimage")), "bbSex", p.getIntValue("bbSex"),
                "channelId", p.getString("channelId"), "channelName", p.getString("channelName"), "createTime", p.getString("createTime"),
                "id", p.getString("id"), "isDelete", 0, "mac", p.getString("mac"), "manNo", p.getString("manNo"),
                "manufacturersDate", p.getString("manufacturersDate"), "nickName", p.getString("nickName"),
                "penAndUserId", p.getString("id") + "-" + uid, "updateTime", p.getString("updateTime"),
                "surpportCount", likesOf(p), "effortValue", effort(p));
    }

    private JSONObject userMsg(JSONObject u) {
        String uid = u.getString("id");
        // penInfoBinded lists pens the user has joined; penInfoManage lists pens the user owns.
        return o("id", uid, "nickName", u.getString("nickName"), "headImg", url(u.getString("headImg")),
                "remark", u.getString("remark"), "openId", u.getString("openId"),
                "penInfoBinded", pens.values().stream().filter(p -> p.getJSONArray("members").contains(uid)).map(p -> penOut(p, uid)).collect(Collectors.toList()),
                "penInfoManage", pens.values().stream().filter(p -> uid.equals(p.getString("manager"))).map(p -> penOut(p, uid)).collect(Collectors.toList()));
    }

    /** "http://any.host/wifipen/B001/1.html" -> "B001/1.html" */
    private static String pageKey(String url) {
        int i = url.indexOf("/wifipen/");
        // A url without "/wifipen/" is used unchanged as the key.
        return i < 0 ? url : url.substring(i + 9);
    }

    private List<JSONObject> studiesOf(String pen, String page) {
        // A null page means every study of the pen, sign-ins included.
        return studies.stream().filter(s -> s.getString("pen").equals(pen) && (page == null || s.getString("page").equals(page)))
                .collect(Collectors.toList());
    }

    private JSONObject student(String pen, String page) {
        List<JSONObject> l = studiesOf(pen, page);
        // The best score comes only from studies that include a test. Scores 80 (1 test) and 95 (0
        // tests) give "80"; with no tests it is "0".
        int best = l.stream().filter(s -> s.getIntValue("test") > 0).mapToInt(s -> s.getIntValue("score")).max().orElse(0);
        return o("totalScore", String.valueOf(best), "readTimes", l.stream().mapToInt(s -> s.getIntValue("read")).sum(),
                "followTimes", l.stream().mapToInt(s -> s.getIntValue("follow")).sum(), "testTimes", l.stream().mapToInt(s -> s.getIntValue("test")).sum());
    }

    private JSONObject share(Req r) {
        JSONObject s = shares.get(r.s("studyshareId"));
        if (s == null) throw new Fail("分享不存在");
        return s;
    }

    private JSONObject shareOut(JSONObject s) {
        JSONObject pen = pens.get(s.getString("pen")), book = books.get(s.getString("keyword"));
        return o("id", s.getString("id"), "nickName", pen.getString("nickName"), "bbHeadimage", url(pen.getString("bbHeadimage")),
                "bbBirthday", pen.getString("bbBirthday"), "bookname", book == null ? "" : book.getString("bookname"),
                "htmlUrl", url(s.getString("htmlUrl")), "keyword", s.getString("keyword"), "score", s.getIntValue("score"),
                "surportCount", s.getJSONArray("likes").size(), "commentCount", s.getJSONArray("comments").size());
    }

    private int likesOf(JSONObject pen) {
        return shares.values().stream().filter(s -> s.getString("pen").equals(pen.getString("id"))).mapToInt(s -> s.getJSONArray("likes").size()).sum();
    }

    private JSONArray claims(JSONObject pen) {
        // Created on first use and kept on the pen record.
        if (pen.getJSONArray("claims") == null) pen.put("claims", new JSONArray());
        return pen.getJSONArray("claims");
    }

    private int claimedPoints(JSONObject pen) {
        // "task:3:<day>" splits to index 3, worth 10 points. Each daily claim is a separate entry,
        // so a daily task adds its points on every day it is claimed.
        return claims(pen).stream().map(String::valueOf).filter(c -> c.startsWith("task:"))
                .mapToInt(c -> TASK_POINTS[Integer.parseInt(c.split(":")[1])]).sum();
    }

    /** Effort value: the pen's base plus its studies (read 1, follow-read 2, test 3 each); claimed tasks add to the coins. */
    private int effort(JSONObject pen) {
        // A study with read 4, follow 2 and test 1 adds 4 + 4 + 3 = 11 to effortBase.
        return pen.getIntValue("effortBase") + studiesOf(pen.getString("id"), null).stream()
                .mapToInt(s -> s.getIntValue("read") + 2 * s.getIntValue("follow") + 3 * s.getIntValue("test")).sum();
    }

    private int coin(JSONObject pen) {
        return pen.getIntValue("coinBase") + claimedPoints(pen);
    }

    /** Grades 1-75, five per effort band (0-100 gives 1-5, 100-200 gives 6-10, ..., 6000 and up gives 75). */
    private static int grade(int effort) {
        // b is the number of thresholds reached. Effort 150 gives b=1 and lo=100, so 1·5 + 1 +
        // 50·5/100 = 8; effort 99 gives 1 + 4 = 5.
        int b = 0;
        while (b < EFFORT.length && effort >= EFFORT[b]) b++;
        if (b == EFFORT.length) return 75;
        int lo = b == 0 ? 0 : EFFORT[b - 1];
        return b * 5 + 1 + (effort - lo) * 5 / (EFFORT[b] - lo);
    }

    /** The activated pens, highest value first, as {bbHeadimage, key: value, nickName}. */
    private List<JSONObject> ranking(Req r, String key, ToIntFunction<JSONObject> value) {
        // Unactivated pens are left out. The sort is stable, so equal values keep the pens'
        // insertion order.
        return page(pens.values().stream().filter(p -> p.getString("activationTime") != null)
                .sorted(Comparator.comparingInt(value).reversed())
                .map(p -> o("bbHeadimage", url(p.getString("bbHeadimage")), key, value.applyAsInt(p), "nickName", p.getString("nickName")))
                .collect(Collectors.toList()), r.i("pageIndex", 1), r.i("pageSize", 20));
    }

    private static List<Integer> states(JSONArray claims, String prefix, String day, boolean... done) {
        List<Integer> l = new ArrayList<>();
        // State 2 means claimed, 1 reached but unclaimed, 0 not reached; the number of done flags
        // sets the length of the list.
        for (int i = 0; i < done.length; i++) l.add(claims.contains(claimKey(prefix, i, day)) ? 2 : done[i] ? 1 : 0);
        return l;
    }

    private List<Integer> medalStates(JSONObject pen) {
        boolean[] done = new boolean[EFFORT.length];
        // Medal i is reached once effort reaches EFFORT[i], giving 15 medals.
        for (int i = 0; i < done.length; i++) done[i] = effort(pen) >= EFFORT[i];
        return states(claims(pen), "medal:", "", done);
    }

    private List<Integer> achStates(JSONObject pen) {
        String id = pen.getString("id");
        List<JSONObject> all = studiesOf(id, null);
        Set<String> days = all.stream().map(s -> s.getString("time").substring(0, 10)).collect(Collectors.toSet());
        // The streak counts back from today if there was a study today, else from yesterday.
        // Studies on the three days before today and none today give 3.
        LocalDate d = days.contains(LocalDate.now().toString()) ? LocalDate.now() : LocalDate.now().minusDays(1);
        int streak = 0;
        while (days.contains(d.minusDays(streak).toString())) streak++;
        // Eight achievements in order: always reached, activated, a 30-day streak, a tested score
        // of 90 or more, 1000 coins, 1000 effort, 1000 likes, and at least one share.
        return states(claims(pen), "ach:", "", true, pen.getString("activationTime") != null, streak >= 30,
                all.stream().anyMatch(s -> s.getIntValue("test") > 0 && s.getIntValue("score") >= 90), coin(pen) >= 1000,
                effort(pen) >= 1000, likesOf(pen) >= 1000, shares.values().stream().anyMatch(s -> s.getString("pen").equals(id)));
    }

    private List<Integer> taskStates(JSONObject pen) {
        String id = pen.getString("id"), today = LocalDate.now().toString();
        List<JSONObject> todays = studiesOf(id, null).stream().filter(s -> s.getString("time").startsWith(today)).collect(Collectors.toList());
        int grade = grade(effort(pen));
        boolean[] done = new boolean[TASK_POINTS.length];
        done[0] = pen.getString("activationTime") != null;
        // Today's like by any linked user counts for the pen.
        done[1] = linked(pen).stream().anyMatch(u -> today.equals(likeLog.get(u)));
        done[2] = shares.values().stream().anyMatch(s -> s.getString("pen").equals(id) && s.getString("createTime").startsWith(today));
        done[3] = todays.stream().mapToInt(s -> s.getIntValue("test")).sum() >= 10;
        done[4] = todays.stream().mapToInt(s -> s.getIntValue("follow")).sum() >= 10;
        // From item 5 on, thresholds rise five grades per item: item 5 needs grade 6, item 6 needs
        // 11, item 18 needs 71.
        for (int i = 5; i < done.length; i++) done[i] = grade >= (i - 5) * 5 + 6;
        return states(claims(pen), "task:", ":" + today, done);
    }

    /** A claim of item "index" of the pen's states is allowed once per reached state (daily tasks: once a day). */
    private String claim(Req r, String prefix, Function<JSONObject, List<Integer>> statesOf, String day) {
        JSONObject pen = myPen(r, "penid");
        List<Integer> states = statesOf.apply(pen);
        // A missing index reads as -1 and fails the range check.
        int i = r.i("index", -1);
        if (i < 0 || i >= states.size()) throw new Fail("参数错误");
        if (states.get(i) == 2) throw new Fail("已经领取过了");
        if (states.get(i) == 0) throw new Fail("尚未达到领取条件");
        claims(pen).add(claimKey(prefix, i, day));
        return "领取成功";
    }

    /** Items 1-4 of a list claimed per day (the daily tasks) carry the day. */
    private static String claimKey(String prefix, int i, String day) {
        // "task:2" claimed today becomes "task:2:<today>", so it is unclaimed again the next day;
        // "task:0" can be claimed only once. Medals and achievements pass an empty day, so their
        // keys have no suffix.
        return prefix + i + (i >= 1 && i <= 4 ? day : "");
    }

    private boolean visible(JSONObject m, Req r) {
        String uid = r.user.getString("id");
        // "to" is "*" for every user or a single user id; a mail deleted by the caller is hidden
        // from them only.
        return (m.getString("to").equals("*") || m.getString("to").equals(uid)) && !m.getJSONArray("deleted").contains(uid);
    }

    /** The mail named by parameter id that the caller sees, or null. */
    private JSONObject mail(Req r) {
        return mails.stream().filter(m -> m.getString("id").equals(r.s("id")) && visible(m, r)).findFirst().orElse(null);
    }

    private JSONObject mailOut(JSONObject m, Req r) {
        // readtimes is the caller's own count.
        return o("id", m.getString("id"), "context", m.getString("context"),
                "readtimes", m.getJSONObject("reads").getIntValue(r.user.getString("id")), "createTime", m.getString("createTime"));
    }

    private JSONObject chatMsg(String penId, String senderId, String audio, int seconds) {
        // The pen must exist, since linked() reads it for the pushes.
        JSONObject m = o("id", id(), "penId", penId, "senderId", senderId, "audioUrl", audio, "audioSeconds", seconds,
                "createTime", now(), "date", System.currentTimeMillis());
        chat.add(m);
        for (String u : linked(pens.get(penId))) if (!u.equals(senderId)) push.accept("user/" + u, "CHAT_GET");
        return m;
    }

    private JSONObject chatOut(JSONObject m) {
        // A sender that is not a user is taken to be the pen, so its avatar is the pen's
        // bbHeadimage.
        JSONObject sender = users.containsKey(m.getString("senderId")) ? users.get(m.getString("senderId")) : null;
        String head = sender != null ? sender.getString("headImg") : pens.get(m.getString("penId")).getString("bbHeadimage");
        return o("id", m.getString("id"), "isRead", 0, "audioSeconds", m.getIntValue("audioSeconds"), "penId", m.getString("penId"),
                "audioUrl", url(m.getString("audioUrl")), "senderHeadImg", url(head), "senderId", m.getString("senderId"),
                "createTime", m.getString("createTime"), "contextType", 1);
    }

    private JSONObject group(JSONObject pen, JSONObject u) {
        List<JSONObject> members = new ArrayList<>();
        for (String id : linked(pen)) {
            JSONObject m = users.get(id);
            members.add(o("appUserId", id, "headImg", url(m.getString("headImg")), "wifiPenId", pen.getString("id"), "nickname", m.getString("nickName")));
        }
        // Time of the group's newest message in epoch milliseconds, or 0 when it has none.
        long date = chat.stream().filter(m -> m.getString("penId").equals(pen.getString("id"))).mapToLong(m -> m.getLongValue("date")).max().orElse(0);
        return o("appUserId", u.getString("id"), "headImage", url(pen.getString("bbHeadimage")), "nickName", pen.getString("nickName") + "的家庭群",
                "penManagerid", pen.getString("manager"), "wifiPenId", pen.getString("id"), "date", date, "groupMembers", members);
    }

    // ---------------------------------------------------------------- generated files

    /** An 8x8 solid PNG whose colour follows the name. */
    private static byte[] png(String name) throws IOException {
        // OR-ing 0x404040 sets one bit in each channel, so no channel is below 0x40 and the colour
        // is never black.
        int rgb = name.hashCode() | 0x404040;
        // Each of the 8 rows is one filter byte (0) followed by 8 RGB triples: 1 + 24 = 25 bytes.
        byte[] raw = new byte[8 * 25];
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 8; x++) {
                raw[y * 25 + 1 + x * 3] = (byte) (rgb >> 16);
                raw[y * 25 + 2 + x * 3] = (byte) (rgb >> 8);
                raw[y * 25 + 3 + x * 3] = (byte) rgb;
            }
        Deflater z = new Deflater();
        z.setInput(raw);
        z.finish();
        byte[] buf = new byte[512];
        // The compressed data is taken from a single deflate call into 512 bytes; 200 bytes of
        // repeated rows compress to far less than that.
        byte[] idat = Arrays.copyOf(buf, z.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /**
     * Each chunk is its length, its type, its data, then a CRC over type and data, as PNG
     * requires.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(be(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(be((int) crc.getValue()));
    }

    /**
     * be writes 4 bytes big-endian (PNG, MP4); le writes n bytes little-endian (WAV).
     */
    private static byte[] be(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] le(int v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (v >> (8 * i));
        return b;
    }

    /** Half a second of a 440 Hz tone, 8 kHz 16-bit mono WAV. */
    private static byte[] wav() throws IOException {
        // 4000 samples at 8000 Hz is half a second.
        int samples = 4000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(StandardCharsets.ISO_8859_1));
        // The RIFF size counts everything after this field: the 36 header bytes plus 8000 data
        // bytes.
        out.write(le(36 + samples * 2, 4));
        out.write("WAVEfmt ".getBytes(StandardCharsets.ISO_8859_1));
        out.write(le(16, 4));
        out.write(le(1, 2));
        out.write(le(1, 2));
        out.write(le(8000, 4));
        // Byte rate 16000 is 8000 samples a second times 2 bytes each.
        out.write(le(16000, 4));
        out.write(le(2, 2));
        out.write(le(16, 2));
        out.write("data".getBytes(StandardCharsets.ISO_8859_1));
        out.write(le(samples * 2, 4));
        // Amplitude 8000 fits in a signed 16-bit sample; le keeps the low two bytes, so negative
        // samples come out in two's complement.
        for (int i = 0; i < samples; i++) out.write(le((int) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)), 2));
        return out.toByteArray();
    }

    /** An MP4 file's outline: ftyp box, free box, a small mdat. */
    private static byte[] mp4() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ftyp size 24 is the 8-byte header plus a 4-byte brand, a 4-byte version and two 4-byte
        // compatible brands; free is an empty 8-byte box; mdat is 8 bytes of header plus 64 zero
        // bytes.
        out.write(be(24));
        out.write("ftypisom".getBytes(StandardCharsets.ISO_8859_1));
        out.write(be(0x200));
        out.write("isommp41".getBytes(StandardCharsets.ISO_8859_1));
        out.write(be(8));
        out.write("free".getBytes(StandardCharsets.ISO_8859_1));
        out.write(be(8 + 64));
        out.write("mdat".getBytes(StandardCharsets.ISO_8859_1));
        out.write(new byte[64]);
        return out.toByteArray();
    }
}
