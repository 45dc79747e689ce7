/*
 * Renders a game's online setup records as a stack of wrapped, colour-tagged labels inside a
 * nine-patch frame. buildLabels must run first, because it stores the context, creates one label
 * per record named by the record's label key, and returns the total height for the caller to set;
 * until then refresh does nothing. refresh builds a freshly randomized model and rewrites the text
 * of each label found by name.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import app.cipher.StringUtils;
import app.context.UiStrings;
import app.online.OnlinePanel;
import app.ui2.GameContext;
import app.ui2.GameSession;

public class ScoreLabel extends OnlinePanel {

    /**
     * When true this selects MODE_ONLINE_CUS with getTrackA, and when false MODE_ONLINE with
     * getTrackB.
     */
    final boolean exitMessage;
    GameContext gt;

    public ScoreLabel(boolean exitMessage) {
        this.exitMessage = exitMessage;
    }

    @Override
    public void refresh() {
        if (gt != null) {
            GameContext ctx = gt;
            GameRules2 model = ctx.getGameType().createModel();
            model.randomizeSetup(ctx.getRandom(), ctx.getSettings(), exitMessage ? GameSession.GameMode.MODE_ONLINE_CUS : GameSession.GameMode.MODE_ONLINE);
            for (GameRules2.Record rec : exitMessage ? model.getTrackA(ctx) : model.getTrackB(ctx)) {
                String title = rec.text;
                String value = rec.icon;
                String line = title + " : ";
                if (!StringUtils.isEmpty(value)) {
                    line += (value.equals(UiStrings.localize(ctx, UiStrings.noButton)) ? "[#AAAAAA]" : "[#80FF80]") + value;
                }
                // Labels are looked up by name, so a record with no matching label built earlier
                // is skipped.
                Label label = findActor(rec.label);
                if (label != null) {
                    label.setText(line);
                }
            }
        }
    }

    public float buildLabels(GameContext gt, float w) {
        this.gt = gt;
        Drawable border2 = new NinePatchDrawable(new NinePatch(gt.getAssets().getUiAtlas().findRegion("trans_button00"), 10, 10,10,10));
        setBackground(border2);
        float gap = gt.smallUnit;
        float gap2 = gap / 4;
        GameRules2 builder = gt.getGameType().createModel();
        builder.randomizeSetup(gt.getRandom(), gt.getSettings(), exitMessage ? GameSession.GameMode.MODE_ONLINE_CUS : GameSession.GameMode.MODE_ONLINE);
        float height = 0;
        Label tmp;
        for (GameRules2.Record rec : exitMessage ? builder.getTrackA(gt) : builder.getTrackB(gt)) {
            String title = rec.text;
            String value = rec.icon;
            String line = title + " : ";
            if (!StringUtils.isEmpty(value)) {
                line += (value.equals(UiStrings.localize(gt, UiStrings.noButton)) ? "[#AAAAAA]" : "[#80FF80]") + value;
            }
            tmp = new Label(line, gt.getSkin(), "label_small");
            tmp.setColor(Color.WHITE);
            tmp.setAlignment(Align.left);
            // The label width is the panel width minus the left pad; for example, w=300 and gap=20
            // give 280.
            float cx = w - gap;
            tmp.setWidth(cx);
            tmp.setWrap(true);
            tmp.setName(rec.label);
            tmp.pack();
            add(tmp).width(cx).padLeft(gap).padBottom(gap2);
            row();
            // The height sums each wrapped label plus its gap/4 bottom pad, and one more gap is
            // added at the end; for example, two labels of 30 with gap 20 give 30+5+30+5+20 = 90.
            height += tmp.getHeight() + gap2;
        }
        return height + gap;
    }
}
