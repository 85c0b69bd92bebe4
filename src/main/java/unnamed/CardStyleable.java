/*
 * Republishes the ChatCardView styleable's array and attribute indexes under CardView names, so
 * code that reads a card's attributes with CardView_* constants gets the chat card's ones. Each
 * index is a position within the CardView array, valid only on a TypedArray obtained with that
 * array.
 */
package unnamed;

import net.syronix.metatrader5np.R;

/**
 * The attributes of the chat's card view (its styleable is ChatCardView, since the card view
 * library already names one CardView).
 */
public final class CardStyleable {
    public static final int[] CardView = R.styleable.ChatCardView;
    public static final int CardView_cardColor = R.styleable.ChatCardView_cardColor;
    public static final int CardView_innerBorderWidth = R.styleable.ChatCardView_innerBorderWidth;
    public static final int CardView_cornerRadius = R.styleable.ChatCardView_cornerRadius;
    public static final int CardView_borderWidth = R.styleable.ChatCardView_borderWidth;
    public static final int CardView_fillColor = R.styleable.ChatCardView_fillColor;
    public static final int CardView_rippleAlpha = R.styleable.ChatCardView_rippleAlpha;
    public static final int CardView_animationDuration = R.styleable.ChatCardView_animationDuration;

    private CardStyleable() {}
}
