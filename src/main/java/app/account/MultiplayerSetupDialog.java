/*
 * Lets the user configure and host a custom online game. build(stage) lays out tiles for time per
 * move, players and, when the online session offers one, a rules panel, with Create and Cancel
 * buttons below; the tiles open a choice dialog, the session's lobby and the session's rules
 * dialog. Create runs hostGame, which checks the roster, posts the settings through the server
 * client behind a waiting dialog, and on success opens a MatchWaitDialog for the returned PIN.
 * Every sub-dialog shows on the stage stored by build, so build must run first, and each hide
 * reports onHide to the callback.
 */
package app.account;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

import app.context.AppContext;
import app.context.ResultCallback;
import app.context.UiStrings;
import app.game.PlayerRoster;
import app.online.DialogProvider;
import app.online.ErrorMessages;
import app.online.OnlinePanel;
import app.online.ServerClient;
import app.ui.BaseDialog;
import app.ui.ButtonStyler;
import app.ui.ImageFactory;
import app.ui.SolidDrawables;
import app.ui.LayoutUtils2;
import app.ui2.ChoiceDialog;
import app.ui2.GameContext;
import app.ui2.GameSession;
import app.cipher.StringUtils;
import app.game.GameSettings;

/**
 * Dialog used to set up a custom online game.  Presents the sections
 * Time/move, Players and, when available, Rules stacked vertically,
 * each rendered as a tappable row.
 */
public class MultiplayerSetupDialog extends BaseDialog
{
	private final AppContext game;
	private SetupCallback callback;
	private Preferences preferences;
	/**
	 * Receives error and status messages, and onAccept for error codes 21 and 311.
	 */
	private final ResultCallback	sessionHandler;
	/** Online service client. */
	private ServerClient onlineService;
	/** Current game settings being edited. */
	private GameSettings gameSettings;
	/**
	 * Roster of player slots edited in the lobby; its counts decide whether hosting is allowed and
	 * how the players tile reads.
	 */
	PlayerRoster checker;
	private SpriteDrawable dimBackground;
	private SpriteDrawable tileBackground;
	/**
	 * Created in build only when a session exists and returns a panel; otherwise it stays null and
	 * openRules has nothing to refresh.
	 */
	private OnlinePanel rulesPanel = null;
	/** Stored reference to the dialog stage for reuse in sub-dialogs. */
	private Stage stage;

	/**
	 * Callback for the multiplayer setup dialog.
	 */
	public interface SetupCallback
	{
		/** Invoked when the waiting dialog for the hosted game has started. */
		void onShow();

		/** Invoked when the setup dialog is hidden or hosting did not complete. */
		void onHide();
	}
	
	private static final int[] TIME_OPTIONS = GameSettings.TIME_OPTIONS;

	/**
	 * Creates a new multiplayer setup dialog.
	 *
	 * @param context  the application context
	 * @param title    the dialog title
	 * @param handler  handler for results and errors
	 * @param checker  the roster used to check occupancy and pending slots
	 * @param callback lifecycle callback for show/hide events
	 */
	public MultiplayerSetupDialog(AppContext context,
		String title, ResultCallback handler, PlayerRoster checker,
		SetupCallback callback)
	{
		super(title, context.getSkin(), "dialog");
		this.game = context;
		this.sessionHandler = handler;
		this.callback = callback;
		preferences = game.getPrefs();
		onlineService = ServerClient.getInstance();
		// Settings start from stored preferences, but visibility is set to CUSTOM2PL here
		// regardless of what was stored.
		gameSettings = new GameSettings(preferences);
		gameSettings.visibility = GameSettings.Visibility.CUSTOM2PL;
		
		this.checker = checker;
	}
	
