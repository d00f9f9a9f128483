/*
 * Browser contract: load a URL or raw data with MIME type and encoding, forward activity results,
 * set a redirector.
 */
package com.cocos.server;

import android.content.Intent;

public interface IBrowser {
    void loadUrl(String url);
    void loadData(String data, String mime, String encode);
    void handleActivityResult(int requestCode, int resultCode, Intent data);
    void setRedirector(IBrowserRedirector value);
}
