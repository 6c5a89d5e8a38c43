package permission;

import android.content.Context;

import java.util.List;

/****
 * 申请权限前向用户说明原因，由用户决定继续申请还是取消
 ***/
public interface Rationale {

    void showRationale(Context context, List<String> permissions, Executor executor);

    interface Executor {
        void execute();

        void cancel();
    }
}
