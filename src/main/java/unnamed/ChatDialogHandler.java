/*
 * Lets the chat list report a dialog's removal or hiding by id and look up the dialog's read
 * state.
 */
package unnamed;

/**
 * Receives what happens to a dialog of the chat list and answers its read state.
 */
public interface ChatDialogHandler {
    void onDialogRemoved(long id);

    void onDialogHidden(long id);

    DialogReadState getDialogInfo(long id);
}
