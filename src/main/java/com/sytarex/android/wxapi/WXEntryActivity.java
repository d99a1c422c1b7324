/*
 * Passes the launching intent to WeChatModule.handleIntent and finishes within onCreate, doing no
 * other work.
 */
package com.sytarex.android.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cybemex.project.common.bridge.channel.WeChatModule;

public class WXEntryActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatModule.handleIntent(getIntent());
        finish() ;
    }
}
