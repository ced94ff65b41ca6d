// Stand-in for the StartApp SDK: an ad that never shows.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public void onBackPressed() {
    }

    public void onPause() {
    }
}
