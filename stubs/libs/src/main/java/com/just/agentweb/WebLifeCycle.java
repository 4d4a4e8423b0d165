// Stand-in for AgentWeb (com.just.agentweb; not served by any registry): only the members this app calls.
package com.just.agentweb;

/** Passes the screen's lifecycle on to the WebView. */
public interface WebLifeCycle {
    void onResume();

    void onPause();

    void onDestroy();
}
