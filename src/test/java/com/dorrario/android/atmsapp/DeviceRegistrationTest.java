/*
 * Checks device registration against the TestServer started before each test. It covers the About
 * page's custom-scheme link, the register screen's confirm dialog and enter key, the unregister
 * screen, and FeatureManager's launch and resume passes, which re-register a stored address and
 * check privileges. FeatureManager and ActivityManager hold static state, so resetStatics clears
 * it both before and after each test. Results from the server are awaited with the local waitFor,
 * and FeatureManager's log lines, read through ShadowLog, show which steps ran.
 */
package com.dorrario.android.atmsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** About's register link, the register and unregister screens and the periodic pass, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {
    /**
     * The About page must contain this link, and its web client must intercept loading it.
     */
    private static final String LINK = "dorrario-atmsapp://RegisterDevice";
    /**
     * Matched as a whole log message, so any change to the wording breaks the resume and launch
     * tests.
     */
    private static final String REREGISTER = "Email address is set, but userId is not, so will attempt to re-register";
    private Application app;
    private FeatureManager featureManager;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Resetting before getInstance makes each test work with a freshly created FeatureManager.
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        featureManager = FeatureManager.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        resetStatics();
    }

    /** FeatureManager and ActivityManager keep static state that would leak between tests. */
    public static void resetStatics() throws Exception {
        for (String name : new String[] {"instance", "testInstance"}) {
            // The field names must match FeatureManager's own, or getDeclaredField throws
            // NoSuchFieldException. Setting a static field takes null as the target object.
            Field field = FeatureManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Only the contents of the set are cleared; the set object stays in place.
        Field started = ActivityManager.class.getDeclaredField("startedActivities");
        started.setAccessible(true);
        ((Set<?>) started.get(null)).clear();
    }

    @Test
    public void aboutLinkOpensRegisterScreen() {
        Intent next = clickAboutLink();
        assertEquals(RegisterDeviceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void confirmedAddressIsRegisteredAndUserIdStored() throws Exception {
        RegisterDeviceActivity screen = Robolectric.buildActivity(RegisterDeviceActivity.class).setup().get();
        TextView button = screen.findViewById(R.id.registerButton);
        // The button stays disabled until an address is typed.
        assertFalse(button.isEnabled());
        ((EditText) screen.findViewById(R.id.emailAddressEditText)).setText("Driver@Example.org");
        button.performClick();

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.registerConfirmMessage), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the confirmation posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("driver@example.org", featureManager.getUserEmailAddress());
        waitFor(() -> featureManager.getUserId().length() > 0);
    }

    @Test
    public void enterKeyAsksForConfirmationOnlyWithAnAddressAndCancelSendsNothing() {
        RegisterDeviceActivity screen = Robolectric.buildActivity(RegisterDeviceActivity.class).setup().get();
        EditText email = screen.findViewById(R.id.emailAddressEditText);
        // The enter key on an empty field shows no dialog.
        email.onEditorAction(EditorInfo.IME_NULL);
        assertNull(ShadowDialog.getLatestDialog());

        email.setText("driver@example.org");
        email.onEditorAction(EditorInfo.IME_NULL);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling closes the dialog and stores no address.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(confirm.isShowing());
        assertEquals("", featureManager.getUserEmailAddress());
    }

    @Test
    public void aboutLinkOfRegisteredDeviceOpensUnregisterScreenWhichDeregisters() throws Exception {
        // Setting the address is enough to start registration; the wait lasts until the server's
        // user id is stored.
        featureManager.setUserEmailAddress("leaver@example.org");
        waitFor(() -> featureManager.getUserId().length() > 0);

        Intent next = clickAboutLink();
        assertEquals(UnregisterDeviceActivity.class.getName(), next.getComponent().getClassName());
        UnregisterDeviceActivity screen = Robolectric.buildActivity(UnregisterDeviceActivity.class, next).setup().get();
        assertEquals("leaver@example.org",
                ((TextView) screen.findViewById(R.id.unregisterDeviceEmailTextView)).getText().toString());
        screen.findViewById(R.id.unregisterButton).performClick();

        // Both values are cleared as soon as the button is clicked, while the server call is only
        // confirmed later, through its log line.
        assertEquals("", featureManager.getUserEmailAddress());
        assertEquals("", featureManager.getUserId());
        waitFor(() -> logged("DeregisterDevice operation returned response"));
    }

    @Test
    public void unregisterScreenWithoutAddressOpensRegisterScreen() {
        // With no stored address, the unregister screen sends the user to the register screen.
        Robolectric.buildActivity(UnregisterDeviceActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterDeviceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void periodicPassRegistersStoredAddressThenPrivilegeCheckGivesNoHash() throws Exception {
        storeAddressWithoutUserId("late@example.org");
        // An activity is shown, so the launch pass runs; the next test shows it is skipped when
        // nothing is shown.
        Robolectric.buildActivity(AppInfoActivity.class).setup();
        featureManager.appDidLaunch();

        // idleFor advances the looper's clock, so work the launch posted with a delay of up to 15
        // seconds runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor(() -> featureManager.getUserId().length() > 0);

        // Another five minutes of clock time brings on the privilege check. The server's reply
        // carries no unlockCodeHash, so the hash stays empty and the features stay locked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> logged("CheckPrivileges operation returned response"));
        assertTrue(logged("Missing unlockCodeHash in CheckPrivileges response"));
        assertEquals("", featureManager.getUnlockCodeHash());
        assertFalse(featureManager.areSpecialFeaturesUnlocked());
    }

    @Test
    public void passSkippedWhileNothingShowsRunsWhenAppResumes() throws Exception {
        storeAddressWithoutUserId("late@example.org");
        featureManager.appDidLaunch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // With no activity shown, the pass does nothing and logs nothing.
        assertFalse(logged(REREGISTER));

        Robolectric.buildActivity(AppInfoActivity.class).setup();
        featureManager.appHasResumed();
        // Checked with no wait: the resume pass logs its re-register decision before appHasResumed
        // returns.
        assertTrue(logged(REREGISTER));
        waitFor(() -> featureManager.getUserId().length() > 0);
    }

    private Intent clickAboutLink() {
        AppInfoActivity about = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        WebView web = about.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<a href=\"" + LINK));
        // shouldOverrideUrlLoading returning true means the client handled the link itself, by
        // starting the next screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, LINK));
        return shadowOf(app).getNextStartedActivity();
    }

    /** As left by a registration that never reached the server. */
    private void storeAddressWithoutUserId(String email) {
        // The preference file name and key must match FeatureManager's. commit() writes
        // synchronously, so the value is there before launch.
        app.getSharedPreferences("com.dorrario.android.atmsapp.FeatureManager.Preferences", Context.MODE_PRIVATE)
                .edit().putString("UserEmailAddress", email).commit();
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("atmsapp.FeatureManager").stream().anyMatch(l -> l.msg.equals(message));
    }

    /**
     * Polls for up to 20 seconds. Each round idles the main looper to deliver posted results, then
     * sleeps 50 ms to give background threads time to post them.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
