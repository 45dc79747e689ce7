package app.ui2;

import app.game.Move;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * Abstract base class for panels displayed on a {@link GameScreen}.
 *
 * Implementing subclasses provide the following methods:
 * <ul>
 *   <li>{@link #buildContent(Table)} — For constructing the internal UI layout.</li>
 *   <li>{@link #layout(GameScreen, Stage, Table, Rectangle)} — For positioning and sizing.</li>
 *   <li>{@link #isModal()} — For specifying drawer/dialog behavior.</li>
 *   <li>{@link #touchDown(CardActor, float, float, int)} — For handling input events.</li>
 *   <li>{@link #touchUp(CardActor, float, float, int)} — For handling input events.</li>
 * </ul>
 */
public abstract class PanelBase {

    /** Settings used by panels. */
    public static class Settings2 {
        public float scrollSpeed = 200;
        public boolean enabled = false;
    }

    /**
     * Called when the panel is touched down.
     *
     * @param source actor that triggered the touch
     * @param x touch coordinate
     * @param y touch coordinate
     * @param pointer pointer index
     */
    public abstract void touchDown(CardActor source, float x, float y, int pointer);

    /**
     * Called when the panel is released / touched up.
     *
     * @param source actor that triggered the touch
     * @param x release coordinate
     * @param y release coordinate
     * @param pointer pointer index
     * @return true if the event was handled, false otherwise
     */
    public abstract boolean touchUp(CardActor source, float x, float y, int pointer);

    /**
     * Positions and sizes this panel.
     *
     * @param gs Current {@link GameScreen} instance.
     * @param ds The stage hosting the panel.
     * @param panel The panel table to be adjusted.
     * @param dim The available area.
     */
    public abstract void layout(GameScreen gs, Stage ds, Table panel, Rectangle dim);

    /**
     * Builds the internal content of the panel.
     *
     * @param content The content table used to build this panel.
     */
    public abstract void buildContent(Table content);

    /**
     * Handles key input for this panel.
     *
     * @param key The {@link Move} key.
     * @param value The value passed with the key.
     * @return {@code true} if the key was consumed.
     */
    public abstract boolean handleKey(Move key, float value);

    /**
     * Specifies whether this panel should behave as a modal dialog.
     *
     * @return {@code true} if this panel is modal.
     */
    public abstract boolean isModal();

    /**
     * Returns the GameContext associated with this panel.
     *
     * @return The {@link GameContext} instance.
     */
    public abstract GameContext getScreen();

    /**
     * Returns the spacing value for the panel.
     *
     * @return the spacing value.
     */
    public abstract float getSpacing();

    /**
     * Indicates whether this panel is currently active.
     *
     * @return true if this panel is active; false otherwise.
     */
    public abstract boolean isActive();
}
