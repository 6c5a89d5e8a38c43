/*
 * Hook for explaining permissions before they are requested; the Executor either proceeds with the
 * request or cancels it.
 */
package permission;

import android.content.Context;

import java.util.List;

public interface Rationale {

    void showRationale(Context context, List<String> permissions, Executor executor);

    interface Executor {
        void execute();

        void cancel();
    }
}
