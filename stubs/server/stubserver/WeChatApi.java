/*
 * Stand-in for WeChat's web sign-in API (https://api.weixin.qq.com/sns/...), which can't be reached
 * here: sns/oauth2/access_token trades the one-time code that the WeChat app hands the app (see
 * State.wechatCode) for an access token and the user's openid, and sns/userinfo gives that user's
 * unionid and nickname. WeChat's plain JSON (no envelope); errors carry errcode and errmsg. It is
 * reached by pointing the host api.weixin.qq.com at this server.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** sns/oauth2/access_token and sns/userinfo of WeChat's web API. */
public class WeChatApi {

    public WeChatApi(final StubServer s) {
        final State st = s.state;

        s.route("sns/oauth2/access_token", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                String[] user;
                String token = st.randomHex(16);
                synchronized (st) {
                    user = st.wechatCodes.remove(c.get("code", ""));
                    if (user != null) {
                        st.wechatTokens.put(token, user);
                    }
                }
                if (user == null) {
                    return error(40029, "invalid code");
                }
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("access_token", token);
                m.put("expires_in", 7200);
                m.put("refresh_token", st.randomHex(16));
                m.put("openid", user[0]);
                m.put("scope", "snsapi_userinfo");
                m.put("unionid", user[1]);
                return m;
            }
        });

        s.route("sns/userinfo", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                String[] user;
                synchronized (st) {
                    user = st.wechatTokens.get(c.get("access_token", ""));
                }
                if (user == null) {
                    return error(40001, "invalid credential, access_token is invalid or not latest");
                }
                if (!user[0].equals(c.get("openid"))) {
                    return error(40003, "invalid openid");
                }
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("openid", user[0]);
                m.put("nickname", user[2]);
                m.put("sex", 0);
                m.put("headimgurl", "");
                m.put("unionid", user[1]);
                return m;
            }
        });
    }

    private static Map<String, Object> error(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("errcode", code);
        m.put("errmsg", msg);
        return m;
    }
}
