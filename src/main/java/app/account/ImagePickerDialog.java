/*
 * Shows avatar icons from the game atlas in a scrollable grid, one button per name in
 * Avatars.names, plus a Close button. Tapping an icon passes its name to the callback and hides
 * the dialog; Close only hides it.
 */
package app.account;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.context.AppContext;
import app.context.UiStrings;
import app.ui.BaseDialog;
import app.avatar.Avatars;

public class ImagePickerDialog  extends BaseDialog 
{
	AppContext game;
	/**
	 * Called on every icon tap without a null check, so callers must supply one.
	 */
	SelectionCallback callback;

	public interface SelectionCallback
	{
		void onSelected(String iconName);
	}

	public ImagePickerDialog(AppContext context, SelectionCallback callback)
	{
		super(UiStrings.localize(context, UiStrings.avatarSelectorTitle), context.getSkin(), "dialog");
		this.game = context;
		this.callback = callback;
	}
	
	@Override
	public void build(Stage stage) 
	{
		float padding;
		int w, h;
		
		padding = game.getAssets().getSkin().charWidth;
		pad((int)padding); padTop((int)(padding*3));
        Skin skin = getSkin();
		
		Table contentTable = new Table(skin);
		this.add(contentTable).expand().fill(); this.row();
		
		Table bottomTable = new Table(skin); // just to capture the button
		this.add(bottomTable);
		
		Table fullTable = new Table(skin);
		
		// Six columns in landscape, four in portrait.
		int onRow = 6;
		if (stage.getWidth() > stage.getHeight()) {
			onRow = 6;
		}
		else {
			onRow = 4;
		}

		
		// Each cell is a square five paddings wide, e.g. 60x60 with a padding of 12.
		w = Math.round(padding*5);
		h = Math.round(padding*5);
		
		for (int i = 0; i < Avatars.names.length; i++) 
		{
			// A new row starts at every multiple of onRow; with four columns, icons 0, 4 and 8
			// each begin a row.
			if((i % onRow) == 0) {
	   			fullTable.row().colspan(onRow);
	   		}
			final String iconName = Avatars.names[i];
			
			// The region is looked up by the same name that is later passed to the callback.
			TextureAtlas.AtlasRegion iconRegion = game.getAssets().getGameAtlas().findRegion(iconName);
			ImageButton btn = new ImageButton(new TextureRegionDrawable(iconRegion));
			btn.pad((int)(padding/2));
			
			btn.addListener(new ClickListener() {
	            @Override
				public void clicked(InputEvent event, float x, float y) 
	            {
					callback.onSelected(iconName);
	            	hide();
	            }
	        });
			
	        fullTable.add(btn).size(w,h);
	        // Lets the icon stretch to fill the button's cell instead of keeping its own size.
	        btn.getImageCell().expand().fill();
			
		}
		
		ScrollPane spane = new ScrollPane(fullTable, skin);
		spane.setScrollbarsOnTop(true);
		contentTable.add(spane);
		
		TextButton btn = new TextButton(UiStrings.localize(game, UiStrings.closeButton), skin, "button_normal");
		btn.addListener(new ClickListener() {
            @Override
			public void clicked(InputEvent event, float x, float y) 
            {
            	hide();
            }
        });
        bottomTable.add(btn).size(btn.getWidth()*1.5f,btn.getHeight()*1.3f).padTop(padding);
	}
}
