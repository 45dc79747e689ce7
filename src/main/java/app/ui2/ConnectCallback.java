/*
 * Starts a login once the progress dialog is shown. It passes the stored credentials, plus a
 * ConnectListener that holds this callback and the dialog so the reply can close it.
 */
package app.ui2;

import app.account.AnimatedTextDialog;
import app.context.AppContext;

class ConnectCallback implements AnimatedTextDialog.ShowListener {
    final CustomTwoPlayerScreen screen;
    final String user;
    final String password;
    final Runnable onConnected;
    final AppContext game;

    ConnectCallback(CustomTwoPlayerScreen screen, String user, String password, Runnable onConnected, AppContext game) {
        this.screen = screen;
        this.user = user;
        this.password = password;
        this.onConnected = onConnected;
        this.game = game;
    }

    @Override
    public void onShow(AnimatedTextDialog dialog) {
        // The request is sent from onShow, so login begins only after the dialog is on screen.
        screen.gameClient.login(user, password,
                new ConnectListener(this, dialog));
    }
}
