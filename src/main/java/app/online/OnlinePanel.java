package app.online;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * Un panel de contenido del diálogo online.
 */
public abstract class OnlinePanel extends Table {

	/** Actualiza el contenido del panel. */
	public abstract void refresh();
}
