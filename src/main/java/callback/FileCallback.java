/*
 * Callback that writes a response to a file. convertResponse hands the OkHttp response to a
 * FileConverter built from an optional directory and file name, then closes the response and
 * returns the file. The converter keeps a reference back to this callback.
 */
package callback;

import java.io.File;
import java.io.IOException;

import convert.FileConverter;
import okhttp3.Response;

/****
 * <p>
 * 文件回调
 * <p/>
 ***/
public abstract class FileCallback extends DefaultCallback<File> {

    private FileConverter fileConverter;

    public FileCallback() {
        this(null);
    }

    public FileCallback(String destFileName) {
        this(null, destFileName);
    }

    public FileCallback(String destFileDir, String destFileName) {
        fileConverter = new FileConverter(destFileDir, destFileName);
        // The converter is given this callback so it can call back into it while converting.
        fileConverter.setCallback(this);
    }

    @Override
    public File convertResponse(Response response) throws IOException {
        File file = fileConverter.convertResponse(response);
        // The response is closed only after the converter has finished reading its body.
        response.close();
        return file;
    }
}
