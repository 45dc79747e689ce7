/*
 * Requests a game by PIN once the progress dialog is shown. The PIN is parsed to an int for the
 * request, while the original string is kept so JoinListener can pass it to connectCustom after
 * success.
 */
package app.ui2;

import app.account.AnimatedTextDialog;
import app.cipher.StringUtils;
import app.context.AppContext;

class PinCallback implements AnimatedTextDialog.ShowListener {
    final CustomTwoPlayerScreen screen;
    final String pin;
    final String encodedSlot;
    final AppContext game;

    PinCallback(CustomTwoPlayerScreen screen, String pin, String encodedSlot, AppContext game) {
        this.screen = screen;
        this.pin = pin;
        this.encodedSlot = encodedSlot;
        this.game = game;
    }

    @Override
    public void onShow(AnimatedTextDialog progressDialog) {
        screen.gameClient.requestGameByPin(
                StringUtils.parseIntSafe(pin), encodedSlot,
                new JoinListener(this, progressDialog));
    }
}
