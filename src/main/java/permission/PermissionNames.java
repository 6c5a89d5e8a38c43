/*
 * Maps permission identifiers to readable names for display. The camera permission and any
 * ..._EXTERNAL_STORAGE permission get string resources, and all others keep their raw identifier.
 * Duplicates are dropped while order is kept, so READ and WRITE storage collapse into a single
 * storage entry.
 */
package permission;

import android.Manifest;
import android.content.Context;

import com.mellevia.yaoqi.zyyy.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionNames {

    public static List<String> transform(Context context, List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name = Manifest.permission.CAMERA.equals(permission) ? context.getString(R.string.permission_name_camera)
                    : permission.endsWith("_EXTERNAL_STORAGE") ? context.getString(R.string.permission_name_storage)
                    : permission;
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
