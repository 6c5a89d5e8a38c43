/*
 * Robolectric tests of MainActivity's file chooser and its runtime permission flows. Robolectric
 * records permission requests as activities started for a result. `answer` replies to such a
 * request with name and result arrays, and `clickDialog` presses a button on the latest alert
 * dialog. `chosen` collects every value the page's file callback receives, including null, so the
 * tests can count the answers and check for empty ones.
 */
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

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
    /**
     * The capture flag is read by the chooser parameters, so one test can ask first for a file and
     * then for a photo.
     */
    private boolean capture;

    private void choosePng() {
        // Without this mapping the ".png" accept type could not be turned into the image/png type
        // checked later.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, chosen::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{".png"}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        });
    }

    /**
     * The looper is idled after the click so that work the button posted runs before the test goes
     * on.
     */
    private static String clickDialog(int button) {
        var dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Every permission gets the same result, so the names and results arrays always have equal
     * length.
     */
    private void answer(ShadowActivity.IntentForResult ask, int result, String... permissions) {
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, result);
        shadowOf(activity).receiveResult(ask.intent, RESULT_OK, new Intent()
                .putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, permissions).putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void chosenFileReachesPageAndCancelledPhotoDoesNot() {
        // With both permissions granted, the chooser opens straight away, with no dialog.
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, CAMERA);
        choosePng();
        var chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, chooser.requestCode);
        assertEquals("image/png", chooser.intent.getType());
        shadowOf(activity).receiveResult(chooser.intent, RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        // the page is answered once; the Uris come from the WebView provider's parser, which Robolectric leaves out
        assertEquals(1, chosen.size());
        // The callback is cleared after its single answer, so a later result cannot reach the page
        // a second time.
        assertNull(activity.filePathCallback);
        capture = true;
        choosePng();
        // Result code 0 with no data is a cancelled capture; the page must get null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0, null);
        assertNull(chosen.get(1));
    }

    @Test
    public void storageRefusedForGoodLeadsToSettings() {
        // No permission is granted here, so a dialog comes first; its positive button leads to the
        // storage request.
        choosePng();
        clickDialog(BUTTON_POSITIVE);
        answer(shadowOf(activity).getNextStartedActivityForResult(), PERMISSION_DENIED, READ_EXTERNAL_STORAGE);
        // The refusal answers the page with null, and a second dialog then offers the app's
        // details settings.
        assertNull(chosen.get(0));
        assertTrue(clickDialog(BUTTON_POSITIVE).contains("存储"));
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void qrPermissionsAskedAtStartAndAgainOnlyAfterGrant() {
        // The activity asks for camera and storage with request code 666 as soon as it starts.
        var ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(666, ask.requestCode);
        answer(ask, PERMISSION_DENIED, CAMERA, READ_EXTERNAL_STORAGE);
        // After a refusal there must be no new request; granting the same request must start
        // another one with request code 666.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        answer(ask, PERMISSION_GRANTED, CAMERA, READ_EXTERNAL_STORAGE);
        assertEquals(666, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void rationaleCancelEndsInDenied() {
        // With a rationale due, RationaleHandler shows a dialog before asking. Pressing its
        // negative button must end in onDenied with CAMERA, and onGranted fails the test if it is
        // ever reached.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        List<String> answer = new ArrayList<>();
        PermissionUtil.with(activity).runtime().permission(CAMERA).rationale(new RationaleHandler())
                .onGranted(granted -> fail()).onDenied(answer::addAll).start();
        assertTrue(clickDialog(BUTTON_NEGATIVE).contains("相机"));
        assertEquals(List.of(CAMERA), answer);
    }
}
