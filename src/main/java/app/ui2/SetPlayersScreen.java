/*
 * Builds the single-player setup screen: a scrolling column with a player-count button, the
 * human's avatar and name, one button per AI seat, a tappable rule summary and a start button, all
 * over a themed background panel. rebuildStage throws the stage away and rebuilds both panels from
 * the current settings, then sets pendingRebuild so the next render decorates the buttons with
 * atlas icons and small labels. Every button shares one click listener that dispatches on the
 * actor's name, so the names set in buildSetupPanel must match those tested in clicked and looked
 * up in updatePlayerLabels. Each dialog writes its choice into the settings and then calls a
 * listener that rebuilds the whole stage.
 */
package app.ui2;

import app.context.UiStrings;
import app.cipher.StringUtils;
import app.game.AvatarNames;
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

public class SetPlayersScreen extends BaseScreen {

  /**
   * AI levels a seat can be given; the seat dialog works with indices into this array, so its
   * order is the order shown.
   */
  public static final int[] levelOptions = {1, 2, 3, 4, 5};
  /**
   * 104 is the value this class treats as the team game: numPlayers == 104 shows "2vs2" and
   * switches seat labels to team names.
   */
  public static final int[] playerCountOptions = {2, 3, 4, 104};
  public static final int[] teamSizeOptions = {2, 3, 4};
  public static final int[] aiLevelOptions = {0, 2, 3, 4, 5};
  ToolBar playerPicker = null;
  Color backgroundColor = Color.LIGHT_GRAY;
  /**
   * Set by rebuildStage and cleared by the next render, so icons and labels are added only after
   * the new stage has been acted and drawn once.
   */
  boolean pendingRebuild = false;
  FPSLogger fpsLogger;
  int frameCount;

  public SetPlayersScreen(CardGame app) {
    // The third BaseScreen argument is SCREEN_RANKING when a single-player save exists, otherwise
    // SCREEN_MENU.
    super(app, CardGame.SCREEN_PROFILE, GameScreen.hasSingleSave(app.settings) ? CardGame.SCREEN_RANKING : CardGame.SCREEN_MENU);
    // rebuildStage sets the input processor again after createStage, so each rebuilt stage
    // receives input.
    Gdx.input.setInputProcessor(stage);
    fpsLogger = new FPSLogger();
    frameCount = frameCount;
  }

  /**
   * Looks up buttons by the names buildSetupPanel gave them and adds an icon and a caption to
   * each; a button that is not on the stage is skipped.
   */
  private void updatePlayerLabels() {
    GameContext game = getGame();

    final float add = game.smallUnit / 2, d0 = 0.10f;
    final int maxPlayers = game.getSettings().getValidNumPlayers();
    // A team game is shown with team captions instead of player numbers.
    boolean isTeamGame = game.getSettings().numPlayers == 104;
    String labelTeam1 = game.getString("setplayers_team1");
    String labelTeam2 = game.getString("setplayers_team2");
    TextureAtlas.AtlasRegion full;
    TextButton widget;

    // The icon region name is built from the count, e.g. "numpla3", or "numpla104" for the team
    // game.
    TextureAtlas.AtlasRegion regionPicked = game.getAssets().uiControlsAtlas.findRegion("numpla" + game.getSettings().numPlayers);
    widget = stage.getRoot().findActor("numplayers");
    if (widget != null) {
      LabelFactory.setIcon(widget, regionPicked, 0.65f, d0, 0.5f);
    }

    full = game.getAssets().avatarsAtlas.findRegion(game.getSettings().player0Avatar);
    widget = stage.getRoot().findActor("avatar0");
    if (widget != null) {
      LabelFactory.setIcon(widget, full, 0.6f, 0.5f, 0.45f);
      LabelFactory.addLabel(widget, isTeamGame ? labelTeam1 : game.getString("setplayers_player1"), getSkin(), "label_tiny", add, 0.9f, Align.left);
    }

    // Seats 2 to maxPlayers match the "ialevel" buttons; seat 1 is the human's "avatar0" button
    // handled above.
    for (int y = 2; y <= maxPlayers; y++) {
      String name = "ialevel" + y;

      full = game.getAssets().avatarsAtlas.findRegion(game.getSettings().getIaLevelName(y));
      widget = stage.getRoot().findActor(name);
      if (widget != null) {
        LabelFactory.setIcon(widget, full, 0.6f, d0, 0.45f);
        // Team game: seat 2 joins the human in team 1, seats 3 and 4 form team 2. Otherwise the
        // caption is "setplayers_player" plus the seat, e.g. "setplayers_player3".
        LabelFactory.addLabel(widget, isTeamGame ? (y>=3) ? labelTeam2 : labelTeam1 : game.getString("setplayers_player" + y), getSkin(), "label_tiny", add, 0.9f, Align.left);
      }
    }
  }

