/*
 * Shows a name and a number on a fixed 100 by 100 table, counting the number up over time after a
 * new value is given. initialize creates the centred label and must come first; addValue sets a
 * new target and delay and, for a gain, floats a fading "(+n)" label. act then waits out the delay
 * and raises the shown value by one about every tenth of a second until it reaches the target.
 */
package app.chat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import app.cipher.StringUtils;

public class ScoreBadge extends Table {
    public static Color OUTLINE_COLOR = new Color(0x20208080);
    String caption;
    float fontScale;
    boolean valueFirst;
    private Skin skin;
    /**
     * shown is the number currently displayed and target the value it counts toward; only act
     * raises shown, and nothing lowers it.
     */
    private int shown;
    private int target;
    private String name = "";
    private Label label;
    private float elapsed = 0;
    private float delay = 0;
    private float tick = 0;

    public ScoreBadge(Skin skin, String caption, float fontScale, boolean valueFirst) {
        super(skin);
        this.skin = skin;
        this.caption = caption;
        this.fontScale = fontScale;
        this.valueFirst = valueFirst;
    }

    /**
     * The label is re-centred on each update because its text, and so its width, changes.
     */
    private void refreshLabel() {
        label.setText(buildText());
        label.setPosition(getWidth() / 2.0F, getHeight() / 2.0F, Align.center);
    }

    /**
     * With name "Gold" and shown 12 this gives "12 Gold" when valueFirst is set, and "Gold : 12"
     * otherwise.
     */
    private String buildText() {
        if (valueFirst) {
            return StringUtils.intToString(shown) + " " + name;
        }
        return name + " : " + StringUtils.intToString(shown);
    }

    /**
     * Once delay has run out, tick collects frame time until it passes 0.1, and the following
     * frame adds one to shown; counting stops when shown reaches target.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (shown < target) {
            if (delay > 0) {
                delay -= delta;
            } else {
                if (tick <= 0.1f) {
                    tick += delta;
                } else {
                    tick = 0;
                    shown++;
                    refreshLabel();
                }
            }
        }
    }

    /**
     * Sets shown and target to the same value, so nothing animates until addValue raises the
     * target.
     */
    public void initialize(String name, int value, boolean hidden) {
        this.name = name;
        shown = value;
        target = value;

        setSize(100, 100);
        label = new Label(buildText(), skin, "label_tiny");
        label.setFontScale(fontScale);
        label.pack();
        label.setPosition(getWidth() / 2.0F, getHeight() / 2.0F, Align.center);
        if (hidden) {
            label.setVisible(false);
        }
        addActor(label);
    }

    /**
     * Each call restarts the delay before counting resumes; a lower value replaces the target but
     * shows no gain label.
     */
    public void addValue(int value, float newDelay) {
        delay = newDelay;
        elapsed = 0;

        int diff = value - target;
        target = value;

        // Going from 40 to 55 gives a diff of 15 and shows "(+15)".
        if (diff > 0) {
            Label gain = new Label("(+" + diff + ")", skin, "label_outline");
            gain.pack();

            if (label.isVisible()) {
                float labelHeight = label.getHeight();
                float gainHeight = gain.getHeight();
                // When the main label is visible, the gain label sits just below the badge's
                // centre so the two do not overlap; otherwise it takes the centre.
                gain.setPosition(getWidth() / 2.0F, getHeight() / 2.0F - labelHeight * 0.15f - gainHeight * 0.5f, Align.center);
            } else {
                gain.setPosition(getWidth() / 2.0F, getHeight() / 2.0F, Align.center);
            }

            addActor(gain);
            // The gain label waits out the same delay as the counter, fades for two seconds and
            // then removes itself.
            gain.addAction(Actions.sequence(
                    Actions.delay(newDelay),
                    Actions.fadeOut(2.0F, Interpolation.sine),
                    Actions.removeActor()
            ));
        }
    }
}
