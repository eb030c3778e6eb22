/*
 * Part of the stand-in for the app's own backend (see StubServer): its catalogue data (loan
 * products, credit cards, banks, news, notices, hot links, messages), read from catalogue.json at
 * the root of the class path, with paging and the images and pages that the data names.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The catalogue. Image fields hold a name that is served as img/&lt;name&gt;.png; link fields hold a
 * path under the server. Both become full URLs on the way out (resolved()).
 */
public class Catalogue {
    private static final Set<String> IMAGE_KEYS = new HashSet<String>(Arrays.asList(
            "LoanImage", "CardImg", "BankImg", "ImgUrl", "img", "ProductImg"));
    private static final Set<String> LINK_KEYS = new HashSet<String>(Arrays.asList(
            "link", "ApplyUrl", "InquiryResultUrl", "noticeData"));
    private static final Map<String, byte[]> PNG_CACHE = new LinkedHashMap<String, byte[]>();

    private final StubServer server;
    private final JsonObject root;

    Catalogue(StubServer server) {
        this.server = server;
        InputStream in = StubServer.class.getResourceAsStream("/catalogue.json");
        if (in == null) {
            throw new IllegalStateException("catalogue.json is not on the class path");
        }
        try {
            root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The entries of one section (loans, cards, cardBanks, debitBanks, news...), live: changes stay for this server. */
    public synchronized List<JsonObject> list(String section) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (root.has(section)) {
            for (JsonElement e : root.getAsJsonArray(section)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** A section that is a list of texts. */
    public synchronized List<String> strings(String section) {
        List<String> out = new ArrayList<String>();
        if (root.has(section)) {
            for (JsonElement e : root.getAsJsonArray(section)) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    public synchronized JsonObject section(String name) {
        return root.getAsJsonObject(name);
    }

    /** The entry of a section whose field has this value (compared as text), or null. */
    public synchronized JsonObject find(String section, String field, String value) {
        for (JsonObject o : list(section)) {
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** The loan product with this Id, or null. */
    public JsonObject loan(String id) {
        return id == null ? null : find("loans", "Id", id.trim());
    }

    /** Adds one to a numeric field (applicant counts, read counts; kept as the type it had). */
    public synchronized void bump(JsonObject o, String field) {
        JsonElement v = o.get(field);
        if (v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
            o.addProperty(field, String.valueOf(Long.parseLong(v.getAsString()) + 1));
        } else {
            o.addProperty(field, (v == null ? 0 : v.getAsLong()) + 1);
        }
    }

    public String imageUrl(String name) {
        return server.baseUrl() + "img/" + name + ".png";
    }

    public String linkUrl(String path) {
        return server.baseUrl() + path;
    }

    /** A copy of an entry (or array) with image names and link paths turned into full URLs. */
    public synchronized JsonElement resolved(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(resolved(x));
            }
            return out;
        }
        if (!e.isJsonObject()) {
            return e.deepCopy();
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
            JsonElement v = f.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && !v.getAsString().isEmpty()
                    && !v.getAsString().startsWith("http")) {
                if (IMAGE_KEYS.contains(f.getKey())) {
                    v = new JsonPrimitive(imageUrl(v.getAsString()));
                } else if (LINK_KEYS.contains(f.getKey())) {
                    v = new JsonPrimitive(linkUrl(v.getAsString()));
                }
            } else {
                v = resolved(v);
            }
            out.add(f.getKey(), v);
        }
        return out;
    }

    public JsonArray resolvedList(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(resolved(o));
        }
        return a;
    }

    /** Clamps a page size the way the server accepts it (1..100, default 10). */
    static int pageSize(StubServer.Call c) {
        int n = c.getInt("pagesize", 10);
        return n < 1 ? 10 : Math.min(n, 100);
    }

    /** One 0-based page of a list; past the end, an empty list. */
    static <T> List<T> slice(List<T> all, int pageIndex, int pageSize) {
        int from = Math.max(pageIndex, 0) * pageSize;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    /** {page:{Paging, ApplicationId, RowCount, PageSize, CurrentPageIndex, SortExpress}, list} as CreditListvo/CardListvo read it. */
    static Map<String, Object> page(Object list, int rowCount, int pageIndex, int pageSize) {
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("Paging", true);
        page.put("ApplicationId", 0);
        page.put("RowCount", rowCount);
        page.put("PageSize", pageSize);
        page.put("CurrentPageIndex", pageIndex);
        page.put("SortExpress", new ArrayList<String>());
        Map<String, Object> rv = new LinkedHashMap<String, Object>();
        rv.put("page", page);
        rv.put("list", list);
        return rv;
    }

    /** {list, <key>:{RowCount:"n", CurrentPageIndex:"i"}} as the Page bean (strings) reads it; key "page" or "paging". */
    static Map<String, Object> textPage(Object list, int rowCount, int pageIndex, String key) {
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("RowCount", String.valueOf(rowCount));
        page.put("CurrentPageIndex", String.valueOf(pageIndex));
        Map<String, Object> rv = new LinkedHashMap<String, Object>();
        rv.put("list", list);
        rv.put(key, page);
        return rv;
    }

    /** A small solid-colour PNG for an image name, its colour taken from the name (so each name looks different). */
    static byte[] png(String name) {
        synchronized (PNG_CACHE) {
            byte[] cached = PNG_CACHE.get(name);
            if (cached != null) {
                return cached;
            }
            int w = 120;
            int h = 120;
            if (name.startsWith("banner")) {
                w = 720;
                h = 300;
            } else if (name.startsWith("startpage")) {
                w = 360;
                h = 640;
            } else if (name.startsWith("card")) {
                w = 320;
                h = 200;
            } else if (name.startsWith("news")) {
                w = 240;
                h = 160;
            }
            float hue = (float) (((name.hashCode() & 0x7fffffff) * 0.618034) % 1.0);
            int rgb = Color.HSBtoRGB(hue, 0.55f, 0.85f);
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            DataApi.fill(img, rgb);
            byte[] bytes = DataApi.png(img);
            PNG_CACHE.put(name, bytes);
            return bytes;
        }
    }
}
