/*
 * Declares the component method that injects a message input fragment.
 */
package unnamed;

/**
 * The component's part that injects the message input.
 */
public interface ChatMessageInputInjector {
    void inject(ChatMessageInput input);
}