  /**
   * The settings fill this table with the background; rebuildStage stacks it beneath the setup
   * panel.
   */
  private Table buildProfilePanel() {
    Table profileTable = new Table();
    getGame().getSettings().addBackground(this.stage, profileTable);
    return profileTable;
  }

  private Table buildSetupPanel() {
    final GameContext game = getGame();
    float stageWidth = stage.getWidth();
    float stageHeight = stage.getHeight();
    Table setupTable = new Table();
    playerPicker = new ToolBar(this);
    playerPicker.build(game, setupTable, ToolBar.computeBounds(getGame(), stage), getTitle(),false, false);

    // Area given to the scroll pane below, computed by RectUtils from four fractions of the stage.
    final Rectangle rScrollPaneViewport = computeViewport(0.000f, 1.000f, 0.005f, 0.925f);
    final Skin skin = getSkin();
    Table table = new Table(skin);

    // Button width is 90% of the stage width, halved in landscape: 1920x1080 gives
    // round(1920*0.9/2) = 864, and 1080x1920 gives 972.
    final float t0 = Math.round(stageWidth * 0.90f / (stageWidth > stageHeight ? 2 : 1));
    final float t1 = Math.round(game.largeUnit * 4);
    // Rebuilds the whole stage so every button reflects the new settings; the widget name passed
    // in is not used.
    final MessageListener listener = new MessageListener() {
      @Override
      public void onMessage(String widgetName) {
        SetPlayersScreen.this.rebuildStage();
      }
    };
//----- Click listener

    ClickListener defaultClickListener = new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // Each button below was given one of these names, which selects the branch that runs.
        final String name = event.getListenerActor().getName();
        if (name.equals("name0")) {
          Input.TextInputListener inputListener = new Input.TextInputListener() {
            @Override
            public void input(String s) {
              String candidate = StringUtils.sanitize(s, 20);
              game.getSettings().setPlayerName(candidate, 0);
              // The rebuild is posted to the render thread rather than run inside the text-input
              // callback, which on some back ends arrives on another thread.
              Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                  if (listener != null) listener.onMessage("name0");
                }
              });
            }

