/*
 * Shows the R.layout.help screen; it holds no state and reacts to nothing.
 */
package com.mivazo.reddit;

import android.app.Activity;
import android.os.Bundle;

public class helpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
    }
}
