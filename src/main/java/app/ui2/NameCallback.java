/*
 * Starts a login once the animated dialog is shown, sending the stored name and email through the
 * screen's server client and giving the dialog to a SubmitCallback so the result can close it.
 */
package app.ui2;

import app.account.AnimatedTextDialog;
import app.context.AppContext;

class NameCallback implements AnimatedTextDialog.ShowListener {

    final OnlineMenuScreen screen;
    final String name;
    final String email;
    final AppContext context;

    NameCallback(final OnlineMenuScreen screen, final String name, final String email,
                 final AppContext context) {
        this.screen = screen;
        this.name = name;
        this.email = email;
        this.context = context;
    }

    @Override
    public void onShow(AnimatedTextDialog dialog) {
        screen.client.login(name, email, new SubmitCallback(this, dialog));
    }
}
