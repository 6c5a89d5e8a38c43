/*
 * CookieStore that never persists, so cookies last only for the life of this process.
 */
package cookiestore;

public class MemoryCookieStore extends CookieStore {

    @Override
    protected void persist(String text) {
    }
}
