/*
 * Part of the stand-in for the app's own backend (see StubServer): the catalogue endpoints (loan
 * products, credit cards, news, feedback) and the files the app loads besides the API (json/...,
 * html/..., img/...).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** api/xindai/GetHotLoan, SearchLoanProducts, creaditCard/*, api/newscontent/list, api/question/feedback and the static files. */
public class CatalogueApi {
    private final StubServer s;
    private final Catalogue cat;

    public CatalogueApi(final StubServer server) {
        this.s = server;
        this.cat = server.state.catalogue;
        final State st = server.state;

        s.route("api/xindai/GetHotLoan", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                List<JsonObject> all = new ArrayList<JsonObject>();
                double amountFrom = c.getInt("jinerStart", 0);
                double amountTo = c.getInt("jinerEnd", 0);
                double termFrom = c.getInt("qixianStart", 0);
                double termTo = c.getInt("qixianEnd", 0);
                double rateFrom = c.getInt("lilvStart", 0);
                double rateTo = c.getInt("lilvEnd", 0);
                for (JsonObject p : cat.list("loans")) {
                    double rate = p.get("LoanRate").getAsDouble() * 100;
                    if (p.get("PState").getAsBoolean()
                            && (amountTo <= 0 || p.get("QuotaMin").getAsDouble() <= amountTo)
                            && (amountFrom <= 0 || p.get("QuotaMax").getAsDouble() >= amountFrom)
                            && (termTo <= 0 || months(p, "LimitMin") <= termTo)
                            && (termFrom <= 0 || months(p, "LimitMax") >= termFrom)
                            && (rateTo <= 0 || rate <= rateTo) && (rateFrom <= 0 || rate >= rateFrom)) {
                        all.add(p);
                    }
                }
                sortDesc(all, "ApplicantNum");
                return paged(all, c);
            }
        });

        s.route("api/xindai/SearchLoanProducts", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                Set<String> types = codes(c.get("loantype"));
                types.remove("0");
                double amount = LoanApi.number(c.get("quotamax", "-1"));
                Set<String> terms = codes(c.get("limitmax"));
                terms.remove("-1");
                String city = c.get("city", "").trim();
                List<JsonObject> all = new ArrayList<JsonObject>();
                for (JsonObject p : cat.list("loans")) {
                    if (!p.get("PState").getAsBoolean()
                            || !types.isEmpty() && !types.contains(p.get("LoanType").getAsString())
                            || amount > 0 && (amount < p.get("QuotaMin").getAsDouble() || amount > p.get("QuotaMax").getAsDouble())
                            || !termFits(p, terms)
                            || !city.isEmpty() && !city.equals("-1") && !p.get("ServiceCity").getAsString().isEmpty()
                            && !codes(p.get("ServiceCity").getAsString()).contains(city)) {
                        continue;
                    }
                    all.add(p);
                }
                return paged(all, c);
            }
        });

        s.route("api/xindai/creaditCard/GetHotCreaditCards", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                List<JsonObject> all = cat.list("cards");
                sortDesc(all, "ApplyCount");
                return paged(all, c);
            }
        });

        s.route("api/xindai/creaditCard/SearchCreaditCards", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                Set<String> fee = codes(c.get("ammualFee"));
                Set<String> currency = codes(c.get("currency"));
                Set<String> org = codes(c.get("organization"));
                Set<String> memo = codes(c.get("specailMemo"));
                String bank = c.get("BankName", "").trim();
                List<JsonObject> all = new ArrayList<JsonObject>();
                for (JsonObject k : cat.list("cards")) {
                    if ((fee.isEmpty() || fee.contains(k.get("AmmualFee").getAsString()))
                            && (currency.isEmpty() || !Collections.disjoint(currency, codes(k.get("Currency").getAsString())))
                            && (org.isEmpty() || org.contains(k.get("Organization").getAsString()))
                            && (memo.isEmpty() || memo.contains(k.get("SpecailMemo").getAsString()))
                            && (bank.isEmpty() || bank.equals(k.get("BankName").getAsString()))) {
                        all.add(k);
                    }
                }
                return paged(all, c);
            }
        });

        s.route("api/xindai/creaditCard/GetAllBanks", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                return paged(cat.list("cardBanks"), c);
            }
        });

        s.route("api/newscontent/list", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                List<JsonObject> all = "19002".equals(c.get("CategoryId", "").trim()) ? cat.list("news") : new ArrayList<JsonObject>();
                Collections.sort(all, new Comparator<JsonObject>() {
                    public int compare(JsonObject a, JsonObject b) {
                        return b.get("PubTime").getAsString().compareTo(a.get("PubTime").getAsString());
                    }
                });
                int index = c.getInt("page", 0);
                JsonArray list = cat.resolvedList(Catalogue.slice(all, index, Catalogue.pageSize(c)));
                return StubServer.ok(Catalogue.textPage(list, all.size(), index, "paging"));
            }
        });

        s.route("api/question/feedback", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                String mobile = c.get("mobile", "").trim();
                String question = c.get("question", "").trim();
                if (!State.isMobile(mobile)) {
                    return StubServer.fail("3001", "请输入正确的手机号码");
                }
                if (question.isEmpty()) {
                    return StubServer.fail("3002", "请输入反馈内容");
                }
                if (question.length() > 200) {
                    return StubServer.fail("3003", "反馈内容不能超过200字");
                }
                synchronized (st) {
                    st.feedback.add(new String[] {mobile, question, State.now()});
                }
                System.out.println("[feedback from " + mobile + "] " + question);
                return StubServer.ok(null);
            }
        });

        registerFiles();
    }

    /** json/... (raw arrays, no envelope), img/<name>.png and the html/... pages the app opens in its web view. */
    private void registerFiles() {
        s.route("json/HotLinkLoan.json", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                return cat.resolvedList(cat.list("hotLinkLoans"));
            }
        });
        s.route("json/LinkLoanProduct.json", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                return cat.resolvedList(cat.list("linkLoanProducts"));
            }
        });
        s.route("json/xinDaiAppEdu.json", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                return cat.resolvedList(cat.list("eduAppraisals"));
            }
        });

        s.routePrefix("img/", new StubServer.Route() {
            public Object handle(StubServer.Call c) throws Exception {
                String name = c.path.substring("img/".length());
                if (!name.endsWith(".png") || name.length() <= 4 || name.contains("/")) {
                    return null;
                }
                return new StubServer.Raw(Catalogue.png(name.substring(0, name.length() - 4)), "image/png");
            }
        });

        s.routePrefix("html/", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                String page = c.path.substring("html/".length()).replaceAll("\\.(html?|aspx)$", "");
                String id = c.get("id", page.replaceAll("^\\D*", ""));
                JsonObject pages = cat.section("pages");
                if (page.equals("service") || page.equals("agreement")) {
                    JsonObject p = pages.getAsJsonObject(page);
                    return html(p.get("Title").getAsString(), "<p>" + esc(p.get("Body").getAsString()) + "</p>");
                }
                if (page.startsWith("news")) {
                    JsonObject n = cat.find("news", "Id", id);
                    if (n == null) {
                        return null;
                    }
                    cat.bump(n, "ReadCounts");
                    return html(n.get("Title").getAsString(), "<p>" + n.get("PubTime").getAsString().split("T")[0]
                            + " 阅读 " + n.get("ReadCounts").getAsString() + "</p>" + n.get("Contents").getAsString());
                }
                if (page.startsWith("activity")) {
                    JsonObject a = cat.find("activities", "Id", id);
                    return a == null ? null : html(a.get("Title").getAsString(), "<p>" + esc(a.get("Body").getAsString()) + "</p>");
                }
                if (page.startsWith("card")) {
                    JsonObject k = cat.find("cards", "Id", id);
                    if (k == null) {
                        return null;
                    }
                    cat.bump(k, "ApplyCount");
                    return html(k.get("CardName").getAsString() + "申请", "<p>" + esc(k.get("CardIntro").getAsString())
                            + "</p><p>额度：" + esc(k.get("CardQuota").getAsString()) + "</p><p>请填写申请人信息后提交。</p>");
                }
                if (page.startsWith("progress")) {
                    JsonObject b = cat.find("cardBanks", "InquiryResultUrl", "html/progress?bank=" + c.get("bank", ""));
                    return b == null ? null : html(b.get("BankName").getAsString() + "信用卡申请进度查询",
                            "<p>请输入申请时填写的身份证号码查询办卡进度。</p>");
                }
                if (page.startsWith("loan")) {
                    JsonObject l = linked("html/loan?id=" + c.get("id", ""));
                    if (l == null) {
                        return null;
                    }
                    StringBuilder b = new StringBuilder();
                    for (String f : new String[] {"remark", "quota", "rate", "attr"}) {
                        if (l.has(f)) {
                            b.append("<p>").append(esc(l.get(f).getAsString())).append("</p>");
                        }
                    }
                    return html(l.get("name").getAsString(), b.toString());
                }
                return null;
            }
        });
    }

    /** The hot link, scene loan (or one of its sub-items) or education entry with this link. */
    private JsonObject linked(String link) {
        List<JsonObject> all = new ArrayList<JsonObject>();
        all.addAll(cat.list("hotLinkLoans"));
        all.addAll(cat.list("eduAppraisals"));
        for (JsonObject p : cat.list("linkLoanProducts")) {
            all.add(p);
            for (JsonElement e : p.getAsJsonArray("list")) {
                all.add(e.getAsJsonObject());
            }
        }
        for (JsonObject o : all) {
            if (o.get("link").getAsString().equalsIgnoreCase(link)) {
                return o;
            }
        }
        return null;
    }

    /** One page of catalogue entries in the CreditListvo / CardListvo / CreditCardInfo envelope. */
    private Object paged(List<JsonObject> all, StubServer.Call c) {
        int index = c.getInt("pageIndex", 0);
        int size = Catalogue.pageSize(c);
        return StubServer.ok(Catalogue.page(cat.resolvedList(Catalogue.slice(all, index, size)), all.size(), index, size));
    }

    private static void sortDesc(List<JsonObject> list, final String field) {
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int d = Long.compare(b.get(field).getAsLong(), a.get(field).getAsLong());
                return d != 0 ? d : Long.compare(a.get("Id").getAsLong(), b.get("Id").getAsLong());
            }
        });
    }

    /** A comma-separated list of codes ("1,3"; "" or null: none). */
    static Set<String> codes(String s) {
        Set<String> out = new HashSet<String>();
        if (s != null) {
            for (String x : Arrays.asList(s.split(","))) {
                if (!x.trim().isEmpty()) {
                    out.add(x.trim());
                }
            }
        }
        return out;
    }

    /** A product's term bound in months (its unit follows RateType: day, week, month, year). */
    static double months(JsonObject p, String field) {
        double v = p.get(field).getAsDouble();
        switch (p.get("RateType").getAsInt()) {
            case 1:
                return v / 30;
            case 2:
                return v * 7 / 30;
            case 4:
                return v * 12;
            default:
                return v;
        }
    }

    /** Whether the product's term range holds one of the months asked for (none asked: any). */
    private static boolean termFits(JsonObject p, Set<String> terms) {
        if (terms.isEmpty()) {
            return true;
        }
        for (String t : terms) {
            double m = LoanApi.number(t);
            if (m >= months(p, "LimitMin") && m <= months(p, "LimitMax")) {
                return true;
            }
        }
        return false;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static StubServer.Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return new StubServer.Raw(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }
}
