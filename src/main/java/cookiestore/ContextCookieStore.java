/*
 * CookieStore persisted in private SharedPreferences under the "cookies" key. The saved text is
 * read back into memory at construction, and each save writes asynchronously through apply.
 */
package cookiestore;

import android.content.Context;
import android.content.SharedPreferences;

public class ContextCookieStore extends CookieStore {

    private final SharedPreferences preferences;

    public ContextCookieStore(Context context) {
        preferences = context.getSharedPreferences("cookie_store", Context.MODE_PRIVATE);
        restore(preferences.getString("cookies", ""));
    }

    @Override
    protected void persist(String text) {
        preferences.edit().putString("cookies", text).apply();
    }
}
