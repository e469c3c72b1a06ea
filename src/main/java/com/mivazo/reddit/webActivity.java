/*
 * Opens the static ImageListActivity.currentUrl in a full-screen WebView, with the WebView's zoom
 * controls attached to the window's content frame.
 */
package com.mivazo.reddit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class webActivity extends Activity {
  private WebView myWebView;
  private static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.main);

    myWebView = (WebView) findViewById(R.id.webView);
    // Zoom controls are added to the root content frame, pinned to the bottom by ZOOM_PARAMS, and
    // hidden at once with GONE so they take no space until shown.
    FrameLayout mContentView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
    View zoom = myWebView.getZoomControls();
    mContentView.addView(zoom, ZOOM_PARAMS);
    zoom.setVisibility(View.GONE);

    String url = ImageListActivity.currentUrl;
    myWebView.loadUrl(url);
  }
}
