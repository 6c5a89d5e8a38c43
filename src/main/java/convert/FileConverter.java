/*
 * Streams an OkHttp response body to a file and reports download progress on the main thread.
 * Bytes are copied in 8 KB chunks. After each chunk, a Progress holding the cumulative fraction is
 * posted to the callback. The callback must be set before convertResponse runs, because every
 * chunk posts to it.
 */
package convert;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import callback.ResponseCallback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileConverter {

    private final String destFileDir;
    private final String destFileName;
    private ResponseCallback<File> callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FileConverter(String destFileDir, String destFileName) {
        // A null directory falls back to the public Downloads folder on external storage.
        this.destFileDir = destFileDir != null ? destFileDir
                : Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS;
        this.destFileName = destFileName;
    }

    public void setCallback(ResponseCallback<File> callback) {
        this.callback = callback;
    }

    public File convertResponse(Response response) throws IOException {
        String fileName = destFileName;
        if (fileName == null) {
            List<String> segments = response.request().url().pathSegments();
            // Without a given name, the last URL path segment is used; for example, /files/app.apk
            // gives app.apk.
            fileName = segments.get(segments.size() - 1);
        }
        File dir = new File(destFileDir);
        // The result of mkdirs is ignored; if the directory cannot be created, opening the output
        // stream throws instead.
        dir.mkdirs();
        File file = new File(dir, fileName);
        ResponseBody body = response.body();
        // contentLength is -1 when the server does not state a size.
        long total = body.contentLength();
        long current = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                current += count;
                final Progress progress = new Progress();
                // An unknown or zero length keeps the fraction at 0; for example, 4096 of 8192
                // bytes gives 0.5.
                progress.fraction = total > 0 ? (float) current / total : 0;
                // A fresh Progress is captured for each chunk, so each queued post on the main
                // thread keeps its own fraction.
                mainHandler.post(() -> callback.onDownloadProgress(progress));
            }
        }
        return file;
    }
}
