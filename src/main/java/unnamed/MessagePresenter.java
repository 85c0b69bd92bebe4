package unnamed;

/**
 * What shows a chat's messages beyond its list; the chat screen holds it and asks nothing of it.
 */
public class MessagePresenter {
}
