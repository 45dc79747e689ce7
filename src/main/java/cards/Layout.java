package cards;

/** Card size helpers. */
public class Layout {

    /** Card width divided by card height. */
    public static final float cardWidthRatio = 0.65f;

    /** The card width that fits {@code cardsAcross} cards across and {@code cardsDown} cards down the area. */
    public static float fitScale(float areaWidth, float areaHeight, float cardsAcross, float cardsDown) {
        return Math.min(areaWidth / cardsAcross, areaHeight / cardsDown * cardWidthRatio);
    }
}
