/*
 * Sends the game settings as a host request once the progress dialog is shown, and hands the
 * dialog to a HostListener so the server reply can close it.
 */
package app.ui2;

import app.account.AnimatedTextDialog;
import app.game.GameSettings;
import app.context.AppContext;

class HostCallback implements AnimatedTextDialog.ShowListener {
    final CustomTwoPlayerScreen screen;
    final GameSettings settings;
    final AppContext game;

    HostCallback(CustomTwoPlayerScreen screen, GameSettings settings, AppContext game) {
        this.screen = screen;
        this.settings = settings;
        this.game = game;
    }

    @Override
    public void onShow(AnimatedTextDialog progressDialog) {
        screen.gameClient.sendPost(settings, new HostListener(this, progressDialog));
    }
}
