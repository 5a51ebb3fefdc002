/*
 * Keeps cookies in two in-memory maps that share one key built from name, domain and path, and
 * mirrors each cookie as a JSON string in the private "cookies" SharedPreferences so that it
 * survives restarts. The constructor rebuilds the maps from those strings and skips cookies that
 * have expired since. Expiry is stored as an absolute time in epoch milliseconds, or -1 for a
 * cookie with no max-age, and is turned back into a max-age on load. Each add and remove changes
 * the maps and the preferences together, under the object's lock.
 */
package com.lanmerex.wosbblibrary.utils.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 保存在 SharedPreferences 里的 CookieStore，应用重启后 cookie 仍在。每个 cookie 以"名称|域|路径"为键，
 * 连同它来自的 URI 和到期时刻存成一条 JSON
 */
public class PersistentCookieStore implements CookieStore {
    /**
     * Holds one JSON string per key. The key matches the key in uris and cookies.
     */
    private final SharedPreferences prefs;
    /**
     * Holds the URI each cookie came from, under the same key as in cookies. getURIs reads it.
     */
    private final Map<String, URI> uris = new HashMap<>();
    private final Map<String, HttpCookie> cookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            JSONObject json = JSON.parseObject((String) entry.getValue());
            HttpCookie cookie = new HttpCookie(json.getString("name"), json.getString("value"));
            cookie.setDomain(json.getString("domain"));
            cookie.setPath(json.getString("path"));
            cookie.setSecure(json.getBooleanValue("secure"));
            cookie.setVersion(json.getIntValue("version"));
            long expires = json.getLongValue("expires");
            // Rebuilds the max-age from the stored absolute expiry. For example, a stored expiry
            // 90,000 ms after now gives 90 s. A stored -1 stays -1, so the cookie lives for the
            // session again.
            cookie.setMaxAge(expires < 0 ? -1 : (expires - System.currentTimeMillis()) / 1000);
            if (!cookie.hasExpired()) {
                // Expired cookies are left out of the maps.
                uris.put(entry.getKey(), URI.create(json.getString("uri")));
                cookies.put(entry.getKey(), cookie);
            }
        }
    }

    private static String keyOf(HttpCookie cookie) {
        // A cookie whose name, domain and path match an earlier one replaces it in the maps and in
        // the preferences.
        return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
    }

    /** 已过期的 cookie（服务器以此删除 cookie）从存储中去掉 */
    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        String key = keyOf(cookie);
        // A max-age of 0 counts as expired. The key is removed instead of stored.
        if (cookie.hasExpired()) {
            remove(key);
            return;
        }
        uris.put(key, uri);
        cookies.put(key, cookie);
        // apply() writes in the background. The expiry becomes absolute: a max-age of 3600 s gives
        // now + 3,600,000 ms.
        prefs.edit().putString(key, new JSONObject()
                .fluentPut("uri", uri.toString())
                .fluentPut("name", cookie.getName())
                .fluentPut("value", cookie.getValue())
                .fluentPut("domain", cookie.getDomain())
                .fluentPut("path", cookie.getPath())
                .fluentPut("secure", cookie.getSecure())
                .fluentPut("version", cookie.getVersion())
                .fluentPut("expires", cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000)
                .toJSONString()).apply();
    }

    /** 域与 uri 的主机相符的未过期 cookie（CookieManager 存入时总会填上域） */
    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> result = new ArrayList<>();
        for (HttpCookie cookie : cookies.values()) {
            // Filters by domain and expiry only. A host of a.example.com matches a cookie with
            // domain .example.com.
            if (HttpCookie.domainMatches(cookie.getDomain(), uri.getHost()) && !cookie.hasExpired()) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<>();
        for (HttpCookie cookie : cookies.values()) {
            if (!cookie.hasExpired()) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        // Several cookies can share a URI. The set keeps each URI once, in first-seen order.
        return new ArrayList<>(new LinkedHashSet<>(uris.values()));
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        return remove(keyOf(cookie));
    }

    /**
     * Has no lock of its own. Its only callers are add and remove(URI, HttpCookie), which are both
     * synchronized.
     */
    private boolean remove(String key) {
        uris.remove(key);
        prefs.edit().remove(key).apply();
        // Returns true only when the key was in memory.
        return cookies.remove(key) != null;
    }

    @Override
    public synchronized boolean removeAll() {
        // Reports a change only when something was held in memory.
        boolean changed = !cookies.isEmpty();
        uris.clear();
        cookies.clear();
        prefs.edit().clear().apply();
        return changed;
    }
}
