/*
 * Shows the game's rules in a scrolling dialog, one row per rule in the form "text : value", with
 * a [+]/[-] toggle that shows or hides the rule's extra text. Tapping a row changes its value: a
 * rule with two choices flips in place, and any other rule opens a ChoiceDialog on the stage saved
 * by getArea. Each change goes to GameRules2.getResult, redraws the row and sets changed. hide
 * reports that flag to the CloseListener. build reads its unit sizes from the context and picks
 * the rule list according to showAll.
 */
package app.ui2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;

import app.context.UiStrings;
import app.cipher.StringUtils;
import app.game.GameRules2;
import app.ui.BaseDialog;

public class RulesDialog extends BaseDialog {

    /**
     * Receives true when at least one rule value was changed while the dialog was open.
     */
    public interface CloseListener {
        void onClose(boolean changed);
    }

    /**
     * Set in build from the context's smallUnit. RuleRow.build pads with halfUnit, so these must
     * be set before any rows are built.
     */
    float unit, halfUnit, quarterUnit, cellWidth;
    GameContext app;

    GameRules2 rules;
    Stage stage;
    boolean showAll;
    CloseListener listener;
    boolean changed;

    public RulesDialog(GameContext app, GameRules2 rules, boolean showAll,
                       CloseListener listener) {
        super(app.getString("setplayers_rules"), app.getSkin(), "dialog");
        this.app=app;
        this.rules=rules;
        this.showAll=showAll;
        this.listener=listener;
        changed=false;
    }

    /**
     * Lays out one rule as a wide wrapped label named "lab1" beside a small toggle label. The
     * extra text, when shown, is added on a new row named "text_" plus the rule's label, so it can
     * be found and removed again.
     */
    public class RuleRow extends Table {
        final Skin skin;
        final GameRules2.Record rule;

        private final String expandText = "[+]";
        private final String collapseText = "[-]";

        public RuleRow(Skin skin, GameRules2.Record rule) {
            super(skin);
            this.skin=skin;
            this.rule=rule;
        }

