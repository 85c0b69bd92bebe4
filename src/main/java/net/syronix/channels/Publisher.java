package net.syronix.channels;

/**
 * The one event bus (net.syronix.ui.Publisher) under the chat side's name, so that the chat
 * screens and the terminal publish and subscribe on the same bus.
 */
public class Publisher extends net.syronix.ui.Publisher {
}
