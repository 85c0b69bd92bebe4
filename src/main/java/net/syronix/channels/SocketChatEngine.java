/*
 * A ChatEngine whose one added method, nativeToken, has its body in native code, so calling it
 * throws UnsatisfiedLinkError unless a library providing it has been loaded.
 */
package net.syronix.channels;

import unnamed.ChatEngine;

/**
 * The chat engine the app runs: it reaches the chat server over its own socket.
 */
public class SocketChatEngine extends ChatEngine {
    public native String nativeToken();
}
