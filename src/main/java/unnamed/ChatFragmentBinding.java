/*
 * A hand-written ViewDataBinding with nothing to bind: no observed fields, no binding expressions
 * and never any pending work, so executePendingBindings does nothing.
 */
package unnamed;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The binding of chat_fragment, as the data binding compiler would generate it: it takes the
 * screen's viewModel (BindingIds.viewModel), which binds no view; the screen fills the views.
 */
public class ChatFragmentBinding extends ViewDataBinding {
    public ChatFragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        // The root's tag is cleared before setRootTag stores the binding on it.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Reports the viewModel id as accepted but stores nothing; any other id returns false.
        return variableId == BindingIds.viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
