package app.ui2;

import app.ui.ConfirmDialog;

// "Yes" of the dialog that leaves an online game: resigns first when that is asked for, then leaves
class QuitListener implements ConfirmDialog.ConfirmListener {
    final GameScreen screen;
    final boolean unranked;
    final boolean allowResign;
    final boolean backToMenu;

    QuitListener(GameScreen screen, boolean unranked, boolean allowResign, boolean backToMenu) {
        this.screen = screen;
        this.unranked = unranked;
        this.allowResign = allowResign;
        this.backToMenu = backToMenu;
    }

    @Override
    public void onConfirm() {
        Runnable leave = new Runnable() {
            @Override
            public void run() {
                // a ranked game is not continued later; a custom one stays saved
                if (!unranked) {
                    GameScreen.clearModeOnline(screen.getGame());
                }
                screen.online = false;
                if (backToMenu) {
                    screen.goToMainMenu();
                } else {
                    screen.confirmQuit();
                }
            }
        };
        if (allowResign) {
            screen.resignGame(leave);
        } else {
            leave.run();
        }
    }
}
