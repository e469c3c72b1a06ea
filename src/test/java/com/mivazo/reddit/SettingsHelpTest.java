/*
 * Tests the Settings and Help screens by clicking their menu items under Robolectric and checking
 * the main screen afterwards. openSettings opens the Preference screen, the test sets preferences
 * on it, and backFromSettings closes it and reloads the gallery with the new choices. The first
 * test picks a subreddit and display options and then blanks the own subreddit; the second checks
 * that leaving Help starts no reload.
 */
package com.mivazo.reddit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class SettingsHelpTest extends AppTest {

    /** Opens Settings from the menu; the caller sets preferences as the user would, then leaves it. */
    private Preference openSettings() {
        shadowOf(activity).clickMenuItem(R.id.setting);
        return opened(Preference.class).get();
    }

    /**
     * Order matters: the settings screen finishes first, then the main activity comes back, and
     * only then is the started service run, so the listing is fetched with the values just saved.
     */
    private void backFromSettings(Preference settings) {
        settings.finish();
        comeBack();
        Host.runService(activity);
    }

    @Test
    public void chosenSubredditLoadsWithTheChosenDisplay() throws Exception {
        launch();
        Preference settings = openSettings();
        ((ListPreference) settings.findPreference("listPrefSFW")).setValue("funny");
        ((ListPreference) settings.findPreference("imageQualityPref")).setValue("High");
        ((ListPreference) settings.findPreference("slidePref")).setValue("Low");
        ((ListPreference) settings.findPreference("borderPref")).setValue("Hide");
        backFromSettings(settings);
        assertEquals("funny", ImageListActivity.subReddit);
        assertEquals("The dog learned to open doors (8)", text(R.id.title));
        // Gallery sensitivity is read by reflection; the test expects the slide setting Low to
        // give 3.
        assertEquals(3, (int) ReflectionHelpers.getField(gallery(), "mSensitivity"));
        ImageView picture = (ImageView) gallery().getSelectedView();
        // The picture keeps the stub drawable until its download ends, so this waits for the
        // server's picture; the test expects High quality to keep its full width of 64.
        Host.idleUntil(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.stub);
        assertEquals(RedditServer.PICTURE_WIDTH, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        // borderPref set to Hide leaves the picture without a background.
        assertNull(picture.getBackground());

        // An own subreddit of only spaces falls back to pics.
        settings = openSettings();
        ((EditTextPreference) settings.findPreference("editPref")).setText("   ");
        backFromSettings(settings);
        assertEquals("pics", ImageListActivity.subReddit);
        assertEquals("Sunset over the bay (3)", text(R.id.title));
    }

    @Test
    public void helpShowsHowToUseTheAppAndBackDoesNotReload() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.help);
        ActivityController<helpActivity> help = opened(helpActivity.class);
        ViewGroup content = (ViewGroup) help.get().findViewById(android.R.id.content);
        // The help text is the first child of the first child of the content view, so a change to
        // the help layout moves it.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().contains("Double tap a picture to open it"));
        help.pause().stop().destroy();
        comeBack();
        // No service started on return means the listing is not fetched again, and the gallery
        // still holds the three posts from launch.
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals(3, gallery().getCount());
    }
}