	private void hostGame()
	{
		// Hosting needs more than one inactive slot; with one or none the handler only gets the
		// create-game error and nothing is sent.
		if(checker.countInactive() <= 1) {
			sessionHandler.onResult(UiStrings.localize(game, UiStrings.createGameError));
			return;
		}
		
		this.gameSettings.setPlayerCounts(checker.size(), checker.countInactive());
		
		if (onlineService.getSession() != null) {
			gameSettings.setData(onlineService.getSession().getTitle(game));
		}
		
		// The post is started from the waiting dialog's onShow, so the request goes out only once
		// that dialog is on screen, and both outcomes hide it first.
		AnimatedTextDialog patience = new AnimatedTextDialog(game,
			UiStrings.localize(game, UiStrings.sendingDataMessage),
			new AnimatedTextDialog.ShowListener() {
				@Override
				public void onShow(AnimatedTextDialog dialog) {
					onlineService.sendPost(gameSettings,
						new ServerClient.Callback() {
						@Override
						public void onError(final int errorCode, final String errorMsg) {
							dialog.hide();
							ErrorMessages.showError(sessionHandler, game, errorCode, errorMsg);
							// After the error is shown, codes 21 and 311 also call the handler's
							// onAccept; any other code leaves only the message.
							if (errorCode == 21) {
								sessionHandler.onAccept();
							} else if (errorCode == 311) {
								sessionHandler.onAccept();
							}
						}
						@Override
						public void onSuccess(String data) {
							// The table PIN is the part of the response following the ";PIN="
							// marker, as returned by StringUtils.valueAfter.
							String tablePin = StringUtils.valueAfter(data, ";PIN=");
							dialog.hide();
							connectToCustomHost(tablePin);
						}
					});
				}
			});
			// Uses the stage stored in build; hostGame is reached only from the Create button made
			// there.
			patience.build().show(stage);
	}
	
	private void connectToCustomHost(String tablePin)
	{
		MatchWaitDialog waitDlg = new MatchWaitDialog(game,
			UiStrings.localize(game, UiStrings.waitingForPlayerMessage),
			MatchWaitDialog.MatchMode.CUSTOM_HOST, tablePin, new MatchWaitDialog.MatchListener() {
				@Override
				public void onMatchFound(int errCode, String errMsg) {
					ErrorMessages.showError(sessionHandler, game, errCode, errMsg);
					// Codes 21 and 311 call onAccept as in hostGame, while any other result
					// reports onHide to the setup callback; onShow is sent once the wait dialog
					// starts.
					if (errCode == 21) {
						sessionHandler.onAccept();
					} else if (errCode == 311) {
						sessionHandler.onAccept();
					} else {
						callback.onHide();
					}
				}
				@Override
				public void onStarted(Stage stage) {
					callback.onShow();
				}
			});
		waitDlg.build().show(stage);
	}
	
	/**
	 * Builds the players tile text from the roster, e.g. four slots with one active gives "4  (3
	 * <players> + 1 <AI>)", using the singular AI label only for exactly one; a pending slot
	 * replaces the number with "2vs2". It finds the button by the name set in build, so it must
	 * run after build.
	 */
	private void updatePlayersText()
	{
		int players = this.checker.size();

		// Check for pending 2vs2 slots
		String playerStr = "" + players;
		if (this.checker.hasPendingSlot()) {
			playerStr = "2vs2";
		}
		
		// Add AI player count if applicable
		int ais = this.checker.countActive();
		if (ais > 0) {
			String plStr = UiStrings.localize(game, UiStrings.playersShort);
			String aiStr = UiStrings.localize(game, UiStrings.aiLabel);
			String aisStr = UiStrings.localize(game, UiStrings.aisLabel);
			playerStr += "  (" + (players-ais) + " " + plStr + " + "+ais + " " + (ais==1?aiStr:aisStr) + ")";
		}
		
		String pLabel = UiStrings.localize(game, UiStrings.playersLabel);
		TextButton butPlayers = (TextButton)findActor("butPlayers");
		butPlayers.setText(pLabel+" : [#80FF80]"+playerStr);
	}
	
	/**
	 * Passing true also writes the current move time to preferences; build passes false because
	 * nothing has changed yet. The label is found by the name set in build.
	 */
	private void updateTimeText(boolean update)
	{
		if (update) gameSettings.saveTime(preferences);
		
		String timeStr = UiStrings.localize(game, UiStrings.timePerMoveLabel);
		String secStr = UiStrings.localize(game, UiStrings.secondsShort);
		TextButton butTime = (TextButton)findActor("butTime");
		butTime.setText(timeStr+" : [#80FF80]"+gameSettings.moveTime+" "+secStr+"[]");
		
	}
	
