/*
 * Finds the last list element that is an instance of the given class; a null list or no match
 * yields null.
 */
package unnamed;

import java.util.List;

public class Instances {

    public static <P, C extends P> C findInstance(List<P> list, Class<C> clazz) {
        C found = null;
        if (list != null) {
            for (P obj : list) {
                if (clazz.isInstance(obj)) {
                    found = (C) obj;
                }
            }
        }
        return found;
    }
}
