/*
 * Drives MainActivity under Robolectric to check the app shell. It covers the three-entry
 * navigation drawer and which tab a fresh start reopens, and the legal disclaimer and notification
 * start dialogs and whether their answers last into the next start. It also covers the start-up
 * check of stored credentials against TestServer, and messages pushed through
 * MyFcmListenerService. Each test keeps its controller in main so tearDown can end it. Tests that
 * restart end the old controller first, so the second start reads whatever the first one stored in
 * preferences.
 */
package com.dorrario.android.atmsapp;

import static com.dorrario.android.atmsapp.ShellTestKit.end;
import static com.dorrario.android.atmsapp.ShellTestKit.messageOf;
import static com.dorrario.android.atmsapp.ShellTestKit.prefs;
import static com.dorrario.android.atmsapp.ShellTestKit.run;
import static com.dorrario.android.atmsapp.ShellTestKit.shown;
import static com.dorrario.android.atmsapp.ShellTestKit.skipStartDialogs;
import static com.dorrario.android.atmsapp.ShellTestKit.startMain;
import static com.dorrario.android.atmsapp.ShellTestKit.waitFor;
import static com.dorrario.android.atmsapp.ShellTestKit.withNotificationReplies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dorrario.android.atmsapp.fcm.MyFcmListenerService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** The app shell: drawer tabs, start dialogs, credential check, pushed messages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Reassigned when a test restarts the app; the earlier controller is ended by the test itself,
     * so tearDown only has to end the latest one.
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        end(main);
    }

    /**
     * Robolectric records every shown dialog, and the latest is the one the previous step opened;
     * the cast expects the app's dialogs to be androidx AlertDialogs and throws ClassCastException
     * otherwise.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Expected texts come from the app's own string resources, so the assertions follow the
     * resource wording.
     */
    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /**
     * The drawer order is Map, Alerts, Notification, and Map is shown first; picking an entry
     * swaps the fragment, checks that row and closes the drawer; after a restart the last picked
     * tab, Notification, comes back.
     */
    @Test
    public void drawerListsTheTabsSwitchesBetweenThemAndReopensTheLastOne() {
        skipStartDialogs();
        main = startMain();
        // The drawer fragment's root view is itself the ListView, which is what makes this cast
        // hold.
        ListView drawer = (ListView) main.get().getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        assertEquals(3, drawer.getCount());
        assertEquals("Map", drawer.getItemAtPosition(0));
        assertEquals("Alerts", drawer.getItemAtPosition(1));
        assertEquals("Notification", drawer.getItemAtPosition(2));
        assertTrue(shown(main.get()) instanceof MapFragment);

        DrawerLayout drawerLayout = main.get().findViewById(R.id.drawer_layout);
        // Opened first so that the later assertion that a pick closes the drawer can actually
        // fail.
        drawerLayout.openDrawer(GravityCompat.START);
        shadowOf(drawer).performItemClick(1);
        run(500);
        assertTrue(shown(main.get()) instanceof AlertsFragment);
        assertEquals(1, drawer.getCheckedItemPosition());
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));

        shadowOf(drawer).performItemClick(2);
        run(300);
        assertTrue(shown(main.get()) instanceof NotificationFragment);
        assertTrue(main.get().findViewById(R.id.loginBtn).isShown());

        // A new activity from startMain, not a lifecycle replay, so the reopened tab must come
        // from stored state.
        end(main);
        main = startMain();
        assertTrue(shown(main.get()) instanceof NotificationFragment);
    }

    /**
     * Without skipStartDialogs the disclaimer comes first, and accepting it opens the notification
     * dialog; at the next start exactly one new dialog appears and it is the notification dialog,
     * so only the disclaimer answer is kept.
     */
    @Test
    public void acceptedDisclaimerIsNotAskedAgainAtTheNextStart() {
        main = startMain();
        AlertDialog disclaimer = latestDialog();
        assertEquals(text(R.string.LegalDisclaimer), messageOf(disclaimer));
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(300);
        assertEquals(text(R.string.NotificationDialog), messageOf(latestDialog()));
        end(main);

        // Counting before the restart makes plus one prove that a single dialog opened at the
        // second start.
        int shownBefore = ShadowDialog.getShownDialogs().size();
        main = startMain();
        assertEquals(shownBefore + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(text(R.string.NotificationDialog), messageOf(latestDialog()));
    }

    /**
     * ShadowProcess records the kill of the app's own pid instead of ending the test JVM.
     */
    @Test
    public void disagreeingWithTheDisclaimerEndsTheApp() {
        main = startMain();
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(300);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * The first positive click accepts the disclaimer, the second is the login choice of the
     * notification dialog.
     */
    @Test
    public void notificationDialogLoginOpensTheNotificationTab() {
        main = startMain();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(300);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(300);
        assertTrue(shown(main.get()) instanceof NotificationFragment);
    }

    /**
     * Accepting the disclaimer and then the negative button of the notification dialog leaves the
     * next start with no new dialog at all, so the shown count stays the same.
     */
    @Test
    public void doNotShowAgainIsRemembered() {
        main = startMain();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(300);
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(300);
        end(main);

        int shownBefore = ShadowDialog.getShownDialogs().size();
        main = startMain();
        assertEquals(shownBefore, ShadowDialog.getShownDialogs().size());
    }

    /**
     * TestServer refuses demo with password wrong, so the start-up check removes both stored
     * values and offers login through the invalid credentials dialog.
     */
    @Test
    public void storedWrongPasswordIsDroppedAndLoginOffered() throws Exception {
        TestServer.start();
        prefs().edit().putString("__USERNAME__", "demo").putString("__PASSWORD__", "wrong").commit();
        main = startMain();
        // The check goes to the local server, so the test waits for this exact message instead of
        // running a fixed time; the null test covers the moment before any dialog has shown.
        waitFor("invalid credentials dialog", () -> ShadowDialog.getLatestDialog() != null
                && text(R.string.InvalidCredentialsDialog).equals(messageOf(latestDialog())));
        assertNull(prefs().getString("__USERNAME__", null));
        assertNull(prefs().getString("__PASSWORD__", null));

        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(300);
        assertTrue(shown(main.get()) instanceof NotificationFragment);
    }

    /**
     * TestServer accepts demo/demo123; three seconds later no dialog of any kind has shown and the
     * username is still stored.
     */
    @Test
    public void storedValidCredentialsAreKept() throws Exception {
        TestServer.start();
        prefs().edit().putString("__USERNAME__", "demo").putString("__PASSWORD__", "demo123").commit();
        main = startMain();
        run(3000);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("demo", prefs().getString("__USERNAME__", null));
    }

    /**
     * No TestServer here; withNotificationReplies answers requests with an empty reply while the
     * block runs, so the check fails on the network rather than by refusal, and nothing is
     * removed.
     */
    @Test
    public void storedCredentialsAreKeptWhenTheCheckFailsOnTheNetwork() throws Exception {
        prefs().edit().putString("__USERNAME__", "demo").putString("__PASSWORD__", "demo123").commit();
        withNotificationReplies("", () -> {
            main = startMain();
            run(3000);
        });
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("demo", prefs().getString("__USERNAME__", null));
    }

    /**
     * A message pushed while the activity runs opens a dialog whose text is the message itself.
     */
    @Test
    public void messagePushedWhileTheAppIsOpenIsShown() {
        skipStartDialogs();
        main = startMain();
        push("Crash on I-35 NB");
        run(300);
        assertTrue(latestDialog().isShowing());
        assertEquals("Crash on I-35 NB", messageOf(latestDialog()));
    }

    /**
     * Pushed before any activity, the message becomes a notification; its content intent starts
     * the activity, which shows the message, and replaying stop and restart on that same activity
     * must not show it a second time.
     */
    @Test
    public void messageOpenedFromTheNotificationIsShownOnlyOnce() {
        skipStartDialogs();
        push("Crash on I-35 NB");
        NotificationManager notifications = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent opened = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent)
                .getSavedIntent();

        main = startMain(opened);
        assertEquals("Crash on I-35 NB", messageOf(latestDialog()));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(300);
        int shown = ShadowDialog.getShownDialogs().size();
        // The controller keeps the activity and its intent, so this cycle is what returning to the
        // app looks like.
        main.pause().stop().restart().start().resume();
        run(300);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Three services are created and destroyed in turn, yet at most one NotificationCleanup thread
     * may be added; counting before subtracts timers left by earlier tests in the same JVM.
     */
    @Test
    public void messagingServicesCreatedOneAfterAnotherShareOneCleanupTimer() {
        long before = cleanupTimers();
        for (int i = 0; i < 3; i++) Robolectric.buildService(MyFcmListenerService.class).create().destroy();
        assertTrue(cleanupTimers() - before <= 1);
    }

    /**
     * getAllStackTraces lists only live threads, so finished timers do not count.
     */
    private static long cleanupTimers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("NotificationCleanup")).count();
    }

    /**
     * A real created service gets a RemoteMessage for "global" whose data maps "message" to the
     * text, which leaves Firebase delivery out.
     */
    private static void push(String message) {
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage("global", Collections.singletonMap("message", message)));
    }
}