	/**
	 * Does nothing without a session. After the lobby closes the players text is refreshed either
	 * way, but the roster is saved under the custom online mode only when the lobby reports true.
	 */
	private void openOnlineLobby()
	{
		if (onlineService.getSession() != null) {
			onlineService.getSession().show(game, stage, true, checker, new DialogProvider.Callback() {
				@Override
				public void onResult(boolean result) {
					if (result) { // save the ongoing changes to the roster
						PlayerRoster.save(game.getPrefs(), GameSession.GameMode.MODE_ONLINE_CUS, checker);
					}
					updatePlayersText();
				}
			});
		}
	}
	
	/**
	 * Opens the session's rules dialog; only a true result with an existing rules panel refreshes
	 * the panel.
	 */
	private void openRules()
	{
		if (onlineService.getSession() != null) {
			onlineService.getSession().dismiss(game, stage, true, new DialogProvider.Callback() {
				@Override
				public void onResult(boolean result) {
					if (result && rulesPanel != null) {
						rulesPanel.refresh();
					}
				}
			});
		}
	}

	private void openTimeSelection()
	{
		String timeTitle = UiStrings.localize(game, UiStrings.timePerMoveLabel);
		String secondsStr = UiStrings.localize(game, UiStrings.secondsLabel);
		String[] items = new String[TIME_OPTIONS.length];
		// idx marks the current move time in the list, or stays -1 when the stored time is not one
		// of the options; e.g. options 10, 20, 30 with moveTime 20 give idx 1.
		int idx = -1;
		for (int i = 0; i < TIME_OPTIONS.length; ++i) {
			items[i] = TIME_OPTIONS[i]+" "+secondsStr;
			if (TIME_OPTIONS[i] == this.gameSettings.moveTime) {
				idx = i;
			}
		}
		
		// The cast requires the context passed to this dialog to be a GameContext.
		ChoiceDialog selectionDlg =	new ChoiceDialog((GameContext) game, new ChoiceDialog.OnChoiceSelected() {
			@Override
			public void select(int newValue) {
				// Out-of-range choices such as -1 are ignored, leaving the settings and
				// preferences unchanged.
				if (newValue >= 0 && newValue < TIME_OPTIONS.length) {
					gameSettings.moveTime = TIME_OPTIONS[newValue];
					updateTimeText(true);
				}
			}
		}, timeTitle+" :", items, idx); 
		selectionDlg.show(stage);
	}

	/**
	 * Convenience factory — creates and shows the dialog in one call.
	 */
	public static void show(AppContext context,
		Stage stage,ResultCallback handler,
		PlayerRoster checker, SetupCallback callback)
	{
		String title = UiStrings.localize(context, UiStrings.createGameTitle);
		MultiplayerSetupDialog dialog = new MultiplayerSetupDialog(context,
			title, handler, checker, callback);
		dialog.show(stage);
	}

	@Override
	public void onShown(Stage stage) {
		// content is built in build()
	}

