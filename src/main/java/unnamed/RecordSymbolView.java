/*
 * Frame layout that inflates record_symbol_ext into itself with data binding and binds its own
 * ContentModel to it. Callers change what it shows through the model returned by getViewModel().
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.syronix.metatrader5np.R;

public class RecordSymbolView extends FrameLayout {
    private final ContentModel viewModel = new ContentModel();

    public RecordSymbolView(Context context) {
        super(context);

        init();
    }

    private void init() {
        final ViewDataBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(getContext()), R.layout.record_symbol_ext, this, true);

        // When inflation yields no binding, the model stays unbound and changes to it have no
        // effect on the view.
        if (binding != null) {
            binding.setVariable(16, viewModel);
        }
    }

    public ContentModel getViewModel() {
        return viewModel;
    }
}
