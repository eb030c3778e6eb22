/*
 * Part of the stand-in for the app's own backend (see StubServer): its system endpoints.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** System endpoints: start page, version, banners, message centre, and the update package. */
public class SysApi {
    /** The version the update check offers; a test or the command line may set another. */
    public static String latestVersion = null;

    public SysApi(final StubServer s) {
        s.route("api/sys/startpage", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                Map<String, Object> v = new LinkedHashMap<String, Object>();
                v.put("imgurl", s.baseUrl() + "img/startpage.png");
                v.put("returnurl", "");
                v.put("HasAct", "0");
                v.put("ActUpdated", "0");
                v.put("ePayEnable", "0");
                v.put("ActImg", "");
                v.put("ActUrl", "");
                v.put("ActType", 0);
                v.put("ImgWidth", 720);
                v.put("ImgHeight", 1280);
                return StubServer.ok(v);
            }
        });
        s.route("api/sys/Version", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                Map<String, Object> v = new LinkedHashMap<String, Object>();
                // with no newer version set, the installed one (the request's header) is the latest
                v.put("version", latestVersion != null ? latestVersion : c.headers.get("version"));
                v.put("url", s.baseUrl() + "download/app.apk");
                v.put("explain", "<p>修复已知问题</p>");
                return StubServer.ok(v);
            }
        });

        s.route("api/sys/notice", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                return StubServer.ok(s.state.catalogue.resolvedList(s.state.catalogue.list("notices")));
            }
        });

        s.route("api/sys/pushmessage", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                // the message list has no login gate: a logged-out caller (userid -1) gets the messages to everyone
                boolean loggedOut = "-1".equals(c.get("userid", "-1").trim());
                State.User u = loggedOut ? null : s.state.userFor(c);
                if (u == null && !loggedOut) {
                    return State.sessionExpired();
                }
                List<State.Message> all = new ArrayList<State.Message>();
                if ("7".equals(c.get("type", "7").trim())) {
                    synchronized (s.state) {
                        if (u != null) {
                            all.addAll(u.messages);
                        }
                    }
                    for (JsonObject m : s.state.catalogue.list("pushMessages")) {
                        all.add(new State.Message(m.get("Title").getAsString(), m.get("Message").getAsString(),
                                m.get("DateTime").getAsString()));
                    }
                    Collections.sort(all, new Comparator<State.Message>() {
                        public int compare(State.Message a, State.Message b) {
                            return b.DateTime.compareTo(a.DateTime);
                        }
                    });
                }
                int index = c.getInt("pageindex", 0);
                return StubServer.ok(Catalogue.textPage(Catalogue.slice(all, index, Catalogue.pageSize(c)), all.size(),
                        index, "paging"));
            }
        });

        s.route("api/sys/GetProfitWithImg", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                return StubServer.ok(s.state.catalogue.resolvedList(s.state.catalogue.list("profits")));
            }
        });

        s.route("download/app.apk", new StubServer.Route() {
            public Object handle(StubServer.Call c) {
                // not an installable package: the app's signature check turns it down and goes on to the main page
                byte[] apk = new byte[4096];
                byte[] head = {'P', 'K', 3, 4};
                System.arraycopy(head, 0, apk, 0, head.length);
                for (int i = head.length; i < apk.length; i++) {
                    apk[i] = (byte) (i * 31 + 7);
                }
                return new StubServer.Raw(apk, "application/vnd.android.package-archive");
            }
        });
    }
}
