/*
 * Abstract base for the game's scene2d screens. The constructor creates one SpriteBatch and a
 * Stage that draws with it, and every dialog opened here is shown on that stage through getStage.
 * Subclasses supply rebuildStage, which the settings, deck, theme and accept callbacks call after
 * a change so the screen is laid out again. Navigation goes through app.changeScreen. mode
 * identifies this screen, and pendingMode is where back or quit leads, with 0 meaning the player
 * is asked to exit instead. onResult turns text results into a long toast built on the render
 * thread.
 */
package app.ui2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import app.account.ChangelogDialog;
import app.account.RegionPickerDialog;
import app.account.ThemeChooser;
import app.cipher.StringUtils;
import app.context.ResultCallback;
import app.context.ScreenHelper;
import app.game.AchievementManager;
import app.ui.ConfirmDialog;
import app.ui.LayoutUtils;
import app.ui.MessageListener;
import app.ui.Ticker;

/**
 * Base class for the game's screens.
 */
public abstract class BaseScreen implements Screen, ResultCallback {

    /**
     * Owned by this screen and shared by every stage that createStage makes; it is released in
     * dispose.
     */
    private SpriteBatch batch;

    public final CardGame app;
    /**
     * This screen's own id, compared with CardGame.SCREEN_MENU and SCREEN_LOBBY to choose
     * behaviour.
     */
    public final int mode;
    /**
     * Target for confirmQuit; 0 means there is no target, so the exit confirmation dialog is
     * shown.
     */
    public final int pendingMode;

    /**
     * Toast style, built on the first onResult and then reused; toast keeps the one shown last.
     */
    protected Ticker.Style toastBuilder = null;
    protected Ticker toast = null;
    protected Stage stage;

    public BaseScreen(CardGame app, int mode, int pendingMode) {
        this.app = app;
        this.mode = mode;
        this.pendingMode = pendingMode;
        // The batch must exist before createStage, because the new Stage is given this batch.
        batch = new SpriteBatch();
        createStage();
    }

