/*
 * Holds the helpers that the network tasks share: where the server is, how a client is built and
 * how a form POST is sent, plus logout, which wipes the client's cookies and the saved login file.
 * The tasks pass one DefaultHttpClient around, so cookies set by a login are sent by later posts
 * through the same client.
 */
package com.mivazo.reddit;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.RequestAcceptEncoding;
import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Common {

    /** The server the app talks to: the system property reddit.url points it at another machine. */
    public static String getRedditUrl() {
        // The property is read on every call, so setting it between requests redirects the next
        // one.
        return System.getProperty("reddit.url", "http://www.reddit.com");
    }

    /** A client that asks for gzip and unpacks gzip replies. */
    public static DefaultHttpClient getGzipHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        client.addRequestInterceptor(new RequestAcceptEncoding());
        client.addResponseInterceptor(new ResponseContentEncoding());
        return client;
    }

    /** Ends the client's session and forgets the credentials saved under RPZUN. */
    public static void doLogout(Setting setting, DefaultHttpClient client, Context context) {
        // Dropping the cookies removes the session cookie, so later requests through this client
        // carry no login.
        client.getCookieStore().clear();
        // clear() empties the whole preferences file named RPZUN, every key in it, and commit()
        // writes it before returning.
        context.getSharedPreferences(ImageListActivity.RPZUN, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Posts the form, given as name and value pairs, to a path on the server. */
    static HttpResponse post(DefaultHttpClient client, String path, String... form) throws IOException {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // form alternates names and values, so ("dir", "1", "r", "pics") gives two pairs; an odd
        // length throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < form.length; i += 2) {
            pairs.add(new BasicNameValuePair(form[i], form[i + 1]));
        }
        // The default URL has no trailing slash, so path must start with one.
        HttpPost post = new HttpPost(getRedditUrl() + path);
        post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        return client.execute(post);
    }
}
