/*
 * Runs the game's top-level lifecycle: it builds a context from the app name, and on create starts
 * that context with the platform handler, initializes the hand counter from its preferences, and
 * reopens the screen saved there. Every screen switch goes through changeScreen, which saves the
 * new and previous screen ids before building the matching screen. Platform messages enter through
 * onPlatformMessage and are posted to the render thread. Outgoing calls go through callPlatform,
 * which returns 0 when no handler is set.
 */
package app.ui2;

import app.cipher.GameStoreText.GameId;
import app.context.AppContext;
import app.context.HandCounter;
import app.framework.BaseGame;
import app.platform.PlatformInput;
import app.ui.MessageDialog;
import com.badlogic.gdx.Gdx;

public class CardGame extends BaseGame {

	static public int SCREEN_MENU = 1;
	static public int SCREEN_LOBBY = 10;
	static public int SCREEN_RANKING = 19;
	static public int SCREEN_PROFILE = 25;
	static public int SCREEN_STORE = 20;
	static public int SCREEN_SHOP = 40;
	static public int SCREEN_SETTINGS = 50;

	private int currentScreen;
	public GameContext settings;
	public PlatformInput platformHandler;
	
	public CardGame(String appName, PlatformInput callback) {
		settings = new GameContext(appName);
		platformHandler = callback;
	}


	@Override
	synchronized public int onPlatformMessage(int code, String payload) {
		if (code == 4) {
			showPremiumDialog();
		} else if (code == 6) {
			showMessage(settings.getString("buy_premium_restore_no"));
		}
		else if (code == 8) {
			showMessage(payload);
		}
		return 0;
	}

	public void showPremiumDialog() {
		// The screen is captured on the caller's thread, so the dialog and its close action use
		// the screen that was current when the message arrived, even if the screen changes before
		// the runnable runs.
		final BaseScreen screen = (BaseScreen) getScreen();
		if (screen == null) return;
		
		try {
			// The dialog is posted with postRunnable so it is built on the render thread.
			Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				new MessageDialog(settings.getSkin(), 
						settings.getString("buy_premium_title"), 
						settings.getString("buy_premium_bought"), 
						settings.getString("but_label_close"), new MessageDialog.ClickCallback() {
							@Override
							public void onClick() {
								screen.goToMainMenu();
							}
				}).show(screen.getStage());
			}
			});
		} catch(Exception e) { }
	}
	
	public void showMessage(String payload) {
		final BaseScreen screen = (BaseScreen) getScreen();
		if (screen == null) return;
		
		try {
			Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				screen.onResult(payload);
			}
			});
		} catch(Exception e) { }
	}

	/**
	 * Saving the ids before setScreen means a restart through create reopens newScreen, with
	 * oldScreen as its previous screen.
	 */
	synchronized public void changeScreen(int newScreen, int oldScreen) {
		settings.getPrefs().putInteger("last_screen", newScreen);
		settings.getPrefs().putInteger("previous_screen", oldScreen);
		settings.getPrefs().flush();
		// Any id that matches none of the constants falls back to a menu screen; only the
		// SCREEN_LOBBY screen receives oldScreen.
		setScreen(newScreen == SCREEN_MENU ? new MenuScreen(this) :
			 newScreen == SCREEN_LOBBY ? new GameScreen(this, oldScreen) :
			 newScreen == SCREEN_RANKING ? new SinglePlayerSetupScreen(this) :
			 newScreen == SCREEN_PROFILE ? new SetPlayersScreen(this) :
			 newScreen == SCREEN_STORE ? new SetupScreen(this) :
			 newScreen == SCREEN_SHOP ? new OnlineMenuScreen(this) :
			 newScreen == SCREEN_SETTINGS ? new CustomTwoPlayerScreen(this) : new MenuScreen(this));
		currentScreen = newScreen;
	}

	@Override
	public void create() {
		settings.start(platformHandler);
		HandCounter.init(settings.getPrefs());
		Gdx.input.setCatchBackKey(true);
		// On a first launch both keys are missing, so both default to SCREEN_MENU.
		changeScreen(settings.getPrefs().getInteger("last_screen", SCREEN_MENU), settings.getPrefs().getInteger("previous_screen", SCREEN_MENU));
	}

	public int callPlatform(int code, String payload) {
		if (platformHandler == null) return 0;
		return platformHandler.send(code, payload);
	}

	public void exitGame() {
		int code = queryPlatform(9);
		// The game exits only when the platform returns 0 for code 9, which also happens when no
		// handler is set.
		if (code == 0) Gdx.app.exit();
	}
	
	public int queryPlatform(int code) {
		return callPlatform(code, null);
	}
	
	public GameId getCardTheme() {
		// A name that is not recognized yields cardsbrisca; a null name throws from equals.
		String gameTheme = settings.getGameName();
		GameId theme;
		if (gameTheme.equals("cardsbrisca")) {
			theme = GameId.cardsbrisca;
		} else if (gameTheme.equals("cardschinchon")) {
			theme = GameId.cardschinchon;
		} else if (gameTheme.equals("cardsescoba")) {
			theme = GameId.cardsescoba;
		} else {
			theme = GameId.cardsbrisca;
		}
		return theme;
	}
	
	public AppContext getSettings() {
		return settings;
	}

}
