/*
 * Handles the login reply. On success it loads the returned user info, saves the profile to the
 * app preferences, closes the dialog and then runs onConnected. On error it closes the dialog,
 * shows the message and rebuilds the stage.
 */
package app.ui2;

import app.account.AnimatedTextDialog;
import app.online.ErrorMessages;
import app.online.ServerClient;

class ConnectListener implements ServerClient.Callback {
    final ConnectCallback callback;
    final AnimatedTextDialog dialog;

    ConnectListener(ConnectCallback callback, AnimatedTextDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        dialog.hide();
        ErrorMessages.showError(callback.screen, callback.game, errorCode, errorMessage);
        callback.screen.rebuildStage();
    }

    @Override
    public void onSuccess(String result) {
        callback.screen.gameClient.loadUserInfo(result);
        callback.screen.gameClient.getProfile().save(callback.screen.getGame().getPrefs());
        dialog.hide();
        // Runs last, after the profile has been saved and the dialog hidden.
        callback.onConnected.run();
    }
}
