/*
 * Both lookups answer through the callback, with a ResultWrapper around a mixed list of row
 * objects, rather than by returning a value.
 */
package unnamed;

import java.util.List;

/**
 * Rows of the chat list (ChatDialog, PushDialogItem, HeaderItem): loaded for a tab, or searched.
 */
public interface DialogDataSource {
    void load(int tab, boolean pushEnabled, boolean syncEnabled, ChatCallback<ResultWrapper<List<Object>>> callback);

    void reset();

    void search(String query, int tab, boolean allowRemoteSearch, ChatCallback<ResultWrapper<List<Object>>> callback);
}
