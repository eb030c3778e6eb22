/*
 * Part of the stand-in for the app's own backend (see StubServer): accounts, sessions, SMS codes,
 * profile, third-party login binding, push switch, real-name check and bank cards
 * (api/user/..., api/getuserinfo).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** api/user/... and api/getuserinfo. */
public class UserApi {
    private final StubServer s;
    private final State st;

    public UserApi(final StubServer server) {
        this.s = server;
        this.st = server.state;

        s.route("api/user/getcode", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                String mobile = c.get("mobile", "").trim();
                if (!State.isMobile(mobile)) {
                    return StubServer.fail("1001", "请输入正确的手机号码");
                }
                JsonObject purposes = st.catalogue.section("smsPurposes");
                String codeType = c.get("codeType", "").trim();
                String purpose = purposes.has(codeType) ? purposes.get(codeType).getAsString() : "";
                if (purpose.equals("register") && st.byMobile(mobile) != null) {
                    return StubServer.fail("1003", "该手机号已注册，请直接登录");
                }
                if (purpose.equals("password") && st.byMobile(mobile) == null) {
                    return StubServer.fail("1002", "该手机号尚未注册");
                }
                st.newCode(mobile, codeType);
                return StubServer.ok(null);
            }
        });

        s.route("api/user/register", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                String mobile = c.get("name", "").trim();
                String pass = c.get("pass", "");
                String code = c.get("code", "");
                if (!State.isMobile(mobile)) {
                    return StubServer.fail("1001", "请输入正确的手机号码");
                }
                if (st.byMobile(mobile) != null) {
                    return StubServer.fail("1003", "该手机号已注册，请直接登录");
                }
                if (pass.trim().length() < 6 || pass.trim().length() > 20) {
                    return StubServer.fail("1004", "密码长度应为6~20位");
                }
                if (!st.useCode(mobile, code)) {
                    return StubServer.fail("1005", "验证码错误或已过期");
                }
                State.User u = st.newUser(mobile, pass);
                st.addMessage(u, "注册成功", "欢迎注册，完善个人信息即可获得借款额度。");
                return StubServer.ok(null);
            }
        });

        s.route("api/user/login", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.byMobile(c.get("loginame", ""));
                if (u == null) {
                    return StubServer.fail("1002", "该手机号尚未注册");
                }
                if (u.password == null) {
                    return StubServer.fail("1006", "该账号尚未设置登录密码，请通过忘记密码设置");
                }
                if (!u.password.equals(c.get("password"))) {
                    return StubServer.fail("1007", "用户名或密码错误");
                }
                st.openSession(u, c.get("ip"));
                return StubServer.ok(loginValue(u));
            }
        });

        s.route("api/getuserinfo", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                if (st.userFor(c) == null) {
                    return State.sessionExpired();
                }
                // The trading account this asks about is never opened through the app.
                return StubServer.envelope(0, "3006", "您尚未开通交易账户", null);
            }
        });

        s.route("api/user/getuser", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                return u == null ? State.sessionExpired() : StubServer.ok(userInfo(u));
            }
        });

        s.route("api/user/findpass", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                String mobile = c.get("name", "").trim();
                State.User u = st.byMobile(mobile);
                String pass = c.get("newpass", "").trim();
                if (u == null) {
                    return StubServer.fail("1002", "该手机号尚未注册");
                }
                if (pass.length() < 6 || pass.length() > 20) {
                    return StubServer.fail("1004", "密码长度应为6~20位");
                }
                if (!st.useCode(mobile, c.get("code"))) {
                    return StubServer.fail("1005", "验证码错误或已过期");
                }
                u.password = pass;
                return StubServer.ok(null);
            }
        });

        s.route("api/user/editpass", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                if (u == null) {
                    return State.sessionExpired();
                }
                String pass = c.get("newpass", "");
                if (u.password == null || !u.password.equals(c.get("oldpass"))) {
                    return StubServer.fail("1008", "原登录密码错误");
                }
                if (pass.length() < 6 || pass.length() > 20) {
                    return StubServer.fail("1004", "密码长度应为6~20位");
                }
                if (pass.equals(u.password)) {
                    return StubServer.fail("1009", "新密码不能与原密码相同");
                }
                u.password = pass;
                return StubServer.ok(null);
            }
        });

        s.route("api/user/setnickname", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                if (u == null) {
                    return State.sessionExpired();
                }
                String name = c.get("nickname", "").trim();
                if (name.isEmpty()) {
                    return StubServer.fail("1010", "昵称不能为空");
                }
                if (name.length() > 16) {
                    return StubServer.fail("1011", "昵称不能超过16个字");
                }
                u.name = name;
                return StubServer.ok(null);
            }
        });

        s.route("api/user/userinfo", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                String type = c.get("type", "").trim();
                String key = c.get("key", "").trim();
                if (type.isEmpty() || key.isEmpty()) {
                    return StubServer.fail("1012", "第三方账号信息有误");
                }
                Integer id = st.thirdPartyBinds.get(type + ":" + key);
                if (id == null) {
                    return StubServer.ok(null); // not bound yet: the app opens the bind screen
                }
                State.User u = st.users.get(id);
                st.openSession(u, c.get("ip"));
                return StubServer.ok(loginValue(u));
            }
        });

        s.route("api/user/adduserbind", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                String mobile = c.get("moblie", c.get("mobile", "")).trim();
                String type = c.get("type", "").trim();
                String key = c.get("key", "").trim();
                boolean existing = "1".equals(c.get("isuser"));
                if (type.isEmpty() || key.isEmpty()) {
                    return StubServer.fail("1012", "第三方账号信息有误");
                }
                if (!State.isMobile(mobile)) {
                    return StubServer.fail("1001", "请输入正确的手机号码");
                }
                State.User u = st.byMobile(mobile);
                if (existing && u == null) {
                    return StubServer.fail("1002", "该手机号尚未注册，请选择没有账号");
                }
                if (!existing && u != null) {
                    return StubServer.fail("1003", "该手机号已注册，请选择已有账号");
                }
                Integer bound = st.thirdPartyBinds.get(type + ":" + key);
                if (bound != null && (u == null || bound != u.id)) {
                    return StubServer.fail("1013", "该第三方账号已绑定其他手机号");
                }
                if (!st.useCode(mobile, c.get("code"))) {
                    return StubServer.fail("1005", "验证码错误或已过期");
                }
                if (u == null) {
                    u = st.newUser(mobile, null);
                    String name = c.get("name", "").trim();
                    if (!name.isEmpty()) {
                        u.name = name;
                    }
                }
                st.thirdPartyBinds.put(type + ":" + key, u.id);
                st.openSession(u, c.get("ip"));
                return StubServer.ok(loginValue(u));
            }
        });

        s.route("api/user/bindmobile", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                if (u == null) {
                    return State.sessionExpired();
                }
                String mobile = c.get("mobile", "").trim();
                if (!State.isMobile(mobile)) {
                    return StubServer.fail("1001", "请输入正确的手机号码");
                }
                State.User other = st.byMobile(mobile);
                if (other != null && other != u) {
                    return StubServer.fail("1014", "该手机号已被其他账号绑定");
                }
                if (!st.useCode(mobile, c.get("code"))) {
                    return StubServer.fail("1005", "验证码错误或已过期");
                }
                u.mobile = mobile;
                return StubServer.ok(null);
            }
        });

        s.route("api/user/modifymobile", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                if (u == null) {
                    return State.sessionExpired();
                }
                String mobile = c.get("mobile", "").trim();
                String old = c.get("oldmobile", "").trim();
                if (u.mobile == null || !u.mobile.equals(old)) {
                    return StubServer.fail("1015", "原手机号不正确");
                }
                if (!State.isMobile(mobile)) {
                    return StubServer.fail("1001", "请输入正确的新手机号码");
                }
                if (mobile.equals(old)) {
                    return StubServer.fail("1016", "新手机号不能与原手机号相同");
                }
                if (st.byMobile(mobile) != null) {
                    return StubServer.fail("1014", "该手机号已被其他账号绑定");
                }
                if (!st.codeMatches(old, c.get("oldcode"))) {
                    return StubServer.fail("1005", "原手机号验证码错误或已过期");
                }
                if (!st.codeMatches(mobile, c.get("code"))) {
                    return StubServer.fail("1005", "新手机号验证码错误或已过期");
                }
                st.useCode(old, c.get("oldcode"));
                st.useCode(mobile, c.get("code"));
                u.mobile = mobile;
                st.addMessage(u, "手机号已修改", "您的登录手机号已修改为" + mobile.substring(0, 3) + "****" + mobile.substring(7) + "。");
                return StubServer.ok(null);
            }
        });

        s.route("api/user/upload", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                if (u == null) {
                    return State.sessionExpired();
                }
                if (c.files.isEmpty()) {
                    return StubServer.fail("1017", "请选择要上传的图片");
                }
                byte[] data = c.files.values().iterator().next();
                String ext = imageType(data);
                if (ext == null) {
                    return StubServer.fail("1018", "只能上传jpg或png格式的图片");
                }
                if (data.length > 2 * 1024 * 1024) {
                    return StubServer.fail("1019", "图片不能超过2M");
                }
                // upType 1, 2, 3: the ID card's front, back and the card held in hand (the photo check)
                int side = c.getInt("upType", 0);
                if (side >= 1 && side <= 3 && u.basic == null) {
                    return StubServer.fail("1022", "请先认证个人身份信息");
                }
                String name = u.id + "_" + st.randomHex(6) + "." + ext;
                String url = s.baseUrl() + "upload/" + name;
                synchronized (st) {
                    st.uploads.put(name, data);
                    if (side == 1) {
                        u.basic.IdCardImg1 = url;
                    } else if (side == 2) {
                        u.basic.IdCardImg2 = url;
                    } else if (side == 3) {
                        u.basic.IdCardImg3 = url;
                    }
                    if (side >= 1 && side <= 3 && !u.basic.IdCardImg1.isEmpty() && !u.basic.IdCardImg2.isEmpty()
                            && !u.basic.IdCardImg3.isEmpty()) {
                        u.basic.IdCardImgStatu = 1;
                        st.setAuth(u, "IdCardImg", 1);
                    }
                }
                return StubServer.ok(url);
            }
        });

        s.routePrefix("upload/", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                String name = c.path.substring("upload/".length());
                byte[] data;
                synchronized (st) {
                    data = st.uploads.get(name);
                }
                return data == null ? null : new StubServer.Raw(data, name.endsWith(".png") ? "image/png" : "image/jpeg");
            }
        });

        s.route("api/user/setheadimg", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                if (u == null) {
                    return State.sessionExpired();
                }
                String img = c.get("img", "").trim();
                String prefix = s.baseUrl() + "upload/";
                boolean known;
                synchronized (st) {
                    known = img.startsWith(prefix) && st.uploads.containsKey(img.substring(prefix.length()).toLowerCase())
                            && img.substring(prefix.length()).startsWith(u.id + "_");
                }
                if (!known) {
                    return StubServer.fail("1020", "头像地址无效，请重新上传");
                }
                u.headImgUrl = img;
                return StubServer.ok(null);
            }
        });

        s.route("api/user/GetNotifies", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                if (u == null) {
                    return State.sessionExpired();
                }
                List<Map<String, String>> off = new ArrayList<Map<String, String>>();
                for (String t : u.notifyOff) {
                    Map<String, String> m = new LinkedHashMap<String, String>();
                    m.put("NotifyType", t);
                    off.add(m);
                }
                return StubServer.ok(off);
            }
        });

        s.route("api/user/ConfigNotify", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                if (u == null) {
                    return State.sessionExpired();
                }
                String type = c.get("type", "").trim();
                String flag = c.get("flag", "").trim();
                if (!type.matches("\\d+") || !(flag.equals("true") || flag.equals("false"))) {
                    return StubServer.fail("1021", "设置参数有误");
                }
                if (flag.equals("true")) {
                    u.notifyOff.remove(type);
                } else {
                    u.notifyOff.add(type);
                }
                return StubServer.ok(null);
            }
        });

        s.route("api/user/idcard", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                if (u == null) {
                    return State.sessionExpired();
                }
                String name = c.get("realname", "").trim();
                String id = c.get("idcode", "").replace(" ", "").toUpperCase();
                if (name.length() < 2) {
                    return StubServer.fail("1022", "请输入真实姓名");
                }
                if (!State.isIdCard(id, true)) {
                    return StubServer.fail("1023", "身份证号码有误，请核对后重新输入");
                }
                if (u.idCard != null && !u.idCard.isEmpty()) {
                    if (u.idCard.equals(id) && name.equals(u.realityName)) {
                        return StubServer.ok(null);
                    }
                    return StubServer.fail("1024", "您已完成实名认证，不能更换身份信息");
                }
                synchronized (st) {
                    for (State.User other : st.users.values()) {
                        if (other != u && id.equals(other.idCard)) {
                            return StubServer.fail("1025", "该身份证已被其他账号认证");
                        }
                    }
                }
                if (u.basic != null && u.basic.Id > 0 && (!u.basic.IdCard.equals(id) || !u.basic.RealityName.equals(name))) {
                    return StubServer.fail("1026", "姓名或身份证号与已提交的个人信息不一致");
                }
                u.realityName = name;
                u.idCard = id;
                st.addMessage(u, "实名认证成功", "您已完成实名认证。");
                return StubServer.ok(null);
            }
        });

        registerBankCards();
    }

    /** The user's debit cards and the sub-branch list. */
    private void registerBankCards() {
        s.route("api/user/bankcardinfo", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                return u == null ? State.sessionExpired() : StubServer.ok(u.cards);
            }
        });

        s.route("api/user/bindbank", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                if (u == null) {
                    return State.sessionExpired();
                }
                String bankId = c.get("bankid", "").trim();
                String number = c.get("banknum", "").replace(" ", "");
                String province = c.get("bankprovince", "").trim();
                String city = c.get("bankcity", "").trim();
                String realName = c.get("realname", "").trim();
                String verified = u.realityName != null && !u.realityName.isEmpty() ? u.realityName
                        : u.basic != null && u.basic.Id > 0 ? u.basic.RealityName : null;
                if (st.catalogue.find("debitBanks", "Id", bankId) == null) {
                    return StubServer.fail("1027", "请选择开户银行");
                }
                if (province.isEmpty() || city.isEmpty()) {
                    return StubServer.fail("1028", "请选择开户省份和城市");
                }
                if (!number.matches("\\d{16,19}")) {
                    return StubServer.fail("1029", "银行卡号有误，请输入16~19位储蓄卡号");
                }
                if (verified == null) {
                    return StubServer.fail("1030", "请先完成实名认证");
                }
                if (!verified.equals(realName)) {
                    return StubServer.fail("1031", "开户名与实名认证姓名不一致");
                }
                for (State.Card k : u.cards) {
                    if (k.BankCardNumber.equals(number)) {
                        return StubServer.fail("1032", "该银行卡已绑定");
                    }
                }
                State.Card k = new State.Card();
                k.Id = String.valueOf(st.nextId());
                k.UserID = String.valueOf(u.id);
                k.ProvinceName = province;
                k.CityName = city;
                k.BankId = bankId;
                k.BankAddress = c.get("bankaddress", "").trim();
                k.BankCardNumber = number;
                k.CreateTime = State.now();
                k.IsDefault = u.cards.isEmpty();
                u.cards.add(k);
                st.addMessage(u, "银行卡绑定成功", "尾号" + State.tail(number) + "的银行卡已绑定成功。");
                return StubServer.ok(null);
            }
        });

        s.route("api/user/banklist", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                String bankId = c.get("bankid", "").trim();
                String province = c.get("pname", "").trim();
                String city = c.get("cname", "").trim();
                JsonObject bank = st.catalogue.find("debitBanks", "Id", bankId);
                if (bank == null) {
                    return StubServer.fail("1033", "暂不支持该银行，请重新选择");
                }
                if (province.isEmpty() || city.isEmpty()) {
                    return StubServer.fail("1028", "请选择省份和城市");
                }
                String place = city.endsWith("市") && city.length() > 2 ? city.substring(0, city.length() - 1) : city;
                List<Map<String, String>> out = new ArrayList<Map<String, String>>();
                int i = 1;
                for (String suffix : st.catalogue.strings("branchSuffixes")) {
                    Map<String, String> m = new LinkedHashMap<String, String>();
                    m.put("Id", bankId + String.format("%03d", i++));
                    m.put("ProvinceName", province);
                    m.put("CityName", city);
                    m.put("BankType", bankId);
                    m.put("BankName", bank.get("Name").getAsString() + place + suffix);
                    out.add(m);
                }
                return StubServer.ok(out);
            }
        });

        s.route("api/user/deletebankinfo", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                if (u == null) {
                    return State.sessionExpired();
                }
                State.Card k = card(u, c.get("bankid"));
                if (k == null) {
                    return StubServer.fail("1034", "银行卡不存在");
                }
                for (State.Order o : u.orders) {
                    if (o.SuccState == 0 && k.BankCardNumber.equals(o.bankCard)) {
                        return StubServer.fail("1035", "该银行卡有审核中的借款，暂不能解绑");
                    }
                }
                u.cards.remove(k);
                if (k.IsDefault && !u.cards.isEmpty()) {
                    u.cards.get(0).IsDefault = true;
                }
                return StubServer.ok(null);
            }
        });

        s.route("api/user/setbankinfo", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                if (u == null) {
                    return State.sessionExpired();
                }
                State.Card k = card(u, c.get("id"));
                if (k == null) {
                    return StubServer.fail("1034", "银行卡不存在");
                }
                for (State.Card x : u.cards) {
                    x.IsDefault = x == k;
                }
                return StubServer.ok(null);
            }
        });
    }

    static State.Card card(State.User u, String id) {
        for (State.Card k : u.cards) {
            if (k.Id.equals(id == null ? "" : id.trim())) {
                return k;
            }
        }
        return null;
    }

    /** Login's ReturnValue (bean Uservo; also read by userinfo and adduserbind). */
    static Map<String, Object> loginValue(State.User u) {
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        v.put("Id", String.valueOf(u.id));
        v.put("Name", u.name);
        v.put("Mobile", u.mobile == null ? "" : u.mobile);
        v.put("Email", "");
        v.put("IdCard", u.idCard == null ? "" : u.idCard);
        v.put("RealityName", u.realityName == null ? "" : u.realityName);
        v.put("Sex", "");
        v.put("Birthday", "");
        v.put("Types", "0");
        v.put("TempPassWord", u.tempPass);
        v.put("IsShowUrl", false);
        return v;
    }

    /** getuser's ReturnValue (bean UserInfo). */
    static Map<String, Object> userInfo(State.User u) {
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        v.put("Id", u.id);
        v.put("RealityName", u.realityName == null ? "" : u.realityName);
        v.put("Name", u.name);
        v.put("PassWord", "");
        v.put("TempPassWord", u.tempPass);
        v.put("Email", "");
        v.put("IsEmailValided", "0");
        v.put("Telephone", "");
        v.put("Mobile", u.mobile == null ? "" : u.mobile);
        v.put("IsMobileValided", u.mobile != null);
        v.put("Fax", "");
        v.put("Birthday", birthday(u.idCard));
        v.put("Sex", sex(u.idCard));
        v.put("IdCard", u.idCard == null ? "" : u.idCard);
        v.put("CreateTime", u.createTime);
        v.put("LastLoginTime", u.lastLoginTime == null ? "" : u.lastLoginTime);
        v.put("Balance", "0.00");
        v.put("Freeze", "0.00");
        v.put("SilverCoin", "0");
        v.put("LastLoginIp", u.lastLoginIp == null ? "" : u.lastLoginIp);
        v.put("LoginCount", String.valueOf(u.loginCount));
        v.put("SecurityQuestion", "");
        v.put("SecurityAnswer", "");
        v.put("ComeForm", "2");
        v.put("Address", "");
        v.put("CpsId", 0);
        v.put("QQ", "");
        v.put("Islock", false);
        v.put("HeadImgUrl", u.headImgUrl);
        v.put("PersonalizedURL", "");
        v.put("Province", u.cards.isEmpty() ? "" : u.cards.get(0).ProvinceName);
        v.put("City", u.cards.isEmpty() ? "" : u.cards.get(0).CityName);
        v.put("Status", 1);
        v.put("Remark", "");
        v.put("QQID", "");
        v.put("IsQQValided", false);
        v.put("AlipayName", "");
        v.put("AlipayID", "");
        v.put("IsAlipayValided", false);
        v.put("Types", 0);
        v.put("IsShowUrl", false);
        v.put("CpsStatus", "0");
        return v;
    }

    private static String birthday(String id) {
        return id == null || id.length() != 18 ? "" : id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14);
    }

    private static String sex(String id) {
        return id == null || id.length() != 18 ? "" : (id.charAt(16) - '0') % 2 == 1 ? "男" : "女";
    }

    /** "jpg" or "png" from the file's first bytes, else null. */
    static String imageType(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
            return "jpg";
        }
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "png";
        }
        return null;
    }
}
