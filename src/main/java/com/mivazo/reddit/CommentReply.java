/*
 * Runs the comment request off the main thread through Common.post, sending the shared client's
 * cookies and the Setting's modhash. It reads the new comment's id out of the JSON reply, which
 * AsyncTask then hands to onPostExecute.
 */
package com.mivazo.reddit;

import android.os.AsyncTask;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/** Posts the text given to execute() as a comment on a post; returns its id, or null when refused. */
public class CommentReply extends AsyncTask<String, Void, String> {
    private final String mThingName;
    private final Setting mSetting;
    private final DefaultHttpClient mClient;

    public CommentReply(String thingName, String subreddit, Setting setting, DefaultHttpClient client) {
        mThingName = thingName;
        mSetting = setting;
        mClient = client;
    }

    @Override
    protected String doInBackground(String... text) {
        try {
            // Only text[0] is sent; calling execute() with no strings throws here and ends as null
            // like any other failure.
            String body = EntityUtils.toString(Common.post(mClient, "/api/comment", "thing_id", mThingName,
                    "text", text[0], "uh", mSetting.modhash, "api_type", "json").getEntity());
            // The id sits at json.data.things[0].data.id; a reply without that path, such as one
            // carrying only errors, makes a lookup throw and the task returns null.
            return new JSONObject(body).getJSONObject("json").getJSONObject("data")
                    .getJSONArray("things").getJSONObject(0).getJSONObject("data").getString("id");
        } catch (Exception e) {
            return null;
        }
    }
}
