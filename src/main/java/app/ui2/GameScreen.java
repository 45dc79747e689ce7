/*
 * Hosts one card game round. The constructor restores a saved or fresh GameSession for the screen
 * the player came from. rebuildStage then stacks five scene2d layers: background, board, toolbar
 * and score bar, chat or tutorial, and a top overlay. In online play, render waits for the
 * wall-clock deadline set by setDelay and then calls sendMoves, which posts the moves collected by
 * queueMove and reads the reply's fields for state, turn timer, ping, chat, finish results and
 * rematch. canApplyState either replays the server's moves or makes resetRound rebuild everything.
 * pause stores the mode's preference key and state, resume reads them back, and the inner
 * TaskQueue runs delayed callbacks from render.
 */
package app.ui2;

import app.account.AnimatedTextDialog;
import app.account.ConfirmJoinDialog;
import app.account.BoardLauncher;
import app.chat.ChatPanel;
import app.cipher.StringUtils;
import app.context.AtlasSkinSource;
import app.context.UiStrings;
import app.game.AchievementManager;
import app.game.GameRules;
import app.game.GameType;
import app.game.Move;
import app.game.TutorialManager;
import app.platform.Log;
import app.online.ErrorMessages;
import app.online.ServerClient;
import app.ui.BaseDialog;
import app.ui.ButtonStyler;
import app.ui.ConfirmDialog;
import app.ui.ImageFactory;
import app.ui.RectUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ScreenUtils;

import java.util.ArrayList;

public class GameScreen extends BaseScreen {
   /**
    * The five layer tables are recreated by each rebuildStage; the result panel is attached to
    * boardTable or bottomTable depending on the game type.
    */
   Table boardTable=null, chatTable=null, topTable=null, bottomTable=null, overlayTable=null;

   /**
    * Current game state; two methods below declare a local ServerClient also called session, so
    * inside them the field is reached as this.session.
    */
   GameSession session=null;
   /**
    * Recomputed in rebuildStage from the stage's width and height; it sets the chat height and the
    * result panel region.
    */
   boolean portrait=true;

   ToolBar playerPanel=null;
   CardBoard scoreBar=null;
   PanelBase rules=null;
   app.ui2.TutorialManager tutorial=null;

   boolean chatEnabled=false;
   ChatPanel chat=null;
   boolean chatVisible=true;
   TextButton chatButton=null;
   Image chatDot=null;
   /**
    * Set by showResultPanel; sendMoves passes the next-round countdown and the finish results to
    * it.
    */
   app.game.PanelBase resultPanel=null;

   Color backgroundColor=Color.LIGHT_GRAY;
   /**
    * Assigned only in the constructor, and only when the restored mode is online; otherwise it
    * stays null.
    */
   ServerClient match=null;
   /**
    * syncPending decides what render does when the deadline passes; finishedShown keeps the finish
    * results from being applied twice, and rebuildStage clears it.
    */
   boolean syncPending =false, online=false, finishedShown=false;
   /**
    * Wall-clock time in milliseconds at which render acts; 0 means nothing is scheduled.
    */
   long deadlineMillis =0;

   /**
    * Replaced in rebuildStage, so callbacks scheduled against an earlier stage are dropped without
    * running.
    */
   public TaskQueue tasks=new TaskQueue();
   private int pendingIndex =-1;
   /**
    * Round score at the point the current move batch began; Move.encodeMoves encodes the batch
    * relative to it.
    */
   int pendingBase=0;
   /**
    * Incremented once for each request sendMoves makes.
    */
   int sequence=0;
   /**
    * Null means nothing is queued; queueMove creates the list on the first move.
    */
   ArrayList<Move> pendingMoves=null;
   /**
    * One-shot flag: the next sendMoves consumes it and adds a BUTNRID field carrying the user id.
    */
   private boolean rematchRequested=false;
   FPSLogger fpsLogger;

   /**
    * Uses user id 0 when there is no server connection, turns the id into a player value through
    * the session, and looks up that player's name for the dialog.
    */
   private void showPlayerProfile() {
      ServerClient session=this.match;
      int userId=session!=null?session.getUserId():0;
      int playerValue=this.session.getPlayerPoints(userId);
      String playerName=this.session.getPlayerName(playerValue);
      ConfirmJoinDialog.show(this.getGame(), this.stage, this, playerValue, playerName);
   }

   /**
    * Runs the screen change as a stage action 0.2 s later, so the switch happens after the current
    * input or dialog callback has finished.
    */
   private void switchModeLater(final int mode) {
      stage.addAction(
            Actions.sequence(
                  Actions.delay(0.2f),
                  Actions.run(new Runnable() {
                     @Override
                     public void run() {
                        app.changeScreen(mode, CardGame.SCREEN_MENU);
                     }
                  })
            )
      );
   }

   /**
    * Turns server chat messages into ChatPanel entries; an entry is marked local when its author
    * id equals the logged-in user id. Ignored messages are skipped, but each still marks the chat
    * log as sent. The unread dot is refreshed even when the list is null or empty.
    */
   private void applyChatEntries(ArrayList<app.online.ChatLog.ChatMessage> messages) {
      if(messages!=null && messages.size()>0) {
         ArrayList<ChatPanel.ChatEntry> entries=new ArrayList<>();
         for(app.online.ChatLog.ChatMessage message : messages) {
            if(message.ignored) {
               if(match!=null) {
                  match.getChatLog().markSent();
               }
               continue;
            }
            ChatPanel.ChatEntry entry=new ChatPanel.ChatEntry();
            entry.local=message.authorId==match.getUserId();
            entry.sender=session.getPlayerName(message.authorId);
            entry.key=message.text;
            entries.add(entry);
         }
         chat.addHistory(entries);
      }
      refreshChatButton();
   }

   /**
    * Stores the hidden state under "chat_visible" so the next rebuild starts with the chat
    * collapsed; the dot appears only if chat notifications are on.
    */
   private void hideChat() {
      chatVisible=false;
      chat.setVisible(false);
      chatButton.setVisible(true);
      chatDot.setVisible(getGame().getSettings().onlineChatNotifications);
      getGame().getPrefs().putBoolean("chat_visible", false).flush();
      refreshChatButton();
   }

