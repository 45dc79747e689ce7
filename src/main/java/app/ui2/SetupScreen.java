/*
 * rebuildStage replaces the stage with a header stacked under a scrollable column of controls, and
 * one shared click listener routes every tap by actor name. Editing a name, picking an avatar or
 * accepting new rules all end in rebuildStage, so each change is shown by building the whole
 * layout again rather than by patching actors. Avatar icons are applied on the first render after
 * each rebuild, through the avatarsPending flag. Resize and resume also rebuild, since sizes are
 * derived from the current stage dimensions.
 */
package app.ui2;

import app.cipher.StringUtils;
import app.context.UiStrings;
import app.game.GameRules2;
import app.ui.ButtonStyler;
import app.ui.LabelFactory;
import app.ui.RectUtils;
import app.ui.MessageListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ScreenUtils;

// Pre-game screen for two-player mode: players edit their names and avatars,
// view the rules, and continue a saved game or start a new one.

public class SetupScreen extends BaseScreen {

    /**
     * A new toolbar is created by each buildPlayerTable call.
     */
    ToolBar toolBar = null;
    /**
     * Light gray until the first rebuild, which replaces it with the theme colour that render
     * clears the screen with.
     */
    Color backgroundColor = Color.LIGHT_GRAY;
    int index;
    /**
     * Set by rebuildStage and consumed by the next render, which then calls updateAvatars exactly
     * once.
     */
    boolean avatarsPending = false;

    FPSLogger fpsLogger;

    /**
     * Panel listing the current rules; the panel itself is the tap target named rules that opens
     * the rules dialog.
     */
    public class RulesTable extends Table {

        /**
         * Fills the table and returns the height its rows need, summed by hand because the caller
         * sizes the cell before any layout pass. With smallUnit 40, padX is 20 and padY is 10, so
         * a 30-high title and two 50-high lines give 30 + 20 + 2 × (50 + 10) = 170.
         */
        public float layoutContent(GameContext game, float width) {
            // Container with 9-patch background
            setBackground(new NinePatchDrawable(
                    new NinePatch(game.getAssets().getUiAtlas().findRegion("trans_button00"), 10, 10, 10, 10)));

            float unit     = game.smallUnit;
            float padX     = unit / 2;
            float padY     = unit / 4;

            // Build a temporary model to list the rules of the two-player setup
            GameRules2 tempModel = game.getGameType().createModel();
            // The temporary model is randomized with the current settings in two-player mode only
            // to obtain the rule lines, and it is dropped afterwards.
            tempModel.randomizeSetup(game.getRandom(), game.getSettings(),
                    GameSession.GameMode.MODE_2PLAYERS);

            float totalHeight = 0f;

            // ── Title ─────────────────────────────────────────────────────
            Label titleLabel = new Label(game.getString("setplayers_rules"),
                    game.getSkin(), "label_outline");
            titleLabel.setFontScale(0.75f);
            titleLabel.pack();
            titleLabel.setAlignment(Align.center);
            add(titleLabel).padBottom(padX).center();
            row();
            totalHeight += titleLabel.getHeight() + padX + 0;

            // ── Rules text lines ──────────────────────────────────────────
            for (GameRules2.Record record : tempModel.getTrackA(game)) {

                String text = record.text;
                String valueString = record.icon;

                // Build the display string: text + " : " + value (with colour prefix)
                String str = text + " : ";
                if (!StringUtils.isEmpty(valueString)) {
                    String loc = UiStrings.localize(game, UiStrings.noButton);
                    // A value equal to the localized noButton text is shown gray and any other
                    // value green; an empty value leaves only the text and separator.
                    String strcolor = valueString.equals(loc) ? "[#AAAAAA]" : "[#80FF80]";
                    str += strcolor + valueString;
                }

                Label l = new Label(str, game.getSkin());
                l.setColor(Color.WHITE);
                l.setAlignment(Align.left);
                // Width is set before pack so that wrapping, and therefore the measured height,
                // follows the available width minus the left padding.
                l.setWidth(width - unit);
                l.setWrap(true);
                l.pack();
                add(l).width(width - unit).padLeft(unit).padBottom(padY);
                row();
                totalHeight += l.getHeight() + padY;
            }

            return totalHeight;
        }
    }


