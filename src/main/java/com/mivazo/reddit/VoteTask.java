/*
 * Sends one vote through the shared client with the Setting's modhash and judges success only by
 * the HTTP status; the reply body is read and thrown away. Any exception counts as failure.
 */
package com.mivazo.reddit;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/** Votes on a post (direction 1 up, -1 down); true only when the server takes the vote. */
public class VoteTask extends AsyncTask<Void, Void, Boolean> {
    private final String mThingName;
    private final int mDirection;
    private final String mSubreddit;
    protected final Context _mContext;
    private final Setting mSetting;
    private final DefaultHttpClient mClient;

    public VoteTask(String thingName, int direction, String subreddit, Context context,
            Setting setting, DefaultHttpClient client) {
        mThingName = thingName;
        mDirection = direction;
        mSubreddit = subreddit;
        _mContext = context;
        mSetting = setting;
        mClient = client;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // The direction goes out as its decimal string, so any int is sent unchanged.
            HttpResponse response = Common.post(mClient, "/api/vote", "id", mThingName,
                    "dir", String.valueOf(mDirection), "r", mSubreddit, "uh", mSetting.modhash);
            // Consuming the body frees the client's connection for the next request through it.
            EntityUtils.consume(response.getEntity());
            return response.getStatusLine().getStatusCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }
}
