package androidx.databinding;

import android.view.View;

import net.syronix.metatrader5np.R;

import unnamed.SymbolPriceBindingImpl;

/**
 * The app's binder mapper, which the data binding compiler would generate: it makes the binding of
 * each data bound layout (record_symbol_ext, the extended quote row) for DataBindingUtil.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String RECORD_SYMBOL_EXT = "layout/record_symbol_ext_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.record_symbol_ext) {
            if (!RECORD_SYMBOL_EXT.equals(view.getTag()))
                throw new IllegalArgumentException("The tag for record_symbol_ext is invalid. Received: " + view.getTag());
            return new SymbolPriceBindingImpl(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return RECORD_SYMBOL_EXT.equals(tag) ? R.layout.record_symbol_ext : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return id == SymbolPriceBindingImpl.CONTENT_MODEL ? "contentModel" : null;
    }
}
