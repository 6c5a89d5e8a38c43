/*
 * Shows a dialog listing the readable names of the missing permissions, one per line, inside a
 * rationale message resource. The dialog is not cancellable, so the user can leave it only through
 * one of its two buttons. "允许" continues the request through the executor and "拒绝" cancels it.
 */
package rationale;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.mellevia.yaoqi.zyyy.R;

import java.util.List;

import permission.PermissionNames;
import permission.Rationale;

public class RationaleHandler implements Rationale {

    @Override
    public void showRationale(Context context, List<String> permissions, final Executor executor) {
        String message = context.getString(R.string.message_permission_rationale,
                TextUtils.join("\n", PermissionNames.transform(context, permissions)));
        new AlertDialog.Builder(context)
                .setTitle("权限申请")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("允许", (dialog, which) -> executor.execute())
                .setNegativeButton("拒绝", (dialog, which) -> executor.cancel())
                .show();
    }
}
