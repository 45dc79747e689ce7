/*
 * Shows a dialog that lets the user pick one entry from a fixed list of player or AI level
 * options, each drawn as an avatar tile with a label. The constructor chooses the value array and
 * builds one label per value, and build must run after it because it reads both arrays. Build
 * stacks the tiles in a vertically scrolling table, with thin gray rules between them. Clicking a
 * tile reports its row index to the listener and hides the dialog, while the close button only
 * hides it.
 */
package app.ui2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.game.AvatarNames;
import app.ui.BaseDialog;
import app.ui.PlayerTile;

public class SeatDialog extends BaseDialog {

    public interface SelectionListener {
        void onSelected(int index);
    }

    SelectionListener callback;
    GameContext app;
    String[] labels;
    int[] values;
    int selected;

    public SeatDialog(GameContext app, boolean ai, int selected, SelectionListener listener) {
        super(app.getString(ai ? "setplayers_playeria_type" : "setplayers_playeria"),
                app.getSkin(), "dialog");
        this.app=app;
        this.callback=listener;
        this.selected=selected;

        // labels[i] always belongs to values[i], and the index passed to onSelected is a position
        // in this array, not the value stored there.
        values = ai ? SetPlayersDialog.AI_LEVELS : SetPlayersScreen.levelOptions;
        labels = new String[values.length];

        for (int i = 0; i < labels.length; i++) {
            labels[i] = AvatarNames.loadAiName(app, values[i]);
            // Only AI entries from index 1 onward get the prefix, so with three levels the first
            // keeps its plain name.
            if (ai && i > 0)
                labels[i] = app.getString("ai") + " " + labels[i];
        }
    }

    @Override
    public void build(Stage owner) {

        // This single 1x1 gray pixmap is the source for every separator, and each separator builds
        // its own Texture from it.
        Pixmap pm = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pm.setColor(Color.GRAY);
        pm.fill();

        pad(app.smallUnit);
        padTop(3 * app.smallUnit);

        Skin skin = getSkin();
        Table mainTable = new Table(skin);
        add(mainTable).expand().fill();
        row();
        Table buttonTable = new Table(skin);
        add(buttonTable);

        Table table = new Table(skin);
        final float cellWidth = Math.round(app.unitSize * 29);
        final float cellHeight = Math.round(app.largeUnit * 2.4f);

        TextureRegion normRegion = app.getAssets().getUiControlsRegion("grey_circle");
        TextureRegion blueRegion = app.getAssets().getUiControlsRegion("blue_boxTick");
        final float gap = app.smallUnit / 4;

        for (int i=0; i<labels.length; i++) {

            String avatarName = AvatarNames.avatarName(values[i]);
            TextureAtlas.AtlasRegion avatarRegion = app.getAssets().avatarsAtlas.findRegion(avatarName);
            final String text = labels[i];
            final int index = i;

            PlayerTile selectIcon = new PlayerTile(skin);
            selectIcon.pad(app.smallUnit);

            // The tick marks the current selection; if selected lies outside 0..length-1, no row
            // is ticked.
            TextureRegion tickRegion = (i==selected) ? blueRegion : normRegion;
            selectIcon.setup(cellWidth, cellHeight, avatarRegion, text, tickRegion,
                    null, cellHeight * .95f, cellHeight * .75f);
            selectIcon.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // A null listener is allowed; the dialog still hides.
                    if (callback!=null)
                        callback.onSelected(index);
                    SeatDialog.this.hide();
                }
            });

            table.row();
            // The rule is one hundredth of the cell height but never under 1, so a 96-high cell
            // gives 0.96, which is raised to 1.
            table.add(new Image(new Texture(pm))).size(cellWidth, Math.max(1, cellHeight / 100)).pad(gap);
            table.row();
            table.add(selectIcon).size(cellWidth, cellHeight)
                    .padLeft(gap).padRight(gap);
        }
        // A final rule after the last tile means every tile has a line above and below it.
        table.row();
        table.add(new Image(new Texture(pm))).size(cellWidth, Math.max(1, cellHeight / 100)).pad(gap);


        ScrollPane scrollPane = new ScrollPane(table, skin, "scrollpane_transparent");
        // Only vertical scrolling stays enabled, so a long list scrolls without shifting sideways.
        scrollPane.setScrollingDisabled(true, false);
        mainTable.add(scrollPane);

        Button but = new TextButton(app.getString("but_label_close"), skin, "button_normal");
        but.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SeatDialog.this.hide();
            }
        });
        // The close button is enlarged from its preferred size, to 1.5 times the width and 1.3
        // times the height.
        buttonTable.add(but)
                .size(but.getWidth() * 1.5F, but.getHeight() * 1.3f).padTop(app.smallUnit);

    }
}
