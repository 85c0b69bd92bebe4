/*
 * Exposes the quote views' styleable index arrays as constants; the index order in the comments
 * must match the resource definitions.
 */
package unnamed;

import net.syronix.metatrader5np.R;

/**
 * The styleables of the quote views (res/values/attrs.xml), read by index.
 */
public final class PriceViewAttrs {
    /** PriceView: 0 digits, 1 largeTextSize, 2 normalTextSize, 3 price, 4 smallTextSize, 5 textColor. */
    public static final int[] PRICE_VIEW = R.styleable.PriceView;
    /** TriangleView: 0 triangleColor, 1 triangleSize. */
    public static final int[] TRIANGLE_VIEW = R.styleable.TriangleView;

    private PriceViewAttrs() {}
}
