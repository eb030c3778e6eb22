/*
 * Part of the stand-in for the app's own backend (stubs/server), which can't be had: this module stands
 * in for the credit bureau behind api/xindai/zkhx/*. It keeps the bureau's accounts (name, ID number,
 * login name, password, mobile, e-mail), the image captchas it issues (PNGs served under img/), the SMS
 * codes it sends (printed on the console in place of an SMS) and each account's application for a query
 * code: identity questions (KBA) on the first application, an SMS code on later ones; the query code
 * issued after it is then exchanged for the report, which marks ZxReport done in the user's statuses.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

public class CreditReportApi {

    private static final Map<StubServer, CreditReportApi> INSTANCES =
            Collections.synchronizedMap(new WeakHashMap<StubServer, CreditReportApi>());

    /** The module registered on a server, for tests. */
    public static CreditReportApi of(StubServer s) {
        return INSTANCES.get(s);
    }

    /** How long the bureau takes to review an application before it sends the result (0: at once). */
    public volatile long reviewMillis = 0;

    static final long CAPTCHA_MILLIS = 5 * 60 * 1000L;
    static final long SMS_MILLIS = 10 * 60 * 1000L;
    static final int KBA_QUESTIONS = 5;

    /** Where an account's application for a query code stands. */
    enum Stage { NONE, KBA, SMS, REVIEW }

    static final class Account {
        String loginName;
        String password;
        String name;
        String idNo;
        String mobile;
        String email;
        Stage stage = Stage.NONE;
        /** The KBA form's token and, per question, its number and the right option ("1".."5"). */
        String kbaToken;
        String[] kbaNos;
        String[] kbaAnswers;
        String smsCode;
        long smsSent;
        long reviewUntil;
        boolean reviewPass;
        /** Whether a query code was issued to the account before: later applications go by SMS code. */
        boolean verifiedOnce;
        String queryCode;
        int reports;
        /** The app user whose session logged in last. */
        int appUserId;
    }

    static final class Captcha {
        String text;
        String url;
        long issued;
    }

    static final class Identity {
        String name;
        String idNo;
    }

    private final StubServer s;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<Integer, Account> sessions = new HashMap<Integer, Account>();
    private final Map<Integer, Identity> identities = new HashMap<Integer, Identity>();
    private final Map<Integer, List<Captcha>> captchas = new HashMap<Integer, List<Captcha>>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, Long> smsTimes = new HashMap<String, Long>();
    private final Map<String, String> lastSms = new HashMap<String, String>();

    public CreditReportApi(final StubServer s) {
        this.s = s;
        INSTANCES.put(s, this);

        s.route("api/xindai/zkhx/GetCreditCaptcha", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                Captcha cap = new Captcha();
                cap.text = DataApi.captchaText(4);
                cap.url = DataApi.serveImage(s, "captcha", DataApi.captchaPng(cap.text));
                cap.issued = System.currentTimeMillis();
                List<Captcha> list = captchas.get(u.id);
                if (list == null) {
                    list = new ArrayList<Captcha>();
                    captchas.put(u.id, list);
                }
                list.add(cap);
                // each tab shows its own captcha: the last few stay valid
                while (list.size() > 5) {
                    list.remove(0);
                }
                System.out.println("[征信] 图片验证码 " + cap.url + ": " + cap.text);
                return StubServer.ok(cap.url);
            }
        });
        s.route("api/xindai/zkhx/AddNameAndIdNO", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                String name = c.get("name", "").trim();
                String idNo = c.get("IdNo", "").trim().toUpperCase();
                Captcha cap = captcha(u.id, c.get("captcha", ""));
                if (cap == null) {
                    return StubServer.fail("20003", "验证码输入错误，请重新输入");
                }
                if (!name.matches("^[\\u4e00-\\u9fa5·]{2,15}$")) {
                    return StubServer.fail("0001", "请输入正确的真实姓名");
                }
                if (!State.isIdCard(idNo, false)) {
                    return StubServer.fail("0001", "身份证号码不正确");
                }
                for (Account a : accounts.values()) {
                    if (a.idNo.equals(idNo)) {
                        return StubServer.fail("0001", "该证件号码已注册，请直接登录");
                    }
                }
                captchas.get(u.id).remove(cap);
                Identity id = new Identity();
                id.name = name;
                id.idNo = idNo;
                identities.put(u.id, id);
                return StubServer.envelope(1, "0000", "身份信息验证通过", null);
            }
        });
        s.route("api/xindai/zkhx/CheckRegLoginName", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                String error = loginNameError(c.get("userName", ""));
                return error != null ? StubServer.fail("0001", error)
                        : StubServer.envelope(1, "0000", "该登录名可以使用", null);
            }
        });
        s.route("api/xindai/zkhx/GetSmsCode", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                String mobile = c.get("mobile", "").trim();
                if (!State.isMobile(mobile)) {
                    return StubServer.fail("0001", "手机号码格式不正确");
                }
                String code = DataApi.digits(6);
                smsCodes.put(mobile, code);
                smsTimes.put(mobile, System.currentTimeMillis());
                sendSms(mobile, "【征信中心】您的注册验证码是" + code + "，10分钟内有效。");
                return StubServer.envelope(1, "0000", "验证码已发送", null);
            }
        });
        s.route("api/xindai/zkhx/Register", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                return register(c, u);
            }
        });
        s.route("api/xindai/zkhx/Login", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                return login(c, u);
            }
        });
        s.route("api/xindai/zkhx/SubmitKBA", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                return submitKba(c, u);
            }
        });
        s.route("api/xindai/zkhx/ReGetPhoneMsg", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                Account a = sessions.get(u.id);
                if (a == null) {
                    return StubServer.fail("0001", "请先登录征信中心");
                }
                if (a.stage != Stage.SMS) {
                    return StubServer.fail("0001", "当前无需短信验证，请重新登录");
                }
                sendApplySms(a);
                return StubServer.envelope(1, "0000", "验证码已发送", null);
            }
        });
        s.route("api/xindai/zkhx/SendPhoneMsg", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                Account a = sessions.get(u.id);
                if (a == null) {
                    return StubServer.fail("0001", "请先登录征信中心");
                }
                if (a.stage != Stage.SMS) {
                    return StubServer.fail("0001", "当前无需短信验证，请重新登录");
                }
                if (System.currentTimeMillis() - a.smsSent > SMS_MILLIS) {
                    return StubServer.fail("0002", "验证码已过期，请重新获取");
                }
                if (!c.get("code", "").trim().equals(a.smsCode)) {
                    return StubServer.fail("0002", "验证码错误");
                }
                a.smsCode = null;
                apply(a, true);
                return StubServer.envelope(1, "0000", "申请已提交，查询码将以短信发送", null);
            }
        });
        s.route("api/xindai/zkhx/ZxDownloadReport", new UserRoute(s, this) {
            Object handle(StubServer.Call c, State.User u) {
                Account a = sessions.get(u.id);
                if (a == null) {
                    return StubServer.fail("0001", "请先登录征信中心");
                }
                resolve(a);
                if (a.queryCode == null) {
                    return StubServer.fail("0003", "您还没有可用的查询码，请先申请");
                }
                if (!a.queryCode.equalsIgnoreCase(c.get("tradeCode", "").trim())) {
                    return StubServer.fail("0004", "查询码错误，请核对后重新输入");
                }
                a.queryCode = null;
                a.reports++;
                setAuth(u.id, 1);
                System.out.println("[征信] " + a.loginName + " 的信用报告已获取 (用户 " + u.id + ")");
                return StubServer.envelope(1, "0000", "信用报告获取成功", null);
            }
        });
    }

    // ---- public helpers for tests ----

    /** The text of the last captcha issued to the user, else null. */
    public synchronized String captchaText(int userId) {
        List<Captcha> list = captchas.get(userId);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1).text;
    }

    /** The text of the captcha at this image URL, else null. */
    public synchronized String captchaTextFor(String url) {
        for (List<Captcha> list : captchas.values()) {
            for (Captcha c : list) {
                if (c.url.equals(url)) {
                    return c.text;
                }
            }
        }
        return null;
    }

    /** The last code the bureau sent by SMS to the mobile (registration or application), else null. */
    public synchronized String smsCode(String mobile) {
        String code = smsCodes.get(mobile);
        for (Account a : accounts.values()) {
            if (a.smsCode != null && a.mobile.equals(mobile) && a.smsSent >= time(mobile)) {
                code = a.smsCode;
            }
        }
        return code;
    }

    /** The last SMS text the bureau sent to the mobile, else null. */
    public synchronized String lastSms(String mobile) {
        return lastSms.get(mobile);
    }

    /** The query code issued to the bureau account the user is logged in to, else null. */
    public synchronized String queryCode(int userId) {
        Account a = sessions.get(userId);
        if (a == null) {
            return null;
        }
        resolve(a);
        return a.queryCode;
    }

    /** The right answers ("1".."5", in question order) of the questions last given to the user's bureau account. */
    public synchronized List<String> kbaAnswers(int userId) {
        Account a = sessions.get(userId);
        if (a == null || a.kbaAnswers == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        Collections.addAll(list, a.kbaAnswers);
        return list;
    }

    // ---- flows ----

    /** The user's unexpired captcha with this text, else null; the step that succeeds with it removes it. */
    private Captcha captcha(int userId, String text) {
        List<Captcha> list = captchas.get(userId);
        if (list == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        for (Iterator<Captcha> it = list.iterator(); it.hasNext();) {
            Captcha c = it.next();
            if (now - c.issued > CAPTCHA_MILLIS) {
                it.remove();
            } else if (c.text.equalsIgnoreCase(text.trim())) {
                return c;
            }
        }
        return null;
    }

    private String loginNameError(String name) {
        if (!name.matches("^[A-Za-z0-9_/-]{6,16}$")) {
            return "登录名由6-16位字母、数字或_/-组成";
        }
        if (accounts.containsKey(name.toLowerCase())) {
            return "该登录名已被使用";
        }
        return null;
    }

    private Map<String, Object> register(StubServer.Call c, State.User u) {
        Identity id = identities.get(u.id);
        if (id == null) {
            return StubServer.fail("0001", "请先完成身份信息验证");
        }
        String username = c.get("username", "").trim();
        String pwd = c.get("pwd", "");
        String mobile = c.get("mobile", "").trim();
        String email = c.get("email", "").trim();
        String error = loginNameError(username);
        if (error != null) {
            return StubServer.fail("0001", error);
        }
        if (!pwd.matches("^[\\x21-\\x7e]{6,20}$") || !pwd.matches(".*[A-Za-z].*") || !pwd.matches(".*\\d.*")) {
            return StubServer.fail("0001", "密码须为6-20位，且同时包含字母和数字");
        }
        if (!pwd.equals(c.get("pwdcfm", ""))) {
            return StubServer.fail("0001", "两次输入的密码不一致");
        }
        if (!email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")) {
            return StubServer.fail("0001", "电子邮箱格式不正确");
        }
        if (!State.isMobile(mobile)) {
            return StubServer.fail("0001", "手机号码格式不正确");
        }
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(c.get("smscode", "").trim())) {
            return StubServer.fail("0002", "手机验证码错误");
        }
        if (System.currentTimeMillis() - time(mobile) > SMS_MILLIS) {
            return StubServer.fail("0002", "手机验证码已过期，请重新获取");
        }
        for (Account other : accounts.values()) {
            if (other.idNo.equals(id.idNo)) {
                return StubServer.fail("0001", "该证件号码已注册，请直接登录");
            }
        }
        smsCodes.remove(mobile);
        identities.remove(u.id);
        Account a = new Account();
        a.loginName = username;
        a.password = pwd;
        a.name = id.name;
        a.idNo = id.idNo;
        a.mobile = mobile;
        a.email = email;
        a.appUserId = u.id;
        accounts.put(username.toLowerCase(), a);
        System.out.println("[征信] 注册成功: " + username + " (" + id.name + ")");
        return StubServer.envelope(1, "0000", "注册成功，请登录", null);
    }

    private Map<String, Object> login(StubServer.Call c, State.User u) {
        Captcha cap = captcha(u.id, c.get("captcha", ""));
        if (cap == null) {
            return StubServer.fail("20003", "验证码输入错误，请重新输入");
        }
        Account a = accounts.get(c.get("username", "").trim().toLowerCase());
        if (a == null || !a.password.equals(c.get("pwd", ""))) {
            return StubServer.fail("20002", "登录名或密码错误");
        }
        captchas.get(u.id).remove(cap);
        sessions.put(u.id, a);
        a.appUserId = u.id;
        resolve(a);
        if (a.queryCode != null) {
            return StubServer.envelope(1, "0000", "登录成功，请输入查询码", null);
        }
        if (a.stage == Stage.REVIEW) {
            return StubServer.envelope(1, "23009", "您的申请正在审核中，结果将以短信通知", null);
        }
        if (a.verifiedOnce) {
            a.stage = Stage.SMS;
            sendApplySms(a);
            return StubServer.envelope(1, "23022", "验证码已发送至" + DataApi.mask(a.mobile), null);
        }
        a.stage = Stage.KBA;
        return StubServer.envelope(1, "23007", StubServer.GSON.toJson(kbaForm(a)), null);
    }

    private Map<String, Object> submitKba(StubServer.Call c, State.User u) {
        Account a = sessions.get(u.id);
        if (a == null) {
            return StubServer.fail("0001", "请先登录征信中心");
        }
        if (a.stage != Stage.KBA) {
            return StubServer.fail("0001", "页面已过期，请重新登录");
        }
        JsonObject form;
        try {
            form = JsonParser.parseString(c.get("questions", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return StubServer.fail("0001", "提交的答案无法识别");
        }
        if (!a.kbaToken.equals(DataApi.str(form, "org.apache.struts.taglib.html.TOKEN"))) {
            return StubServer.fail("0001", "页面已过期，请重新登录");
        }
        int right = 0;
        for (int i = 0; i < KBA_QUESTIONS; i++) {
            String answer = DataApi.str(form, "kbaList[" + i + "].answerresult");
            if (!answer.matches("^[1-5]$") || !a.kbaNos[i].equals(DataApi.str(form, "kbaList[" + i + "].questionno"))) {
                return StubServer.fail("0001", "请回答全部问题");
            }
            if (answer.equals(a.kbaAnswers[i])) {
                right++;
            }
        }
        int pass = DataApi.data().getAsJsonObject("kba").get("pass").getAsInt();
        System.out.println("[征信] " + a.loginName + " 回答问题: 答对 " + right + "/" + KBA_QUESTIONS);
        apply(a, right >= pass);
        return StubServer.envelope(1, "0000", "问题验证已提交，结果将以短信通知", null);
    }

    /** Files the account's application; the review ends after reviewMillis. */
    private void apply(Account a, boolean pass) {
        a.stage = Stage.REVIEW;
        a.reviewPass = pass;
        a.reviewUntil = System.currentTimeMillis() + reviewMillis;
        a.kbaToken = null;
        setAuth(a.appUserId, 2);
        resolve(a);
    }

    /** Ends a finished review: a query code by SMS, or the notice that the application failed. */
    private void resolve(Account a) {
        if (a.stage != Stage.REVIEW || System.currentTimeMillis() < a.reviewUntil) {
            return;
        }
        a.stage = Stage.NONE;
        if (a.reviewPass) {
            StringBuilder sb = new StringBuilder();
            String chars = "abcdefghjkmnpqrstuvwxyz23456789";
            for (int i = 0; i < 6; i++) {
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            a.queryCode = sb.toString();
            a.verifiedOnce = true;
            sendSms(a.mobile, "【征信中心】" + a.name + "，您的身份验证已通过，查询码为" + a.queryCode + "，请在7日内使用。");
        } else {
            setAuth(a.appUserId, -1);
            sendSms(a.mobile, "【征信中心】" + a.name + "，您的身份验证未通过，请重新登录申请。");
        }
    }

    private void sendApplySms(Account a) {
        a.smsCode = DataApi.digits(6);
        a.smsSent = System.currentTimeMillis();
        sendSms(a.mobile, "【征信中心】您正在申请信用报告查询码，验证码为" + a.smsCode + "，10分钟内有效。");
    }

    // ---- identity questions ----

    /** Five questions about the account, each with five options; the right options are kept on the account. */
    private Map<String, String> kbaForm(Account a) {
        JsonObject kba = DataApi.data().getAsJsonObject("kba");
        JsonObject provinces = kba.getAsJsonObject("provinces");
        List<String[]> qs = new ArrayList<String[]>();

        String year = a.idNo.substring(6, 10);
        List<String> years = new ArrayList<String>();
        for (int d = -6; d <= 6; d++) {
            years.add(String.valueOf(Integer.parseInt(year) + d));
        }
        qs.add(question("您的出生年份是？", year, years));

        String province = DataApi.str(provinces, a.idNo.substring(0, 2));
        if (!province.isEmpty()) {
            List<String> names = new ArrayList<String>();
            for (Map.Entry<String, JsonElement> e : provinces.entrySet()) {
                names.add(e.getValue().getAsString());
            }
            qs.add(question("您的证件签发地所在省份是？", province, names));
        } else {
            List<String> months = new ArrayList<String>();
            for (int m = 1; m <= 12; m++) {
                months.add(m + "月");
            }
            qs.add(question("您的出生月份是？", Integer.parseInt(a.idNo.substring(10, 12)) + "月", months));
        }

        qs.add(question("您注册时预留的手机号码后四位是？", a.mobile.substring(7), randomDigits4()));

        List<String> domains = new ArrayList<String>();
        for (JsonElement e : kba.getAsJsonArray("emailDomains")) {
            domains.add(e.getAsString());
        }
        qs.add(question("您注册时填写的电子邮箱属于以下哪个域名？", a.email.substring(a.email.indexOf('@') + 1).toLowerCase(), domains));

        qs.add(question("您的证件号码后四位是？", a.idNo.substring(14), randomDigits4()));

        Map<String, String> form = new LinkedHashMap<String, String>();
        a.kbaToken = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
        a.kbaNos = new String[KBA_QUESTIONS];
        a.kbaAnswers = new String[KBA_QUESTIONS];
        form.put("ApplicationOption", "25");
        form.put("method", "checkKBA");
        form.put("authtype", "2");
        form.put("org.apache.struts.taglib.html.TOKEN", a.kbaToken);
        for (int i = 0; i < KBA_QUESTIONS; i++) {
            String[] q = qs.get(i);
            String p = "kbaList[" + i + "].";
            a.kbaNos[i] = DataApi.digits(8);
            a.kbaAnswers[i] = q[6];
            form.put(p + "questionno", a.kbaNos[i]);
            form.put(p + "derivativecode", Integer.toHexString(random.nextInt()));
            form.put(p + "businesstype", "1");
            form.put(p + "kbanum", String.valueOf(i + 1));
            form.put(p + "question", q[0]);
            for (int o = 1; o <= 5; o++) {
                form.put(p + "options" + o, q[o]);
            }
            form.put(p + "answerresult", "");
        }
        System.out.println("[征信] " + a.loginName + " 的身份验证问题答案: " + java.util.Arrays.toString(a.kbaAnswers));
        return form;
    }

    /** {question, option1..option5, right option "1".."5"}: the right answer and four others from the pool. */
    private String[] question(String text, String right, List<String> pool) {
        List<String> others = new ArrayList<String>();
        for (String p : pool) {
            if (!p.equals(right) && !others.contains(p)) {
                others.add(p);
            }
        }
        Collections.shuffle(others, random);
        List<String> options = new ArrayList<String>(others.subList(0, 4));
        options.add(right);
        Collections.shuffle(options, random);
        String[] q = new String[7];
        q[0] = text;
        for (int i = 0; i < 5; i++) {
            q[i + 1] = options.get(i);
        }
        q[6] = String.valueOf(options.indexOf(right) + 1);
        return q;
    }

    private List<String> randomDigits4() {
        List<String> list = new ArrayList<String>();
        while (list.size() < 8) {
            list.add(DataApi.digits(4));
        }
        return list;
    }

    // ---- state ----

    private long time(String mobile) {
        Long t = smsTimes.get(mobile);
        return t == null ? 0 : t;
    }

    private void sendSms(String mobile, String text) {
        lastSms.put(mobile, text);
        System.out.println("[短信] " + mobile + ": " + text);
    }

    private void setAuth(int userId, int status) {
        synchronized (s.state) {
            State.User u = s.state.users.get(userId);
            if (u != null) {
                u.auth.put("ZxReport", status);
            }
        }
    }
}
