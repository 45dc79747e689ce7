package app.ui2;

public class AnimationScale {
    public float quarterScale = 0.25f;
    public float unitScale = 1.0f;
    public float fourFifthsScale = 0.8f;
    public float largeScale = 1.3f;
    public float tenthScale = 0.1f;

    public void applyAnimationSpeed(Settings2 settings) {
        float factor = (float)settings.animationsSpeed / 100.0f;
        if (factor <= 0.1f) {
            factor = 0.5f;
        } else if (factor >= 10.0f) {
            factor = 5.0f;
        }

        this.quarterScale = 0.25f * factor;
        this.unitScale = 1.0f * factor;
        this.fourFifthsScale = 0.8f * factor;
        this.largeScale = 1.3f * factor;
        this.tenthScale = 0.1f * factor;
    }
}
