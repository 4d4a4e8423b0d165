// Stand-in for AgentWeb (com.just.agentweb; not served by any registry): only the members this app calls.
package com.just.agentweb;

import android.webkit.WebSettings;

/** Gives access to the WebView's settings. */
public interface IAgentWebSettings {
    WebSettings getWebSettings();
}
