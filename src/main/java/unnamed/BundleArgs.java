/*
 * Every getter and setter reads or writes one key of the same wrapped Bundle. getBundle, toBundle
 * and build all return that same object, so changes made after calling any of them still show in
 * it. The size getters return null when their key is absent, so callers can tell unset from a
 * stored zero.
 */
package unnamed;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Typed view over a screen's argument Bundle; subclasses add their own keys. The keys here set up
 * the JetpackDialog that shows a screen: its graph, top-level destinations, size and whether it
 * can be cancelled.
 */
public class BundleArgs {
    protected final Bundle bundle;
    /**
     * The same object as bundle, kept under a second name for subclasses.
     */
    protected final Bundle arguments;

    /** A null bundle reads as an empty one. */
    public BundleArgs(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
        this.arguments = this.bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Bundle toBundle() {
        return getBundle();
    }

    public Bundle build() {
        return getBundle();
    }

    public Integer getGraphId() {
        // containsKey is checked first because getInt would return 0 for a missing key.
        return bundle.containsKey("NAV_GRAPH") ? bundle.getInt("NAV_GRAPH") : null;
    }

    public Set<Integer> getTopLevelDestinations() {
        // Returns null, not an empty set, when no array was stored; duplicate ids collapse, e.g.
        // {3, 3, 5} gives {3, 5}.
        final int[] ids = bundle.getIntArray("TOP_LEVEL_DESTINATIONS");
        if (ids == null)
            return null;
        final Set<Integer> set = new HashSet<>();
        for (int id : ids)
            set.add(id);
        return set;
    }

    public boolean isCancelable() {
        // Defaults to true, so a dialog can be cancelled unless setCancelable(false) was called.
        return bundle.getBoolean("CANCELABLE", true);
    }

    public void setCancelable(boolean cancelable) {
        bundle.putBoolean("CANCELABLE", cancelable);
    }

    public void setFlag(boolean cancelable) {
        setCancelable(cancelable);
    }

    /** The dialog's width in percent of the screen's; the callers set it under these names. */
    public Integer getWidthPercent() {
        return bundle.containsKey("WIDTH_PERCENT") ? bundle.getInt("WIDTH_PERCENT") : null;
    }

    public void setWidthPercent(int percent) {
        bundle.putInt("WIDTH_PERCENT", percent);
    }

    public void setHeightPercent(int percent) {
        setWidthPercent(percent);
    }

    public void setCount(int percent) {
        setHeightPercent(percent);
    }

    /** The dialog's height as a part of the screen's; the callers set it under these names. */
    public Double getHeightRatio() {
        return bundle.containsKey("HEIGHT_RATIO") ? bundle.getDouble("HEIGHT_RATIO") : null;
    }

    public void setHeightRatio(double ratio) {
        bundle.putDouble("HEIGHT_RATIO", ratio);
    }

    public void setWidthRatio(double ratio) {
        setHeightRatio(ratio);
    }

    public void setFactor(double ratio) {
        setWidthRatio(ratio);
    }

    public void setSizeRatio(double ratio) {
        setWidthRatio(ratio);
    }

    public void setGravity(int gravity) {
        bundle.putInt("GRAVITY", gravity);
    }

    /** The sheet's style (DefaultSheetDialog). */
    public void setStyle(int style) {
        bundle.putInt("STYLE", style);
    }
}
