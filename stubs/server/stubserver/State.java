/*
 * Part of the stand-in for the app's own backend (see StubServer): the in-memory state its
 * modules share.
 */
package stubserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The stand-in backend's in-memory state shared by its modules: accounts, sessions, SMS codes and the catalogue. */
public class State {

    /** The verification items of GetUserAuthStatu, in the order of their Certification bits (0x1 .. 0x20000). */
    public static final String[] AUTH_FIELDS = {"Basic", "IdCardImg", "Contact", "MobilReport", "ZmCredit", "ZxReport",
            "SheBao", "GongJiJin", "EmailBill", "Dishonest", "AlipayInfo", "JdInfo", "TBinfo", "ECommerce", "Education",
            "Bank4element", "LoanQuery", "Wangyin"};

    /** One account. Modules keep what else they need per user in their own maps, keyed by id. */
    public static class User {
        public int id;
        public String mobile;
        public String password;
        public String tempPass;
        /** Nickname (getuser Name, login Name). */
        public String name;
        /** Set by api/user/idcard. */
        public String realityName;
        public String idCard;
        public String headImgUrl;
        public String createTime;
        public String lastLoginTime;
        public String lastLoginIp;
        public int loginCount;
        /** Verification statuses as GetUserAuthStatu names them: -1 failed, 0 not started, 1 done, 2 in progress. */
        public final Map<String, Integer> auth = new LinkedHashMap<String, Integer>();
        /** Set by AddUserBasicInfo / AddUserOtherInfo; null before. */
        public BasicInfo basic;
        public final List<Card> cards = new ArrayList<Card>();
        /** Newest first. */
        public final List<Order> orders = new ArrayList<Order>();
        /** Messages for this user only, newest first (the catalogue's go to everyone). */
        public final List<Message> messages = new ArrayList<Message>();
        /** Notify types switched off through ConfigNotify. */
        public final Set<String> notifyOff = new LinkedHashSet<String>();

        public int auth(String field) {
            Integer v = auth.get(field);
            return v == null ? 0 : v;
        }
    }

    /** GetUserBasicInfo's ReturnValue (bean UserBasicInfo.ReturnValueBean), field names as the JSON keys. */
    public static class BasicInfo {
        public int Id;
        public String RealityName = "";
        public String IdCard = "";
        public double Money;
        public int Limit;
        public double Quota;
        public int Level;
        public int SocialSecurity;
        public int Vehicle;
        public int House;
        public int Career;
        public String CareerOperate = "";
        public int Years;
        public int UserId;
        public String UserName = "";
        public String CreateTime = "";
        public int ContactRelationshipA;
        public String ContactPersonA = "";
        public String ContactMobileA = "";
        public int ContactRelationshipB;
        public String ContactPersonB = "";
        public String ContactMobileB = "";
        public int ContactStatu;
        public String IdCardImg1 = "";
        public String IdCardImg2 = "";
        public String IdCardImg3 = "";
        public int IdCardImgStatu;
        public int IdentifyStae;
        public String ImgInfo = "";
    }

    /** One bound debit card as bankcardinfo lists it (bean BankCardInfo). */
    public static class Card {
        public String Id;
        public String UserID;
        public String ProvinceName;
        public String CityName;
        public String BankId;
        public String BankAddress;
        public String BankCardNumber;
        public String CreateTime;
        public Boolean IsDefault;
    }

    /** One loan order as GetLoanList lists it (bean CreditOrderInfo). */
    public static class Order {
        public Integer Id;
        public String ProductId;
        public String ProductName;
        public String ProductImg;
        public String PDescription;
        public Double PPrice;
        public String UserId;
        public String UName;
        public Double Amount;
        public Integer LoanDate;
        public String Province;
        public String City;
        public String Profession;
        public String OtherInfo;
        public Double SuccAmount;
        public Integer SuccMonth;
        public Double SuccRate;
        public Integer SuccRateType;
        public Double SuccFee;
        public Integer SuccFeeType;
        public Double SuccOtherFee;
        public Integer SuccOtherFeeType;
        public Integer SuccState;
        public String SuccTime;
        public String ResultDescription;
        public Integer PlatformType;
        public String CreateTime;
        /** Not sent: the card number the loan is paid to. */
        transient String bankCard;
    }

