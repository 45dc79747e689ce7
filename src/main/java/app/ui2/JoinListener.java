/*
 * Handles the reply to a join-by-PIN request. Success closes the dialog and connects to the custom
 * game with the host flag false, using the PIN kept in the PinCallback. An error closes the
 * dialog, shows the message and rebuilds the stage.
 */
package app.ui2;

import app.account.AnimatedTextDialog;
import app.online.ErrorMessages;
import app.online.ServerClient;

class JoinListener implements ServerClient.Callback {
    final PinCallback callback;
    final AnimatedTextDialog dialog;

    JoinListener(PinCallback callback, AnimatedTextDialog dialog) {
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
        dialog.hide();
        callback.screen.connectCustom(false, callback.pin);
    }
}
