/*
 * Wraps a Bundle as a value type, with equality and hashing delegated to BundleUtils over the
 * bundle contents.
 */
package unnamed;

import android.os.Bundle;

/**
 * Value type that represents bundle.
 */
public final class ExtrasBundle implements ApiRegistry.BundleResult {
    private final Bundle bundle;

    /**
     * Empty bundle.
     */
    public static final ExtrasBundle EMPTY = new ExtrasBundle(new Bundle(), null);

    /**
     * Builds a new Bundle with the copy constructor, so adding or removing keys in it leaves the
     * wrapped bundle unchanged.
     */
    public final Bundle copyBundle() {
        return new Bundle(bundle);
    }

    ExtrasBundle(Bundle extras, ExtrasBundleToken token) {
        this.bundle = extras;

    }

    @Override
    public final boolean equals(Object o) {
        // Equal only to another ExtrasBundle whose bundle BundleUtils judges equal.
        if (o == this) {
            return true;
        }
        if (!(o instanceof ExtrasBundle)) {
            return false;
        }
        ExtrasBundle other = (ExtrasBundle) o;
        return BundleUtils.areEqual(this.bundle, other.bundle);
    }

    @Override
    public final int hashCode() {
        return BundleUtils.hashOf(this.bundle);
    }
}
