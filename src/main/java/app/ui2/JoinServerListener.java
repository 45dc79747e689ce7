/*
 * When the waiting dialog appears, sends an empty move to fetch the server's game state and swaps
 * that state into the screen. Errors close the dialog and show a message. Error code 21 leaves
 * online play; any other error, or an unusable state, sets the screen's deadline for another
 * attempt.
 */
package app.ui2;

import app.account.AnimatedTextDialog;
import app.cipher.StringUtils;
import app.online.ErrorMessages;
import app.online.ServerClient;

// (Re)joins the online game: asks the server for its state (g10 without a move), adopts it and starts polling
class JoinServerListener implements AnimatedTextDialog.ShowListener {
    final GameScreen screen;
    final GameContext game;

    JoinServerListener(GameScreen screen, GameContext game) {
        this.screen = screen;
        this.game = game;
    }

    @Override
    public void onShow(final AnimatedTextDialog dialog) {
        screen.match.sendMove(null, null, new ServerClient.Callback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                dialog.hide();
                ErrorMessages.showError(screen, game, errorCode, errorMessage);
                if (errorCode == 21) {
                    // the session is gone: back to the online menu, which logs in again
                    screen.online = false;
                    screen.confirmQuit();
                } else {
                    retryLater();
                }
            }

            @Override
            public void onSuccess(String response) {
                dialog.hide();
                String stateCode = StringUtils.decodeText(StringUtils.valueAfter(response, ";STATE="));
                GameSession serverSession = new GameSession();
                if (StringUtils.isEmpty(stateCode)
                        || serverSession.restoreState(game.getGameType(), stateCode) != 0) {
                    retryLater();
                    return;
                }
                screen.session = serverSession;
                screen.pendingMoves = null;
                // Pending moves are dropped and the new round score becomes their base;
                // syncPending is set before the stage is rebuilt from the new session.
                screen.pendingBase = serverSession.getRoundScore();
                screen.syncPending = true;
                screen.rebuildStage();
            }
        });
    }

    private void retryLater() {
        // The retry time is requestTimeout seconds from now. With a timeout of 5 that is 5000 ms
        // ahead.
        screen.deadlineMillis = System.currentTimeMillis() + (long) (screen.match.requestTimeout * 1000f);
    }
}
