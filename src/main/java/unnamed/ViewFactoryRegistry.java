/*
 * Maps each factory's getObjectClass() to that factory at construction and dispatches createView
 * by the object's exact runtime class.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import net.syronix.metatrader5.ui.objects.ChartObject;

/**
 * The editor row factories by the class of object they edit; an object of no known class gets no
 * rows.
 */
public class ViewFactoryRegistry {
    private final Map<Class<?>, ObjectPropertyFactory> factories = new HashMap<>();

    public ViewFactoryRegistry(Iterable<? extends ObjectPropertyFactory> factories) {
        // With two factories for the same class, the later one wins.
        for (ObjectPropertyFactory factory : factories)
            this.factories.put(factory.getObjectClass(), factory);
    }

    public View createView(ChartObject object, LayoutInflater inflater, ViewGroup parent, int index) {
        // Exact class lookup: a subclass of a registered class finds no factory and gets null.
        final ObjectPropertyFactory factory = factories.get(object.getClass());
        return factory == null ? null : factory.createView(object, inflater, parent, index);
    }
}
