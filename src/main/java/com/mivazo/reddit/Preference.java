/*
 * Shows the preferences from R.xml.preferences and, while this screen listens, notes in the static
 * selection which of the three subreddit keys changed last; other keys leave it as it was. Being
 * static, selection outlives the screen until something resets it.
 */
package com.mivazo.reddit;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The settings screen. selection names the subreddit preference that was changed last. */
public class Preference extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static String selection = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if (key.equals("listPrefSFW") || key.equals("listPrefNSFW") || key.equals("editPref")) {
            selection = key;
        }
    }
}
