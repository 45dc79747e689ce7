/*
 * A help dialog whose build lays out a vertically scrolling, wrapped help text above a row holding
 * a tutorial button and a close button. Choosing the tutorial hides the dialog and then calls the
 * TutorialListener. Each run of build also marks the "help" achievement as completed.
 */
package app.ui2;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.game.AchievementManager;
import app.ui.BaseDialog;

/**
 * The game's help text (languages/help*.txt), with a button that starts the tutorial.
 */
public class HelpDialog extends BaseDialog {

    public interface TutorialListener {
        void onStart();
    }

    GameContext game;
    TutorialListener listener;

    public HelpDialog(GameContext game, TutorialListener listener) {
        super(game.getString("optionsmenu_but3"), game.getSkin(), "dialog");
        this.game = game;
        this.listener = listener;
    }

    @Override
    public void build(Stage stage) {
        pad(game.smallUnit);
        padTop(game.smallUnit * 3);

        Skin skin = getSkin();
        // The text width is rounded to whole units: 60% of the stage width when the stage is wider
        // than tall, else 85%. A 1000 by 600 stage gives 600.
        float width = Math.round(stage.getWidth() * ((stage.getWidth() > stage.getHeight()) ? 0.6f : 0.85f));

        Table table = new Table(skin);
        add(table).expand().fill();
        row();

        Table below = new Table(skin);
        add(below);

        Table textTable = new Table(skin);
        Label text = new Label(game.getHelpText(), skin, "label_small");
        text.setWrap(true);
        textTable.add(text).width(width).pad(game.smallUnit / 2);

        ScrollPane pane = new ScrollPane(textTable, skin, "scrollpane_transparent");
        // Horizontal scrolling is off, so long help text only scrolls vertically within the
        // wrapped width.
        pane.setScrollingDisabled(true, false);
        table.add(pane);

        TextButton tutorialButton = new TextButton(game.getString("tutorial_title"), skin, "button_big");
        tutorialButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The dialog hides first, then hands over to the listener.
                hide();
                listener.onStart();
            }
        });
        // Each button gets 1.5 times its initial width and 1.3 times its initial height. This
        // button's padRight and the close button's padLeft together leave one small unit between
        // them.
        below.add(tutorialButton).size(tutorialButton.getWidth() * 1.5f, tutorialButton.getHeight() * 1.3f).padTop(game.smallUnit).padRight(game.smallUnit / 2);

        TextButton closeButton = new TextButton(game.getString("but_label_close"), skin, "button_big");
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        below.add(closeButton).size(closeButton.getWidth() * 1.5f, closeButton.getHeight() * 1.3f).padTop(game.smallUnit).padLeft(game.smallUnit / 2);

        AchievementManager.complete(game, "help");
    }
}
