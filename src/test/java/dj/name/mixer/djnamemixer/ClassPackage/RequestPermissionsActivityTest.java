/*
 * Tests how RequestPermissionsActivity handles the system's permission answers. open starts it
 * with a "previous_intent" that points at MainActivity. answer plays the system dialog's part by
 * returning the names and results extras for the pending request. The tests check that the screen
 * either asks again, opens the previous intent once everything is granted, or finishes.
 */
package dj.name.mixer.djnamemixer.ClassPackage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import dj.name.mixer.djnamemixer.HostTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RequestPermissionsActivityTest extends HostTestBase {

    /** Answers the pending request as the system's permission dialog does. */
    private static void answer(Activity screen, String[] asked, int... results) {
        // getNextStartedActivityForResult consumes the pending request, so each call answers a
        // different request.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /**
     * The results passed to answer are given in the same order as the asked permissions.
     */
    private static final int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;

    private static RequestPermissionsActivity open() {
        Intent previous = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(RequestPermissionsActivity.class,
                new Intent().putExtra("previous_intent", previous)).setup().get();
    }

    @Test
    public void asksAgainUntilAllAreGrantedThenOpensThePreviousIntent() {
        RequestPermissionsActivity screen = open();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // Five permissions are asked for together in one request, and the results below are listed
        // in that order.
        assertEquals(5, asked.length);
        // Denied once: the system can still show its dialog.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        // Only the third permission is denied. Because the system can still show its dialog, the
        // screen starts a new request and stays open.
        answer(screen, asked, granted, granted, denied, granted, granted);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).peekNextStartedActivity().getAction());
        assertFalse(screen.isFinishing());

        // Once all five are granted, MainActivity is opened and the permission screen finishes.
        answer(screen, asked, granted, granted, granted, granted, granted);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPermissionDeniedForGoodEndsTheScreenInsteadOfAskingAgain() {
        RequestPermissionsActivity screen = open();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // No rationale flag is set here, so the denial counts as permanent. No new request is
        // started, and the screen finishes.
        answer(screen, asked, granted, granted, denied, granted, granted);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertTrue(screen.isFinishing());
    }
}