    /** One message of the message centre (bean MessageInfo). */
    public static class Message {
        public String Title;
        public String Message;
        public String DateTime;

        public Message(String title, String message, String dateTime) {
            Title = title;
            Message = message;
            DateTime = dateTime;
        }
    }

    /** One SMS code as getcode issued it. */
    static class SmsCode {
        String mobile;
        String codeType;
        String code;
        long issued;
    }

    /** How long an SMS code stays valid. */
    static final long CODE_TTL_MS = 10 * 60 * 1000L;

    final StubServer server;
    public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    /** Loan products, cards, banks, news, notices... loaded from catalogue.json, one copy per server. */
    public final Catalogue catalogue;
    /** (type + ":" + key) of a third-party login → user id. */
    public final Map<String, Integer> thirdPartyBinds = new LinkedHashMap<String, Integer>();
    /** WeChat's side of a WeChat sign-in (WeChatApi): its users by nickname as {openid, unionid, nickname}. */
    final Map<String, String[]> wechatUsers = new LinkedHashMap<String, String[]>();
    /** One-time sign-in codes and access tokens → the WeChat user. */
    final Map<String, String[]> wechatCodes = new LinkedHashMap<String, String[]>();
    final Map<String, String[]> wechatTokens = new LinkedHashMap<String, String[]>();
    /** Uploaded files by their name under upload/. */
    final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    /** Feedback as received: {mobile, question, time}. */
    final List<String[]> feedback = new ArrayList<String[]>();
    private final Map<String, SmsCode> codes = new LinkedHashMap<String, SmsCode>();
    private final Map<String, String> lastCodes = new LinkedHashMap<String, String>();
    private String lastCodeMobile;
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1001;
    private int nextId = 1;

    State(StubServer server) {
        this.server = server;
        this.catalogue = new Catalogue(server);
    }

