package dj.name.mixer.djnamemixer.ClassPackage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import dj.name.mixer.djnamemixer.HostTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RequestPermissionsActivityTest extends HostTestBase {

    /** Answers the pending request as the system's permission dialog does. */
    private static void answer(Activity screen, String[] asked, int... results) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void asksAgainUntilAllAreGrantedThenOpensThePreviousIntent() {
        Intent previous = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        RequestPermissionsActivity screen = Robolectric.buildActivity(RequestPermissionsActivity.class,
                new Intent().putExtra("previous_intent", previous)).setup().get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(5, asked.length);
        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        answer(screen, asked, granted, granted, denied, granted, granted);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).peekNextStartedActivity().getAction());
        assertFalse(screen.isFinishing());

        answer(screen, asked, granted, granted, granted, granted, granted);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
