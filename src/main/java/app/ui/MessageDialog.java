/*
 * Modal message dialog: build lays out a vertically scrolling, wrapped message above one centered
 * button. A click runs the optional callback and then hides the dialog; the four-argument
 * constructor leaves the callback null.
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
 * BaseDialog that displays a String message and then provides a single button with a callback to dismiss the dialog.
 */
public class MessageDialog extends BaseDialog {

	public static interface ClickCallback{
		public void onClick();
	}
	
	String buttonText;
	String message;
	ClickCallback callback = null;
	
	public String buttonStyleName = "button_normal";
	
	@Override
	public void build(Stage stage) {
		
		// Padding is 5% of the smaller stage side, tripled on top. Example: an 800x480 stage gives
		// 24, and 72 at the top.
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
		// The label is added first so wrapLabel can size its cell when the message is too wide.
		LayoutUtils2.wrapLabel(label, scrollTable.add(label));
		
		TextButton button = new TextButton(buttonText, skin, buttonStyleName);
		button.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The callback runs before hide, while the dialog is still shown.
				if (MessageDialog.this.callback != null){
					MessageDialog.this.callback.onClick();
				}
				
				MessageDialog.this.hide();
			}
		});
		
		// The button is enlarged to 1.5 times its preferred width and 1.3 times its height;
		// buttonStyleName must be set before build runs.
		buttonTable.add(button).size(button.getWidth() * 1.5f, button.getHeight() * 1.3f).padTop(padding).expand().padLeft(padding / 2f).padRight(padding / 2f);
	}
	
	public MessageDialog(Skin skin, String title, String message, String buttonText, ClickCallback callback){
		super(title, skin, "dialog");
		
		this.message = message;
		this.buttonText = buttonText;
		this.callback = callback;
	}
	
	public MessageDialog(Skin skin, String title, String message, String buttonText){
		super(title, skin, "dialog");
		
		this.message = message;
		this.buttonText = buttonText;
	}
}