    // ── Constructor ───────────────────────────────────────────────────────────

    public SetupScreen(CardGame app) {

        super(app, CardGame.SCREEN_STORE, CardGame.SCREEN_MENU);

        // Input goes to the current stage; rebuildStage repeats this each time it replaces the
        // stage.
        Gdx.input.setInputProcessor(stage);
        fpsLogger = new FPSLogger();
        index = index;
    }

    /**
     * Sets the chosen avatar icon and player label on the buttons found by the names avatar1 and
     * avatar2, and skips any button not found. Icon and label are placed by fractions of the
     * button's size, and this runs from render after the stage has acted and drawn rather than
     * during the build.
     */
    private void updateAvatars() {

        final GameContext game = getGame();
        Settings2 settings = game.getSettings();
        Assets assets = game.getAssets();
        float iconSize = 0.45f;

        TextureAtlas.AtlasRegion avatarRegion = assets.avatarsAtlas.findRegion(settings.player1Avatar);
        TextButton avatarButton1 = (TextButton) stage.getRoot().findActor("avatar1");
        if (avatarButton1 != null) {
            LabelFactory.setIcon(avatarButton1, avatarRegion, 0.60f, 0.5f, iconSize);
            LabelFactory.addLabel(avatarButton1, game.getString("setplayers_player1"), getSkin(), "label_tiny", 0.5f, 0.9f, Align.center);
        }

        avatarRegion = assets.avatarsAtlas.findRegion(settings.player2Avatar);
        TextButton avatarButton2 = (TextButton) stage.getRoot().findActor("avatar2");
        if (avatarButton2 != null) {
            LabelFactory.setIcon(avatarButton2, avatarRegion, 0.60f, 0.5f, iconSize);
            LabelFactory.addLabel(avatarButton2, game.getString("setplayers_player2"), getSkin(), "label_tiny", 0.5f, 0.9f, Align.center);
        }
    }

    // ── Header ────────────────────────────────────────────────────────────────

    private Table buildHeader() {

        Table headerTable = new Table();
        getGame().getSettings().addBackground(stage, headerTable);
        return headerTable;
    }

    // ── Players table ─────────────────────────────────────────────────────────

    private Table buildPlayerTable() {

        GameContext game = getGame();
        float pw = stage.getWidth();
        float ph = stage.getHeight();

        Table inner = new Table();
        toolBar = new ToolBar(this);
        toolBar.build(game, inner, ToolBar.computeBounds(getGame(), stage),
                getTitle(), false, false);

        // Layout constants
        Rectangle r1 = relativeBounds(0.f, 1.f, 0.005f, 0.925f);

        Skin skin = getSkin();
        Table table = new Table(skin);

        // Buttons take 90% of the stage width, halved in landscape: a 1280×720 stage gives 576 and
        // a 720×1280 stage gives 648.
        float width = Math.round(pw * 0.90f / (  (pw > ph) ? 2 : 1) );
        float height = Math.round(game.largeUnit * 4f);

        // Every change made from this screen reports back through this callback, which rebuilds
        // the stage to show it.
        final MessageListener callback = new MessageListener() {
            @Override
            public void onMessage(String message) {
                rebuildStage();
            }
        };

        ClickListener listener = new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {

                // The names given to actors below (name1, name2, avatar1, avatar2, rules, continue
                // and play) select the action.
                String name = event.getListenerActor().getName();

                if (name.equals("name1") || name.equals("name2")) {

                    final int playerIndex = name.equals("name1") ? 1 : 2;

                    Input.TextInputListener listener = new Input.TextInputListener() {

                        @Override
                        public void input(String text) {

                            // Entered names are cut to 20 characters before being stored for that
                            // player.
                            text = StringUtils.trimTo(text, 20);
                            game.getSettings().setPlayerName(text, playerIndex);

                            // The rebuild is posted to the render thread instead of running inside
                            // the text input callback.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) callback.onMessage("name" + playerIndex);
                                }
                            });
                        }

                        @Override
                        public void canceled() {
                        }
                    };

