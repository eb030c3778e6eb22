/*
 * Part of the stand-in for the app's own backend (stubs/server), which can't be had: this module stands
 * in for the outside data services behind it, api/xindai/jhsj/* (data-query tasks: mobile carrier, JD,
 * Taobao, Alipay, net bank / credit card bill, social security, housing fund, multi-platform loans) and
 * api/xindai/tzsj/* (education, bank card four elements). A task lives per (user, taskType): it logs in
 * for loginMillis, then waits for an SMS code (printed on the console in place of an SMS), an image
 * captcha (a PNG served under img/) or a QR scan, and ends DONE or FAILED, setting the user's
 * verification status. Cities, login elements and banks come from /dataservices.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class DataApi {

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private static final Map<StubServer, DataApi> INSTANCES =
            Collections.synchronizedMap(new WeakHashMap<StubServer, DataApi>());

    /** The module registered on a server, for tests. */
    public static DataApi of(StubServer s) {
        return INSTANCES.get(s);
    }

    /** How long a new task stays in its login phase (LOGIN/DOING) before it asks for a code. */
    public volatile long loginMillis = 500;
    /** How long a task waits for its code before it times out (LOGIN/DONE_TIMEOUT). */
    public volatile long codeTimeoutMillis = 10 * 60 * 1000L;

    static final String LOGIN = "LOGIN";
    static final String WAIT_CODE = "WAIT_CODE";
    static final String DONE = "DONE";
    static final String FAILED = "FAILED";

    /** One data-query task of one user. */
    static final class Task {
        int userId;
        int type;
        String name;
        JsonArray auth;
        String inputType;
        String smsTo;
        /** Why the login phase fails, decided from the credentials when the task is made; null: it succeeds. */
        String loginError;
        long loginUntil;
        long waitSince;
        String state = LOGIN;
        String code;
        String imgUrl;
        String qrToken;
        String qrUrl;
        boolean scanned;
        String failStatus;
        String failMsg;
    }

    private final StubServer s;
    private final Random random = new Random();
    private final Map<String, Task> tasks = new HashMap<String, Task>();
    private final Map<String, Task> qrTokens = new HashMap<String, Task>();
    private final Map<String, String> lastSms = new HashMap<String, String>();

    public DataApi(final StubServer s) {
        this.s = s;
        INSTANCES.put(s, this);
        routeImages("img/captcha-");
        routeImages("img/qrcode-");

        s.route("api/xindai/jhsj/CreatePhoneTask", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                String mobile = c.get("mobile", "").trim();
                String password = c.get("password", "");
                if (!State.isMobile(mobile)) {
                    return StubServer.fail("0001", "手机号码格式不正确");
                }
                if (password.isEmpty()) {
                    return StubServer.fail("0001", "请输入服务密码");
                }
                // carriers' service passwords are six digits
                String error = password.matches("^\\d{6}$") ? null : "服务密码错误，请重新输入";
                return created(newTask(u, 8, mobile, error));
            }
        });
        s.route("api/xindai/jhsj/CreateJdTask", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                Task t = jdTask(u, c.get("userName", ""), c.get("password", ""));
                return t == null ? StubServer.fail("0001", "请输入京东账号和密码") : created(t);
            }
        });
        s.route("api/xindai/jhsj/CreateNormalTask", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                int type = c.getInt("taskType", 0);
                if (type != 4096 && type != 1024) {
                    return StubServer.fail("0001", "不支持的任务类型");
                }
                return created(newTask(u, type, u.mobile, null));
            }
        });
        s.route("api/xindai/jhsj/GetBankList", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (JsonElement e : data().getAsJsonArray("banks")) {
                    JsonObject b = e.getAsJsonObject();
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("abbr", str(b, "abbr"));
                    m.put("name", str(b, "name"));
                    list.add(m);
                }
                return StubServer.ok(list);
            }
        });
        s.route("api/xindai/jhsj/GetBankLoginElement", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                JsonObject bank = bank(c.get("bankAbbr", ""));
                if (bank == null) {
                    return StubServer.fail("0001", "暂不支持该银行");
                }
                List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
                for (JsonElement e : bank.getAsJsonArray("login_types")) {
                    JsonObject t = e.getAsJsonObject();
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    for (String k : new String[] {"login_type", "login_target", "login_target_name", "username_desc",
                            "username_regex", "username_tips", "password_desc", "password_regex", "password_tips"}) {
                        m.put(k, str(t, k));
                    }
                    m.put("cmd_id", t.get("cmd_id").getAsInt());
                    types.add(m);
                }
                Map<String, Object> v = new LinkedHashMap<String, Object>();
                v.put("bank_abbr", str(bank, "abbr"));
                v.put("bank_name", str(bank, "name"));
                v.put("login_types", types);
                return StubServer.ok(v);
            }
        });
        s.route("api/xindai/jhsj/CreateBankLoginTask", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                JsonObject bank = bank(c.get("bank", ""));
                if (bank == null) {
                    return StubServer.fail("0001", "暂不支持该银行");
                }
                JsonObject type = null;
                for (JsonElement e : bank.getAsJsonArray("login_types")) {
                    JsonObject t = e.getAsJsonObject();
                    if (String.valueOf(t.get("cmd_id").getAsInt()).equals(c.get("cmd_id", "").trim())
                            && str(t, "login_type").equals(c.get("login_type"))
                            && str(t, "login_target").equals(c.get("login_target"))) {
                        type = t;
                    }
                }
                if (type == null) {
                    return StubServer.fail("0001", "登录方式不存在，请重新选择");
                }
                String account = c.get("account", "");
                String password = c.get("password", "");
                String error = null;
                if (!account.matches(str(type, "username_regex"))) {
                    error = str(type, "username_desc") + "不正确";
                } else if (!password.matches(str(type, "password_regex"))) {
                    error = str(type, "password_desc") + "错误";
                }
                Task t = newTask(u, 131072, u.mobile, error);
                t.inputType = str(type, "code");
                return created(t);
            }
        });
        s.route("api/xindai/jhsj/QueryNormalTaskStatus", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                return status(tasks.get(key(u.id, c.getInt("taskType", 0))));
            }
        });
        s.route("api/xindai/jhsj/GetShebaoTaskStatus", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                return status(tasks.get(key(u.id, 64)));
            }
        });
        s.route("api/xindai/jhsj/SendNormaltaskVerifyCode", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                return verify(tasks.get(key(u.id, c.getInt("taskType", 0))), c.get("verifyCode", "").trim());
            }
        });
        s.route("api/xindai/jhsj/SendShebaoVerifyCode", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                return verify(tasks.get(key(u.id, 64)), c.get("verifyCode", "").trim());
            }
        });
        s.route("api/xindai/jhsj/QrLogin", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                // the QR code's link: opening it is the scan by the other app
                synchronized (DataApi.this) {
                    Task t = qrTokens.get(c.get("token", ""));
                    if (t == null || !WAIT_CODE.equals(t.state)) {
                        return StubServer.fail("0001", "二维码已失效");
                    }
                    t.scanned = true;
                    return StubServer.envelope(1, "0000", "扫码成功，请在手机上确认登录", null);
                }
            }
        });
        s.route("api/xindai/jhsj/GetCityList", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                String list = listKey(c.getInt("taskType", 0));
                if (list == null) {
                    return StubServer.fail("0001", "不支持的任务类型");
                }
                List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>();
                for (JsonElement e : data().getAsJsonArray("cities")) {
                    JsonObject city = e.getAsJsonObject();
                    if (city.has(list)) {
                        Map<String, Object> m = new LinkedHashMap<String, Object>();
                        m.put("area_code", str(city, "area_code"));
                        m.put("city_name", str(city, "city_name"));
                        cities.add(m);
                    }
                }
                return StubServer.ok(cities);
            }
        });
        s.route("api/xindai/jhsj/GetCityLoginElements", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                String list = listKey(c.getInt("taskType", 0));
                JsonArray types = list == null ? null : loginTypes(city(c.get("cityCode", "")), list);
                if (types == null) {
                    // no ReturnValue: an empty list would leave the screen without a login type
                    return StubServer.fail("0001", "该城市暂不支持查询");
                }
                return StubServer.ok(types);
            }
        });
        s.route("api/xindai/jhsj/QueryShebaoTask", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                return queryShebao(c, u);
            }
        });
        s.route("api/xindai/jhsj/MultipleLoan", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                if (!State.isMobile(c.get("mobile", ""))) {
                    return StubServer.fail("0001", "请输入正确手机号码");
                }
                setAuth(u, "LoanQuery", 1);
                return StubServer.envelope(1, "0000", "查询成功", null);
            }
        });

        s.route("api/xindai/tzsj/EducationSubmit", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                String userName = c.get("userName", "").trim();
                String pwd = c.get("pwd", "");
                // the education site's accounts are a mobile number, an ID card number or an e-mail address
                if (!State.isMobile(userName) && !State.isIdCard(userName, false)
                        && !userName.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")) {
                    return StubServer.fail("0001", "学信网账号为手机号、身份证号或邮箱");
                }
                if (pwd.length() < 6 || pwd.length() > 16) {
                    setAuth(u, "Education", -1);
                    return StubServer.fail("0002", "学信网账号或密码错误");
                }
                setAuth(u, "Education", 1);
                return StubServer.envelope(1, "0000", "学历信息获取成功", null);
            }
        });
        s.route("api/xindai/tzsj/Bank4Element", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                String bankNo = c.get("bankNo", "").trim();
                String mobile = c.get("mobile", "").trim();
                String name;
                String idNo;
                synchronized (s.state) {
                    // the holder's name and ID number: the real-name check's, else the basic information's
                    boolean verified = u.idCard != null && !u.idCard.isEmpty();
                    name = verified ? u.realityName : u.basic != null ? u.basic.RealityName : null;
                    idNo = verified ? u.idCard : u.basic != null ? u.basic.IdCard : null;
                }
                if (name == null || name.isEmpty() || idNo == null || idNo.isEmpty()) {
                    return StubServer.fail("0001", "请先完善个人身份信息");
                }
                if (!State.isIdCard(idNo, false)) {
                    setAuth(u, "Bank4element", -1);
                    return StubServer.fail("0001", "身份证号码不正确，请修改个人身份信息");
                }
                if (!bankNo.matches("^\\d{16,19}$") || !luhn(bankNo)) {
                    setAuth(u, "Bank4element", -1);
                    return StubServer.fail("0001", "银行卡号不正确");
                }
                if (!State.isMobile(mobile)) {
                    setAuth(u, "Bank4element", -1);
                    return StubServer.fail("0001", "银行预留手机号不正确");
                }
                setAuth(u, "Bank4element", 1);
                return StubServer.envelope(1, "0000", "验证通过", null);
            }
        });
        s.route("api/xindai/tzsj/JdInfoQuery", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                Task t = jdTask(u, c.get("userName", ""), c.get("pwd", ""));
                return t == null ? StubServer.fail("0001", "请输入京东账号和密码")
                        : StubServer.envelope(1, "0010", "任务已提交", null);
            }
        });
        s.route("api/xindai/tzsj/TaoBaoInfoQuery", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                newTask(u, 4096, u.mobile, null);
                return StubServer.envelope(1, "0010", "任务已提交", null);
            }
        });
        s.route("api/xindai/tzsj/AlipayInfoQuery", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                newTask(u, 1024, u.mobile, null);
                return StubServer.envelope(1, "0010", "任务已提交", null);
            }
        });
        s.route("api/xindai/tzsj/CommonQueryStatus", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                Task t = tasks.get(key(u.id, c.getInt("type", 0)));
                if (t == null) {
                    return StubServer.fail("0003", "任务不存在，请重新提交");
                }
                advance(t);
                if (DONE.equals(t.state)) {
                    return StubServer.envelope(1, "0100", t.name + "查询成功", null);
                } else if (FAILED.equals(t.state)) {
                    return StubServer.fail("0002", t.failMsg);
                } else if (LOGIN.equals(t.state)) {
                    return StubServer.envelope(1, "0011", "正在登录，请稍后再试", null);
                } else if ("qrcode".equals(t.inputType)) {
                    return StubServer.envelope(1, "0012", "请扫描二维码登录", t.imgUrl);
                }
                return StubServer.envelope(1, "0001", "请输入验证码", null);
            }
        });
    }

    // ---- public helpers for tests ----

    /** The code the user's task of this type waits for (the SMS code or the captcha text), else null. */
    public synchronized String taskCode(int userId, int taskType) {
        Task t = tasks.get(key(userId, taskType));
        if (t == null) {
            return null;
        }
        advance(t);
        return WAIT_CODE.equals(t.state) ? t.code : null;
    }

    /** The state of the user's task of this type: LOGIN, WAIT_CODE, DONE, FAILED, or null when there is none. */
    public synchronized String taskState(int userId, int taskType) {
        Task t = tasks.get(key(userId, taskType));
        if (t == null) {
            return null;
        }
        advance(t);
        return t.state;
    }

    /** Scans the QR code of the user's task of this type, as the other app would (Taobao 4096, Alipay 1024). */
    public synchronized boolean scanQr(int userId, int taskType) {
        Task t = tasks.get(key(userId, taskType));
        if (t == null) {
            return false;
        }
        advance(t);
        if (!WAIT_CODE.equals(t.state) || t.qrToken == null) {
            return false;
        }
        t.scanned = true;
        return true;
    }

    /** The last SMS this module sent to the mobile number, else null. */
    public synchronized String lastSms(String mobile) {
        return lastSms.get(mobile);
    }

    // ---- tasks ----

    static String key(int userId, int type) {
        return userId + ":" + type;
    }

    private Task newTask(State.User u, int type, String smsTo, String loginError) {
        JsonObject def = data().getAsJsonObject("tasks").getAsJsonObject(String.valueOf(type));
        Task old = tasks.get(key(u.id, type));
        if (old != null && old.qrToken != null) {
            qrTokens.remove(old.qrToken);
        }
        Task t = new Task();
        t.userId = u.id;
        t.type = type;
        t.name = str(def, "name");
        t.auth = def.getAsJsonArray("auth");
        t.inputType = str(def, "code");
        t.smsTo = smsTo;
        t.loginError = loginError;
        t.loginUntil = System.currentTimeMillis() + loginMillis;
        tasks.put(key(u.id, type), t);
        setAuth(u, t.auth, 2);
        System.out.println("[jhsj] " + t.name + "任务已创建: 用户 " + u.id + ", taskType " + type);
        return t;
    }

    /** A JD task (its login fails unless the password has 6 to 20 characters); null when a field is empty. */
    private Task jdTask(State.User u, String userName, String password) {
        if (userName.trim().isEmpty() || password.isEmpty()) {
            return null;
        }
        return newTask(u, 2048, u.mobile, password.length() >= 6 && password.length() <= 20 ? null : "京东账号或密码错误");
    }

    /** The answer to a task made: Result 1 with errorCode 0000 is what starts the app's polling. */
    private static Map<String, Object> created(Task t) {
        return StubServer.envelope(1, "0000", t.name + "任务已提交", null);
    }

    /** Moves a task on by the clock: the login phase ends, a waiting task times out, a scanned QR logs in. */
    private void advance(Task t) {
        long now = System.currentTimeMillis();
        if (LOGIN.equals(t.state) && now >= t.loginUntil) {
            if (t.loginError != null) {
                end(t, "DONE_FAIL", t.loginError);
            } else {
                startWaiting(t, now);
            }
        }
        if (WAIT_CODE.equals(t.state)) {
            if (t.scanned) {
                finish(t);
            } else if (now - t.waitSince > codeTimeoutMillis) {
                end(t, "DONE_TIMEOUT", "验证超时，请重新提交");
            }
        }
    }

    private void startWaiting(Task t, long now) {
        t.state = WAIT_CODE;
        t.waitSince = now;
        if ("sms".equals(t.inputType)) {
            t.code = digits(6);
            sendSms(t.smsTo, "【" + t.name + "】您的验证码是" + t.code + "，10分钟内有效。");
        } else if ("qrcode".equals(t.inputType)) {
            t.qrToken = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
            qrTokens.put(t.qrToken, t);
            t.qrUrl = s.baseUrl() + "api/xindai/jhsj/QrLogin?token=" + t.qrToken;
            t.imgUrl = serveImage(s, "qrcode", qrPng(t.qrToken));
            System.out.println("[jhsj] " + t.name + "登录二维码: " + t.imgUrl + " (扫码链接 " + t.qrUrl + ")");
        } else {
            t.inputType = "img";
            t.code = captchaText(4);
            t.imgUrl = serveImage(s, "captcha", captchaPng(t.code));
            System.out.println("[jhsj] " + t.name + "图片验证码 " + t.imgUrl + ": " + t.code);
        }
    }

    private void finish(Task t) {
        t.state = DONE;
        t.code = null;
        setAuth(t.userId, t.auth, 1);
        System.out.println("[jhsj] " + t.name + "任务完成: 用户 " + t.userId);
    }

    private void end(Task t, String status, String msg) {
        t.state = FAILED;
        t.failStatus = status;
        t.failMsg = msg;
        t.code = null;
        setAuth(t.userId, t.auth, -1);
        System.out.println("[jhsj] " + t.name + "任务失败: 用户 " + t.userId + ", " + msg);
    }

    /** The JhComBean answer for a task's state. */
    private Map<String, Object> status(Task t) {
        if (t == null) {
            return StubServer.fail("0003", "任务不存在，请重新提交");
        }
        advance(t);
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        String msg;
        Map<String, Object> input = null;
        if (LOGIN.equals(t.state)) {
            v.put("phase", "LOGIN");
            v.put("phase_status", "DOING");
            v.put("description", "正在登录，请稍候");
            msg = "正在登录";
        } else if (WAIT_CODE.equals(t.state)) {
            v.put("phase", "LOGIN");
            v.put("phase_status", "WAIT_CODE");
            input = new LinkedHashMap<String, Object>();
            input.put("type", t.inputType);
            if ("sms".equals(t.inputType)) {
                v.put("description", "请输入发送到" + mask(t.smsTo) + "的短信验证码");
                input.put("value", "");
                input.put("qrcodeUrl", "");
            } else if ("qrcode".equals(t.inputType)) {
                v.put("description", "请使用" + t.name + "扫描二维码登录");
                input.put("value", t.imgUrl);
                input.put("qrcodeUrl", t.qrUrl);
            } else {
                v.put("description", "请输入图片验证码");
                input.put("value", t.imgUrl);
                input.put("qrcodeUrl", "");
            }
            msg = "等待输入验证码";
        } else if (DONE.equals(t.state)) {
            v.put("phase", "DONE");
            v.put("phase_status", "DONE_SUCC");
            v.put("description", "任务完成");
            msg = t.name + "查询成功";
        } else {
            v.put("phase", "LOGIN");
            v.put("phase_status", t.failStatus);
            v.put("description", t.failMsg);
            msg = t.failMsg;
        }
        v.put("input", input);
        return StubServer.envelope(1, "0000", msg, v);
    }

    private Map<String, Object> verify(Task t, String code) {
        if (t == null) {
            return StubServer.fail("0003", "任务不存在，请重新提交");
        }
        advance(t);
        if (DONE.equals(t.state)) {
            return StubServer.envelope(1, "0000", "任务已完成", null);
        } else if (FAILED.equals(t.state)) {
            return StubServer.fail("0002", t.failMsg + "，请重新提交");
        } else if (LOGIN.equals(t.state)) {
            return StubServer.fail("0004", "正在登录，请稍后再试");
        }
        if ("qrcode".equals(t.inputType)) {
            if (!"scanned".equals(code)) {
                return StubServer.fail("0004", "请扫描二维码登录");
            }
            finish(t);
            return StubServer.envelope(1, "0000", "登录成功", null);
        }
        boolean right = "sms".equals(t.inputType) ? code.equals(t.code) : code.equalsIgnoreCase(t.code);
        if (!right) {
            end(t, "DONE_FAIL", "验证码错误");
            return StubServer.fail("0002", "验证码错误，请重新提交");
        }
        finish(t);
        return StubServer.envelope(1, "0000", "验证成功", null);
    }

    private Map<String, Object> queryShebao(StubServer.Call c, State.User u) {
        String areaCode = c.get("area_code", "");
        String loginType = c.get("login_type", "");
        JsonObject city = city(areaCode);
        JsonObject social = find(loginTypes(city, "social"), loginType);
        JsonObject fund = find(loginTypes(city, "fund"), loginType);
        int type;
        if (social != null && fund == null) {
            type = 64;
        } else if (fund != null && social == null) {
            type = 128;
        } else {
            type = c.get("username") != null ? 128 : 64;
        }
        JsonObject lt = type == 64 ? social : fund;
        String error = null;
        if (city == null) {
            error = "该城市暂不支持查询";
        } else if (lt == null) {
            error = "登录方式不存在，请重新选择";
        } else {
            for (JsonElement e : lt.getAsJsonArray("fields")) {
                JsonObject f = e.getAsJsonObject();
                String value = c.get(str(f, "name"), "");
                String label = str(f, "label");
                if (value.isEmpty()) {
                    if ("yes".equals(str(f, "required"))) {
                        error = "请填写" + label;
                        break;
                    }
                } else if ("sub_area".equals(str(f, "name"))) {
                    boolean known = false;
                    for (JsonElement o : f.getAsJsonArray("options")) {
                        known |= value.equals(str(o.getAsJsonObject(), "value"));
                    }
                    if (!known) {
                        error = "请选择" + label;
                        break;
                    }
                } else if (!str(f, "regular").isEmpty() && !value.matches(str(f, "regular"))) {
                    error = label + "不正确";
                    break;
                }
            }
        }
        String mobile = c.get("mobile", "");
        return created(newTask(u, type, mobile.isEmpty() ? u.mobile : mobile, error));
    }

    // ---- auth statuses ----

    private void setAuth(State.User u, String field, int status) {
        s.state.setAuth(u, field, status);
    }

    private void setAuth(State.User u, JsonArray fields, int status) {
        for (JsonElement e : fields) {
            setAuth(u, e.getAsString(), status);
        }
    }

    private void setAuth(int userId, JsonArray fields, int status) {
        State.User u;
        synchronized (s.state) {
            u = s.state.users.get(userId);
        }
        if (u != null) {
            setAuth(u, fields, status);
        }
    }

    private void sendSms(String mobile, String text) {
        lastSms.put(mobile, text);
        System.out.println("[短信] " + mobile + ": " + text);
    }

    // ---- data ----

    private static JsonObject data;

    /** The data file /dataservices.json on the class path. */
    static synchronized JsonObject data() {
        if (data == null) {
            InputStream in = StubServer.class.getResourceAsStream("/dataservices.json");
            if (in == null) {
                throw new IllegalStateException("dataservices.json is not on the class path");
            }
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        return data;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject bank(String abbr) {
        for (JsonElement e : data().getAsJsonArray("banks")) {
            if (str(e.getAsJsonObject(), "abbr").equalsIgnoreCase(abbr.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject city(String areaCode) {
        for (JsonElement e : data().getAsJsonArray("cities")) {
            if (str(e.getAsJsonObject(), "area_code").equals(areaCode.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String listKey(int taskType) {
        return taskType == 64 ? "social" : taskType == 128 ? "fund" : null;
    }

    /** A city's login types for "social" or "fund": inline, or the name of a template. */
    private static JsonArray loginTypes(JsonObject city, String list) {
        if (city == null || !city.has(list)) {
            return null;
        }
        JsonElement e = city.get(list);
        if (e.isJsonPrimitive()) {
            e = data().getAsJsonObject("loginTemplates").get(e.getAsString());
        }
        return e == null ? null : e.getAsJsonArray();
    }

    private static JsonObject find(JsonArray types, String loginType) {
        if (types != null) {
            for (JsonElement e : types) {
                if (str(e.getAsJsonObject(), "login_type").equals(loginType)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    // ---- plain rules ----

    static boolean luhn(String number) {
        int sum = 0;
        boolean dbl = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int d = number.charAt(i) - '0';
            if (dbl) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }

    static String mask(String mobile) {
        return mobile != null && mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : "您的手机";
    }

    private static final Random RANDOM = new Random();

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }

    /** Captcha characters: the ones the glyph table draws (no 0/O, 1/I, Q). */
    static final String CAPTCHA_CHARS = "23456789ABCDEFGHJKLMNPRSTUVWXYZ";

    static String captchaText(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(CAPTCHA_CHARS.charAt(RANDOM.nextInt(CAPTCHA_CHARS.length())));
        }
        return sb.toString();
    }

    // ---- images: served under img/, drawn without fonts (5x7 glyphs) so that no font needs to be installed ----

    private static final AtomicInteger IMAGE_IDS = new AtomicInteger();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();

    /** Serves the PNG at img/<kind>-<n>.png (kind "captcha" or "qrcode") and returns its full URL. */
    static String serveImage(StubServer s, String kind, byte[] png) {
        String path = "img/" + kind + "-" + IMAGE_IDS.incrementAndGet() + ".png";
        DataApi api = of(s);
        synchronized (api.images) {
            api.images.put(path, png);
        }
        return s.baseUrl() + path;
    }

    private void routeImages(String prefix) {
        s.routePrefix(prefix, new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                synchronized (images) {
                    return images.get(c.path);
                }
            }
        });
    }

    /** 5x7 glyphs of CAPTCHA_CHARS, one string per row. */
    private static final String[][] GLYPHS = {
        {"2", " ### ", "#   #", "    #", "   # ", "  #  ", " #   ", "#####"},
        {"3", "#####", "   # ", "  #  ", "   # ", "    #", "#   #", " ### "},
        {"4", "   # ", "  ## ", " # # ", "#  # ", "#####", "   # ", "   # "},
        {"5", "#####", "#    ", "#### ", "    #", "    #", "#   #", " ### "},
        {"6", "  ## ", " #   ", "#    ", "#### ", "#   #", "#   #", " ### "},
        {"7", "#####", "    #", "   # ", "  #  ", " #   ", " #   ", " #   "},
        {"8", " ### ", "#   #", "#   #", " ### ", "#   #", "#   #", " ### "},
        {"9", " ### ", "#   #", "#   #", " ####", "    #", "   # ", " ##  "},
        {"A", " ### ", "#   #", "#   #", "#####", "#   #", "#   #", "#   #"},
        {"B", "#### ", "#   #", "#   #", "#### ", "#   #", "#   #", "#### "},
        {"C", " ### ", "#   #", "#    ", "#    ", "#    ", "#   #", " ### "},
        {"D", "###  ", "#  # ", "#   #", "#   #", "#   #", "#  # ", "###  "},
        {"E", "#####", "#    ", "#    ", "#### ", "#    ", "#    ", "#####"},
        {"F", "#####", "#    ", "#    ", "#### ", "#    ", "#    ", "#    "},
        {"G", " ### ", "#   #", "#    ", "# ###", "#   #", "#   #", " ####"},
        {"H", "#   #", "#   #", "#   #", "#####", "#   #", "#   #", "#   #"},
        {"J", "  ###", "   # ", "   # ", "   # ", "   # ", "#  # ", " ##  "},
        {"K", "#   #", "#  # ", "# #  ", "##   ", "# #  ", "#  # ", "#   #"},
        {"L", "#    ", "#    ", "#    ", "#    ", "#    ", "#    ", "#####"},
        {"M", "#   #", "## ##", "# # #", "# # #", "#   #", "#   #", "#   #"},
        {"N", "#   #", "#   #", "##  #", "# # #", "#  ##", "#   #", "#   #"},
        {"P", "#### ", "#   #", "#   #", "#### ", "#    ", "#    ", "#    "},
        {"R", "#### ", "#   #", "#   #", "#### ", "# #  ", "#  # ", "#   #"},
        {"S", " ####", "#    ", "#    ", " ### ", "    #", "    #", "#### "},
        {"T", "#####", "  #  ", "  #  ", "  #  ", "  #  ", "  #  ", "  #  "},
        {"U", "#   #", "#   #", "#   #", "#   #", "#   #", "#   #", " ### "},
        {"V", "#   #", "#   #", "#   #", "#   #", "#   #", " # # ", "  #  "},
        {"W", "#   #", "#   #", "#   #", "# # #", "# # #", "# # #", " # # "},
        {"X", "#   #", "#   #", " # # ", "  #  ", " # # ", "#   #", "#   #"},
        {"Y", "#   #", "#   #", " # # ", "  #  ", "  #  ", "  #  ", "  #  "},
        {"Z", "#####", "    #", "   # ", "  #  ", " #   ", "#    ", "#####"},
    };

    private static String[] glyph(char ch) {
        for (String[] g : GLYPHS) {
            if (g[0].charAt(0) == ch) {
                return g;
            }
        }
        return null;
    }

    /** A captcha picture of the text: jittered 5x7 glyphs over noise. */
    static byte[] captchaPng(String text) {
        int scale = 4;
        int w = 16 + text.length() * 6 * scale;
        int h = 7 * scale + 16;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        fill(img, 0xF2F2F2);
        for (int i = 0; i < w * h / 12; i++) {
            img.setRGB(RANDOM.nextInt(w), RANDOM.nextInt(h), 0xA0A0A0 + RANDOM.nextInt(0x404040));
        }
        for (int k = 0; k < text.length(); k++) {
            String[] g = glyph(text.charAt(k));
            if (g == null) {
                continue;
            }
            int color = (RANDOM.nextInt(0x60) << 16) | (RANDOM.nextInt(0x60) << 8) | RANDOM.nextInt(0x90);
            int x0 = 8 + k * 6 * scale;
            int y0 = 4 + RANDOM.nextInt(9);
            for (int r = 0; r < 7; r++) {
                for (int col = 0; col < 5; col++) {
                    if (g[r + 1].charAt(col) == '#') {
                        for (int dy = 0; dy < scale; dy++) {
                            for (int dx = 0; dx < scale; dx++) {
                                img.setRGB(x0 + col * scale + dx, y0 + r * scale + dy, color);
                            }
                        }
                    }
                }
            }
        }
        for (int l = 0; l < 3; l++) {
            int y = RANDOM.nextInt(h);
            int dy = RANDOM.nextInt(5) - 2;
            for (int x = 0; x < w; x++) {
                int yy = y + dy * x / w * 4;
                if (yy >= 0 && yy < h) {
                    img.setRGB(x, yy, 0x707070);
                }
            }
        }
        return png(img);
    }

    /**
     * A picture in the shape of a QR code (finder squares and modules from the token), standing in
     * for the login QR code of the other app; it encodes nothing. The scan itself is the QR link
     * (input.qrcodeUrl), "scanned" sent by the app, or scanQr from a test.
     */
    static byte[] qrPng(String token) {
        int n = 25;
        int scale = 6;
        int quiet = 4;
        int size = (n + 2 * quiet) * scale;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        fill(img, 0xFFFFFF);
        Random r = new Random(token.hashCode());
        boolean[][] m = new boolean[n][n];
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                m[y][x] = r.nextBoolean();
            }
        }
        int[][] finders = {{0, 0}, {n - 7, 0}, {0, n - 7}};
        for (int[] f : finders) {
            for (int y = -1; y <= 7; y++) {
                for (int x = -1; x <= 7; x++) {
                    int yy = f[1] + y;
                    int xx = f[0] + x;
                    if (yy < 0 || xx < 0 || yy >= n || xx >= n) {
                        continue;
                    }
                    boolean ring = x == 0 || x == 6 || y == 0 || y == 6;
                    boolean core = x >= 2 && x <= 4 && y >= 2 && y <= 4;
                    m[yy][xx] = x >= 0 && x <= 6 && y >= 0 && y <= 6 && (ring || core);
                }
            }
        }
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                if (m[y][x]) {
                    for (int dy = 0; dy < scale; dy++) {
                        for (int dx = 0; dx < scale; dx++) {
                            img.setRGB((quiet + x) * scale + dx, (quiet + y) * scale + dy, 0x000000);
                        }
                    }
                }
            }
        }
        return png(img);
    }

    static void fill(BufferedImage img, int rgb) {
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
    }

    /** The picture as PNG bytes (for Catalogue's pictures too). */
    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
