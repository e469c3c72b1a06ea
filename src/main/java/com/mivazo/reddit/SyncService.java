/*
 * Runs on the IntentService worker thread: reads the paging token saved by the last run, fetches
 * that page as JSON with a fresh gzip client, keeps only posts that link straight to a picture,
 * saves the next token and reports to the ResultReceiver in the intent. Each call continues where
 * the previous successful one stopped.
 */
package com.mivazo.reddit;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a page of r/ImageListActivity.subReddit and sends the picture posts back with result
 * code 3: URL holds "url@name" then the title of each post, VOTE "ups@downs", ID
 * "permalink@num_comments".
 */
public class SyncService extends IntentService {

    public SyncService() {
        super("SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("com.google.android.iosched.extra.STATUS_RECEIVER");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // No saved token means the first page.
        String after = sp.getString("after", null);
        String url = Common.getRedditUrl() + "/r/" + ImageListActivity.subReddit + "/.json"
                + (after == null ? "" : "?after=" + after);
        ArrayList<String> urls = new ArrayList<String>();
        ArrayList<String> votes = new ArrayList<String>();
        ArrayList<String> ids = new ArrayList<String>();
        try {
            String body = EntityUtils.toString(Common.getGzipHttpClient().execute(new HttpGet(url)).getEntity());
            JSONObject data = new JSONObject(body).getJSONObject("data");
            JSONArray children = data.getJSONArray("children");
            for (int i = 0; i < children.length(); i++) {
                JSONObject post = children.getJSONObject(i).getJSONObject("data");
                String picture = post.getString("url");
                // The whole lowercased URL must end in one of the extensions: ".../a.JPG" passes,
                // while ".../a.jpg?x=1" and links to web pages are skipped.
                if (!picture.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif)")) {
                    continue;
                }
                // URL gets two entries per kept post and VOTE and ID one each, so post i is
                // URL[2i], URL[2i+1], VOTE[i] and ID[i].
                urls.add(picture + "@" + post.getString("name"));
                urls.add(post.getString("title"));
                votes.add(post.getString("ups") + "@" + post.getString("downs"));
                ids.add(post.getString("permalink") + "@" + post.getString("num_comments"));
            }
            // A null after removes the token, so the next run starts again at the first page; on
            // failure this line is skipped and the old token stays.
            sp.edit().putString("after", data.isNull("after") ? null : data.getString("after")).commit();
        } catch (Exception e) {
            Log.e("SyncService", "Loading " + url + " failed", e);
        }
        // Sent even after a failure, with whatever the lists hold, so the receiver always gets
        // result code 3.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("URL", urls);
        bundle.putStringArrayList("VOTE", votes);
        bundle.putStringArrayList("ID", ids);
        receiver.send(3, bundle);
    }
}
