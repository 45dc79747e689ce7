/*
 * Handles the server's reply to a login started by NameCallback: both outcomes hide the waiting
 * dialog; errors go to ErrorMessages, while success loads the user info, saves the profile to
 * preferences and rebuilds the screen.
 */
package app.ui2;

import app.account.AnimatedTextDialog;
import app.online.ErrorMessages;
import app.online.ServerClient;

class SubmitCallback implements ServerClient.Callback {


    final NameCallback nameCallback;
    final AnimatedTextDialog dialog;


    @Override
    public void onError(int code, String message) {
        dialog.hide();
        ErrorMessages.showError(nameCallback.screen, nameCallback.context, code, message);
    }

    @Override
    public void onSuccess(String data) {
        nameCallback.screen.client.loadUserInfo(data);
        // The profile is saved only after loadUserInfo has applied the returned data.
        nameCallback.screen.client.getProfile().save(nameCallback.screen.getGame().getPrefs());
        dialog.hide();
        nameCallback.screen.connected = false;
        nameCallback.screen.rebuildStage();
    }

    SubmitCallback(NameCallback callback, AnimatedTextDialog dialog) {
        this.nameCallback = callback;
        this.dialog = dialog;
    }
};
