/*
 * Final ChatViewBase subclass that adds no members of its own.
 */
package unnamed;

public final class DefaultChatView extends ChatViewBase {

}
