/*
 * Robolectric smoke run that starts MainActivity through a launcher intent. It prints what the web
 * view ended up with: the last loaded URL, the user agent and the object registered as the "TWAPI"
 * JavaScript interface. It asserts nothing, so it fails only if setup throws.
 */
package app;

import android.content.Intent;

import com.mellevia.yaodian.yuanzhilindayaofang.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // webView wraps the platform view, so getView is cast to android.webkit.WebView to reach
        // its Robolectric shadow.
        var view = (android.webkit.WebView) activity.webView.getView();
        var web = shadowOf(view);
        System.out.println("loaded URL: " + web.getLastLoadedUrl());
        System.out.println("user agent: " + view.getSettings().getUserAgentString());
        System.out.println("JS bridge:  TWAPI -> " + web.getJavascriptInterface("TWAPI"));
    }
}
