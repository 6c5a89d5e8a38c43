/*
 * Robolectric tests of cookie persistence. One test covers CookieJarAdapter over an in-memory
 * store: host matching and expiry. The other checks that a DiskCookieStore writes cookies that a
 * new instance on the same context can read back.
 */
package cookie;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cookiestore.DiskCookieStore;
import cookiestore.MemoryCookieStore;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CookieJarAdapterTest {

    private final HttpUrl shop = HttpUrl.get("https://shop.test/cart");
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cookieComesBackForItsHostOnlyUntilExpired() {
        CookieJarAdapter jar = new CookieJarAdapter(new MemoryCookieStore());
        // Max-Age=0 makes the second cookie expired at once, so only sid may come back. No Domain
        // is given, so sid is host-only for shop.test.
        jar.saveFromResponse(shop, Arrays.asList(Cookie.parse(shop, "sid=1; Max-Age=600"),
                Cookie.parse(shop, "old=2; Max-Age=0")));
        // The default path taken from /cart is "/", so /orders still matches.
        assertEquals("[sid]", names(jar.loadForRequest(HttpUrl.get("https://shop.test/orders"))));
        assertTrue(jar.loadForRequest(HttpUrl.get("https://other.test/")).isEmpty());
    }

    @Test
    public void diskStoreKeepsCookiesWhenMadeAnew() {
        Cookie cookie = Cookie.parse(shop, "sid=9; Domain=shop.test; Path=/; Max-Age=600");
        // Saving and loading use separate instances, so the cookie can only come from what was
        // stored through the context.
        new DiskCookieStore(context).saveCookies(Collections.singletonList(cookie));
        assertEquals("[sid]", names(new DiskCookieStore(context).loadCookies(HttpUrl.get("http://www.shop.test/"))));
    }

    private static String names(List<Cookie> cookies) {
        // A list of cookie names is joined into a string such as "[sid]" for a plain string
        // comparison.
        return cookies.stream().map(Cookie::name).toList().toString();
    }
}
