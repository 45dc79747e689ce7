/*
 * Builds the single-player entry screen: a "continue" button shown only when a single-player save
 * exists, and a "new game" button, over a themed background panel. "continue" writes the
 * "lastcode" preference and opens the lobby, while "play" opens SCREEN_PROFILE, the id
 * SetPlayersScreen passes to its BaseScreen constructor. As on that screen, rebuildStage recreates
 * the stage and sets pendingRebuild, and the next render adds the avatar icon through
 * updatePlayerLabels. One click listener dispatches on each button's name.
 */
package app.ui2;

import app.cipher.StringUtils;
import app.game.GameRules2;
import app.ui.ButtonStyler;
import app.ui.LabelFactory;
import app.ui.RectUtils;
import app.ui.MessageListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ScreenUtils;

public class SinglePlayerSetupScreen extends BaseScreen {

  ToolBar playerPicker = null;
  Color backgroundColor = Color.LIGHT_GRAY;
  /**
   * Set by rebuildStage and cleared by the next render, so updatePlayerLabels runs once per
   * rebuild, after the new stage has been drawn.
   */
  boolean pendingRebuild = false;
  FPSLogger fpsLogger;
  int frameCount;

  public SinglePlayerSetupScreen(CardGame app) {
    // Unlike SetPlayersScreen, the BaseScreen arguments here are fixed.
    super(app, CardGame.SCREEN_RANKING, CardGame.SCREEN_MENU);
    Gdx.input.setInputProcessor(stage);
    fpsLogger = new FPSLogger();
    frameCount = frameCount;
  }

  /**
   * Decorates the button named "avatar0" only if the stage holds one; otherwise the null check
   * skips it.
   */
  private void updatePlayerLabels() {
    GameContext game = getGame();

    final float add = game.smallUnit / 2;
    TextureAtlas.AtlasRegion full;
    TextButton widget;

    full = game.getAssets().avatarsAtlas.findRegion(game.getSettings().player0Avatar);
    widget = stage.getRoot().findActor("avatar0");
    if (widget != null) {
      LabelFactory.setIcon(widget, full, 0.6f, 0.5f, 0.45f);
      LabelFactory.addLabel(widget, game.getString("setplayers_player1"), getSkin(), "label_tiny", add, 0.9f, Align.left);
    }
  }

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

    final Rectangle rScrollPaneViewport = computeViewport(0.000f, 1.000f, 0.005f, 0.925f);
    final Skin skin = getSkin();
    Table table = new Table(skin);

    // Button width is 90% of the stage width, halved in landscape: 1920x1080 gives 864.
    final float t0 = Math.round(stageWidth * 0.90f / (stageWidth > stageHeight ? 2 : 1));
    final float t1 = Math.round(game.largeUnit * 4);
    // Any dialog result rebuilds the whole stage from the settings.
    final MessageListener listener = new MessageListener() {
      @Override
      public void onMessage(String widgetName) {
        SinglePlayerSetupScreen.this.rebuildStage();
      }
    };
//----- Click listener

    ClickListener defaultClickListener = new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // The actor's name selects the branch; the "ialevel" branch does nothing.
        final String name = event.getListenerActor().getName();
        if (name.equals("name0")) {
          Input.TextInputListener inputListener = new Input.TextInputListener() {
            @Override
            public void input(String s) {
              String candidate = StringUtils.sanitize(s, 20);
              game.getSettings().setPlayerName(candidate, 0);
              // The rebuild is posted to the render thread instead of running inside the
              // text-input callback.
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
        } else if (name.equals("ialevel")) {
          // ignored on this screen
        } else if (name.equals("rules")) {
          GameRules2 tmpRules = game.getGameType().createModel();
          tmpRules.randomizeSetup(game.getRandom(), game.getSettings(), GameSession.GameMode.MODE_1PLAYER);
          // The stage is rebuilt only when the rules dialog closes with unSaved true.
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
          // The preference is flushed before leaving, so the lobby and later launches can read it.
          app.settings.getPrefs().putString("lastcode", "game_mode1pl").flush();
          app.changeScreen(CardGame.SCREEN_LOBBY, mode);
        } else if (name.equals("play")) {
          app.changeScreen(CardGame.SCREEN_PROFILE, mode);
        }
      }
    };
    final Assets assets = game.getAssets();
    TextButton actor;

    // The extra bottom padding separates "continue" from "play".
    if (GameScreen.hasSingleSave(game)) {
      String label = game.getString("setplayers_continue");
      actor = new TextButton(label, skin, "button_normal");
      actor.setName("continue");
      actor.addListener(defaultClickListener);
      ButtonStyler.apply(actor, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
      table.row();
      table.add(actor).size(t0, t1).padLeft(game.smallUnit / 4).padRight(game.smallUnit / 4).padTop(game.smallUnit / 2).padBottom(game.smallUnit / 2);
    }

    actor = new TextButton(game.getString("setplayers_play_new"), skin, "button_big");
    actor.setName("play");
    actor.addListener(defaultClickListener);
    ButtonStyler.apply(actor, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
    table.row();
    table.add(actor).size(t0, t1 * 1.25f).padLeft(game.smallUnit / 4).padRight(game.smallUnit / 4).padTop(game.smallUnit / 2);
    // The column scrolls inside the viewport computed above.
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
    // Clears with the theme colour at full opacity before drawing; icons are applied after the
    // draw.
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

}
