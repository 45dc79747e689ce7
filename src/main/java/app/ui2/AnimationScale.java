/*
 * Scales five animation timings by the animationsSpeed percentage from Settings2; each field
 * becomes its base value times one shared factor.
 */
package app.ui2;

public class AnimationScale {
    public float moveDuration = 0.25f;
    public float animDuration = 1.0f;
    public float turnDelay = 0.8f;
    public float topOffset = 1.3f;
    public float stepDelay = 0.1f;

    public void applyAnimationSpeed(Settings2 settings) {
        float factor = (float)settings.animationsSpeed / 100.0f;
        // A speed of 100 gives factor 1. A speed of 10 or below gives 0.5, and 1000 or above gives
        // 5.
        if (factor <= 0.1f) {
            factor = 0.5f;
        } else if (factor >= 10.0f) {
            factor = 5.0f;
        }

        this.moveDuration = 0.25f * factor;
        this.animDuration = 1.0f * factor;
        this.turnDelay = 0.8f * factor;
        this.topOffset = 1.3f * factor;
        this.stepDelay = 0.1f * factor;
    }
}
