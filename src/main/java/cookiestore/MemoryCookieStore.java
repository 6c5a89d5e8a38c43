package cookiestore;

/****
 * 只保存在内存中的Cookie
 ***/
public class MemoryCookieStore extends CookieStore {

    @Override
    protected void persist(String text) {
    }
}
