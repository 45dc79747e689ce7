/*
 * Shows a message in a vertically scrolling pane above a yes and a no button. Yes calls the
 * listener, if there is one, and then hides the dialog; no only hides it. The back key closes the
 * dialog through BaseDialog without calling the listener. All padding scales from 5% of the
 * shorter stage side.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * BaseDialog that displays a String message with a yes and a no button; yes reports to the listener.
 */
public class ConfirmDialog extends BaseDialog {

	public static interface ConfirmListener {
		public void onConfirm();
	}

	String message;
	String yesText;
	String noText;
	ConfirmListener listener;

	@Override
	public void build(Stage stage) {

		// For an 800 by 480 stage the padding is 24, and the top pad becomes 72 to fit the title.
		int padding = (int)(Math.min(stage.getWidth(), stage.getHeight()) * 0.05f);

		this.pad(padding);
		this.padTop(padding * 3);

		Skin skin = this.getSkin();

		Table table = new Table(skin);
		this.add(table).expand().fill();

		this.row();
		Table buttonTable = new Table(skin);
		this.add(buttonTable);

		Table scrollTable = new Table(skin);

		ScrollPane scroller = new ScrollPane(scrollTable, skin, "scrollpane_transparent");
		table.add(scroller);
		scroller.setScrollingDisabled(true, false);

		Label label = new Label(message, skin);
		LayoutUtils2.wrapLabel(label, scrollTable.add(label));

		TextButton yesButton = new TextButton(yesText, skin, "button_normal");
		yesButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The listener may be null, in which case yes simply closes the dialog.
				if (ConfirmDialog.this.listener != null){
					ConfirmDialog.this.listener.onConfirm();
				}

				ConfirmDialog.this.hide();
			}
		});

		TextButton noButton = new TextButton(noText, skin, "button_normal");
		noButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				ConfirmDialog.this.hide();
			}
		});

		// Each button is enlarged from its preferred size, 1.5 times wider and 1.3 times taller,
		// with half the padding on each side so the two are spaced a full padding apart.
		buttonTable.add(yesButton).size(yesButton.getWidth() * 1.5f, yesButton.getHeight() * 1.3f).padTop(padding).expand().padLeft(padding / 2f).padRight(padding / 2f);
		buttonTable.add(noButton).size(noButton.getWidth() * 1.5f, noButton.getHeight() * 1.3f).padTop(padding).expand().padLeft(padding / 2f).padRight(padding / 2f);
	}

	public ConfirmDialog(Skin skin, String title, String message, String yesText, String noText, ConfirmListener listener){
		super(title, skin, "dialog");

		this.message = message;
		this.yesText = yesText;
		this.noText = noText;
		this.listener = listener;
	}
}
