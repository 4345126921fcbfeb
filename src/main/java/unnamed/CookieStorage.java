/*
 * Stores every cookie as a Base64 string of a serialized SerializableHttpCookie under a key of
 * domain, path and name. add and remove write single keys, getCookies reads all of them and purges
 * those that are expired or can't be read, and get and getURIs build on getCookies. All methods
 * are synchronized on the instance, and each write is committed before the method returns.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.mitato.lib_core.api.SerializableHttpCookie;
import com.solnotor.gezi.GeziApplicationLike;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Cookie store kept in the "CookieStore" preferences, one entry per domain, path and name, so the
 * login session survives a restart. Every call reads the preferences, so all instances share the
 * cookies and AppPrefs.clearAll empties them for the running client too.
 */
public class CookieStorage implements CookieStore {
    /**
     * Looked up on every call rather than cached in a field, which is what lets separate instances
     * see the same data.
     */
    private static SharedPreferences prefs() {
        return GeziApplicationLike.getAppContext().getSharedPreferences("CookieStore", Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        // A cookie without a Domain attribute is stored under the request host, so a later request
        // to that host matches it in get.
        if (cookie.getDomain() == null) {
            cookie.setDomain(uri.getHost());
        }
        String key = key(cookie);
        // A cookie that is already expired (max-age 0, as sent on logout) removes the stored one.
        if (cookie.hasExpired()) {
            prefs().edit().remove(key).commit();
        } else {
            // commit writes synchronously, so the cookie is on disk before the response handling
            // goes on.
            prefs().edit().putString(key, encode(cookie)).commit();
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> cookies = new ArrayList<>();
        // Going through getCookies also purges expired and unreadable entries; only the domain is
        // matched, so path and secure flag play no part in the result.
        for (HttpCookie cookie : getCookies()) {
            if (HttpCookie.domainMatches(cookie.getDomain(), uri.getHost())) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            // Each value is a string written by encode; one that fails to decode or has expired is
            // deleted from the preferences rather than returned.
            HttpCookie cookie = decode((String) entry.getValue());
            if (cookie == null || cookie.hasExpired()) {
                prefs().edit().remove(entry.getKey()).commit();
            } else {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> uris = new ArrayList<>();
        for (HttpCookie cookie : getCookies()) {
            URI uri = URI.create("http://" + cookie.getDomain() + cookie.getPath());
            // Several cookies under one domain and path give a single URI.
            if (!uris.contains(uri)) {
                uris.add(uri);
            }
        }
        return uris;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        // Uses the same host default as add, so a cookie passed without a domain finds the key add
        // stored it under.
        if (cookie.getDomain() == null) {
            cookie.setDomain(uri.getHost());
        }
        String key = key(cookie);
        // Checked before the removal so the return value tells whether anything was stored.
        boolean contained = prefs().contains(key);
        prefs().edit().remove(key).commit();
        return contained;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean hadCookies = !prefs().getAll().isEmpty();
        prefs().edit().clear().commit();
        return hadCookies;
    }

    private static String key(HttpCookie cookie) {
        // A new cookie with the same three parts overwrites the old entry; for example, domain
        // a.b, path / and name sid give the key a.b|/|sid.
        return cookie.getDomain() + "|" + cookie.getPath() + "|" + cookie.getName();
    }

    private static String encode(HttpCookie cookie) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // HttpCookie does not implement Serializable, so it is wrapped before it is written.
            out.writeObject(new SerializableHttpCookie(cookie));
            out.close();
            // NO_WRAP keeps the string on one line; decode reads it with the same flag.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            // Writing to a byte array should not fail, so IOException is rethrown unchecked
            // instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null for an entry that can't be read back.
     */
    private static HttpCookie decode(String value) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
            return ((SerializableHttpCookie) in.readObject()).getCookie();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }
}