	@Override
	public void build(Stage stage) {
		// Kept for sub-dialogs and hostGame, which all show on this stage.
		this.stage = stage;
		float spacing, padding, btnWidth;
		
		float width = stage.getWidth();
		float height = stage.getHeight();
		
		padding = game.getAssets().getSkin().charWidth;
		// Content width is 75% of the stage in landscape and 92% in portrait, rounded; a 1000-wide
		// landscape stage gives 750, and tiles then use 95% of it, 712.5.
		btnWidth = Math.round((width > height ? 0.75f : 0.92f) * width);
		spacing = (int)(padding/4);
		pad(padding);
		padTop(padding*3);
		
		final TextureAtlas atlas = game.getAssets().getUiAtlas();
        Skin skin = getSkin();
		
		Table contentTable = new Table(skin);
		this.add(contentTable).expand().fill(); this.row();
		
		Table bottomTable = new Table(skin); // just to capture the button
		this.add(bottomTable);
		
		ImageFactory.createRect(Color.CLEAR, 0f, 0f, 1f, 1f);
		dimBackground = SolidDrawables.solidDrawable(538976320);
		tileBackground = SolidDrawables.solidDrawable(1452605264);
		
		TextButton btn;
		Table tbl;
		
		// categories list
		Table catTable = new Table(skin);

		float w = btnWidth*0.95f;
		float h = LayoutUtils2.labelHeight(skin, "default") * 3.5f;
		float pad = game.getAssets().getSkin().charWidth;
		
		
		// time per move button, opens the time selection
		tbl = new Table();
		tbl.setBackground(tileBackground);
		btn = new TextButton(UiStrings.localize(game, UiStrings.timePerMoveLabel), skin, "button_normal");
		btn.setName("butTime");
		btn.addListener(new ClickListener() {
            @Override
			public void clicked(InputEvent event, float x, float y) {
            	openTimeSelection();
            }
        });
		
		ButtonStyler.apply(btn, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, atlas);
        tbl.add(btn).size(w,h).pad(spacing);
        tbl.row();
        
        catTable.row();
        catTable.add(tbl).size(w,h).pad(spacing);

		// players button, opens the player selection
		tbl = new Table();
		tbl.setBackground(tileBackground);
		btn = new TextButton(UiStrings.localize(game, UiStrings.playersLabel), skin, "button_normal");
		btn.setName("butPlayers");
		btn.addListener(new ClickListener() {
            @Override
			public void clicked(InputEvent event, float x, float y) {
				openOnlineLobby();
            }
        });
		ButtonStyler.apply(btn, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, atlas);
        tbl.add(btn).size(w,h).pad(spacing);
        tbl.row();
        
        catTable.row();
        catTable.add(tbl).size(w,h).pad(spacing);
		
		// The rules tile appears only when a session exists and creates a panel; its height comes
		// from the panel rather than h.
		if (onlineService.getSession() != null) {
		// add the currently selected rules, selection will open the rule selection 
		rulesPanel = onlineService.getSession().createPanel(game, w, true);
		if (rulesPanel != null) {
			tbl = new Table();
			tbl.setBackground(tileBackground);
			float ph = rulesPanel.getHeight();
			
			rulesPanel.setName("rules");
			rulesPanel.setTouchable(Touchable.enabled);
			rulesPanel.addListener(new ClickListener() {
	            @Override
				public void clicked(InputEvent event, float x, float y) 
	            {
	            	openRules();
	            }
	        });
	        tbl.add(rulesPanel).size(w, ph).pad(spacing);
	        tbl.row();
	        
	        catTable.row();
	        catTable.add(tbl).size(w,ph).pad(spacing);
		}
		}
		
		ScrollPane spane = new ScrollPane(catTable,skin,"scrollpane_transparent");
		contentTable.add(spane).width(w);
		// Horizontal scrolling is disabled, so the tile list only scrolls vertically.
		spane.setScrollingDisabled(true, false);
		
		btn = new TextButton(UiStrings.localize(game, UiStrings.createGameButton), skin, "button_big");
		btn.addListener(new ClickListener() {
            @Override
			public void clicked(InputEvent event, float x, float y) 
            {
            	hostGame();
            }
        });
        // Create starts hostGame but does not hide this dialog; it stays open behind the waiting
        // dialogs.
        bottomTable.add(btn).size(w,btn.getHeight()*1.1f).padTop(spacing).expand().padLeft(padding).padRight(padding);
        bottomTable.row();
		
		btn = new TextButton(UiStrings.localize(game, UiStrings.cancelAction), skin, "button_big");
		btn.addListener(new ClickListener() {
            @Override
			public void clicked(InputEvent event, float x, float y) 
            {
            	hide();
            }
        });
        bottomTable.add(btn).size(w,btn.getHeight()*1.1f).padTop(spacing).expand().padLeft(padding).padRight(padding);
        bottomTable.row();
        
        // Both labels are filled only after the named buttons exist; the time is not saved here.
        updateTimeText(false);
        updatePlayersText();
	}
	
	@Override
	public void hide() {
		// Every hide, whether from Cancel or elsewhere, reports onHide when a callback is set.
		super.hide();
		if (callback != null) {
			callback.onHide();
		}
	}
}
