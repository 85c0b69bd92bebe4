/*
 * Walks each key once and copies its value according to the value's runtime type, recursing so
 * nested Bundles become nested PersistableBundles.
 */
package unnamed;

import android.os.Bundle;
import android.os.PersistableBundle;

/**
 * Copies an intent's extras into the PersistableBundle a job carries. Such a bundle takes strings,
 * numbers, booleans, string arrays and nested bundles only; other values are left out.
 */
public final class BundleConverter {
    private BundleConverter() {}

    /** A null bundle gives an empty one. */
    public static PersistableBundle toPersistable(Bundle bundle) {
        final PersistableBundle result = new PersistableBundle();
        if (bundle == null)
            return result;
        for (String key : bundle.keySet()) {
            // Values of other types, such as floats, int arrays or Parcelables, match no branch
            // and are dropped without notice; a null value matches none either.
            final Object value = bundle.get(key);
            if (value instanceof String)
                result.putString(key, (String) value);
            else if (value instanceof Integer)
                result.putInt(key, (Integer) value);
            else if (value instanceof Long)
                result.putLong(key, (Long) value);
            else if (value instanceof Double)
                result.putDouble(key, (Double) value);
            else if (value instanceof Boolean)
                result.putBoolean(key, (Boolean) value);
            else if (value instanceof String[])
                result.putStringArray(key, (String[]) value);
            else if (value instanceof Bundle)
                result.putPersistableBundle(key, toPersistable((Bundle) value));
        }
        return result;
    }
}
