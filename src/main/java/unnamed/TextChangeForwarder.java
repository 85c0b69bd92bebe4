/*
 * Forwards each text change from TextWatcherCompat to ChatMessageInput's static handleTextChanged,
 * together with the stored input.
 */
package unnamed;

/**
 * 文本更改转发器。实质上是监听文本框变化时调用的函数，具体实现是在外层。
 */
public final class TextChangeForwarder implements TextWatcherCompat {
    public final ChatMessageInput target;

    public TextChangeForwarder(ChatMessageInput messageInput) {
        super();
        target = messageInput;
    }

    @Override
    public final void onValueChanged(String text) {
        ChatMessageInput.handleTextChanged(target,text);
    }
}
