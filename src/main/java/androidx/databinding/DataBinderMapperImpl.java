/*
 * Maps the two data-bound layouts to their binding classes and back. A layout id gives a new
 * binding for its root view, a tag gives the layout id, and a variable id gives its name. The root
 * view's tag must equal the layout's tag string, or getDataBinder throws.
 */
package androidx.databinding;

import android.view.View;

import net.syronix.metatrader5np.R;

import unnamed.BindingIds;
import unnamed.ChatFragmentBinding;
import unnamed.SymbolPriceBindingImpl;

/**
 * The app's binder mapper, which the data binding compiler would generate: it makes the binding of
 * each data bound layout (record_symbol_ext, the extended quote row; chat_fragment, the lists of
 * the chat screens) for DataBindingUtil.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String RECORD_SYMBOL_EXT = "layout/record_symbol_ext_0";
    private static final String CHAT_FRAGMENT = "layout/chat_fragment_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A matching layout id with another root tag, or none (null), throws instead of binding.
        if (layoutId == R.layout.record_symbol_ext) {
            if (!RECORD_SYMBOL_EXT.equals(view.getTag()))
                throw new IllegalArgumentException("The tag for record_symbol_ext is invalid. Received: " + view.getTag());
            return new SymbolPriceBindingImpl(component, view);
        }
        if (layoutId == R.layout.chat_fragment) {
            if (!CHAT_FRAGMENT.equals(view.getTag()))
                throw new IllegalArgumentException("The tag for chat_fragment is invalid. Received: " + view.getTag());
            return new ChatFragmentBinding(component, view);
        }
        // Null for any other layout id.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Returns 0 for a tag that belongs to neither layout.
        return RECORD_SYMBOL_EXT.equals(tag) ? R.layout.record_symbol_ext : CHAT_FRAGMENT.equals(tag) ? R.layout.chat_fragment : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Names the two binding variables; any other id gives null.
        return id == SymbolPriceBindingImpl.CONTENT_MODEL ? "contentModel" : id == BindingIds.viewModel ? "viewModel" : null;
    }
}
