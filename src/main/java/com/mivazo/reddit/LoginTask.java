/*
 * Sends the login form through the shared client and, only if the server reports no errors, stores
 * the username, the reply's modhash and the reddit_session cookie the client received into
 * Setting. Any exception, including a reply of another shape, counts as a failed login.
 */
package com.mivazo.reddit;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/** Logs in; on success the Setting holds the username, the modhash and the session cookie. */
public class LoginTask extends AsyncTask<Void, Void, Boolean> {
    private final String mUsername;
    private final String mPassword;
    private final Setting mSetting;
    private final DefaultHttpClient mClient;

    public LoginTask(String username, String password, Setting setting, DefaultHttpClient client,
            Context context) {
        mUsername = username;
        mPassword = password;
        mSetting = setting;
        mClient = client;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String body = EntityUtils.toString(Common.post(mClient, "/api/login/" + mUsername,
                    "user", mUsername, "passwd", mPassword, "api_type", "json").getEntity());
            JSONObject json = new JSONObject(body).getJSONObject("json");
            // A non-empty errors array means the server refused, as with a wrong password; the
            // Setting is left untouched then.
            if (json.getJSONArray("errors").length() > 0) {
                return false;
            }
            mSetting.setUsername(mUsername);
            mSetting.setModhash(json.getJSONObject("data").getString("modhash"));
            // The cookie is read from the client's own store after the reply has arrived; it stays
            // there too, so later posts through this client go out logged in.
            for (Cookie cookie : mClient.getCookieStore().getCookies()) {
                if (cookie.getName().equals("reddit_session")) {
                    mSetting.setRedditSessionCookie(cookie);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
