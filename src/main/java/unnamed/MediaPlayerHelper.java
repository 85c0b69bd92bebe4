package unnamed;

/**
 * Plays the chat's media; the chat screen holds it and asks nothing of it.
 */
public class MediaPlayerHelper {
}
