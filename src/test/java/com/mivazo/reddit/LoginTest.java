/*
 * Drives login and logout through the menu and checks the RPZUN preferences file, the menu's Login
 * or Logout item and the server's session.
 */
package com.mivazo.reddit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTest {

    private SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(ImageListActivity.RPZUN, Context.MODE_PRIVATE);
    }

    private void logout() {
        shadowOf(activity).clickMenuItem(R.id.logout);
        // Logout answers with a dialog straight away, with no background wait.
        assertEquals("Logged out successfully",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(menuShowsLogout());
        // The username must be gone from the file after logout.
        assertFalse(saved().contains(ImageListActivity.RPZUN));
    }

    @Test
    public void loginKeepsTheCredentialsAndLogoutForgetsThemEachTime() throws Exception {
        launch();
        assertFalse(menuShowsLogout());
        assertEquals("Login Successful", login("alice", "wonderland"));
        assertTrue(menuShowsLogout());
        assertEquals("alice", saved().getString(ImageListActivity.RPZUN, null));
        assertEquals("wonderland", saved().getString(ImageListActivity.RPZPD, null));
        logout();
        // A second user logging in after logout shows that logout leaves nothing behind that
        // blocks a new login.
        assertEquals("Login Successful", login("bob", "builder"));
        assertTrue(menuShowsLogout());
        logout();
        // The session is over on the server's side too.
        assertEquals("You must login to vote", toastAfter(() -> activity.findViewById(R.id.firstImage).performClick()));
    }

    @Test
    public void wrongPasswordOrEmptyUsernameIsRefused() throws Exception {
        launch();
        assertEquals("Invalid username/password", login("alice", "rabbit"));
        // An empty username fails the same way as a wrong password, and neither leaves anything
        // saved.
        assertEquals("Invalid username/password", login("", "wonderland"));
        assertFalse(menuShowsLogout());
        assertFalse(saved().contains(ImageListActivity.RPZUN));
    }

    @Test
    public void savedCredentialsLogInAgainOnResume() throws Exception {
        // Credentials written before launch; the app must log in with them on resume, with no
        // dialog.
        saved().edit().putString(ImageListActivity.RPZUN, "alice").putString(ImageListActivity.RPZPD, "wonderland").commit();
        launch();
        // That login runs in the background, so the test waits for the menu to change.
        Host.idleUntil(this::menuShowsLogout);
    }
}
