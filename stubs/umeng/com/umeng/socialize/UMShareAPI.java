// Stand-in for the Umeng share SDK's UMShareAPI (com.umeng.socialize), which no registry here serves.
// There is no share SDK here (the app shares through the system chooser), so results have nowhere to go.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /**
     * Ignores results here; Umeng routes them to share callbacks.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