    /**
     * Shows the message as a toast.
     * @param message
     */
    @Override
    public void onResult(final String message) {
        GameContext game = getGame();
        // The style is built lazily, so the font asset only has to be loaded by the time the first
        // message arrives.
        if(toastBuilder == null) {
            toastBuilder = new Ticker.Style.Builder().font(game.getAssets().effects.defaultFont)
                    .background(new Color(0.1f,0.1f,0.1f,1f))
                    .scale(1.2f).textColor(new Color(0xFFDB3BFF)).alpha(0.95f).height(80f).build();
        }
        // postRunnable runs the block on the render thread at the next frame, so onResult can be
        // called from other threads without touching scene2d off that thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                toast = toastBuilder.show(message, Ticker.Duration.LONG);
            }
        });
    }

    public GameContext getGame() {
        return app.settings;
    }

    public Stage getStage() {
        return stage;
    }

    @Override
    public void dispose() {
        // Both checks let dispose run even when construction stopped part way.
        if(stage != null)
            stage.dispose();
        if(batch != null)
            batch.dispose();
    }

    @Override
    public void hide() { }

    public void showPauseMenu() {
        // Pause menu opens the deck dialog; a deck change plays a click and rebuilds this screen
        // so the new deck is drawn.
        new DeckDialog(getGame(), new DeckDialog.DeckChangeListener() {
            @Override
            public void onChanged() {
                getGame().playSound("button.wav");
                rebuildStage();
            }
        }).show(getStage());
    }

    public abstract void rebuildStage();

    public boolean isKeyboardFree() {
        Stage stage = getStage();
        // Free only while a stage exists and no actor holds keyboard focus; with no stage the
        // result is false.
        return stage != null && stage.getKeyboardFocus() == null;
    }

    @Override
    public void pause() {
    }

    public void createStage() {
        // The old stage is only cleared of its actors, and a new stage replaces it on the same
        // batch.
        if(stage != null) {
            stage.clear();
        }
        ScreenViewport viewport = new ScreenViewport();
        viewport.setUnitsPerPixel(LayoutUtils.unitsPerPixel());
        stage = new Stage(viewport, batch);
    }

    @Override
    public void resize(int width, int height) {
    }

    public void goToMainMenu() {
        // Pauses and resets menu state before the switch; 0 is passed as the follow-up screen.
        pause();
        resetMenuState();
        app.changeScreen(CardGame.SCREEN_MENU, 0);
    }

    public void confirmQuit() {
        pause();
        // With pendingMode 0 the screen asks before exiting. Otherwise it moves to pendingMode,
        // with the menu as the next target, and resets menu state first when that target is the
        // menu itself.
        if(pendingMode == 0) {
            GameContext game = getGame();
            new ConfirmDialog(game.getSkin(), game.getString("quit_game_tit"), game.getString("quit_game_msg"),
                    game.getString("quit_game_yes"), game.getString("quit_game_no"),
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            app.exitGame();
                        }
                    }).show(getStage());
        } else {
            if(pendingMode == CardGame.SCREEN_MENU) {
                resetMenuState();
            }
            app.changeScreen(pendingMode, CardGame.SCREEN_MENU);
        }
    }


    public void shareApp() {
        app.queryPlatform(3);
        // The achievement is completed right after the platform request is issued, in the same
        // call.
        AchievementManager.complete(getGame(), "cnfshareapp");
    }

    public void resetMenuState() {
        GameContext game = getGame();
        // Menu reset sends event 1 through sendEventSimple.
        getGame().sendEventSimple(1);
    }

    public void showHelp() {
        new HelpDialog(getGame(), new HelpDialog.TutorialListener() {
            @Override
            public void onStart() {
                startTutorial();
            }
        }).show(getStage());
    }

    public void showSettings() {
        GameContext game = getGame();
        new SettingsDialog(app, new MessageListener() {
            @Override
            public void onMessage(final String msg) {
                // Messages from the settings dialog. On the menu a language change rebuilds in
                // place; elsewhere it returns to the main menu.
                if(msg.equals("language")) {
                    if(mode == CardGame.SCREEN_MENU) {
                        rebuildStage();
                    } else {
                        goToMainMenu();
                    }
                } else if(msg.equals("*REBUILDSTAGE*")) {
                    rebuildStage();
                } else if(msg.equals("deck")) {
                    // Captured when the message arrives: a deck change rebuilds the stage only on
                    // the lobby screen.
                    final boolean rebuild = mode == CardGame.SCREEN_LOBBY;
                    new DeckDialog(getGame(), new DeckDialog.DeckChangeListener() {
                        @Override
                        public void onChanged() {
                            getGame().playSound("button.wav");
                            if(rebuild) {
                                rebuildStage();
                            }
                        }
                    }).show(getStage());
                } else if(msg.equals("SHOW_HELP")) {
                    showHelp();
                } else if(msg.equals("SHOW_PREMIUM")) {
                    showPremium();
                } else if(msg.equals("SHOW_PRIVACY")) {
                    showPrivacy();
                } else if(msg.equals("SHOW_LOG")) {
                    showLog(false);
                }
            }
        }).show(getStage());
    }

    public void startTutorial() {
        // From any screen other than the menu, goes to the menu first, then saves tutorial mode
        // and the lastcode preference, then opens the lobby with the menu as the next target.
        if(mode != CardGame.SCREEN_MENU) {
            goToMainMenu();
        }
        GameScreen.saveTutorialMode(getGame());
        app.settings.getPrefs().putString("lastcode", "game_modeTutorial").flush();
        app.changeScreen(CardGame.SCREEN_LOBBY, CardGame.SCREEN_MENU);
    }

    public void showThemeChooser() {
        // Region names in the backs atlas offered as themes; "99" is listed first.
        String[] files = { "99", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "1", "2", "3", "4" };
        new RegionPickerDialog(getGame(), getGame().getAssets().backsAtlas, files, new RegionPickerDialog.ItemCallback() {
            @Override
            public void onSelected(String value) {
                int theme = StringUtils.parseIntSafe(value);
                // A parsed value of 0 becomes theme 1, so for example "1" and a value that parses
                // to 0 both select theme 1.
                if(theme == 0) theme = 1;
                getGame().playSound("button.wav");
                getGame().getSettings().setTheme(theme);
                AchievementManager.complete(getGame(), "cnfbacktheme");
                rebuildStage();
                if(theme == 99) { // theme 99 lets the user pick a colour
                    GameContext game = getGame();
                    // Reverting only rebuilds the stage, while each colour change is saved at once
                    // to customBackgroundColor.
                    ThemeChooser.show(game, getStage(), (BaseScreen)BaseScreen.this, getGame().getSettings().customBackgroundColor, new ThemeChooser.ThemeListener() {
                        @Override
                        public void onRevert() {
                            rebuildStage();
                        }
                        @Override
                        public void onColorChanged(Color color) {
                            getGame().getSettings().setCustomBackgroundColor(color);
                        }
                    });
                }
            }
        }).show(getStage());
    }

    public void showPremium() {
        new ShareText(app).show(getStage());
    }

    public void showPrivacy() {
        ScreenHelper.showPrivacy(getGame(), getStage());
    }

    public void maybeStartGame() {
        if(mode == CardGame.SCREEN_LOBBY) {
            // The cast requires the lobby-mode screen to be a GameScreen.
            GameScreen g = (GameScreen)this;
            g.showHint();
        }
    }

    @Override
    public void onAccept() {
        rebuildStage();
    }

    public void onBack() {
        confirmQuit();
    }

    public void addBackKeyListener(Stage stage) {
        stage.addListener(new InputListener() {
            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                // BACK and ESCAPE both ask to quit and consume the event; other keys go to
                // LayoutUtils and return false so they keep propagating.
                switch(event.getKeyCode()) {
                    case Keys.BACK:
                    case Keys.ESCAPE:
                        confirmQuit();
                        return true;
                    default:
                        LayoutUtils.handleUnhandledKey(event);
                        break;
                }
                return false;
            }
        });
    }

    public void showOptionsMenu(Stage stage) {
        new OptionsMenuDialog(this).show(stage);
    }

    public void showLog(boolean force) {
        // force is passed through to showIfNew, which decides whether the changelog appears.
        ChangelogDialog.showIfNew(force, getGame(), getStage());
    }

    public void showCredits() {
        new AchievementsDialog(getGame()).show(getStage());
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
    }

}
