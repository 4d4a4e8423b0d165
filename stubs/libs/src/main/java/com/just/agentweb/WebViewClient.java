// Stand-in for AgentWeb (com.just.agentweb; not served by any registry): only the members this app calls.
package com.just.agentweb;

/** The page client the app subclasses; AgentWeb installs it on its WebView. */
public class WebViewClient extends android.webkit.WebViewClient {
}
