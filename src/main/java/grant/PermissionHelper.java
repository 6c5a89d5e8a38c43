/*
 * Runtime permission helpers in two halves: requesting, with an optional rationale dialog first,
 * and dispatching the result. Results are split into granted and denied lists and passed to any
 * receiver that implements PermissionCallbacks. When every requested permission was granted, each
 * receiver's methods annotated with PermissionRequest for the same request code are also called by
 * reflection. The activity must forward its onRequestPermissionsResult here for this dispatch to
 * happen.
 */
package grant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import permission.PermissionUtil;

public class PermissionHelper {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        return PermissionUtil.hasPermission(context, perms);
    }

    public static void requestPermissions(final Activity activity, String rationale, final int requestCode, final String... perms) {
        // The dialog appears only when the system says at least one permission needs explaining,
        // and its button then issues the request. Activity.requestPermissions needs API 23.
        if (PermissionUtil.shouldShowRationale(activity, Arrays.asList(perms))) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton("确定", (dialog, which) -> activity.requestPermissions(perms, requestCode))
                    .show();
        } else {
            activity.requestPermissions(perms, requestCode);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults is indexed in step with permissions, so each name lands in exactly one of
        // the two lists.
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                // A mixed result calls both callbacks, granted first.
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            // Annotated methods run only on full success; for example, CAMERA granted but storage
            // denied runs none. This check also applies to receivers that do not implement
            // PermissionCallbacks.
            if (!granted.isEmpty() && denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        // getDeclaredMethods covers the receiver class's own methods, private ones included, but
        // not inherited ones. Annotated methods must take no parameters, since invoke passes none.
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            PermissionRequest annotation = method.getAnnotation(PermissionRequest.class);
            if (annotation != null && annotation.value() == requestCode) {
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (ReflectiveOperationException e) {
                    // Reflection failures, including an exception thrown inside the annotated
                    // method, surface as an unchecked RuntimeException.
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
