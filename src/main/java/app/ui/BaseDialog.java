package app.ui;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

/**
 * Modal window shown in the middle of the stage over a dimmed background.
 * Subclasses add their content to this table in build(Stage).
 */
public abstract class BaseDialog extends Window {

	/** The size limits of a dialog: it takes its preferred size within them. */
	public static class DialogArea {
		final float minWidth;
		final float minHeight;
		final float maxWidth;
		final float maxHeight;

		public DialogArea(float minWidth, float minHeight, float maxWidth, float maxHeight) {
			this.minWidth = minWidth;
			this.minHeight = minHeight;
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
		}
	}

	static final float FADE_TIME = 0.2f;

	boolean closesOnBack = true;
	Actor previousFocus;

	public BaseDialog(String title, Skin skin, String windowStyle) {
		super(title, skin, windowStyle);

		setModal(true);
		setMovable(false);

		WindowStyle style = new WindowStyle(getStyle());
		style.stageBackground = SolidDrawables.solidDrawable(0x000000A0);
		setStyle(style);

		addListener(new InputListener() {
			@Override
			public boolean keyUp(InputEvent event, int keycode) {
				if (closesOnBack && (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE)) {
					hide();
					event.stop();
					return true;
				}
				return false;
			}
		});
	}

	/** Adds the dialog's content; called by show(Stage) before the dialog is sized. */
	public abstract void build(Stage stage);

	public DialogArea getArea(Stage stage) {
		return new DialogArea(0, 0, stage.getWidth() * 0.95f, stage.getHeight() * 0.95f);
	}

	/** Called once the dialog is laid out and on the stage. */
	public void onShown(Stage stage) {
	}

	/** For progress dialogs, hidden by their own code: the back key does not close them. */
	public BaseDialog build() {
		closesOnBack = false;
		return this;
	}

	public void show(Stage stage) {
		build(stage);

		DialogArea area = getArea(stage);
		setSize(MathUtils.clamp(getPrefWidth(), area.minWidth, area.maxWidth),
				MathUtils.clamp(getPrefHeight(), area.minHeight, area.maxHeight));
		setPosition(Math.round((stage.getWidth() - getWidth()) / 2), Math.round((stage.getHeight() - getHeight()) / 2));
		validate();

		previousFocus = stage.getKeyboardFocus();
		stage.addActor(this);
		stage.setKeyboardFocus(this);

		getColor().a = 0;
		addAction(Actions.fadeIn(FADE_TIME, Interpolation.fade));

		onShown(stage);
	}

	public void hide() {
		Stage stage = getStage();
		if (stage != null) {
			Actor focus = stage.getKeyboardFocus();
			if (focus == null || focus.isDescendantOf(this))
				stage.setKeyboardFocus(previousFocus != null && previousFocus.getStage() == stage ? previousFocus : null);
		}

		setTouchable(Touchable.disabled);
		clearActions();
		addAction(Actions.sequence(Actions.fadeOut(FADE_TIME, Interpolation.fade), Actions.removeActor()));
	}
}
