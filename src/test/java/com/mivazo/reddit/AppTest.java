/*
 * Base of the app tests: each test gets a fresh RedditServer, and the helpers drive
 * ImageListActivity through Robolectric, running the sync and waiting on background work by hand,
 * since neither happens on its own here. launch() comes first, as the other helpers read activity.
 */
package com.mivazo.reddit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the app from ImageListActivity against the reddit stand-in, with 4 posts a page. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected RedditServer server;
    protected ActivityController<ImageListActivity> controller;
    protected ImageListActivity activity;

    @Before
    public void startServer() throws Exception {
        server = Host.startServer("stubs/reddit-data.txt", 4);
        // selection is static and would otherwise carry over from the test before.
        Preference.selection = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void launch() {
        // setup() runs create, start, resume and visible, so the activity has already asked for
        // SyncService when it returns.
        controller = Robolectric.buildActivity(ImageListActivity.class).setup();
        activity = controller.get();
        // The first page reaches the gallery only after this, since Robolectric records started
        // services without running them.
        Host.runService(activity);
    }

    /** Builds the screen that the app started last, which must be of the given class. */
    protected <T extends Activity> ActivityController<T> opened(Class<T> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails on the wrong class; the screen is then built from the very intent, so it sees the
        // app's extras.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The user leaves for another screen and comes back. */
    protected void comeBack() {
        controller.pause().stop().restart().resume();
    }

    protected Gallery gallery() {
        return (Gallery) activity.findViewById(R.id.gallery);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Does the action and waits for the toast that the background work ends with. */
    protected String toastAfter(Runnable action) throws InterruptedException {
        // Counted first so a toast from earlier work can't end the wait.
        int shown = ShadowToast.shownToastCount();
        action.run();
        Host.idleUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills the dialog that the menu item opens and presses its positive button. */
    protected void fillDialog(int menuItem, int[] fields, String... values) {
        shadowOf(activity).clickMenuItem(menuItem);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // fields and values pair by index; values needs at least as many entries as fields.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    protected String login(String user, String password) throws InterruptedException {
        return toastAfter(() -> fillDialog(R.id.login, new int[] {R.id.username_edit, R.id.password_edit}, user, password));
    }

    /** Whether the options menu, as the app prepares it, offers Logout rather than Login. */
    protected boolean menuShowsLogout() {
        // A new menu each call, so items hidden by an earlier call can't leak into this answer.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.logout).isVisible() && !menu.findItem(R.id.login).isVisible();
    }
}