   /**
    * Opening the chat marks the log as sent, so refreshChatButton stops reporting unread messages.
    */
   private void showChat() {
      chatVisible=true;
      chat.setVisible(true);
      chatButton.setVisible(false);
      chatDot.setVisible(false);
      getGame().getPrefs().putBoolean("chat_visible", true).flush();
      if(match!=null) {
         match.getChatLog().markSent();
      }
   }

   /**
    * Acts only while the chat is hidden and a server connection exists; the dot shows when
    * notifications are enabled and the log still has unsent entries.
    */
   private void refreshChatButton() {
      if(!chatVisible && match!=null) {
         chatDot.setVisible(getGame().getSettings().onlineChatNotifications && match.getChatLog().hasUnsent());
      }
   }

   /**
    * A save exists when the stored string is non-empty; the clearMode methods below write "" to
    * mark it absent.
    */
   public static boolean hasSingleSave(GameContext ctx) {
      return !StringUtils.isEmpty(ctx.getPrefs().getString("game_mode1pl", ""));
   }

   public static boolean hasTwoPlayerSave(GameContext ctx) {
      return !StringUtils.isEmpty(ctx.getPrefs().getString("game_mode2pl", ""));
   }

   public static boolean hasOnlineCustomSave(GameContext ctx) {
      return !StringUtils.isEmpty(ctx.getPrefs().getString("game_modeOnlineCustom", ""));
   }

   private Table createBottomLayer() {
      bottomTable=new Table();
      getGame().getSettings().addBackground(stage, bottomTable);
      return bottomTable;
   }

   /**
    * Builds the board from the game type over the whole stage. For game types without double
    * points, an already-finished round shows its result panel here, and it lands in bottomTable;
    * createPlayerLayer covers the other case.
    */
   private Table createMiddleLayer() {
      overlayTable=new Table();
      boolean wasPortrait=portrait;
      Rectangle rect=computeRegion(0f, 1f, 0f, 1f);
      rules=getGame().getGameType().createBoard();
      rules.layout(this, stage, overlayTable, rect);
      if(session.round.isRoundOver()) {
         if(!app.settings.getGameType().hasDoublePoints()) {
            showResultPanel(true, 0);
         }
      }
      return overlayTable;
   }

   /**
    * Not touchable, so the top overlay never takes input meant for the layers below it.
    */
   private Table createTopLayer() {
      topTable=new Table();
      topTable.setTouchable(Touchable.disabled);
      return topTable;
   }

