/*
 * Shows the named regions of a given atlas as a scrollable grid of image buttons, in the order of
 * names, with a Close button below. Tapping an image passes its name to the callback, if one is
 * set, and hides the dialog; Close only hides it.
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

public class RegionPickerDialog  extends BaseDialog 
{
	AppContext game;
	TextureAtlas atlas;
	String[] names;
	ItemCallback callback;

	public interface ItemCallback
	{
		void onSelected(String name);
	}
	
	public RegionPickerDialog(AppContext context, TextureAtlas atlas,
		String[] names, ItemCallback callback)
	{
		super(UiStrings.localize(context, UiStrings.backgroundTitle), context.getSkin(), "dialog");
		this.game = context;
		this.atlas = atlas;
		this.names = names;
		this.callback = callback;
	}
	
	@Override
	public void build(Stage stage) 
	{
		float padding;
		int w, h;
		float width = stage.getWidth();
		float height = stage.getHeight();	
		
		padding = game.getAssets().getSkin().charWidth;
		pad((int)padding); padTop((int)(padding*3));
        Skin skin = getSkin();
		
		Table contentTable = new Table(skin);
		this.add(contentTable).expand().fill(); this.row();
		
		Table bottomTable = new Table(skin); // just to capture the button
		this.add(bottomTable);
		
		Table fullTable = new Table(skin);
		
		// Cells are portrait-shaped: width is 8.5 paddings rounded and height 1.3 times that,
		// rounded again; a padding of 10 gives 85x111.
		w = Math.round(padding*8.5f);
		h = Math.round(w*1.3f);
		
		// columns: landscape -> 3, portrait -> 2
		int onRow = 2;	
		// Three columns in landscape, two in portrait.
		if (width > height) onRow = 3;

		for (int i = 0; i < names.length; i++) 
		{
			// A new row starts every onRow images; with two columns, images 0, 2 and 4 begin rows.
			if((i % onRow) == 0) {
	   			fullTable.row().colspan(onRow);
	   		}
			String name = names[i];
			
			// Each name is looked up in the atlas given to the constructor, not in the app's own
			// atlases.
			TextureAtlas.AtlasRegion itemRegion = atlas.findRegion(name);
			ImageButton btn = new ImageButton(new TextureRegionDrawable(itemRegion));
			btn.pad(padding/2);
			
			btn.addListener(new ClickListener() {
	            @Override
				public void clicked(InputEvent event, float x, float y) 
	            {
	            	if (callback != null) callback.onSelected(name);
	            	hide();
	            }
	        });
			
	        fullTable.add(btn).size(w,h);
	        // The image fills the button's cell so every item shows at the same cell size.
	        btn.getImageCell().expand().fill();
			
		}
		
		ScrollPane spane = new ScrollPane(fullTable, skin);
		spane.setScrollbarsOnTop(true);
		contentTable.add(spane);
		
		TextButton btn = new TextButton(UiStrings.localize(game, UiStrings.closeButton), skin, "button_big");
		btn.addListener(new ClickListener() {
            @Override
			public void clicked(InputEvent event, float x, float y) 
            {
            	hide();
            }
        });
        // Close is sized at 1.5 times its preferred width and 1.3 times its height.
        bottomTable.add(btn).size(btn.getWidth()*1.5f,btn.getHeight()*1.3f).padTop(padding);
	}
}
