// Stand-in for the part of a device's WebView that Robolectric, the app's host here, lacks:
// getZoomControls() returns a zoom view, as on a device, instead of null.
package com.mivazo.reddit;

import android.view.View;
import android.webkit.WebView;
import android.widget.ZoomControls;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowZoomWebView extends ShadowWebView {

    @Implementation
    protected View getZoomControls() {
        // Each call builds a new ZoomControls with no listeners, so its buttons zoom nothing,
        // unlike a device's controls, which zoom this WebView.
        return new ZoomControls(RuntimeEnvironment.getApplication());
    }
}
