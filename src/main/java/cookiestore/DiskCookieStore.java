/*
 * CookieStore backed by cookies.txt in the app's internal files directory. The file is read once
 * at construction, with a missing or unreadable file treated as no cookies, and it is fully
 * rewritten on each save. Write failures are ignored, so the in-memory cookies survive even when
 * the file falls behind.
 */
package cookiestore;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class DiskCookieStore extends CookieStore {

    private final File file;

    public DiskCookieStore(Context context) {
        file = new File(context.getFilesDir(), "cookies.txt");
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            restore(source.readUtf8());
        } catch (IOException ignored) {
        }
    }

    @Override
    protected void persist(String text) {
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeUtf8(text);
        } catch (IOException ignored) {
        }
    }
}
