package io.orange.exchange.websocket;

import android.util.Log;

import f.c.n.b;
import f.c.q.h;

import java.net.URI;

/**
 * Every callback only writes a log line; JWebSocketClientService overrides the open, text and
 * binary handlers to do the real work.
 */
public class JWebSocketClient extends f.c.m.a {
    public JWebSocketClient(URI serverUri) {
        // The b instance is handed to the parent constructor with the server address.
        super(serverUri, new b());
    }

    @Override
    public void a(h handshakedata) {
        Log.e("JWebSocketClient", "onOpen()");
    }

    @Override
    public void a(String message) {
        Log.e("JWebSocketClient", "onMessage()");
    }

    @Override
    public void a(int code, String reason, boolean remote) {
        Log.e("JWebSocketClient", "onClose()");
    }

    @Override
    public void a(Exception ex) {
        Log.e("JWebSocketClient", "onError()");
    }
}
