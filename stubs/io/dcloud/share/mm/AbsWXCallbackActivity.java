// Stand-in for DCloud's share module, which hands WeChat's share and sign-in results to the
// page; WeChat is a sign-in/share service not rebuilt here, so this activity only ends itself
// once created.
package io.dcloud.share.mm;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
