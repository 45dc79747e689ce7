/*
 * Modal text-entry dialog built like MessageDialog: a scroll pane holds one text field, with
 * localized accept and cancel buttons beneath it. Accept passes the field's current text to the
 * listener's input, cancel calls canceled, and either then hides the dialog; a null listener only
 * hides it. The static show builds and shows the dialog on the given stage in a single call.
 */
package app.ui;

import app.context.AppContext;
import app.context.UiStrings;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * BaseDialog with a text field and accept/cancel buttons that report to a TextInputListener.
 */
public class TextInputDialog extends BaseDialog {

	final Input.TextInputListener listener;
	final AppContext context;
	
	String message;
	String defaultText;
	
	public String buttonStyleName = "button_normal";
	
	@Override
	public void build(Stage stage) {
		
		// Same padding rule as MessageDialog: 5% of the smaller stage side, tripled on top.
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
		
		// The font is taken from a throwaway Label's default style, so the field uses the same
		// font as default labels.
		BitmapFont inputFont = new Label("", skin).getStyle().font;
		
		new TextField("", skin).getStyle().font = inputFont;
		
		final TextField textField = new TextField(defaultText, skin);
		textField.getStyle().font = inputFont;
		
		// The field is ten line heights wide and one tall; with a line height of 30 it is 300x30.
		scrollTable.add(textField).size(inputFont.getLineHeight() * 10f, inputFont.getLineHeight());
		
		// Button captions come from UiStrings via the context, so they follow its language.
		String acceptText = UiStrings.localize(context, UiStrings.acceptAction);
		String cancelText = UiStrings.localize(context, UiStrings.cancelAction);
		
		TextButton okButton = new TextButton(acceptText, skin, buttonStyleName);
		okButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (TextInputDialog.this.listener != null){
					// Reads the text at click time, so edits made after opening are passed on.
					TextInputDialog.this.listener.input(textField.getText());
				}
				
				TextInputDialog.this.hide();
			}
		});
		
		TextButton cancelButton = new TextButton(cancelText, skin, buttonStyleName);
		cancelButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (TextInputDialog.this.listener != null){
					TextInputDialog.this.listener.canceled();
				}
				
				TextInputDialog.this.hide();
			}
		});
		
		buttonTable.add(okButton).size(cancelButton.getWidth() * 1.5f, cancelButton.getHeight() * 1.3f).padTop(padding).expand().padLeft(padding / 2f).padRight(padding / 2f);
		buttonTable.add(cancelButton).size(okButton.getWidth() * 1.5f, okButton.getHeight() * 1.3f).padTop(padding).expand().padLeft(padding / 2f).padRight(padding / 2f);
	}
	
	public TextInputDialog(Input.TextInputListener listener, AppContext context, String title, String defaultText, String message){
		// The skin comes from the context, so context must be non-null.
		super(title, context.getSkin(), "dialog");
		
		this.listener = listener;
		this.context = context;
		this.defaultText = defaultText;
		this.message = message;
	}
	
	public static void show(Input.TextInputListener listener, AppContext context, Stage stage, String title, String defaultText, String message){
		new TextInputDialog(listener, context, title, defaultText, message).show(stage);
	}
}
