// Stand-in for the Umeng share SDK's WeChat callback activity (com.umeng.socialize), which no registry here serves.
// Without the SDK there is no callback to handle; the activity closes itself.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes at once; Umeng handles WeChat responses here.
        finish();
    }
}