    /** The user named by the call's userid whose temppass matches, else null (the app's errorCode 9996). */
    public synchronized User userFor(StubServer.Call call) {
        try {
            User u = users.get(Integer.parseInt(call.get("userid", "").trim()));
            return u != null && u.tempPass != null && u.tempPass.equals(call.get("temppass")) ? u : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The reply for a call whose userid/temppass do not name a live session. */
    public static Map<String, Object> sessionExpired() {
        return StubServer.fail("9996", "登录已失效，请重新登录");
    }

    public synchronized User byMobile(String mobile) {
        if (mobile == null) {
            return null;
        }
        for (User u : users.values()) {
            if (mobile.trim().equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    /** Creates an account (mobile may be null for a third-party account before it has one). */
    public synchronized User newUser(String mobile, String password) {
        User u = new User();
        u.id = nextUserId++;
        u.mobile = mobile;
        u.password = password;
        u.name = mobile != null ? mobile.substring(0, 3) + "****" + mobile.substring(7) : "用户" + u.id;
        u.createTime = now();
        for (String f : AUTH_FIELDS) {
            u.auth.put(f, 0);
        }
        users.put(u.id, u);
        return u;
    }

    /** Opens a new session for the user: a new temppass, the old one stops working. */
    public synchronized String openSession(User u, String ip) {
        u.tempPass = randomHex(16);
        u.lastLoginTime = now();
        u.lastLoginIp = ip == null ? "" : ip;
        u.loginCount++;
        return u.tempPass;
    }

    /** Ends the user's session, so that the next call with its temppass answers 9996 (for tests). */
    public synchronized void expireSession(String mobile) {
        User u = byMobile(mobile);
        if (u != null) {
            u.tempPass = null;
        }
    }

    /** Issues a new 6-digit code for this phone and purpose, and prints it in place of an SMS. */
    public synchronized String newCode(String mobile, String codeType) {
        SmsCode c = new SmsCode();
        c.mobile = mobile;
        c.codeType = codeType == null ? "" : codeType;
        c.code = String.format("%06d", random.nextInt(1000000));
        c.issued = System.currentTimeMillis();
        codes.put(mobile + "|" + c.codeType, c);
        lastCodes.put(mobile, c.code);
        lastCodeMobile = mobile;
        System.out.println("[SMS to " + mobile + "] 您的验证码是" + c.code + "，10分钟内有效，请勿泄露给他人。");
        return c.code;
    }

    /** Whether this code was sent to this phone (for any purpose: the app's purpose names are opaque) and is still valid. */
    public synchronized boolean codeMatches(String mobile, String code) {
        return findCode(mobile, code) != null;
    }

    /** Checks a code like codeMatches and uses it up when it matches. */
    public synchronized boolean useCode(String mobile, String code) {
        String key = findCode(mobile, code);
        if (key == null) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private String findCode(String mobile, String code) {
        if (mobile == null || code == null) {
            return null;
        }
        for (Map.Entry<String, SmsCode> e : codes.entrySet()) {
            SmsCode c = e.getValue();
            if (c.mobile.equals(mobile.trim()) && c.code.equals(code.trim())
                    && System.currentTimeMillis() - c.issued < CODE_TTL_MS) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The last code sent to this phone (also once used), or null: what the user reads in the SMS. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /**
     * What the WeChat app hands the app when the WeChat user of this nickname agrees to sign in
     * (the same nickname is the same WeChat user): a one-time code for sns/oauth2/access_token.
     */
    public synchronized String wechatCode(String nickname) {
        String[] user = wechatUsers.get(nickname);
        if (user == null) {
            user = new String[] {"o" + randomHex(14), "u" + randomHex(14), nickname};
            wechatUsers.put(nickname, user);
        }
        String code = randomHex(16);
        wechatCodes.put(code, user);
        return code;
    }

    /** The unionid of the WeChat user of this nickname, or null. */
    public synchronized String wechatUnionId(String nickname) {
        String[] user = wechatUsers.get(nickname);
        return user == null ? null : user[1];
    }

    /** The phone the last code went to. */
    public synchronized String lastCodeMobile() {
        return lastCodeMobile;
    }

    /** Feedback received so far, oldest first: {mobile, question, time}. */
    public synchronized List<String[]> feedback() {
        return new ArrayList<String[]>(feedback);
    }

    /** Sets a verification status of GetUserAuthStatu (field names as State.AUTH_FIELDS). */
    public synchronized void setAuth(User u, String field, int status) {
        u.auth.put(field, status);
    }

    /** Adds a message to the user's message centre. */
    public synchronized void addMessage(User u, String title, String text) {
        u.messages.add(0, new Message(title, text, now()));
    }

    /**
     * Decides a pending loan order (for tests and the console): approved with the amount and term
     * asked for, or refused with a reason. The user gets a message either way.
     */
    public synchronized boolean decideOrder(int orderId, boolean approved, String reason) {
        for (User u : users.values()) {
            for (Order o : u.orders) {
                if (o.Id == orderId && o.SuccState == 0) {
                    o.SuccTime = now();
                    if (approved) {
                        o.SuccState = 1;
                        o.SuccAmount = o.Amount;
                        o.SuccMonth = o.LoanDate;
                        addMessage(u, "借款审核通过", "您申请的" + o.ProductName + "已审核通过，款项将打入尾号"
                                + tail(o.bankCard) + "的银行卡。");
                    } else {
                        o.SuccState = 2;
                        o.ResultDescription = reason == null || reason.isEmpty() ? "综合评分不足" : reason;
                        addMessage(u, "借款审核未通过", "您申请的" + o.ProductName + "未通过审核：" + o.ResultDescription);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    synchronized int nextId() {
        return nextId++;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String tail(String number) {
        return number == null || number.length() < 4 ? "" : number.substring(number.length() - 4);
    }

    /** The server's time as the app's data carries it: yyyy-MM-ddTHH:mm:ss. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    static boolean isMobile(String s) {
        return s != null && s.trim().matches("^1\\d{10}$");
    }

    /**
     * An 18-character resident ID number with a real birth date and the right check character (x or X);
     * with oldForm, the old 15-digit form as well (the real-name and loan checks take it, the data
     * services and the credit bureau read the 18-character form).
     */
    static boolean isIdCard(String s, boolean oldForm) {
        if (s == null) {
            return false;
        }
        String id = s.trim().toUpperCase();
        if (oldForm && id.matches("^\\d{15}$")) {
            return true;
        }
        if (!id.matches("^\\d{17}[\\dX]$")) {
            return false;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            f.setLenient(false);
            f.parse(id.substring(6, 14));
        } catch (java.text.ParseException e) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String check = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return check.charAt(sum % 11) == id.charAt(17);
    }
}
