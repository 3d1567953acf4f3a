/*
 * Each test starts TestServer, skips the start dialogs, starts MainActivity and shows the
 * Notification tab. It then logs in or out through the fields and buttons under R.id.container and
 * checks the __USERNAME__, __PASSWORD__ and gcmToken preferences. The login and logout forms
 * replace each other in the container, so a null lookup means that form is not shown, and
 * switching to another tab must leave neither behind.
 */
package com.dorrario.android.atmsapp;

import static com.dorrario.android.atmsapp.ShellTestKit.end;
import static com.dorrario.android.atmsapp.ShellTestKit.prefs;
import static com.dorrario.android.atmsapp.ShellTestKit.run;
import static com.dorrario.android.atmsapp.ShellTestKit.skipStartDialogs;
import static com.dorrario.android.atmsapp.ShellTestKit.startMain;
import static com.dorrario.android.atmsapp.ShellTestKit.waitFor;
import static com.dorrario.android.atmsapp.ShellTestKit.withNotificationReplies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Notification tab: log in against the local server, log out, switch tabs afterwards. */
@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {
    /**
     * Drawer positions, in the order the drawer lists the tabs.
     */
    private static final int MAP = 0, ALERTS = 1, NOTIFICATION = 2;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        skipStartDialogs();
        main = startMain();
        showTab(NOTIFICATION);
    }

    @After
    public void tearDown() {
        end(main);
    }

    /**
     * Calls the activity's drawer callback directly instead of clicking a drawer row.
     */
    private void showTab(int position) {
        main.get().onNavigationDrawerItemSelected(position);
        run(300);
    }

    /**
     * Looked up on each call because the fragment inside the container changes with the tab and
     * the login state.
     */
    private View container() {
        return main.get().findViewById(R.id.container);
    }

    private void logIn(String user, String password) {
        ((EditText) container().findViewById(R.id.usernameET)).setText(user);
        ((EditText) container().findViewById(R.id.passwordET)).setText(password);
        container().findViewById(R.id.loginBtn).performClick();
    }

    /**
     * TestServer accepts demo/demo123; the reply is awaited, and the logout button appearing marks
     * a finished login.
     */
    private void logInAsDemo() {
        logIn("demo", "demo123");
        waitFor("logout form", () -> container().findViewById(R.id.logoutBtn) != null);
    }

    /**
     * Both credentials are stored on login, while gcmToken appears only after registration, so it
     * is waited for separately.
     */
    @Test
    public void loginWithAUserOfTheServerShowsTheLogoutFormAndRegistersTheDevice() {
        logInAsDemo();
        assertNull(container().findViewById(R.id.loginBtn));
        assertEquals("demo", prefs().getString("__USERNAME__", null));
        assertEquals("demo123", prefs().getString("__PASSWORD__", null));
        waitFor("push token registered with the server", () -> prefs().getString("gcmToken", null) != null);
    }

    /**
     * The refusal comes as a toast; the login button is enabled again and nothing is stored.
     */
    @Test
    public void loginWithAWrongPasswordIsRefused() {
        logIn("demo", "wrong");
        waitFor("refusal", () -> "Invalid Credentials".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(container().findViewById(R.id.loginBtn).isEnabled());
        assertNull(container().findViewById(R.id.logoutBtn));
        assertNull(prefs().getString("__USERNAME__", null));
    }

    /**
     * After logging out, the username and push token are both cleared, and neither form may stay
     * in the container on the Map or Alerts tab.
     */
    @Test
    public void logoutUnregistersAndTabSwitchesAfterLoginAndLogoutLeaveNoStrayForm() {
        logInAsDemo();
        waitFor("push token registered with the server", () -> prefs().getString("gcmToken", null) != null);
        showTab(MAP);
        assertNull(container().findViewById(R.id.logoutBtn));
        assertNotNull(container().findViewById(R.id.layerGroupButtonsLayout));

        showTab(NOTIFICATION);
        container().findViewById(R.id.logoutBtn).performClick();
        waitFor("login form", () -> container().findViewById(R.id.loginBtn) != null);
        assertNull(prefs().getString("__USERNAME__", null));
        assertNull(prefs().getString("gcmToken", null));
        showTab(ALERTS);
        assertNull(container().findViewById(R.id.loginBtn));
        assertNull(container().findViewById(R.id.logoutBtn));
    }

    /**
     * The reply is a 200 whose 9-byte body is not JSON, "not json" plus a newline; login and
     * logout both report the connection failure and enable their button again.
     */
    @Test
    public void loginAndLogoutAnsweredWithoutJsonAreToldAndCanBeTriedAgain() throws Exception {
        String told = "Couldn't get a connection at the moment. Try again later.";
        withNotificationReplies("HTTP/1.1 200 OK\r\nContent-Length: 9\r\nConnection: close\r\n\r\nnot json\n", () -> {
            logIn("demo", "demo123");
            waitFor("failure told", () -> told.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(container().findViewById(R.id.loginBtn).isEnabled());

            // The login failed, so stored values fake a logged-in state, and switching tabs away
            // and back brings up the logout form.
            prefs().edit().putString("__USERNAME__", "demo").putString("gcmToken", "t").commit();
            showTab(MAP);
            showTab(NOTIFICATION);
            // Cleared so the wait sees a toast from the logout attempt rather than the one left by
            // the login.
            ShadowToast.reset();
            container().findViewById(R.id.logoutBtn).performClick();
            waitFor("failure told", () -> told.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(container().findViewById(R.id.logoutBtn).isEnabled());
        });
    }

}
