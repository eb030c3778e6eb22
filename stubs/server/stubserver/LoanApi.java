/*
 * Part of the stand-in for the app's own backend (see StubServer): the user's loan profile,
 * verification statuses, loan applications and orders (api/xindai/...).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** api/xindai/GetUserBasicInfo ... GetLoanList (without the product lists). */
public class LoanApi {
    /** What the apply check calls each verification item (State.AUTH_FIELDS order). */
    static final String[] AUTH_LABELS = {"个人身份信息", "身份证照片", "联系人信息", "手机运营商", "芝麻信用", "征信报告",
            "社保", "公积金", "信用卡账单", "失信报告", "支付宝", "京东", "淘宝", "电商报告", "学历", "银行卡实名", "网贷查询", "网银"};
    static final String[] CAREERS = {"企业主", "个体工商户", "上班人群", "学生", "无固定职业"};
    static final String[] RATE_UNITS = {"", "日", "周", "月", "年"};

    public LoanApi(final StubServer s) {
        final State st = s.state;

        s.route("api/xindai/GetUserBasicInfo", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                if (u == null) {
                    return State.sessionExpired();
                }
                if (u.basic == null) {
                    State.BasicInfo none = new State.BasicInfo();
                    none.UserId = u.id;
                    none.UserName = u.mobile == null ? "" : u.mobile;
                    return StubServer.envelope(1, "1086", "您尚未填写个人信息", none);
                }
                u.basic.Money = estimate(u);
                return StubServer.ok(u.basic);
            }
        });

        s.route("api/xindai/AddUserBasicInfo", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                if (u == null) {
                    return State.sessionExpired();
                }
                String name = c.get("realName", "").trim();
                String id = c.get("IdNO", "").replace(" ", "").toUpperCase();
                double repay = number(c.get("maxRepayment"));
                double income = number(c.get("income", "0"));
                int education = c.getInt("education", -1);
                int shebao = c.getInt("shebao", -1);
                int house = c.getInt("house", -1);
                int car = c.getInt("car", -1);
                int career = c.getInt("career", -1);
                int years = c.getInt("years", 0);
                if (name.length() < 2) {
                    return StubServer.fail("2001", "请输入真实姓名");
                }
                if (!State.isIdCard(id, true)) {
                    return StubServer.fail("2002", "身份证号码有误，请核对后重新输入");
                }
                if (!(repay > 0)) {
                    return StubServer.fail("2003", "请输入正确的月还款额度");
                }
                if (income < 0 || education < 0 || education > 3 || shebao < 0 || shebao > 3 || house < 0 || house > 3
                        || car < 0 || car > 3 || career < 0 || career > 4 || years < 0 || years > 4) {
                    return StubServer.fail("2004", "个人信息填写有误，请重新选择");
                }
                if (u.idCard != null && !u.idCard.isEmpty() && (!u.idCard.equals(id) || !name.equals(u.realityName))) {
                    return StubServer.fail("2005", "姓名或身份证号与实名认证信息不一致");
                }
                if (u.basic != null && (!u.basic.IdCard.equals(id) || !u.basic.RealityName.equals(name))) {
                    return StubServer.fail("2006", "身份信息提交后不能修改");
                }
                State.BasicInfo b = u.basic != null ? u.basic : new State.BasicInfo();
                if (b.Id == 0) {
                    b.Id = st.nextId();
                    b.CreateTime = State.now();
                }
                b.RealityName = name;
                b.IdCard = id;
                b.Quota = repay;
                b.Limit = 12;
                b.Level = education;
                b.SocialSecurity = shebao;
                b.House = house;
                b.Vehicle = car;
                b.Career = career;
                b.Years = years;
                b.CareerOperate = c.get("income", "0").trim();
                b.UserId = u.id;
                b.UserName = u.mobile == null ? "" : u.mobile;
                b.IdentifyStae = 1;
                u.basic = b;
                st.setAuth(u, "Basic", 1);
                b.Money = estimate(u);
                return StubServer.ok(null);
            }
        });

        s.route("api/xindai/AddUserOtherInfo", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                if (u == null) {
                    return State.sessionExpired();
                }
                int r1 = c.getInt("relation1", -1);
                int r2 = c.getInt("relation2", -1);
                String n1 = c.get("name1", "").trim();
                String n2 = c.get("name2", "").trim();
                String m1 = c.get("mobile1", "").replace(" ", "");
                String m2 = c.get("mobile2", "").replace(" ", "");
                if (u.basic == null) {
                    return StubServer.fail("2007", "请先认证个人身份信息");
                }
                if (r1 < 0 || r1 > 3 || r2 < 0 || r2 > 3) {
                    return StubServer.fail("2008", "请选择与联系人的关系");
                }
                if (n1.isEmpty() || n2.isEmpty()) {
                    return StubServer.fail("2009", "请输入联系人姓名");
                }
                if (!State.isMobile(m1) || !State.isMobile(m2)) {
                    return StubServer.fail("2010", "请输入正确的联系人手机号码");
                }
                if (m1.equals(m2)) {
                    return StubServer.fail("2011", "两位联系人的手机号码不能相同");
                }
                if (m1.equals(u.mobile) || m2.equals(u.mobile)) {
                    return StubServer.fail("2012", "联系人手机号码不能是本人手机号码");
                }
                State.BasicInfo b = u.basic;
                b.ContactRelationshipA = r1;
                b.ContactPersonA = n1;
                b.ContactMobileA = m1;
                b.ContactRelationshipB = r2;
                b.ContactPersonB = n2;
                b.ContactMobileB = m2;
                b.ContactStatu = 1;
                st.setAuth(u, "Contact", 1);
                return StubServer.ok(null);
            }
        });

        s.route("api/xindai/GetUserAuthStatu", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                if (u == null) {
                    return State.sessionExpired();
                }
                Map<String, Integer> v = new LinkedHashMap<String, Integer>();
                synchronized (st) {
                    for (String f : State.AUTH_FIELDS) {
                        v.put(f, u.auth(f));
                    }
                }
                return StubServer.ok(v);
            }
        });

        s.route("api/xindai/QueryUserShiXin", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                if (u == null) {
                    return State.sessionExpired();
                }
                if (u.basic == null) {
                    return StubServer.fail("2007", "请先认证个人身份信息");
                }
                // the stand-in's dishonest-debtor list is empty: the check passes
                st.setAuth(u, "Dishonest", 1);
                return StubServer.ok(null);
            }
        });

        s.route("api/xindai/CheckMobileSendSms", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                if (u == null) {
                    return State.sessionExpired();
                }
                String field = taskField(c.get("type", "").trim());
                if (field == null) {
                    return StubServer.fail("2013", "查询类型有误");
                }
                if (!c.get("smsCode", "").trim().matches("\\d{4,8}")) {
                    return StubServer.fail("2014", "验证码错误，请重新输入");
                }
                st.setAuth(u, field, 1);
                return StubServer.ok(null);
            }
        });

        s.route("api/xindai/ApplyLoan", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                if (u == null) {
                    return State.sessionExpired();
                }
                JsonObject p = st.catalogue.loan(c.get("productId"));
                if (p == null || !p.get("PState").getAsBoolean()) {
                    return StubServer.fail("2015", "该产品已下线，请选择其他产品");
                }
                double min = p.get("QuotaMin").getAsDouble();
                double max = p.get("QuotaMax").getAsDouble();
                double amount = number(c.get("amount"));
                int term = c.getInt("limitTime", -1);
                int rateType = p.get("RateType").getAsInt();
                if (!(amount >= min && amount <= max)) {
                    return StubServer.fail("2016", "借款金额需在" + (long) min + "~" + (long) max + "元之间");
                }
                if (term < p.get("LimitMin").getAsInt() || term > p.get("LimitMax").getAsInt()) {
                    return StubServer.fail("2017", "借款期限需在" + p.get("LimitMin").getAsInt() + "~"
                            + p.get("LimitMax").getAsInt() + RATE_UNITS[rateType] + "之间");
                }
                State.Card card = null;
                for (State.Card k : u.cards) {
                    if (k.BankCardNumber.equals(c.get("bankCard", "").replace(" ", ""))) {
                        card = k;
                    }
                }
                if (card == null) {
                    return StubServer.fail("2018", "请选择已绑定的银行卡");
                }
                int cert = p.get("Certification").getAsInt();
                for (int i = 0; i < State.AUTH_FIELDS.length; i++) {
                    // 网银 (0x20000) is left to the app's own apply check
                    if ((cert & (1 << i)) != 0 && !"Wangyin".equals(State.AUTH_FIELDS[i])
                            && u.auth(State.AUTH_FIELDS[i]) != 1) {
                        return StubServer.fail("2019", "请先完成" + AUTH_LABELS[i] + "认证");
                    }
                }
                String productId = p.get("Id").getAsString();
                for (State.Order o : u.orders) {
                    if (o.SuccState == 0 && productId.equals(o.ProductId)) {
                        return StubServer.fail("2020", "您已申请过该产品，请耐心等待审核结果");
                    }
                }
                State.Order o = new State.Order();
                o.Id = st.nextId();
                o.ProductId = productId;
                o.ProductName = p.get("LoanName").getAsString();
                o.ProductImg = st.catalogue.imageUrl(p.get("LoanImage").getAsString());
                o.PDescription = p.get("LoanRemark").getAsString();
                o.PPrice = p.get("ProductPrice").getAsDouble();
                o.UserId = String.valueOf(u.id);
                o.UName = u.realityName != null && !u.realityName.isEmpty() ? u.realityName
                        : u.basic != null ? u.basic.RealityName : "";
                o.Amount = amount;
                o.LoanDate = term;
                o.Province = card.ProvinceName;
                o.City = card.CityName;
                o.Profession = u.basic != null ? CAREERS[u.basic.Career] : "";
                o.OtherInfo = "";
                o.SuccRate = p.get("LoanRate").getAsDouble();
                o.SuccRateType = rateType;
                o.SuccFee = p.get("LoanFee").getAsDouble();
                o.SuccFeeType = p.get("LoanFeeType").getAsInt();
                o.SuccOtherFee = p.get("OtherFee").getAsDouble();
                o.SuccOtherFeeType = p.get("OtherFeeType").getAsInt();
                o.SuccState = 0;
                o.ResultDescription = "";
                o.PlatformType = 2;
                o.CreateTime = State.now();
                o.bankCard = card.BankCardNumber;
                synchronized (st) {
                    u.orders.add(0, o);
                }
                st.catalogue.bump(p, "ApplicantNum");
                st.addMessage(u, "借款申请已提交", "您申请的" + o.ProductName + "（" + (long) amount + "元）已提交，请耐心等待审核。");
                return StubServer.ok(null);
            }
        });

        s.route("api/xindai/GetLoanList", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                State.User u = st.userFor(c);
                if (u == null) {
                    return State.sessionExpired();
                }
                int state = c.getInt("state", -1);
                List<State.Order> all = new ArrayList<State.Order>();
                synchronized (st) {
                    for (State.Order o : u.orders) {
                        if (state < 0 || o.SuccState == state) {
                            all.add(o);
                        }
                    }
                }
                int index = c.getInt("pageIndex", 0);
                return StubServer.ok(Catalogue.textPage(Catalogue.slice(all, index, Catalogue.pageSize(c)), all.size(), index, "page"));
            }
        });
    }

    /** The GetUserAuthStatu field a data-query task type sets (8, 1024, 2048, 4096). */
    static String taskField(String type) {
        if ("8".equals(type)) {
            return "MobilReport";
        } else if ("1024".equals(type)) {
            return "AlipayInfo";
        } else if ("2048".equals(type)) {
            return "JdInfo";
        } else if ("4096".equals(type)) {
            return "TBinfo";
        }
        return null;
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /**
     * The quota estimate shown on My Quota: from the basic information, raised 5% for every
     * verification done beyond it, at most 200000, in hundreds.
     */
    static double estimate(State.User u) {
        State.BasicInfo b = u.basic;
        if (b == null) {
            return 0;
        }
        double[] edu = {8000, 6000, 4000, 2000};
        double[] shebao = {0, 4000, 4000, 8000};
        double[] car = {0, 6000, 4000, 1000};
        double[] house = {0, 15000, 10000, 3000};
        double[] career = {10000, 8000, 6000, 1000, 2000};
        double income = number(b.CareerOperate);
        double m = 1000 + edu[b.Level] + shebao[b.SocialSecurity] + car[b.Vehicle] + house[b.House] + career[b.Career]
                + b.Years * 2000 + Math.min(Double.isNaN(income) ? 0 : income, 50000) + Math.min(b.Quota * 3, 30000);
        int done = 0;
        for (String f : State.AUTH_FIELDS) {
            if (!f.equals("Basic") && u.auth(f) == 1) {
                done++;
            }
        }
        m = Math.min(m * (1 + 0.05 * done), 200000);
        return Math.floor(m / 100) * 100;
    }
}
