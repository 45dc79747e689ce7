/*
 * Abstract libGDX Table built per game by GameType.createPanel, where setup wires it to the
 * context, screen, session, server client and a Listener for start, deal, play, toggle, finish and
 * end events.
 */
package app.game;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.online.ServerClient;
import app.ui2.GameContext;
import app.ui2.GameScreen;
import app.ui2.GameSession;

public abstract class PanelBase extends Table {

    public interface Listener {
        void onEnd();

        void onStart();

        void onDeal();

        void onToggle(boolean paused);

        void onPlay();

        void onFinish();
    }

    public abstract void setup(GameContext gt, GameScreen screen, GameSession session, ServerClient client, Listener listener);

    public abstract void setInteractive(boolean flag);

    public abstract void setSelection(int selection);

    public abstract void setBoard(int[][] board);
}
