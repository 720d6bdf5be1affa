// Stand-in for the Adjust SDK's configuration: an ad service, not rebuilt (see Adjust).
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    OnAttributionChangedListener onAttributionChangedListener;

    /**
     * Ignores the context, token and environment, unlike the real SDK, which keeps them for its
     * sessions.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
    }

    public void setUrlStrategy(String urlStrategy) {
        // no server is reached, so no strategy picks one
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener onAttributionChangedListener) {
        this.onAttributionChangedListener = onAttributionChangedListener;
    }
}
