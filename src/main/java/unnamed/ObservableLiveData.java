package unnamed;

import androidx.lifecycle.MutableLiveData;

/**
 * Live data a view model exposes to its screens.
 */
public class ObservableLiveData<T> extends MutableLiveData<T> {
}
