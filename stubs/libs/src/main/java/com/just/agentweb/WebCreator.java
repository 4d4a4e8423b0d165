// Stand-in for AgentWeb (com.just.agentweb; not served by any registry): only the members this app calls.
package com.just.agentweb;

import android.webkit.WebView;

/** Gives access to the WebView AgentWeb created. */
public interface WebCreator {
    WebView getWebView();
}