                    Settings2 settings = game.getSettings();
                    String defaultName = (playerIndex == 1 ? settings.player1Name : settings.player2Name);
                    String title = game.getString("window_name_title");
                    String hint = "";
                    game.promptText(listener, getStage(), title, defaultName, hint);
                }

                else if (name.equals("avatar1") || name.equals("avatar2")) {

                    final int playerIndex = name.equals("avatar1") ? 1 : 2;
                    // The dialog receives the same callback, so choosing an avatar rebuilds the
                    // stage.
                    new AvatarPickerDialog(game, callback, playerIndex).show(stage);
                }
                else if (name.equals("rules")) {

                    GameRules2 tempModel = game.getGameType().createModel();
                    tempModel.randomizeSetup(game.getRandom(), game.getSettings(),
                            GameSession.GameMode.MODE_2PLAYERS);

                    RulesDialog dialog = new RulesDialog(game, tempModel, false,
                            new RulesDialog.CloseListener() {
                                @Override
                                public void onClose(boolean accepted) {
                                    if (accepted) {
                                        // User accepted new rules — rebuild to reflect new setup
                                        rebuildStage();
                                    }
                                }
                            });
                    dialog.show(getStage());
                }
                else if (name.equals("continue")) {
                    // Resume existing saved game
                    app.settings.getPrefs().putString("lastcode", "game_mode2pl").flush();
                    app.changeScreen(CardGame.SCREEN_LOBBY, mode);
                }
                else if (name.equals("play")) {
                    // Start a new game
                    GameScreen.clearMode2pl(game);
                    app.changeScreen(CardGame.SCREEN_LOBBY, mode);
                }
            }
        };

		Assets assets = game.getAssets();
		// hasSave decides both whether Continue appears and which label the Play button gets.
		boolean hasSave = GameScreen.hasTwoPlayerSave(game);

		// "Continue" button — only when a save exists
		if (hasSave) {
			TextButton continueButton = new TextButton(game.getString("setplayers_continue"), skin, "button_normal");
			continueButton.setName("continue");
			continueButton.addListener(listener);
			ButtonStyler.apply(continueButton, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);

			table.row();
			table.add(continueButton).size(width, height)
					.padLeft(game.smallUnit / 4).padRight(game.smallUnit / 4)
					.padTop(game.smallUnit / 2).padBottom(game.smallUnit / 2);
		}

		for (int i = 1; i <= 2; i++) {

			float iconWidth = width * 0.22f;
			// The name button takes the rest of the row after subtracting half a small unit to
			// match its left padding; with width 576 the icon gets 126.72.
			float nameWidth = width - iconWidth - game.smallUnit * 0.5f;
			final Table row = new Table();

			// Avatar buttons start with empty text; updateAvatars adds their icon and label on the
			// next render.
			TextButton avatarButton = new TextButton("", skin, "button_normal");
			avatarButton.setName("avatar" + i);
			avatarButton.addListener(listener);
			ButtonStyler.apply(avatarButton, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
			Cell cell = row.add(avatarButton);
			cell.size(iconWidth, height * 1.3f);
			cell.padLeft(game.smallUnit / 4).padTop(game.smallUnit / 2);

			Settings2 settings = game.getSettings();
			String playerName = (i == 1 ? settings.player1Name : settings.player2Name);
			// Two leading spaces inset the left-aligned name.
			TextButton nameButton = new TextButton("  " + playerName, skin, "button_big");
			nameButton.getLabel().setAlignment(Align.left);
			nameButton.setName("name" + i);
			nameButton.addListener(listener);
			ButtonStyler.apply(nameButton, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
			cell = row.add(nameButton);
			cell.size(nameWidth, height * 1.3f);
			cell.padLeft(game.smallUnit / 2);
			cell.padRight(game.smallUnit / 4);
			cell.padTop(game.smallUnit / 2);

			table.row();
			table.add(row);
		}

		// Rules section as a tappable Table
		RulesTable rulesTable = new RulesTable();
		// The returned height sizes the rules cell exactly.
		float tableHeight = rulesTable.layoutContent(game, width);
		rulesTable.setName("rules");
		// A scene2d Table passes touches only to its children by default, so enabling it lets a
		// tap anywhere on the panel reach the listener.
		rulesTable.setTouchable(Touchable.enabled);
		rulesTable.addListener(listener);

		table.row();
		table.add(rulesTable).size(width, tableHeight)
				.padLeft(game.smallUnit / 4).padRight(game.smallUnit / 4)
				.padTop(game.smallUnit / 2);

		// "Play!" button
		TextButton playButton = new TextButton(game.getString("setplayers_play" + (hasSave ? "_new" : "_start")), skin, "button_big");
		playButton.setName("play");
		playButton.addListener(listener);
		ButtonStyler.apply(playButton, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);

		table.row();
		table.add(playButton).size(width, height * 1.25f)
				.padLeft(game.smallUnit / 4).padRight(game.smallUnit / 4)
				.padTop(game.smallUnit / 2);

		// Make the whole thing scrollable
		ScrollPane scrollPane = new ScrollPane(table, skin, "scrollpane_transparent");
		scrollPane.setSize(r1.width, r1.height);
		scrollPane.setPosition(r1.x, r1.y);

		// The scroll pane is added as a free actor at the r1 bounds rather than as a cell, so the
		// inner table does not lay it out.
		inner.addActor(scrollPane);
        return inner;
    }

    private String getTitle() {

        return getGame().getString("set2players_title");
    }

    // ── rebuildStage ──────────────────────────────────────────────────────────

    @Override
    public void rebuildStage() {

        backgroundColor = getGame().getSettings().getThemeColor();
        // createStage replaces the stage, so the input processor and the back-key listener are
        // attached again to the new one.
        createStage();
        Stack stack = new Stack();

        stack.add(buildHeader());
        stack.add(buildPlayerTable());

        stage.addActor(stack);
        Gdx.input.setInputProcessor(stage);
        addBackKeyListener(stage);
        avatarsPending = true;
    }

    // ── Render ────────────────────────────────────────────────────────────────

    @Override
    public void render(float delta) {

        // Clear screen
        Color color = backgroundColor;
        // Each frame is cleared with the theme colour at full opacity before drawing.
        ScreenUtils.clear(color.r, color.g, color.b, 1f);

        float dt = Gdx.graphics.getDeltaTime();
        stage.act(dt);
        stage.draw();

        // When a toast is present, it advances by the same frame time.
        if ((toast != null)) toast.update(Gdx.graphics.getDeltaTime());

        if (avatarsPending) {
            avatarsPending = false;
            updateAvatars();
        }
    }

    // ── Resize ────────────────────────────────────────────────────────────────

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // All sizes come from the stage dimensions, so a resize builds everything again.
        rebuildStage();
    }

    // ── Resume ────────────────────────────────────────────────────────────────

    @Override
    public void resume() {
        super.resume();
        // Resuming also rebuilds, which picks up the current theme colour and settings.
        rebuildStage();
    }

    private Rectangle relativeBounds(float cx, float cy, float w, float h) {

        return RectUtils.stageRect(stage, cx, cy, w, h);
    }

    // ── Pause ─────────────────────────────────────────────────────────────────

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * The skin comes from the app's settings.
     */
    public Skin getSkin() { return app.settings.getSkin(); }
}
