package permission;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mellevia.yaodian.yuanzhilindayaofang.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import grant.PermissionHelper;
import grant.PermissionRequest;
import rationale.RationaleHandler;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final WebView view = (WebView) activity.webView.getView();
    private final List<Object> chosen = new ArrayList<>();

    private void choosePng() {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, chosen::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{".png"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        });
    }

    private static String clickDialog(int button) {
        var dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void chosenFileReachesPage() {
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        choosePng();
        var chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, chooser.requestCode);
        assertEquals("image/png", chooser.intent.getType());
        shadowOf(activity).receiveResult(chooser.intent, RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        // the page is answered once; the Uris come from the WebView provider's parser, which Robolectric leaves out
        assertEquals(1, chosen.size());
        assertNull(activity.filePathCallback);
    }

    @Test
    public void storageRefusedForGoodLeadsToSettings() {
        choosePng();
        clickDialog(BUTTON_POSITIVE);
        var ask = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(ask.intent, RESULT_OK, new Intent()
                .putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{READ_EXTERNAL_STORAGE})
                .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PERMISSION_DENIED}));
        assertNull(chosen.get(0));
        assertTrue(clickDialog(BUTTON_POSITIVE).contains("存储"));
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    static class Receiver implements PermissionHelper.PermissionCallbacks {
        String log = "";
        public void onPermissionsGranted(int code, List<String> perms) { log += "granted" + perms; }
        public void onPermissionsDenied(int code, List<String> perms) { log += "denied" + perms; }
        @PermissionRequest(666) private void rerun() { log += "rerun"; }
    }

    @Test
    public void helperTellsReceiversAndRerunsOnlyWhenAllGranted() {
        Receiver all = new Receiver(), some = new Receiver();
        PermissionHelper.onRequestPermissionsResult(666, new String[]{"a", "b"}, new int[]{0, 0}, all);
        PermissionHelper.onRequestPermissionsResult(666, new String[]{"a", "b"}, new int[]{0, -1}, some);
        assertEquals("granted[a, b]rerun", all.log);
        assertEquals("granted[a]denied[b]", some.log);
    }

    @Test
    public void rationaleCancelEndsInDenied() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        List<String> answer = new ArrayList<>();
        PermissionUtil.with(activity).runtime().permission(CAMERA).rationale(new RationaleHandler())
                .onGranted(granted -> fail()).onDenied(answer::addAll).start();
        assertTrue(clickDialog(BUTTON_NEGATIVE).contains("相机"));
        assertEquals(List.of(CAMERA), answer);
    }
}
