/*
 * Requests storage, audio recording, wake lock and internet permissions as soon as the screen
 * opens. Once all are granted, it starts the Intent passed in the "previous_intent" extra, with no
 * animation. Callers must supply that extra, because onCreate reads it before asking. If a
 * permission is refused, the screen asks again while the system can still show a rationale, and
 * otherwise closes.
 */
package dj.name.mixer.djnamemixer.ClassPackage;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;

public class RequestPermissionsActivity extends Activity {

    /**
     * Request code passed to requestPermissions; the result handler never compares it.
     */
    private static final int PERMISSIONS_REQUEST = 999;
    private Intent previousIntent;

    private static String[] permissions = {

            Manifest.permission.WRITE_EXTERNAL_STORAGE,

            Manifest.permission.READ_EXTERNAL_STORAGE,

            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.INTERNET


    };


    /**
     * Runtime permission requests exist from API level M onward, which this annotation marks; the
     * trace section brackets the call in system traces.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void askPermissions() {
        Trace.beginSection("requestPermissions");
        requestPermissions(permissions, PERMISSIONS_REQUEST);

        Trace.endSection();
    }

    /**
     * Returns true for an empty array, because the loop never runs.
     */
    private boolean allGranted(int[] grantResults) {
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    @Override protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);


        previousIntent = (Intent) getIntent().getExtras().get("previous_intent");

        askPermissions();
    
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode, final String[] permissions, final int[] grantResults) {
        if (allGranted(grantResults)) {
            // The NO_ANIMATION flag together with overridePendingTransition(0, 0) makes both the
            // hand-off to the target screen and this screen's exit instant.
            previousIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(previousIntent);
            finish();
            overridePendingTransition(0, 0);
        } else {
            // Keep asking while the system can still show its dialog for a denied permission;
            // one denied for good ends the screen.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED && shouldShowRequestPermissionRationale(permissions[i])) {
                    askPermissions();
                    return;
                }
            }
            finish();
        }
    }


}
