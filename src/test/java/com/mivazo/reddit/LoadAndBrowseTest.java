/*
 * Checks what the gallery shows from the RedditServer's pages: picture filtering, the selected
 * post's texts, the loaded picture's size and border, paging when the last picture is selected, a
 * subreddit with no pictures and a missing network.
 */
package com.mivazo.reddit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoadAndBrowseTest extends AppTest {

    @Test
    public void launchShowsThePicturePostsOfTheSubreddit() throws Exception {
        launch();
        // With no selection set, the app reads r/pics.
        assertEquals("pics", ImageListActivity.subReddit);
        // a1, a2 and a4 of the first page; a3 links to a web page and is left out.
        assertEquals(3, gallery().getCount());
        // Position 2 is the third kept post, a4, because a3 was dropped.
        assertEquals(server.link(server.post("a4")), gallery().getItemAtPosition(2));
        assertEquals("Sunset over the bay (3)", text(R.id.title));
        assertEquals("152", text(R.id.up));
        assertEquals("12", text(R.id.down));
        // The picture arrives at the default quality, Medium: half size, with the border shown.
        ImageView picture = (ImageView) gallery().getSelectedView();
        // The picture arrives from the download thread, so the test waits until the stub is
        // replaced.
        Host.idleUntil(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.stub);
        assertEquals(RedditServer.PICTURE_WIDTH / 2, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertNotNull(picture.getBackground());
    }

    @Test
    public void selectingTheLastPictureLoadsTheNextPage() {
        launch();
        // Index 2 is the last of the three pictures, which asks for the next page.
        gallery().setSelection(2);
        Host.idle();
        assertEquals("Old stone bridge (2)", text(R.id.title));
        // Runs the sync started by that selection; the gallery then holds only the second page's
        // two pictures, and the texts follow that page's selected post.
        Host.runService(activity);
        assertEquals(2, gallery().getCount());
        assertEquals("Northern lights (5)", text(R.id.title));
        assertEquals("63", text(R.id.up));
    }

    @Test
    public void aSubredditWithoutPicturesSaysSo() {
        // Set before launch so the app takes the subreddit from editPref.
        Preference.selection = "editPref";
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("editPref", "AskReddit").commit();
        launch();
        assertEquals(0, gallery().getCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No images found in r/AskReddit"));
        // With no picture shown, the title, the arrows and the menu's post actions do nothing.
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.title).performClick();
        activity.findViewById(R.id.firstImage).performClick();
        activity.findViewById(R.id.secondImage).performClick();
        for (int item : new int[] {R.id.showcomment, R.id.comment, R.id.save}) {
            shadowOf(activity).clickMenuItem(item);
        }
        // Nothing may open: no screen started and no dialog beyond those already shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void withoutNetworkTheConnectionFailureClosesTheApp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the app show the failure dialog instead of starting the sync.
        shadowOf(cm).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(ImageListActivity.class).setup();
        assertNull(shadowOf(controller.get()).getNextStartedService());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A connection failure has occurred. Please check your network settings.",
                shadowOf(dialog).getMessage().toString());
        // The app stays open until the dialog's button is pressed.
        assertFalse(controller.get().isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(controller.get().isFinishing());
    }
}
