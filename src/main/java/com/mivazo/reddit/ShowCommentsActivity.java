/*
 * Shows the comment page of the selected post in a full-screen WebView, taking the post path from
 * the static ImageListActivity.currentId.
 */
package com.mivazo.reddit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class ShowCommentsActivity extends Activity {
  private WebView myWebView;
  private static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The title bar has to be dropped before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.main);

    myWebView = (WebView) findViewById(R.id.webView);

    String id = ImageListActivity.currentId;
    String url = "http://www.reddit.com" + id + "/.compact";

    myWebView.loadUrl(url);
    
  }
}