        /**
         * The text takes 84% of cellWidth and the toggle 14%. The value is written in grey when it
         * equals the localized "no" string and in green otherwise.
         */
        public void build(float cellWidth, Drawable back) {

            if (back!=null)
                setBackground(back);

            String text = rule.text, icon = rule.icon, extra = rule.extra;

            String body = text+" : ";
            if (!StringUtils.isEmpty(icon)) {
                String s = icon.equals(UiStrings.localize(app, UiStrings.noButton)) ? "[#AAAAAA]" : "[#80FF80]";
                body += s + icon;
            }

            Label lab2, lab=new Label(body, skin);
            lab.setColor(Color.WHITE);
            lab.setAlignment(Align.left);
            lab.setWrap(true);
            lab.setName("lab1");
            add(lab).width(cellWidth * .84f);

            lab2 = new Label(expandText, skin, "label_outline");
            lab2.setFontScale(.50f);
            lab2.setColor(Color.FOREST);
            lab2.setAlignment(Align.center);

            add(lab2).width(cellWidth * .14f);

            // Expanding adds a new table row with the extra text, and collapsing removes that
            // label by name. Cancelling the other touch focus stops the row's own click listener
            // from treating the same tap as a request to change the value.
            lab2.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Label lab2 = (Label) event.getListenerActor();
                    if (lab2.getText().toString().equals(expandText)) {
                        lab2.setText(collapseText);
                        row();
                        Label lab = new Label(extra, skin, "label_small");
                        lab.setColor(Color.LIGHT_GRAY);
                        lab.setAlignment(Align.left);
                        lab.setWrap(true);
                        lab.setName("text_" + rule.label);
                        RuleRow.this.add(lab).width(cellWidth * .84f);
                    }
                    else {
                        lab2.setText(expandText);
                        Actor actor = RuleRow.this.findActor("text_" + rule.label);
                        if (actor!=null)
                            RuleRow.this.removeActor(actor);
                    }
                    event.getStage().cancelTouchFocusExcept(this, lab2);
                }
            });

            pad(halfUnit);
        }

        /**
         * Rebuilds the same "text : value" body as build after rule.icon has changed. It relies on
         * the text label still being named "lab1".
         */
        public void refreshLabel() {
            String text = rule.text, icon = rule.icon;
            String body = text+" : ";
            if (!StringUtils.isEmpty(icon)) {
                String s = icon.equals(UiStrings.localize(app, UiStrings.noButton)) ? "[#AAAAAA]" : "[#80FF80]";
                body += s + icon;
            }
            ((Label) findActor("lab1")).setText(body);
        }
    }

    Table rulesTable;
    /**
     * The "\n\n" filler label added in build is present for the first layout only and is removed
     * on the first act call.
     */
    private boolean fakeSpacePending = true;

    /**
     * Returns quietly for a missing row, a missing rule or an empty choice list. Each accepted
     * change runs getResult, plays the button sound, refreshes the row and sets changed.
     */
    private void chooseValue(RuleRow row) {

        if (row==null)
            return;

        final GameRules2.Record rule = row.rule;

        if (rule==null) {
            return;
        }

        final GameRules2.Choices choices = rules.buildOptions(app, rule);
        if (choices==null || choices.names==null || choices.names.length==0)
            return;

        // Two choices toggle without a dialog: if the current value equals names[0] it becomes
        // names[1], otherwise names[0]. So with ["Yes","No"] the value "Yes" becomes "No" and any
        // other value becomes "Yes".
        if (choices.values.length==2) {
            String icon = rule.icon;
            rule.icon = choices.names[choices.names[0].equals(icon) ? 1 : 0];
            rules.getResult(app, rule);
            app.playSound("button.wav");
            row.refreshLabel();
            changed = true;
            return;
        }

        // Finds the current choice to preselect. Ordered choices compare the numeric value as
        // text, others compare the name, and no match leaves -1.
        int selected = -1;
        for (int i = 0; i < choices.names.length; i++) {
            String text = (choices.ordered) ? StringUtils.intToString(choices.values[i]) : choices.names[i];
            if (text.equals(rule.icon)) {
                selected = i;
                break;
            }
        }

        new ChoiceDialog(app, new ChoiceDialog.OnChoiceSelected() {
            @Override
            public void select(int index) {
                // Indexes outside the names array are ignored, so the rule stays unchanged.
                if (index >= 0 && index < choices.names.length) {
                    String icon = (choices.ordered) ? StringUtils.intToString(choices.values[index]) : choices.names[index];
                    rule.icon = icon;
                    rules.getResult(app, rule);
                    app.playSound("button.wav");
                    row.refreshLabel();
                    changed = true;
                }
            }
        }, rule.text, choices.names, selected).show(stage);
    }

    @Override
    public DialogArea getArea(Stage owner) {

        // Saves the owning stage for chooseValue, which shows its choice dialogs there. The area
        // covers 99% of the stage's width and height.
        stage=owner;
        return new DialogArea(160, 160, owner.getWidth() * 0.99f, owner.getHeight() * 0.99f);
    }

    @Override
    public void act(float delta) {

        if (fakeSpacePending) {
            fakeSpacePending = false;
            Label lab = (Label)rulesTable.findActor("fakespace");
            if (lab!=null)
                lab.remove();
        }
        super.act(delta);
    }

    @Override
    public void build(Stage owner) {

        // Sets the padding units before the rows are built, because RuleRow.build uses halfUnit.
        unit = app.smallUnit;
        halfUnit = unit / 2;
        quarterUnit = unit / 4;

        pad(halfUnit);
        padTop(3 * unit);

        Skin skin = getSkin();
        Table mainTable = new Table(skin);
        add(mainTable).expand().fill();
        row();
        Table buttonTable = new Table(skin);
        add(buttonTable);

        // A 1x1 pixmap in a translucent dark colour becomes the stretched background of every row.
        Pixmap pm = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        Color col = new Color(0x20202040);
        pm.setColor(col);
        pm.fill();
        Drawable grey = new SpriteDrawable(new Sprite(new Texture(pm)));

        rulesTable = new Table(skin);
        // The narrower of 85% of the stage width and 50 character units, rounded. For example, a
        // stage 800 wide with unitSize 12 gives min(680, 600) = 600.
        cellWidth = Math.round(Math.min(owner.getWidth() * .85f, app.unitSize * 50));
        // showAll selects the full list from getTrackB, otherwise getTrackA is used.
        Iterable<GameRules2.Record> gameRules = showAll ? rules.getTrackB(app) : rules.getTrackA(app);

        for (GameRules2.Record rule : gameRules) {

            RuleRow row = new RuleRow(skin, rule);
            row.setTouchable(Touchable.enabled);
            row.build(cellWidth, grey);
            row.setUserObject(rule);
            // The row is the listener actor, so chooseValue gets the row whose rule was tapped.
            row.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    chooseValue((RuleRow)event.getListenerActor());
                }
            });

            rulesTable.row();
            rulesTable.add(row).width(cellWidth).padLeft(quarterUnit).padRight(quarterUnit)
                    .padTop(halfUnit);
        }

        Label lab = new Label("\n\n", skin);
        lab.setColor(Color.WHITE);
        lab.setAlignment(Align.left);
        lab.setName("fakespace");

        rulesTable.row();
        rulesTable.add(lab).width(cellWidth);

        ScrollPane scrollPane = new ScrollPane(rulesTable, skin, "scrollpane_transparent");
        // Only vertical scrolling is allowed, because the rows already fit cellWidth.
        scrollPane.setScrollingDisabled(true, false);
        mainTable.add(scrollPane);

        Button but = new TextButton(app.getString("but_label_close"), skin, "button_big");
        but.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                RulesDialog.this.hide();
            }
        });

        buttonTable.add(but)
                .size(but.getWidth() * 1.5F, but.getHeight() * 1.2f).padTop(halfUnit);

    }

    @Override
    public void hide() {
        // The listener is told about changes only after the dialog is hidden, and only when a
        // listener was given.
        super.hide();
        if (listener !=null)
            listener.onClose(changed);
    }
}
