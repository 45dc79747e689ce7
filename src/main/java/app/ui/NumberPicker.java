package app.ui;

import app.context.AppContext;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * BaseDialog listing values to pick one from; the current one is ticked.
 */
public class NumberPicker extends BaseDialog {

	public static interface NumberPickerCallback {
		public void onSelected(int index);
	}

	final AppContext context;
	final NumberPickerCallback callback;
	final String[] items;
	final int selectedIndex;

	public NumberPicker(AppContext context, NumberPickerCallback callback, String title, String[] items, int selectedIndex) {
		super(title, context.getSkin(), "dialog");

		this.context = context;
		this.callback = callback;
		this.items = items;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public void build(Stage stage) {
		UiSkin metrics = context.getAssets().getSkin();
		float unit = metrics.lineHeightRounded;

		this.pad(unit);
		this.padTop(unit * 3);

		Skin skin = getSkin();

		Table scrollHolder = new Table(skin);
		this.add(scrollHolder).expand().fill();
		this.row();
		Table controlTable = new Table(skin);
		this.add(controlTable);

		Table table = new Table(skin);

		float rowWidth = Math.round(metrics.charWidth * 25);
		float rowHeight = Math.round(metrics.lineHeight * 2.2f);

		TextureRegion bulletImage = context.getAssets().getUiAtlas().findRegion("grey_circle");
		TextureRegion tickImage = context.getAssets().getUiAtlas().findRegion("blue_boxTick");

		for (int index = 0; index < items.length; ++index) {
			final int itemIndex = index;

			ChoiceTile tile = new ChoiceTile(skin);
			tile.pad(unit);
			tile.setup(rowWidth, rowHeight, items[index], index == selectedIndex ? tickImage : bulletImage, null, rowHeight * 0.75f);

			tile.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (callback != null)
						callback.onSelected(itemIndex);
					NumberPicker.this.hide();
				}
			});

			table.row();
			table.add(tile).size(rowWidth, rowHeight).padLeft(unit / 4).padRight(unit / 4);
		}

		ScrollPane scrollPane = new ScrollPane(table, skin, "scrollpane_transparent");
		scrollPane.setScrollingDisabled(true, false);
		scrollHolder.add(scrollPane);

		TextButton closeButton = new TextButton(context.getString("but_label_close"), skin, "button_normal");
		closeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				hide();
			}
		});

		controlTable.add(closeButton).size(closeButton.getWidth() * 1.5f, closeButton.getHeight() * 1.3f).padTop(unit);
	}
}
