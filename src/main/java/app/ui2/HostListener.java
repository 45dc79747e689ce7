/*
 * Handles the host reply. Success takes the PIN from the result and connects to the custom game
 * with the host flag true, while an error closes the dialog and shows the message.
 */
package app.ui2;

import app.account.AnimatedTextDialog;
import app.cipher.StringUtils;
import app.online.ErrorMessages;
import app.online.ServerClient;

class HostListener implements ServerClient.Callback {
    final HostCallback callback;
    final AnimatedTextDialog dialog;

    HostListener(HostCallback callback, AnimatedTextDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        dialog.hide();
        ErrorMessages.showError(callback.screen, callback.game, errorCode, errorMessage);
        // Codes 21 and 311 both call onAccept after the error is shown. Any other code leaves the
        // screen as it is, whereas the login and join listeners rebuild the stage.
        if (errorCode == 21) {
            callback.screen.onAccept();
        } else if (errorCode == 311) {
            callback.screen.onAccept();
        }
    }

    @Override
    public void onSuccess(String result) {
        String pin = StringUtils.valueAfter(result, ";PIN=");
        dialog.hide();
        callback.screen.connectCustom(true, pin);
    }
}
