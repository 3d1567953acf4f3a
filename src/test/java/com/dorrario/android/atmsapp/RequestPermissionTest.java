/*
 * Checks the launch screen's two outcomes: whether coarse location is already held or is refused
 * at the prompt, it starts MainActivity with a permissionGranted extra saying which, then finishes
 * itself. The shadow application records each started activity, so both tests read the next one
 * back after setup.
 */
package com.dorrario.android.atmsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionTest {

    @Test
    public void grantedPermissionStartsMainActivityAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so setup finds the permission already held and
        // never prompts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        RequestPermission launcher = Robolectric.buildActivity(RequestPermission.class).setup().get();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The default here is false, so only an extra explicitly set to true passes.
        assertTrue(started.getBooleanExtra("permissionGranted", false));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void deniedAnswerStillStartsMainActivityWithoutPermission() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<RequestPermission> controller = Robolectric.buildActivity(RequestPermission.class).setup();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);

        // Answers the prompt as refused, through the same callback the system calls once the
        // permission dialog closes.
        controller.get().onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The default here is true, so passing means the extra is present and false, not merely
        // absent.
        assertFalse(started.getBooleanExtra("permissionGranted", true));
        assertTrue(controller.get().isFinishing());
    }
}
