/*
 * In-memory cookie store with a pluggable persistence hook. Cookies are keyed by domain, path and
 * name, so a newer cookie with the same key replaces the older one. After every save, the whole
 * set is serialised and handed to persist, one line per cookie: a URL, a tab, then the cookie's
 * header form. Subclasses pass that text to restore to rebuild the map.
 */
package cookiestore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public abstract class CookieStore {

    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    protected abstract void persist(String text);

    protected void restore(String text) {
        // Lines without a tab are skipped, and a line whose cookie text fails to parse is dropped.
        for (String line : text.split("\n")) {
            String[] parts = line.split("\t", 2);
            if (parts.length < 2) continue;
            Cookie cookie = Cookie.parse(HttpUrl.get(parts[0]), parts[1]);
            if (cookie != null) put(cookie);
        }
    }

    private void put(Cookie cookie) {
        // Key example: domain example.com, path / and name sid give example.com/|sid.
        cookies.put(cookie.domain() + cookie.path() + "|" + cookie.name(), cookie);
    }

    public synchronized void saveCookies(List<Cookie> newCookies) {
        StringBuilder text = new StringBuilder();
        for (Cookie cookie : newCookies) put(cookie);
        for (Cookie cookie : cookies.values()) {
            // Each line gets an https base URL built from the cookie's domain and path, so that
            // restore can parse the cookie against a URL again.
            text.append("https://").append(cookie.domain()).append(cookie.path())
                    .append('\t').append(cookie).append('\n');
        }
        persist(text.toString());
    }

    public synchronized List<Cookie> loadCookies(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies.values()) {
            // Expired cookies stay in the map and in the persisted text; they are filtered out
            // only here.
            if (cookie.expiresAt() > now && cookie.matches(url)) result.add(cookie);
        }
        return result;
    }
}