            @Override
            public void canceled() {

            }
          };
          String oldCandidate = game.getSettings().player0Name;
          game.promptText(inputListener, getStage(), game.getString("window_name_title"), oldCandidate, "");
        } else if (name.equals("avatar0")) {
          new AvatarPickerDialog(game, listener, 0).show(stage);
        } else if (name.equals("numplayers")) {
          int value = game.getSettings().numPlayers;
          // The dialog opens on the current count; a selection is stored and then the stage is
          // rebuilt.
          PlayerCountDialog dialog = new PlayerCountDialog(app.settings, new PlayerCountDialog.OnCountSelected() {
            @Override
            public void select(int value) {
              game.getSettings().setNumPlayers(value);
              if (listener != null) listener.onMessage("numplayers");
            }
          }, value);
          dialog.show(getStage());
        } else if (name.equals("ialevel2") || name.equals("ialevel3") || name.equals("ialevel4")) {
          // The seat comes from the last character of the name, e.g. "ialevel3" gives 3; only
          // seats 2 to 4 reach this branch.
          final int playerIndex = StringUtils.parseIntSafe(name.substring(name.length() - 1));
          // Stays -1 when the seat's stored level is not in levelOptions; when it is found, the
          // dialog receives that index.
          int selectedIndex = -1;
          for (int i = 0; i < levelOptions.length; i++) {
            if (levelOptions[i] == game.getSettings().getIaLevel(playerIndex)) {
              selectedIndex = i;
            }
          }
          SeatDialog dialog = new SeatDialog(app.settings, false, selectedIndex, new SeatDialog.SelectionListener() {
            @Override
            public void onSelected(int which) {
              // An index outside levelOptions leaves the level unchanged, but the stage is still
              // rebuilt.
              if (which >= 0 && which < levelOptions.length) {
                game.getSettings().setIaLevel(levelOptions[which], playerIndex);
              }
              if (listener != null) listener.onMessage("ialevel");
            }
          });
          dialog.show(getStage());
        } else if (name.equals("rules")) {
          // The dialog gets a fresh model randomized from the current settings; the stage is
          // rebuilt only when the dialog closes with unSaved true.
          GameRules2 tmpRules = game.getGameType().createModel();
          tmpRules.randomizeSetup(game.getRandom(), game.getSettings(), GameSession.GameMode.MODE_1PLAYER);
          RulesDialog rulesDialog = new RulesDialog(getGame(), tmpRules, false, new RulesDialog.CloseListener() {
            @Override
            public void onClose(boolean unSaved) {
              if (unSaved) {
                rebuildStage();
              }
            }
          });
          rulesDialog.show(getStage());
        } else if (name.equals("continue")) {
          // The "lastcode" preference is written and flushed before the screen changes.
          app.settings.getPrefs().putString("lastcode", "game_mode1pl").flush();
          app.changeScreen(CardGame.SCREEN_LOBBY, mode);
        } else if (name.equals("play")) {
          // Clears the single-player saved state before opening the lobby, so the game there
          // starts from the current settings.
          GameScreen.clearMode1pl(game);
          app.changeScreen(CardGame.SCREEN_LOBBY, mode);
        }
      }
    };
    final Assets assets = game.getAssets();
    TextButton actor;

    GameScreen.hasSingleSave(game);
    String playersValue = "" + game.getSettings().numPlayers;
    // The team value 104 is displayed as "2vs2".
    if (game.getSettings().numPlayers == 104) {
      playersValue = "2vs2";
    }
    actor = new TextButton(game.getString("setplayers_players") + " : [#80FF80]" + playersValue, skin, "button_normal");
    actor.setName("numplayers");
    actor.addListener(defaultClickListener);
    ButtonStyler.apply(actor, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
    table.row();
    table.add(actor).size(t0, t1).padLeft(game.smallUnit / 4).padRight(game.smallUnit / 4).padTop(game.smallUnit / 2);

    // Row for the human: the avatar button takes 22% of t0 and the name button the rest less half
    // a small unit; with t0 = 864, t2 = 190.08.
    Table tankAim = new Table();
    final float t2 = t0 * 0.22f;
    final float t3 = t0 - t2 - game.smallUnit * 0.5f;
    actor = new TextButton("", skin, "button_normal");
    actor.setName("avatar0");
    actor.addListener(defaultClickListener);
    ButtonStyler.apply(actor, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
    tankAim.add(actor).size(t2, t1 * 1.1f).padLeft(game.smallUnit / 4).padTop(game.smallUnit / 2);
    {
      String name = game.getSettings().player0Name;
      // An empty stored name falls back to the generic player string.
      if (StringUtils.isEmpty(name)) {
        name = game.getString("setplayers_player");
      }
      actor = new TextButton("  " + name, skin, "button_big");
      actor.getLabel().setAlignment(Align.left);
      actor.setName("name0");
      actor.addListener(defaultClickListener);
      ButtonStyler.apply(actor, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
      tankAim.add(actor).size(t3, t1 * 1.1f).padLeft(game.smallUnit / 2).padRight(game.smallUnit / 4).padTop(game.smallUnit / 2);
    }
    table.row();
    table.add(tankAim);

    final int maxPlayers = game.getSettings().getValidNumPlayers();
    boolean team = game.getSettings().numPlayers == 104;
    // One button per AI seat, labelled with the AI name for that seat's level.
    for (int playerIndex = 2; playerIndex <= maxPlayers; playerIndex++) {
      String playerName = AvatarNames.loadAiName(game, game.getSettings().getIaLevel(playerIndex));

      tankAim = new Table();
      actor = new TextButton(playerName, skin, "button_big");
      actor.setName("ialevel" + playerIndex);
      actor.addListener(defaultClickListener);
      ButtonStyler.apply(actor, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
      // In a team game, seats 2 and 4 get no top gap and seat 3 gets one, so the column groups
      // into teams; otherwise every seat gets a quarter unit.
      tankAim.add(actor).size(t0, t1 * 1.1f).padLeft(game.smallUnit / 4).padRight(game.smallUnit / 4).padTop(!team || playerIndex == 3 ? game.smallUnit / 4 : 0);
      table.row();
      table.add(tankAim);
    }

    RulesPanel descTable = new RulesPanel();
    // layoutRules fills the panel and returns the height this row is sized to.
    final float ty = descTable.layoutRules(game, t0);
    descTable.setName("rules");
    // A Table passes touches only to its children by default; enabling it lets the whole panel
    // take the "rules" click.
    descTable.setTouchable(Touchable.enabled);
    descTable.addListener(defaultClickListener);
    table.row();
    table.add(descTable).size(t0, ty).padLeft(game.smallUnit / 4).padRight(game.smallUnit / 4).padTop(game.smallUnit / 2);

    actor = new TextButton(game.getString("setplayers_play_start"), skin, "button_big");
    actor.setName("play");
    actor.addListener(defaultClickListener);
    ButtonStyler.apply(actor, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
    table.row();
    table.add(actor).size(t0, t1 * 1.25f).padLeft(game.smallUnit / 4).padRight(game.smallUnit / 4).padTop(game.smallUnit / 2);
    // The column scrolls when its rows are taller than the viewport.
    ScrollPane scrollPane = new ScrollPane(table, skin, "scrollpane_transparent");
    scrollPane.setSize(rScrollPaneViewport.width, rScrollPaneViewport.height);
    scrollPane.setPosition(rScrollPaneViewport.x, rScrollPaneViewport.y);
    setupTable.addActor(scrollPane);
    return setupTable;
  }

  private String getTitle() {
    return getGame().getString("set1player_title");
  }

  @Override
  public void rebuildStage() {
    final GameContext game = getGame();
    backgroundColor = game.getSettings().getThemeColor();
    createStage();
    Stack stack = new Stack();
    Table profileTable = buildProfilePanel();
    stack.add(profileTable);
    Table setupTable = buildSetupPanel();
    stack.add(setupTable);
    stage.addActor(stack);
    Gdx.input.setInputProcessor(stage);
    addBackKeyListener(stage);
    pendingRebuild = true;
  }

  @Override
  public void render(float delta) {
    // Clears with the theme colour read in rebuildStage, at full opacity.
    ScreenUtils.clear(backgroundColor.r, backgroundColor.g, backgroundColor.b, 1);
    float dt = Gdx.graphics.getDeltaTime();
    stage.act(dt);
    stage.draw();
    if (toast != null) toast.update(Gdx.graphics.getDeltaTime());
    if (pendingRebuild) {
      pendingRebuild = false;
      updatePlayerLabels();
    }
  }

  /**
   * Sizes are derived from the stage dimensions, so every resize rebuilds the stage.
   */
  @Override
  public void resize(int width, int height) {
    super.resize(width, height);
    rebuildStage();
  }

  @Override
  public void resume() {
    super.resume();
    rebuildStage();
  }

  private Rectangle computeViewport(float u0, float v0, float u1, float v1) {
    return RectUtils.stageRect(this.stage, u0, v0, u1, v1);
  }

  @Override
  public void pause() {
    super.pause();
  }

  public Skin getSkin() {
    return app.settings.getSkin();
  }

  /**
   * Rule summary panel: a title, then one wrapped line per rule record.
   */
  public class RulesPanel extends Table {
    // Fills the panel with the current rule summary and returns its total height
    public float layoutRules(GameContext game, float width) {
      // Nine-patch background with 10-pixel borders on each side, so it stretches without
      // distorting corners.
      setBackground(new NinePatchDrawable(new NinePatch(game.getAssets().getUiAtlas().findRegion("trans_button00"), 10, 10, 10, 10)));
      float unit = game.smallUnit;
      float titlePad = unit / 2;
      float linePad = unit / 4;
      GameRules2 tmpRules = game.getGameType().createModel();
      // Builds its own randomized model from the settings, so the summary is recomputed on every
      // rebuild.
      tmpRules.randomizeSetup(game.getRandom(), game.getSettings(), GameSession.GameMode.MODE_1PLAYER);
      Label title = new Label(game.getString("setplayers_rules"), game.getSkin(), "label_outline");
      title.setFontScale(0.75f);
      title.pack();
      title.setAlignment(Align.center);
      add(title).padBottom(titlePad).center();
      row();
      // Height accumulates the title plus its pad and each line plus its pad: a 30 title, 8 pad
      // and two 20-high lines with 4 pad give 30+8+24+24 = 86.
      float height = title.getHeight() + titlePad + 0.0f;
      for (GameRules2.Record entry : tmpRules.getTrackA(game)) {
        String value = entry.icon;
        String text = entry.text + " : ";
        if (!StringUtils.isEmpty(value)) {
          // Grey when the value equals the localized noButton string, green otherwise.
          text = text + (value.equals(UiStrings.localize(game, UiStrings.noButton)) ? "[#AAAAAA]" : "[#80FF80]") + value;
        }
        Label line = new Label(text, game.getSkin());
        line.setColor(Color.WHITE);
        line.setAlignment(Align.left);
        // Width minus one unit matches the padLeft(unit) below; wrapping before pack gives the
        // wrapped height used in the sum.
        float lineWidth = width - unit;
        line.setWidth(lineWidth);
        line.setWrap(true);
        line.pack();
        add(line).width(lineWidth).padLeft(unit).padBottom(linePad);
        row();
        height += line.getHeight() + linePad;
      }
      return height;
    }
  }

}
