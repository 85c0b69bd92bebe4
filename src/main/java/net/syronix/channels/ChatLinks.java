/*
 * Turns the web addresses in a TextView's text into clickable links through Android's Linkify.
 * Other kinds, such as emails and phone numbers, stay plain.
 */
package net.syronix.channels;

import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Makes the web links of a message's text clickable.
 */
public final class ChatLinks {
    private ChatLinks() {}

    public static void linkify(TextView view) {
        Linkify.addLinks(view, Linkify.WEB_URLS);
    }
}
