/*
 * Walks the save flow: the menu's save item opens FileExplore for a result, the test picks a
 * folder there and hands the result back as the system would, then checks the file the app writes,
 * or that none is written.
 */
package com.mivazo.reddit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SaveTest extends AppTest {
    /**
     * Under the test's external storage; each test creates it before launch so FileExplore lists
     * it.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Saved");

    /** Taps the Saved folder in the FileExplore that the app started. */
    private FileExplore chooseSavedFolder() {
        FileExplore explore = opened(FileExplore.class).get();
        ListView list = explore.getListView();
        int position = 0;
        // getItemAtPosition throws once position passes the end, so the Saved folder must exist.
        while (!list.getItemAtPosition(position).equals("Saved/")) {
            position++;
        }
        shadowOf(list).performItemClick(position);
        return explore;
    }

    private void returnTo(IntentForResult started, Activity explore) {
        comeBack();
        // Robolectric doesn't pass a finished activity's result back, so the request intent, code
        // and data are handed over by hand once the user is back.
        shadowOf(activity).receiveResult(started.intent, shadowOf(explore).getResultCode(), shadowOf(explore).getResultIntent());
    }

    @Test
    public void theChosenFolderGetsTheSelectedPictureAsJpeg() throws Exception {
        folder.mkdirs();
        launch();
        shadowOf(activity).clickMenuItem(R.id.save);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        FileExplore explore = chooseSavedFolder();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // Save here returns result 1 with the path.
        assertEquals(1, shadowOf(explore).getResultCode());
        returnTo(started, explore);
        // Coming back to save must not load the subreddit again.
        assertNull(shadowOf(activity).getNextStartedService());
        File saved = new File(folder, "sunset.jpg");
        Host.idleUntil(() -> saved.length() > 0);
        // The file is written in the background, so the test waits for bytes, then checks the
        // first three, which begin every JPEG file.
        byte[] start = Arrays.copyOf(Files.readAllBytes(saved.toPath()), 3);
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}, start);
    }

    @Test
    public void backFromFileExploreSavesNothing() throws Exception {
        new File(folder, "Inner").mkdirs();
        launch();
        shadowOf(activity).clickMenuItem(R.id.save);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        FileExplore explore = chooseSavedFolder();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Open moves into Saved instead of returning, so the list becomes ../ then Inner/.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals("Inner/", explore.getListView().getItemAtPosition(1));
        explore.onBackPressed();
        returnTo(started, explore);
        // With no folder chosen no save starts: no progress dialog, and nothing beside Inner.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertArrayEquals(new String[] {"Inner"}, folder.list());
    }
}
