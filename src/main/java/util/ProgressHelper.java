/*
 * Drives a progress bar for page loads. start resets the bar to 0 and shows it, and setProgress
 * updates it, hiding it at 100 or above. After release the bar reference is null, so any further
 * call fails.
 */
package util;

import android.view.View;
import android.widget.ProgressBar;

public class ProgressHelper {

    private ProgressBar progressBar;

    public ProgressHelper(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void start() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void release() {
        progressBar = null;
    }
}
