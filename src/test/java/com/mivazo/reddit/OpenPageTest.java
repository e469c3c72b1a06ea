/*
 * Checks the screens the main activity opens: the picture page on a double tap, the comments page
 * from the title or the menu, and the exit question on Back.
 */
package com.mivazo.reddit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ZoomControls;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OpenPageTest extends AppTest {

    /** The WebView of the page that the app opened last. */
    private WebView openedPage(Class<? extends Activity> page) {
        return (WebView) opened(page).get().findViewById(R.id.webView);
    }

    @Test
    public void doubleTapOpensThePictureWithHiddenZoomControls() {
        launch();
        // Two down-up pairs 100 ms apart at the same point, all with down time t, make the double
        // tap, which opens the first picture, a1.
        long t = 1000;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            gallery().dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, actions[i], 50, 50, 0));
        }
        WebView webView = openedPage(webActivity.class);
        assertEquals(server.link(server.post("a1")), shadowOf(webView).getLastLoadedUrl());
        ViewGroup content = (ViewGroup) webView.getRootView().findViewById(android.R.id.content);
        // The zoom controls must be the last child of the content view, present but hidden.
        View zoom = content.getChildAt(content.getChildCount() - 1);
        assertTrue(zoom instanceof ZoomControls);
        assertEquals(View.GONE, zoom.getVisibility());
        // Coming back from the page keeps the pictures: the subreddit is not loaded again.
        comeBack();
        // No sync starts on return, and the three pictures remain.
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals(3, gallery().getCount());
    }

    @Test
    public void titleAndMenuShowTheCommentsOfTheSelectedPost() {
        launch();
        // Built on the fixed reddit host, not the RedditServer's URL, with .compact after the
        // post's comments path.
        String comments = "http://www.reddit.com/r/pics/comments/a1/.compact";
        activity.findViewById(R.id.title).performClick();
        assertEquals(comments, shadowOf(openedPage(ShowCommentsActivity.class)).getLastLoadedUrl());
        shadowOf(activity).clickMenuItem(R.id.showcomment);
        assertEquals(comments, shadowOf(openedPage(ShowCommentsActivity.class)).getLastLoadedUrl());
    }

    @Test
    public void backAsksBeforeClosing() {
        launch();
        // The key goes straight to onKeyDown, which must answer with the dialog rather than
        // finish.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The app finishes only after the positive button is pressed.
        assertTrue(activity.isFinishing());
    }
}
