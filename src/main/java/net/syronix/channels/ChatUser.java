/*
 * Holds a user's id, login, name and avatar unchanged, and works out letter-avatar colours from a
 * text.
 */
package net.syronix.channels;

/**
 * A chat user as the chat engine hands it out.
 */
public class ChatUser {
    public final long id;
    public final String login;
    public final String name;
    public final String avatar;

    public ChatUser(long id, String login, String name, String avatar) {
        this.id = id;
        this.login = login;
        this.name = name;
        this.avatar = avatar;
    }

    /**
     * Colours for a letter avatar, taken from the text so that the same text always gets the same
     * colours: the foreground (readable on white) first, then a light background.
     */
    public static int[] generateAvatar(String text) {
        // Masking the sign bit keeps the hash non-negative, so the hue lies in 0 to 359, and null
        // gives 0. For "a", whose hash is 97, the hue is 97.
        float hue = text == null ? 0 : (text.hashCode() & 0x7fffffff) % 360;
        return new int[] {
                android.graphics.Color.HSVToColor(new float[] {hue, 0.7f, 0.6f}),
                android.graphics.Color.HSVToColor(new float[] {hue, 0.25f, 0.95f})
        };
    }
}
