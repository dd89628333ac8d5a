/*
 * Displays the white-label privacy policy page in a WebView that is built in code and set as the
 * whole screen each time the activity is created.
 */
package com.nornetia.util.connector.device.healthconnect;

import android.os.Bundle;
import android.webkit.WebView;

import com.nornetia.MyApplication;
import com.nornetia.ui.base.BaseActivity;

public class PermissionsRationaleActivity extends BaseActivity {

    public final static String NAME = "PermissionsRationaleActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webview = new WebView(getApplicationContext());
        setContentView(webview);
        webview.loadUrl(MyApplication.getInstance().getWhiteLabelMainServices().getPrivacyPolicyUrl());
    }

    @Override
    protected int getLayoutResource() {
        // No layout resource is used here, because onCreate supplies the content view directly.
        return -1;
    }
}
