package permission;

import android.Manifest;
import android.content.Context;

import com.mellevia.yaoqi.zyyy.R;

import java.util.ArrayList;
import java.util.List;

/****
 * 权限转换为可读的权限组名称，每组一次
 ***/
public class PermissionNames {

    public static List<String> transform(Context context, List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name;
            switch (permission) {
                case Manifest.permission.CAMERA:
                    name = context.getString(R.string.permission_name_camera);
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    name = context.getString(R.string.permission_name_storage);
                    break;
                default:
                    name = permission;
            }
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
