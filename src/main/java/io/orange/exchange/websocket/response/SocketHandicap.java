/*
 * An empty type with no fields or methods of its own.
 */
package io.orange.exchange.websocket.response;

public class SocketHandicap {
}
