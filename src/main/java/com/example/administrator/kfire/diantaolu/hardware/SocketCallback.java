/*
 * Receives one decoded reply, or null when a request gets none.
 */
package com.example.administrator.kfire.diantaolu.hardware;

public interface SocketCallback {
    void receive(byte[] data);
}
