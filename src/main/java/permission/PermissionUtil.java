/*
 * Fluent runtime-permission request. with(activity) creates a builder, permission, rationale,
 * onGranted and onDenied fill it in, and start runs it. start checks which permissions are still
 * missing. If none are, the granted listener gets the full list at once. Otherwise an optional
 * rationale is shown first, and the request is then made from a headless fragment added to the
 * activity, which re-checks the permissions when the system answers and calls exactly one
 * listener.
 */
package permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {

    private final Activity activity;
    /**
     * permission must be called before start, because the missing-permission check iterates this
     * array.
     */
    private String[] permissions;
    private Rationale rationale;
    /**
     * Both listeners must be set before start, since each path calls one of them without a null
     * check.
     */
    private PermissionListener<List<String>> grantedListener;
    private PermissionListener<List<String>> deniedListener;

    private PermissionUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * True only when every given permission is granted; an empty argument list gives true.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A permission that is missing and gets no rationale suggestion counts as permanently denied.
     * This also matches a permission never asked for, because the system suggests no rationale
     * before the first request.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            if (!hasPermission(activity, permission) && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean shouldShowRationale(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public static PermissionUtil with(Activity activity) {
        return new PermissionUtil(activity);
    }

    /**
     * Does nothing but return the builder, so it can sit in the chain.
     */
    public PermissionUtil runtime() {
        return this;
    }

    public PermissionUtil permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionUtil rationale(Rationale rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionUtil onGranted(PermissionListener<List<String>> listener) {
        grantedListener = listener;
        return this;
    }

    public PermissionUtil onDenied(PermissionListener<List<String>> listener) {
        deniedListener = listener;
        return this;
    }

    private List<String> deniedPermissions() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public void start() {
        final List<String> denied = deniedPermissions();
        // When every permission is already held, the system dialog is skipped entirely.
        if (denied.isEmpty()) {
            grantedListener.onAction(Arrays.asList(permissions));
        } else if (rationale != null && shouldShowRationale(activity, denied)) {
            rationale.showRationale(activity, denied, new Rationale.Executor() {
                @Override
                public void execute() {
                    request();
                }

                @Override
                public void cancel() {
                    deniedListener.onAction(denied);
                }
            });
        } else {
            request();
        }
    }

    private void request() {
        // The request goes through a fragment so that the result comes back to the fragment's
        // onRequestPermissionsResult; commitAllowingStateLoss lets this run even after the
        // activity has saved its state.
        RequestFragment fragment = new RequestFragment();
        fragment.request = this;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {

        /**
         * Set by request just before the fragment is added; onCreate and the result handler both
         * depend on it.
         */
        private PermissionUtil request;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Request code 1 is fixed, since each fragment handles a single request.
            requestPermissions(request.permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment removes itself first. It then decides from the current permission state
            // rather than from grantResults, so a permission granted elsewhere in the meantime
            // still counts.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            List<String> denied = request.deniedPermissions();
            if (denied.isEmpty()) {
                request.grantedListener.onAction(Arrays.asList(request.permissions));
            } else {
                request.deniedListener.onAction(denied);
            }
        }
    }
}
