/*
 * Performs the credit-bureau steps a test needs before its screen, talking HTTP to the stub server
 * directly. Every request goes to the same endpoint prefix and carries the user's id and temporary
 * pass ahead of its own parameters. Answers are read as JSON and must report Result "1". Captcha,
 * SMS and KBA answers are taken from the stub's CreditReportApi, so registration, login and the
 * knowledge questions pass without any screen.
 */
package com.velvaren.credit.activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import stubserver.CreditReportApi;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** The bureau steps a test needs done before its screen, taken over HTTP as the app's calls take them. */
final class CreditBureauSteps {
    /**
     * Only static helpers; never instantiated.
     */
    private CreditBureauSteps() {
    }

    /** An ID number valid by its check digit: 110105 + 1985 + 07 + 01 + seq (three digits). */
    static String idNo(int seq) {
        // The seq is zero-padded to three digits; from 1000 up it would add a digit and break the
        // 17-digit prefix.
        String s = String.format("11010519850701%03d", seq);
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * w[i];
        }
        // Each of the 17 digits is weighted, and the sum mod 11 picks the check character. For seq
        // 401 the weighted sum is 217, and 217 % 11 = 8 selects '4', giving 110105198507014014.
        return s + "10X98765432".charAt(sum % 11);
    }

    /** A bureau account for the app user: name and ID, then login name, password, e-mail, mobile and SMS code. */
    static void register(StubServer s, State.User u, String loginName, String pwd, String mobile, int seq) throws Exception {
        // GetCreditCaptcha is called first so the stub holds a captcha for this user; its answer
        // is not checked.
        CreditReportApi bureau = CreditReportApi.of(s);
        get(s, u, "GetCreditCaptcha");
        assertOk(get(s, u, "AddNameAndIdNO", "name", "张三", "IdNo", idNo(seq), "captcha", bureau.captchaText(u.id)));
        assertOk(get(s, u, "GetSmsCode", "mobile", mobile));
        assertOk(get(s, u, "Register", "username", loginName, "pwd", pwd, "pwdcfm", pwd, "mobile", mobile,
                "email", loginName + "@example.com", "smscode", bureau.smsCode(mobile)));
    }

    /** The Login answer (its errorCode routes the app). */
    static JsonObject login(StubServer s, State.User u, String loginName, String pwd) throws Exception {
        get(s, u, "GetCreditCaptcha");
        // A fresh captcha is fetched for every login, and the answer is returned unchecked so
        // callers can read its errorCode.
        return get(s, u, "Login", "username", loginName, "pwd", pwd, "captcha", CreditReportApi.of(s).captchaText(u.id));
    }

    /** Answers the questions of a 23007 Login answer rightly, as CAnswerQuestionsAty posts them. */
    static void passKba(StubServer s, State.User u, JsonObject loginAnswer) throws Exception {
        // The Msg field is itself a JSON string holding the question form; it is parsed so that
        // answers can be added to it.
        JsonObject form = JsonParser.parseString(loginAnswer.get("Msg").getAsString()).getAsJsonObject();
        List<String> answers = CreditReportApi.of(s).kbaAnswers(u.id);
        // Answer i fills kbaList[i].answerresult, so the stub's answers must come in the same
        // order as its questions.
        for (int i = 0; i < answers.size(); i++) {
            form.addProperty("kbaList[" + i + "].answerresult", answers.get(i));
        }
        // Unlike the other calls this is a POST: the whole form goes as one url-encoded
        // "questions" field.
        HttpURLConnection conn = (HttpURLConnection) new URL(s.baseUrl() + "api/xindai/zkhx/SubmitKBA").openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        OutputStream out = conn.getOutputStream();
        out.write(query(u, "questions", form.toString()).getBytes("UTF-8"));
        out.close();
        assertOk(read(conn.getInputStream()));
    }

    static JsonObject get(StubServer s, State.User u, String endpoint, String... params) throws Exception {
        // Parameters go in the query string of a GET.
        URL url = new URL(s.baseUrl() + "api/xindai/zkhx/" + endpoint + "?" + query(u, params));
        return read(url.openStream());
    }

    /**
     * Parameters come as name/value pairs, so their count must be even. Values are URL-encoded but
     * names are not.
     */
    private static String query(State.User u, String... params) throws Exception {
        StringBuilder sb = new StringBuilder("userid=" + u.id + "&temppass=" + u.tempPass);
        for (int i = 0; i < params.length; i += 2) {
            sb.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Reads until read() returns 0 or -1, closes the stream, and parses the bytes as UTF-8 JSON.
     */
    private static JsonObject read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
    }

    private static void assertOk(JsonObject answer) {
        // The whole answer is the failure message, so a refused step shows what the stub replied.
        assertEquals(answer.toString(), "1", answer.get("Result").getAsString());
    }
}
