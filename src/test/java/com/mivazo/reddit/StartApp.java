package com.mivazo.reddit;

import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start here: launches ImageListActivity under Robolectric against the reddit stand-in
 * (data file from -Dreddit.data, stubs/reddit-data.txt by default) and prints the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // 25 is the listing page size, so each page holds at most 25 posts.
        RedditServer server = Host.startServer(System.getProperty("reddit.data", "stubs/reddit-data.txt"), 25);
        ImageListActivity activity = Robolectric.buildActivity(ImageListActivity.class).setup().get();
        Host.runService(activity);
        Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
        System.out.println("r/" + ImageListActivity.subReddit + ": " + gallery.getCount() + " pictures");
        if (gallery.getCount() == 0) {
            System.out.println(ShadowToast.getTextOfLatestToast());
        } else {
            System.out.println(((TextView) activity.findViewById(R.id.title)).getText());
            System.out.println("up " + ((TextView) activity.findViewById(R.id.up)).getText()
                    + "  down " + ((TextView) activity.findViewById(R.id.down)).getText());
        }
        server.stop();
    }
}