   /**
    * Builds the chat panel only when chatEnabled. The panel is centred, 96% of the stage wide and
    * 35% (portrait) or 45% (landscape) of its height, with its top on the toolbar's lower edge.
    * For a 720x1280 portrait stage that gives 691.2 by 448.
    */
   private Table createChatLayer() {
      Table layer=new Table();
      if(chatEnabled) {
         Rectangle bounds=ToolBar.computeBounds(getGame(), stage);
         float width=stage.getWidth()*0.96f;
         float height=stage.getHeight()*(portrait?0.35f:0.45f);
         chat=new ChatPanel(getGame(), this);
         chat.setSize(width, height);
         chat.setPosition(
               (stage.getWidth()-width)/2f,
               bounds.y-height);
         // With no server connection, the nick falls back to the first player in the session's
         // match.
         String localNick=match!=null?match.getNick():session.match.getByIndex(0).name;
         String nick=localNick;
         // When the match settings' limit is 3, the first player's name replaces the server nick.
         if(match!=null && match.getSettings()!=null && match.getSettings().limit==3) {
            nick=session.match.getByIndex(0).name;
         }
         int level=match!=null?match.getSettings().attempts:0;
         chat.initialize(nick, level, true,
               session.mode!= GameSession.GameMode.MODE_ONLINE_CUS,
               new ChatPanel.ChatListener() {
            @Override
            public void onHelpStart() {
               showPlayerProfile();
            }

            @Override
            public boolean canShowHelp() {
               return getGame().getSettings().onlineChatNotifications;
            }

            @Override
            public void onHelpEnd() {
               showEndGameDialog();
            }

            @Override
            public void onHelpToggled(boolean allowed) {
               getGame().getSettings().setOnlineChatNotifications(allowed);
            }

            @Override
            public void onClose() {
               hideChat();
            }

            @Override
            public void onMessageSent(String key) {
               if(match!=null) {
                  match.getChatLog().addPending(key);
               }
            }
         });
         // History is loaded only after the panel is on the layer, so the added entries have a
         // parent to lay out in.
         layer.addActor(chat);
         if(match!=null) {
            applyChatEntries(match.getChatLog().getMessages());
         }

         AtlasSkinSource skinSource=getGame().getAssets();
         chatButton=new TextButton(
               UiStrings.localize(getGame(), UiStrings.chatTitle),
               getSkin(),
               "button_normal");
         ButtonStyler.setScale(chatButton, 0.65f);
         ButtonStyler.apply(chatButton, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, skinSource.getUiAtlas());
         chatButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
               showChat();
            }
         });
         // Twelve character widths by three line heights, placed at the right edge a quarter
         // character from the border and just under the toolbar.
         chatButton.setSize(
               skinSource.getSkin().charWidth*12f,
               skinSource.getSkin().lineHeight*3f);
         chatButton.setPosition(
               stage.getWidth()-chatButton.getWidth()-skinSource.getSkin().charWidth/4f,
               bounds.y-chatButton.getHeight()-skinSource.getSkin().charWidth/4f);
         layer.addActor(chatButton);
         chatButton.setVisible(false);

         // Blinking dot next to the chat button signals unread messages
         float dotSize=chatButton.getHeight()*0.3f;
         // The dot's lower-left corner sits 1.1 character widths into the button at the button's
         // vertical midpoint; its size is 30% of the button height.
         chatDot=ImageFactory.createImage(
               skinSource.getUiAtlas().findRegion("grey_circle"),
               chatButton.getX()+skinSource.getSkin().charWidth*1.1f,
               chatButton.getY()+chatButton.getHeight()/2f,
               dotSize,
               dotSize);
         chatDot.setColor(Color.GREEN);
         // Alternates between green and gray every 0.66 s, a full cycle of 1.32 s, for as long as
         // the dot exists.
         chatDot.addAction(Actions.forever(
               Actions.sequence(
                     Actions.delay(0.66f),
                     Actions.color(Color.GRAY),
                     Actions.delay(0.66f),
                     Actions.color(Color.GREEN))
         ));
         chatDot.setVisible(false);
         layer.addActor(chatDot);

         // Set true first so hideChat performs a real transition; because the preference defaults
         // to false, the chat starts collapsed until the user has opened it once.
         chatVisible=true;
         if(!getGame().getPrefs().getBoolean("chat_visible", false)) {
            hideChat();
         }
      }

      // The tutorial gets the area from the bottom of the stage up to the toolbar's lower edge.
      if(session.mode== GameSession.GameMode.MODE_TUTORIAL) {
         Rectangle bounds=ToolBar.computeBounds(getGame(), stage);
         Rectangle region=new Rectangle(0, 0, bounds.width, bounds.y);
         tutorial=new app.ui2.TutorialManager(this);
         tutorial.start(getGame(), layer, region);
      }
      chatTable=layer;
      return chatTable;
   }

   /**
    * Toolbar controls are enabled only in local modes. The score bar covers 1%-99% across and
    * 1%-92% down, ignores touch, and starts off the left edge when the round is over, matching
    * where showResultPanel slides it.
    */
   private Table createPlayerLayer() {
      Table result=new Table();
      boardTable=result;

      boolean hasControls=session.isLocalMode();
      playerPanel=new ToolBar(this);
      playerPanel.build(getGame(), boardTable, ToolBar.computeBounds(getGame(), stage), getTitle(), true, hasControls);

      boolean isPortrait=portrait;
      Rectangle scoreRegion=computeRegion(0.01f, 0.99f, 0.01f, 0.92f);
      scoreBar=new CardBoard();
      scoreBar.setSize(scoreRegion.getWidth(), scoreRegion.getHeight());
      scoreBar.setPosition(scoreRegion.x, scoreRegion.y);
      scoreBar.setup(getGame(), getSkin(), online);
      scoreBar.populate(session, isScoreVisible());
      scoreBar.setTouchable(Touchable.disabled);
      boardTable.addActor(scoreBar);
      if(session.round.isRoundOver()) {
         scoreBar.setPosition(-scoreRegion.getWidth(), scoreRegion.y);
      }

      // Board content is added after the score bar, so for double-points games the result panel
      // added next sits above both.
      rules.buildContent(boardTable);
      if(session.round.isRoundOver()) {
         if(app.settings.getGameType().hasDoublePoints()) {
            showResultPanel(true, 0);
         }
      }
      return boardTable;
   }

   /**
    * Runs when the deadline passes with no sync pending. If the user is logged out, it shows the
    * synchronizing message and goes into the quit flow; otherwise it opens a connecting dialog
    * driven by JoinServerListener.
    */
   private void confirmAbandon() {
      if(!match.isLoggedIn()) {
         GameContext ctx=getGame();
         onResult(UiStrings.localize(ctx, UiStrings.synchronizingMessage));
         confirmQuit();
         return;
      }
      GameContext ctx=getGame();
      new AnimatedTextDialog(ctx, UiStrings.localize(ctx, UiStrings.connectingToServer),
            new JoinServerListener(this, ctx))
            .build().show(stage);
   }

   private String getTitle() {
      if(session.mode.isOnline()) {
         return getGame().getString("online_game_title");
      }
      else {
         return getGame().getString("menu_title");
      }
   }

   /**
    * key names a preference. The tutorial key is passed through TutorialManager.textOrTutorial
    * first. A non-zero restore result is only logged, so the session keeps whatever restoreState
    * left in it.
    */
   private void loadGameCode(String key) {
      String code=app.settings.getPrefs().getString(key);
      if(key.equals("game_modeTutorial")) {
         code=TutorialManager.textOrTutorial(getGame(), code);
      }
      if(!StringUtils.isEmpty(code)) {
         int res=session.restoreState(getGame().getGameType(), code);
         if(res!=0) {
            Log.error("@@@MAIN", "(error in loadgame "+res+")");
         }
      }
   }

   /**
    * "lastcode" holds the preference key written by pause, so its value is passed on as the key
    * whose saved state should be loaded.
    */
   private void restoreLastGame() {
      String code=app.settings.getPrefs().getString("lastcode");
      if(!StringUtils.isEmpty(code)) {
         loadGameCode(code);
      }
      if(session.isValidState()) {
         loadSession();
      }
   }

   /**
    * Maps the screen the player came from to a save key; for example SCREEN_STORE gives
    * "game_mode2pl". From the menu, the tutorial save is chosen only when "lastcode" points to it.
    * Any exception during restore sets the mode to EMPTY.
    */
   private void initMode(int prevMode) {
      String code="game_mode1pl";
      if(prevMode==CardGame.SCREEN_MENU) {
         code=app.settings.getPrefs().getString("lastcode").equals("game_modeTutorial")?
               "game_modeTutorial":"game_mode1pl";
      }
      else if(prevMode==CardGame.SCREEN_RANKING || prevMode==CardGame.SCREEN_PROFILE) {
         code="game_mode1pl";
      }
      else if(prevMode==CardGame.SCREEN_STORE) {
         code="game_mode2pl";
      }
      else if(prevMode==CardGame.SCREEN_SHOP) {
         code="game_modeOnline";
      }
      else if(prevMode==CardGame.SCREEN_SETTINGS) {
         code="game_modeOnlineCustom";
      }

      try {
         if(!StringUtils.isEmpty(code)) {
            loadGameCode(code);
         }
      }
      catch(Exception e) {
         session.mode= GameSession.GameMode.EMPTY;
      }
      if(session.isValidState()) {
         loadSession();
      }
   }

   /**
    * Starts a new session of the kind matching pendingMode: the two online screens differ only in
    * the boolean passed to startOnline, and any other value starts one-player.
    */
   private void loadSession() {
      GameContext ctx=getGame();
      if(pendingMode==CardGame.SCREEN_RANKING || pendingMode==CardGame.SCREEN_PROFILE) {
         session.startOnePlayer(ctx);
      }
      else if(pendingMode==CardGame.SCREEN_STORE) {
         session.startTwoPlayers(ctx);
      }
      else if(pendingMode==CardGame.SCREEN_SHOP) {
         session.startOnline(ctx, false);
      }
      else if(pendingMode==CardGame.SCREEN_SETTINGS) {
         session.startOnline(ctx, true);
      }
      else {
         session.startOnePlayer(ctx);
      }
   }

   /**
    * Asks the server to end the game while a sending dialog is shown; both outcomes end in
    * resetAndRefresh, and success also hides the dialog and marks the mode as not dealt.
    */
   private void confirmOnlineExit() {
      GameContext ctx=getGame();
      new AnimatedTextDialog(ctx, UiStrings.localize(ctx, UiStrings.sendingDataMessage),
            new AnimatedTextDialog.ShowListener() {
         @Override
         public void onShow(final AnimatedTextDialog dialog) {
            match.requestGameEnd(new ServerClient.Callback() {
               @Override
               public void onError(int code, String msg) {
                  ErrorMessages.showError(GameScreen.this, getGame(), code, msg);
                  resetAndRefresh();
               }

               @Override
               public void onSuccess(String response) {
                  dialog.hide();
                  session.markModeNotDealt(getGame());
                  resetAndRefresh();
               }
            });
         }
      }).build().show(stage);
   }

   // Sends the queued moves and applies the state the server answers with
   private void sendMoves() {
      final int requestId=++sequence;
      // An empty batch is still sent and then works as a poll for the latest server state.
      String serialized=pendingMoves==null?"":Move.encodeMoves(pendingBase, pendingMoves);
      if(!StringUtils.isEmpty(serialized)) {
         scoreBar.resetSlots();
      }
      // The batch is cleared before the reply arrives, and the base moves to the current score so
      // the next batch is encoded from this point.
      if(pendingMoves!=null) {
         pendingMoves=null;
         pendingBase=session.getRoundScore();
      }
      String extra=null;
      if(rematchRequested) {
         rematchRequested=false;
         extra=";BUTNRID="+match.getUserId()+";";
      }
      final String sent=serialized;
      match.sendMove(serialized, extra, new ServerClient.Callback() {
         @Override
         public void onError(int code, String msg) {
            // Code -3 only schedules another attempt after gameEventTimeout; any other error is
            // shown, with a message carrying a STATE field blanked, and the round is resynced.
            if(code==-3) {
               setDelay(match.gameEventTimeout);
            }
            else {
               if(msg!=null && StringUtils.contains(msg, ";STATE=")) {
                  msg="";
               }
               ErrorMessages.showError(GameScreen.this, getGame(), code, msg);
               resetAndRefresh();
            }
         }

         @Override
         public void onSuccess(String response) {
            String moveDone=StringUtils.valueAfter(response, ";MOVE_DONE=");
            // If the server reports that a different batch was applied than the one just sent,
            // local state is thrown away and rebuilt.
            if(!StringUtils.isEmpty(moveDone) && !moveDone.equals(sent)) {
               resetAndRefresh();
               return;
            }
            String stateCode=StringUtils.decodeText(StringUtils.valueAfter(response, ";STATE="));
            GameSession serverSession=new GameSession();
            // A missing STATE counts as error -1 and leads to a resync, the same as a failed
            // restore.
            int stateError=StringUtils.isEmpty(stateCode)?-1:0;
            if(stateError==0) {
               stateError=serverSession.restoreState(getGame().getGameType(), stateCode);
            }
            if(stateError!=0) {
               resetAndRefresh();
               return;
            }
            if(!canApplyState(serverSession)) {
               stage.getRoot().clearActions();
               boolean dealCard=false;
               // A new-deal animation is chosen only for CHINCHON and RALTATO when the local round
               // is over but the server's is not, and the server's turn has reset. For example,
               // old turn 12 and new turn 0 set dealCard, so resetRound shows the new-round title.
               if(app.settings.getGameType()==GameType.CHINCHON || app.settings.getGameType()==GameType.RALTATO) {
                  if(session.round.isRoundOver() && !serverSession.round.isRoundOver()) {
                     int oldTurn=session.round.getTurn();
                     int newTurn=serverSession.round.getTurn();
                     if(oldTurn>0 && newTurn==0) {
                        dealCard=true;
                     }
                  }
               }
               resetRound(dealCard);
               return;
            }
            // The state was accepted, so the next poll is scheduled.
            setDelay(match.gameEventTimeout);
            int timeLimit=StringUtils.parseValueAfter(response, ";TIME=");
            int turnId=StringUtils.parseValueAfter(response, ";TURN=");
            int localPoint=session.getPlayerValue(match.getUserId());
            if(!session.round.isRoundOver()) {
               // The countdown flashes the player whose turn the server reports, or player 0 once
               // the round is over; the settings index times 1000 is passed as the second
               // argument.
               scoreBar.startFlash(turnId, match.getSettings().index*1000, timeLimit);
            }
            else {
               scoreBar.startFlash(0, match.getSettings().index*1000, timeLimit);
            }
            if(turnId==localPoint) {
               if(pendingMoves!=null) {
                  scoreBar.resetSlots();
               }
            }
            scoreBar.setIconState(localPoint, match.getPingLevel(), false);
            // Ping and disconnect fields are keyed by the id returned by getPlayerPoints for the
            // logged-in user; a DISC value of 1 marks that player as disconnected.
            int localId=session.getPlayerPoints(match.getUserId());
            int localPingLevel=StringUtils.parseValueAfter(response, ";PING_"+localId+"=");
            int remotePoint=session.getPlayerValue(localId);
            boolean remoteDisconnected=StringUtils.parseValueAfter(response, ";DISC_"+localId+"=")==1;
            scoreBar.setIconState(remotePoint,
                  match.pingLevel(localPingLevel),
                  remoteDisconnected);
            // When the chat tag changes while the chat is hidden, the dot is shown so the change
            // is noticed.
            if(chat.setTagSelected(localId, session.getPlayerName(localId), remoteDisconnected)) {
               if(!chatVisible) {
                  chatDot.setVisible(getGame().getSettings().onlineChatNotifications);
               }
            }
            if(StringUtils.parseValueAfter(response, ";FINISHED=")==1) {
               if(!finishedShown) {
                  // Each row holds an id and a points value from FIN_ID and FIN_POI; the results
                  // are passed on only when at least one id is positive.
                  int[][] board=new int[2][2];
                  board[0][0]=StringUtils.parseValueAfter(response, ";FIN_ID1=");
                  board[0][1]=StringUtils.parseValueAfter(response, ";FIN_POI1=");
                  board[1][0]=StringUtils.parseValueAfter(response, ";FIN_ID2=");
                  board[1][1]=StringUtils.parseValueAfter(response, ";FIN_POI2=");
                  if(board[0][0]>0 || board[1][0]>0) {
                     showFinishCombos(board);
                  }
               }
            }
            // New chat lines come from the same reply; if the chat is open they are marked sent at
            // once, so the unread dot stays off.
            ArrayList<app.online.ChatLog.ChatMessage> chatMessages=match.getChatLog().load(response);
            if(chatMessages!=null && chatMessages.size()>0) {
               applyChatEntries(chatMessages);
               if(chatVisible) {
                  if(match!=null) {
                     match.getChatLog().markSent();
                  }
               }
            }
            int nextRound=StringUtils.parseValueAfter(response, ";TIME_TO_NEXTROUND=");
            if(nextRound>0) {
               if(resultPanel!=null) {
                  resultPanel.setSelection(nextRound);
               }
            }
            int rematchId=StringUtils.parseValueAfter(response, ";REMATCH_GAMEID=");
            if(rematchId>0) {
               startRematch(rematchId, response);
            }
            return;
         }
      });
   }

   /**
    * Marks the mode as not dealt before sending the resignation; onDone runs after both success
    * and error, once the dialog is hidden.
    */
   final void resignGame(final Runnable onDone) {
      session.markModeNotDealt(getGame());
      GameContext ctx=getGame();
      new AnimatedTextDialog(ctx, UiStrings.localize(ctx, UiStrings.sendingDataMessage),
            new AnimatedTextDialog.ShowListener() {
         @Override
         public void onShow(final AnimatedTextDialog dialog) {
            match.sendMoveSimple(";RESIGN=1;", new ServerClient.Callback() {
               @Override
               public void onError(int code, String msg) {
                  ErrorMessages.showError(GameScreen.this, getGame(), code, msg);
                  dialog.hide();
                  onDone.run();
               }

               @Override
               public void onSuccess(String response) {
                  dialog.hide();
                  onDone.run();
               }
            });
         }
      }).build().show(stage);
   }

   /**
    * Requests the game result and switches to the rematch only when the reply carries a positive
    * REMATCH_GAMEID.
    */
   private void offerRematch() {
      session.markModeNotDealt(getGame());
      GameContext ctx=getGame();
      new AnimatedTextDialog(ctx, UiStrings.localize(ctx, UiStrings.sendingDataMessage),
            new AnimatedTextDialog.ShowListener() {
         @Override
         public void onShow(final AnimatedTextDialog dialog) {
            match.requestGameResult(new ServerClient.Callback() {
               @Override
               public void onError(int code, String msg) {
                  ErrorMessages.showError(GameScreen.this, getGame(), code, msg);
                  dialog.hide();
               }

               @Override
               public void onSuccess(String response) {
                  dialog.hide();
                  int rematchId=StringUtils.parseValueAfter(response, ";REMATCH_GAMEID=");
                  if(rematchId>0) {
                     startRematch(rematchId, response);
                  }
               }
            });
         }
      }).build().show(stage);
   }

   /**
    * Custom online games always use the unranked prompt. In ranked online play, once the turn
    * passes a positive settings total, resigning is allowed, and the prompt depends on whether
    * limit is 1. For example, total 5 and turn 6 allows resigning.
    */
   private void showQuitDialog(boolean backToMenu) {
      boolean unranked= session.mode== GameSession.GameMode.MODE_ONLINE_CUS;
      int threshold=0;
      boolean allowResign=false;
      String prompt="online_quit_game_msg";
      if(session.mode== GameSession.GameMode.MODE_ONLINE) {
         if(match.getSettings()!=null && (threshold=match.getSettings().total)>0) {
            if(session.round.getTurn()>threshold) {
               if(match.getSettings().limit==1) {
                  prompt="online_quit_game_msg_resign";
               }
               else {
                  prompt="online_quit_game_msg_unranked";
               }
               allowResign=true;
            }
         }
      }
      BaseDialog dialog;
      GameContext ctx=getGame();
      dialog=new ConfirmDialog(ctx.getSkin(),
            ctx.getString("online_quit_game_tit"),
            ctx.getString(unranked?"online_quit_game_msg_unranked":prompt),
            ctx.getString("online_quit_game_yes"),
            ctx.getString("online_quit_game_no"),
            new QuitListener(this, unranked, allowResign, backToMenu));
      dialog.show(getStage());
   }

   /**
    * Rebuilds 0.1 s later through a stage action, so the rebuild does not happen inside the
    * listener callback that asked for it.
    */
   private void refreshLater() {
      stage.addAction(Actions.sequence(
            Actions.delay(0.1f),
            Actions.run(new Runnable() {
               public void run() {
                  rebuildStage();
               }}))
      );
   }

   /**
    * CAN_REMATCH equal to 1 sets the title flag. The stored online save is cleared before the
    * server client moves to the new game id, then the stage is resynced.
    */
   private void startRematch(int newGameId, String stateCode) {
      boolean showTitle=StringUtils.parseValueAfter(stateCode, ";CAN_REMATCH=")==1;
      clearModeOnline(getGame());
      match.setGameSettings(newGameId, showTitle);
      resetAndRefresh();
   }

   /**
    * Looks up the player the same way as showPlayerProfile; when the board is done, the chat's
    * help label is turned off and the chat collapses.
    */
   private void showEndGameDialog() {
      ServerClient session=this.match;
      int userId=session!=null?session.getUserId():0;
      int playerValue=this.session.getPlayerPoints(userId);
      String playerName=this.session.getPlayerName(playerValue);
      BoardLauncher.launch(getGame(), stage, this, playerValue, playerName,
            BoardLauncher.BoardType.GAME,
            new BoardLauncher.BoardCallback() {
               @Override
               public void onDone() {
                  if(chat!=null) {
                     chat.disableHelpLabel();
                  }
                  hideChat();
               }
            });
   }

   /**
    * Seeds the tutorial save with the game type's help text and resets tutorial progress, so the
    * next tutorial start reads this text.
    */
   public static void saveTutorialMode(GameContext ctx) {
      String stateCode=ctx.getGameType().getHelpText(ctx);
      ctx.getPrefs().putString("game_modeTutorial", stateCode).flush();
      TutorialManager.reset(ctx);
   }

   /**
    * Writes the locally encoded state only when the session is not in a valid state and the mode
    * is not ranked online; restoreLastGame and initMode read it back.
    */
   private void saveLastGame(String key) {
      if(!session.isValidState() && session.mode!= GameSession.GameMode.MODE_ONLINE) {
         String stateCode=session.encodeStateLocal();
         app.settings.getPrefs().putString(key, stateCode).flush();
      }
   }

   /**
    * Does nothing without a result panel, and then finishedShown stays false, so a later reply can
    * try again.
    */
   private void showFinishCombos(int[][] results) {
      if(resultPanel!=null) {
         finishedShown=true;
         resultPanel.setBoard(results);
      }
   }

   /**
    * Moves are collected only in online play; sendMoves sends them in one batch once render's
    * deadline passes.
    */
   public void queueMove(Move move) {
      if(online) {
         if(pendingMoves==null) {
            pendingMoves=new ArrayList<>();
         }
         pendingMoves.add(move);
         scoreBar.resetSlots();
      }
   }

   // Replays the server's newer moves locally when the two states can be reconciled
   boolean canApplyState(GameSession serverSession) {
      // Same group means the states agree, and nothing needs replaying.
      if(getGame().getGameType().sameGroup(session, serverSession)) {
         return true;
      }
      int currentTurn=session.round.getTurn();
      int nextTurn=serverSession.round.getTurn();
      // Server ahead: its missing moves are replayed only if the server round can still play and
      // both round scores match. Each move starts 1.5 s times the speed fraction after the
      // previous one, so at animationsSpeed 100 the moves start at 0, 1.5 and 3.0 s. A move that
      // fails to apply rejects the whole state.
      if(nextTurn>=1 && nextTurn>currentTurn) {
         ArrayList<Move> moves=serverSession.round.getHands(nextTurn-currentTurn);
         if(moves!=null) {
            for(Move move : moves) {
               if(!serverSession.round.canPlay()) {
                  return false;
               }
            }
            if(serverSession.getRoundScore()==session.getRoundScore()) {
               float speed=getGame().getSettings().animationsSpeed/100f;
               float delay=0f;
               boolean auto=false;
               for(Move move : moves) {
                  if(session.isPlayerAtSeat(match.getUserId())) {
                     auto=true;
                  }
                  if(applyMove(move, delay)) {
                     pendingMoves=null;
                     pendingBase=session.getRoundScore();
                     delay+=1.5f*speed;
                  }
                  else {
                     return false;
                  }
               }
               // The auto-move notice appears when the logged-in user holds a seat in the session.
               if(auto) {
                  onResult("[#FFC107]"+UiStrings.localize(getGame(), UiStrings.autoMoveLabel));
               }
               return true;
            }
         }
         return false;
      }
      // Server behind: accepted when the queued moves cover the gap. For example, local turn 7
      // with 2 pending moves accepts server turn 5, because 5 <= 5.
      if(pendingMoves!=null && currentTurn-pendingMoves.size()<=nextTurn) {
         return true;
      }
      // Before rejecting, a finished local round facing a live server round is marked as not
      // dealt, so the rebuild deals again.
      if(session.round.isRoundOver() && !serverSession.round.isRoundOver()) {
         session.markModeNotDealt(getGame());
      }
      return false;
   }

   /**
    * Drops queued moves, the deadline and the sync flag before rebuilding, so no stale send can
    * fire after the reset; animate picks the new-round message over the synchronizing message.
    */
   void resetRound(boolean animate) {
      pendingMoves=null;
      pendingBase=0;
      deadlineMillis =0;
      syncPending =false;
      onResult(UiStrings.localize(getGame(),
            animate?UiStrings.newRoundTitle:UiStrings.synchronizingMessage));
      rebuildStage();
   }

   /**
    * Layers are built in stack order, bottom to top. The order also matters for dependencies: the
    * middle layer creates rules, the player layer creates scoreBar, and refreshSchedule uses both.
    * The score refresh waits an extra rules spacing unless the round is single or has been dealt
    * before. Online screens poll 0.25 s after every rebuild.
    */
   @Override
   public void rebuildStage() {
      tasks=new TaskQueue();
      clearOverlayActions();
      backgroundColor=getGame().getSettings().getThemeColor();
      createStage();
      portrait=stage.getWidth()<stage.getHeight();
      Stack stack=new Stack();
      stack.add(createBottomLayer());
      stack.add(createMiddleLayer());
      stack.add(createPlayerLayer());
      stack.add(createChatLayer());
      stack.add(createTopLayer());
      stage.addActor(stack);
      Gdx.input.setInputProcessor(stage);
      addBackKeyListener(stage);
      float scoreDelay=getGame().getProgress().topOffset;
      boolean delayScore=(session.round.isSingleRound() || session.wasDealtBefore(getGame()))?false:true;
      refreshSchedule(true, delayScore?scoreDelay+rules.getSpacing():scoreDelay);
      finishedShown=false;
      if(online) {
         deadlineMillis =0;
         setDelay(0.25f);
      }
      if(getGame().getPrefs().getBoolean("window_decktype_autoopen")) {
         showPauseMenu();
      }
   }

   @Override
   public void goToMainMenu() {
      // During a live online round, leaving goes through the quit dialog instead of straight back
      // to the menu.
      if(isOnlineRoundActive()) {
         showQuitDialog(true);
      }
      else {
         super.goToMainMenu();
      }
   }

   @Override
   public void confirmQuit() {
      if(isOnlineRoundActive()) {
         showQuitDialog(false);
      }
      else {
         super.confirmQuit();
      }
   }

   /**
    * Stores the mode's preference key under "lastcode" and then the state under that key, which is
    * exactly what restoreLastGame reads on resume.
    */
   @Override
   public void pause() {
      super.pause();
      clearOverlayActions();
      String lastCode= session.mode.getPrefKey();
      app.settings.getPrefs().putString("lastcode", lastCode).flush();
      saveLastGame(lastCode);
   }

   @Override
   public void render(float delta) {
      Color bg=backgroundColor;
      ScreenUtils.clear(bg.r, bg.g, bg.b, 1f);
      float dt=Gdx.graphics.getDeltaTime();
      tasks.runDue();
      // When the scheduled deadline passes, either sync with the server or check the connection
      if(deadlineMillis >0 && System.currentTimeMillis()>= deadlineMillis) {
         deadlineMillis =0;
         if(syncPending) {
            sendMoves();
         }
         else {
            confirmAbandon();
         }
      }
      // Score bar animation is advanced before stage.act so the frame draws its current state.
      if(scoreBar!=null) {
         scoreBar.updateAnimation();
      }
      stage.act(dt);
      stage.draw();
      if(toast!=null) {
         toast.update(Gdx.graphics.getDeltaTime());
      }
   }

   /**
    * A size change rebuilds every layer, because each layer's positions come from the stage size.
    */
   @Override
   public void resize(int width, int height) {
      super.resize(width, height);
      rebuildStage();
   }

   /**
    * Reloads the state saved by pause before rebuilding, so the rebuilt layers show it.
    */
   @Override
   public void resume() {
      super.resume();
      restoreLastGame();
      rebuildStage();
   }

   /**
    * Panel region is 1%-99% by 0-90% in portrait and 3%-97% by 0-98% in landscape. Double-points
    * games put the panel in boardTable, others in bottomTable. Unless immediate, the panel slides
    * in from the left after freeze seconds (1.2 s when freeze is 0 or less), and the score bar
    * slides out after 1.5 s.
    */
   public void showResultPanel(boolean immediate, float freeze) {
      float anim=getGame().getProgress().animDuration;
      Rectangle rectangle;
      if(portrait) {
         rectangle=computeRegion(0.01f, 0.99f, 0, 0.9f);
      }
      else {
         rectangle=computeRegion(0.03f, 0.97f, 0, 0.98f);
      }
      final app.game.PanelBase panel=getGame().getGameType().createPanel();
      panel.setSize(rectangle.width, rectangle.height);
      final Rectangle area=rectangle;
      panel.setup(getGame(), this, session, match, new app.game.PanelBase.Listener() {
         @Override
         public void onEnd() {
            // When the board reports itself modal, the panel becomes interactive.
            boolean modal=rules.isModal();
            panel.setInteractive(modal);
         }

         @Override
         public void onToggle(boolean goToShop) {
            // goToShop saves through pause and returns to a screen chosen by mode; unmatched modes
            // return to the menu. In a custom online game only the host, the first player in the
            // match, may end it. Otherwise the round resumes and the stage rebuilds 0.1 s later.
            if(goToShop) {
               pause();
               resetMenuState();
               int target=CardGame.SCREEN_MENU;
               if(session.mode== GameSession.GameMode.MODE_1PLAYER) {
                  target=CardGame.SCREEN_PROFILE;
               }
               else if(session.mode== GameSession.GameMode.MODE_2PLAYERS) {
                  target=CardGame.SCREEN_STORE;
               }
               else if(session.mode== GameSession.GameMode.MODE_TUTORIAL) {
                  target=CardGame.SCREEN_RANKING;
               }
               else if(session.mode== GameSession.GameMode.MODE_ONLINE) {
                  target=CardGame.SCREEN_SHOP;
               }
               else if(session.mode== GameSession.GameMode.MODE_ONLINE_CUS) {
                  target=CardGame.SCREEN_SETTINGS;
               }
               switchModeLater(target);
            }
            else if(session.mode== GameSession.GameMode.MODE_ONLINE_CUS) {
               if(session.match.getByIndex(0).id ==match.getUserId()) {
                  confirmOnlineExit();
               }
               else {
                  onResult(UiStrings.localize(getGame(), UiStrings.onlyHostStartsRound));
               }
            }
            else {
               pause();
               session.resumeRound(getGame());
               if(!session.mode.isOnline()) {
                  resetMenuState();
               }
               refreshLater();
            }
         }

         @Override
         public void onStart() {
            offerRematch();
         }

         @Override
         public void onDeal() {
            panel.addAction(
                  Actions.moveTo(-area.width, area.y,
                        anim*0.5f, Interpolation.sine));
         }

         @Override
         public void onPlay() {
            panel.addAction(
                  Actions.moveTo(area.x, area.y,
                        anim*0.5f, Interpolation.sine));
         }

         @Override
         public void onFinish() {
            openResultScreen();
         }
      });
      if(app.settings.getGameType().hasDoublePoints()) {
         boardTable.addActor(panel);
      }
      else {
         bottomTable.addActor(panel);
      }
      if(immediate) {
         panel.setPosition(area.x, area.y);
      }
      else {
         float appearanceDelay=freeze>0f?freeze:1.2f;
         // The sound is timed to the middle of the slide-in, 0.5 times anim after the appearance
         // delay; applause plays when scoring reports the game finished.
         getGame().playSoundAfter(panel,
               session.scoring.isFinished(session)?
                     "applause.wav":"ok1.wav", 0.5f*anim+appearanceDelay);
         panel.setPosition(-area.width, area.y);
         panel.addAction(Actions.sequence(
               Actions.delay(appearanceDelay),
               Actions.moveTo(area.x, area.y, anim,
                     Interpolation.sine)));
         scoreBar.addAction(Actions.sequence(
               Actions.delay(1.5f),
               Actions.moveTo(-scoreBar.getWidth(), scoreBar.getY(), anim,
                     Interpolation.sine)));
      }
      resultPanel=panel;
   }

   /**
    * Finishes the round outright in tutorial mode or in single-round games; otherwise nothing
    * happens.
    */
   public void showHint() {
      GameContext ctx=getGame();
      GameRules round=this.session.round;
      if(round!=null) {
         if(this.session.mode== GameSession.GameMode.MODE_TUTORIAL) {
            getGame().playSound("hint.wav");
            this.session.finishRound(ctx);
            tutorial.syncState();
            rebuildStage();
         }
         else if(round.isSingleRound()) {
            getGame().playSound("hint.wav");
            this.session.finishRound(ctx);
            rebuildStage();
         }
      }
   }

   public void refreshSchedule(boolean extraDelay, float customDelay) {
      // CHINCHON adds one full topOffset of delay and RALTATO a tenth of it; for a topOffset of 2
      // s that is 2 s and 0.2 s.
      if(app.settings.getGameType()==GameType.CHINCHON) {
         customDelay+=getGame().getProgress().topOffset;
      }
      if(app.settings.getGameType()==GameType.RALTATO) {
         customDelay+=getGame().getProgress().topOffset*0.1f;
      }
      scoreBar.populate(session, isScoreVisible());
      // Only local games animate here, when the round is still running and the session reports a
      // win.
      if(!session.round.isRoundOver() && !session.mode.isOnline()) {
         if(session.hasWon()) {
            playMoveAnimation(customDelay);
         }
      }
   }

   /**
    * The dealt move is applied through an overlay action, so clearOverlayActions, called on
    * rebuild and pause, cancels a move that has not yet been applied.
    */
   public void playMoveAnimation(float customDelay) {
      clearOverlayActions();
      if(overlayTable==null) {
         return;
      }
      if(session.mode== GameSession.GameMode.MODE_TUTORIAL) {
         tutorial.scheduleAdvance(customDelay);
      }
      else {
         final Move move=getGame().getGameType().dealHand(getGame().getRandom(), session);
         overlayTable.addAction(Actions.sequence(
               Actions.delay(customDelay),
               Actions.run(new Runnable() {
                  public void run() {
                     applyMove(move, 0f);
                  }}))
         );
      }
   }

   /**
    * Arguments are fractions of the stage: left and right across, top and bottom down, as
    * RectUtils.stageRect takes them.
    */
   private Rectangle computeRegion(float left, float right, float top, float bottom) {
      return RectUtils.stageRect(stage, left, right, top, bottom);
   }

   /**
    * All conditions must hold, so a logged-out player or a finished round skips the quit dialog.
    */
   private boolean isOnlineRoundActive() {
      return online
            && match.isLoggedIn()
            && session!=null
            && session.round!=null
            && !session.round.isRoundOver();
   }

   public static void clearMode1pl(GameContext ctx) {
      ctx.getPrefs().putString("game_mode1pl", "").flush();
   }

   public static void clearMode2pl(GameContext ctx) {
      ctx.getPrefs().putString("game_mode2pl", "").flush();
   }

   public static void clearModeOnlineCustom(GameContext ctx) {
      ctx.getPrefs().putString("game_modeOnlineCustom", "").flush();
   }

   public static void clearModeOnline(GameContext ctx) {
      ctx.getPrefs().putString("game_modeOnline", "").flush();
   }

   /**
    * Converts seconds to an absolute wall-clock time; for example 0.25 gives now plus 250 ms.
    */
   private void setDelay(float seconds) {
      deadlineMillis =System.currentTimeMillis()+(long)(seconds*1000f);
   }

   private void clearOverlayActions() {
      if(overlayTable!=null) {
         overlayTable.clearActions();
      }
   }

   /**
    * A null move counts as not applied; otherwise the board decides.
    */
   public boolean applyMove(Move move, float delay) {
      return move!=null?rules.handleKey(move, delay):false;
   }

   // Runs scheduled callbacks once their due time has passed
   public class TaskQueue {
      ArrayList<ScheduledTask> tasks=new ArrayList<>();

      /**
       * Walks the list backward, so removing a finished task does not shift tasks that have not
       * been checked yet. A task added during the walk is appended past the current index and
       * waits for the next call. Due tasks run newest first.
       */
      public void runDue() {
         if(tasks.size()==0) {
            return;
         }
         long now=System.currentTimeMillis();
         for(int i=tasks.size()-1; i>=0; i--) {
            if(now>=tasks.get(i).dueTime) {
               tasks.get(i).action.run();
               tasks.remove(i);
            }
         }
      }

      /**
       * The due time is wall-clock milliseconds; render calls runDue once per frame, so a task
       * runs on the first frame at or after that time.
       */
      public void schedule(float delaySeconds, Runnable action) {
         ScheduledTask task=new ScheduledTask();
         task.dueTime =System.currentTimeMillis()+(long)(delaySeconds*1000f);
         task.action=action;
         tasks.add(task);
      }

      private class ScheduledTask {
         long dueTime; Runnable action;
      }
   }

   public CardBoard getScoreBar() {
      return scoreBar;
   }

   public app.ui2.TutorialManager getTutorial() {
      return tutorial;
   }

   public GameSession getSession() {
      return session;
   }

   /**
    * Scores are visible only once the board exists and reports itself active.
    */
   public boolean isScoreVisible() {
      return rules!=null && rules.isActive();
   }

   public Table getTopLayer() {
      return topTable;
   }

   /**
    * initMode runs before online is known, because the restored mode decides whether the server
    * client, chat and the online achievement are used.
    */
   public GameScreen(CardGame game, int fromScreen) {
      super(game, CardGame.SCREEN_LOBBY, fromScreen);
      Gdx.input.setInputProcessor(stage);
      fpsLogger=new FPSLogger();
      session=new GameSession();

      initMode(fromScreen);
      if(online=session.mode.isOnline()) {
         match=ServerClient.getInstance();
      }

      if(online) {
         chatEnabled=true;
      }
      if(online) {
         boolean multiplayer=(session.mode== GameSession.GameMode.MODE_ONLINE_CUS);
         AchievementManager.complete(game.settings, multiplayer?"online2pl":"online");
      }
   }

   public Skin getSkin() {
      return app.settings.getSkin();
   }

   public void openResultScreen() {
      new GameInfoDialog(getGame(), session).show(getStage());
   }

   /**
    * The flag is sent with the next batch in sendMoves.
    */
   public void markRematch() {
      rematchRequested=true;
   }

   /**
    * Resyncs with the synchronizing message instead of the new-round title.
    */
   void resetAndRefresh() {
      this.resetRound(false);
   }

}
