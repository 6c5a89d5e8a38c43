/*
 * Downloads an APK from the address in the "apkUrl" extra into the app's external Downloads
 * directory, then launches the package installer on it. Progress, success and failure are posted
 * as H5ToAPPCallBackEvent objects on the default EventBus. The service stops itself for this start
 * id once the request finishes, whichever way it ends, and it is not restarted if killed.
 */
package com.mellevia.yaodian.yuanzhilindayaofang.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.lzy.okgo.model.Progress;
import com.mellevia.yaodian.yuanzhilindayaofang.bean.H5ToAPPCallBackEvent;

import java.io.File;

import callback.FileCallback;
import http.HttpManager;
import model.ApiResponse;

import org.greenrobot.eventbus.EventBus;

public class UpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
        HttpManager.getInstance().get(intent.getStringExtra("apkUrl"), new FileCallback(dir, null) {
            // Last whole percentage reported; starting at -1 makes the very first callback post,
            // even at 0%.
            private int percent = -1;

            @Override
            public void onDownloadProgress(Progress progress) {
                // Fractions are truncated to whole percentages and posted only when that number
                // changes; for example, 0.503 and 0.509 both give 50 and produce a single event.
                if ((int) (progress.fraction * 100) != percent) {
                    percent = (int) (progress.fraction * 100);
                    post("downloadProgress", String.valueOf(percent));
                }
            }

            @Override
            public void onSuccess(ApiResponse<File> response) {
                File file = response.getResult();
                Intent install = new Intent(Intent.ACTION_VIEW);
                // A file URI is handed to the installer. FLAG_ACTIVITY_NEW_TASK is needed because
                // the activity is started from a service context rather than an activity.
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
                post("downloadSuccess", file.getAbsolutePath());
            }

            @Override
            public void onError(ApiResponse<File> response) {
                // String.valueOf turns a null exception message into the text "null" instead of
                // failing.
                post("downloadFail", String.valueOf(response.getException().getMessage()));
            }

            @Override
            public void onFinish() {
                // Stopping with this start id ends the service only if no later start command has
                // arrived in the meantime.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private static void post(String action, String data) {
        EventBus.getDefault().post(new H5ToAPPCallBackEvent(action, data));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
