package app.online;

import app.context.AppContext;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * Variante del diálogo online: textos, panel de contenido y forma de mostrarlo.
 */
public abstract class DialogProvider {

	public interface Callback {
		void onResult(boolean accepted);
	}

	/** Título del diálogo. */
	public abstract String getTitle(AppContext context);

	/** Texto de ayuda del diálogo. */
	public abstract String getHint(AppContext context);

	/** Crea el panel de contenido del diálogo. */
	public abstract OnlinePanel createPanel(AppContext context, float dialogW, boolean withTitle);

	/** Da formato a un mensaje para mostrarlo. */
	public abstract String formatText(AppContext context, String message);

	public abstract void show(AppContext context, Stage stage, boolean chatActive,
							  Placeholder ph, Callback callback);

	public abstract void dismiss(AppContext context, Stage stage, boolean chatActive,
								 Callback callback);
}
