/*
 * Shows a scrollable list of countries as tappable rows, each with a flag image and a wrapped
 * name, and reports the chosen entry's code. Either constructor prepares the list, then
 * build(stage) creates one EntryRow per item, puts a thin gray separator above each, wraps them in
 * a scroll pane and adds a Close button below. Tapping a row passes its code to the callback, when
 * one is set, and hides the dialog; Close only hides it.
 */
package app.account;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

import app.context.AppContext;
import app.context.CountryList;
import app.context.UiStrings;
import app.ui.BaseDialog;
import app.ui.LayoutUtils2;

public class EntryListDialog  extends BaseDialog 
{
	AppContext game;
	/**
	 * May be null; the row click handler checks it before calling.
	 */
	EntrySelectionCallback callback;
	CountryList entries;

	public interface EntrySelectionCallback
	{
		void onSelected(String code);
	}

	public EntryListDialog(AppContext context, 
		EntrySelectionCallback callback)
	{
		super(UiStrings.localize(context, UiStrings.countryLabel), context.getSkin(), "dialog");
		this.game = context;
		this.callback = callback;

		// This constructor builds and loads its own list, while the three-argument one below takes
		// a list from the caller and does not load it.
		entries = new CountryList();
		entries.load(game, true);
	}
	
	@Override
	public void build(Stage stage) 
	{
		float padding, h;
		boolean isLandscape;
		
		// A single 1x1 gray pixmap backs every separator; each one gets its own texture from it
		// and is stretched to the separator's size.
		Pixmap pm = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
	    pm.setColor(Color.GRAY);
	    pm.fill();
	    
	    float w;
		
        Skin skin = getSkin();
		final TextureAtlas atlas = game.getAssets().getIconAtlas();
		padding = game.getAssets().getSkin().charWidth;
		float halfPadd = padding/2;
		float quarterPadd = padding/4;
		pad(padding); padTop(padding*3);
		
		Table contentTable = new Table(skin);
		this.add(contentTable).expand().fill(); this.row();
		
		Table bottomTable = new Table(skin); // just to capture the button
		this.add(bottomTable);
		
		Table fullTable = new Table(skin);
		
		isLandscape = stage.getWidth() > stage.getHeight();
		// Rows take 80% of the stage width in landscape and 99% in portrait, less four paddings;
		// e.g. a 1000x600 stage with padding 10 gives 1000*0.8-40 = 760.
		w = stage.getWidth()*(isLandscape?0.80f:0.99f)-4*padding;
		h = LayoutUtils2.labelHeight(skin, "default") * 2;
		for (int i = 0; i < entries.items.size(); i++) 
		{
			final String entryName = entries.items.get(i).name;
			final String iconName = entries.items.get(i).code;
			
	        EntryRow itemRow = new EntryRow(skin);
	        itemRow.pad(padding); // add some space around the row
	        
	        TextureRegion reg = null;
	        // No atlas, or a code with no matching region, leaves reg null, and populate then
	        // shows the name without a flag.
	        if (atlas != null) {
	        	reg = atlas.findRegion(iconName);
	        }
			itemRow.populate(w, h, reg, entryName, null);
			// The callback gets the code, not the displayed name, and the dialog hides even when
			// no callback is set.
			itemRow.addListener(new ClickListener() {
	            @Override
				public void clicked(InputEvent event, float x, float y) 
	            {
	            	if (callback != null) {
	            		callback.onSelected(iconName);
	            	}
	            	hide();
	            }
	        });
			
		    Texture whiteTexture = new Texture(pm);
		    Image separator = new Image(whiteTexture);
		    fullTable.row();
		    // Separator thickness is h/100 but at least 1, so a 60-pixel row still gets a 1-pixel
		    // line instead of 0.6.
		    fullTable.add(separator).size(w-halfPadd, Math.max(1, h/100)).pad(quarterPadd);
			fullTable.row();
			// The separator row is added before each item, so the first item also has a line above
			// it.
			fullTable.add(itemRow).height(h).padLeft(quarterPadd).padRight(quarterPadd);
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
        bottomTable.add(btn).size(btn.getWidth()*1.5f,btn.getHeight()*1.3f).padTop(padding);
	}
	
	/** Row container for a flag + country-name entry in the list. */
	public class EntryRow extends Table {
		/** Skin used to style the row. */
		Skin skin;
		
		/**
		 * Creates a new row container using the provided skin.
		 *
		 * @param skin the UI skin used to style the row
		 */
		public EntryRow(Skin skin) {
			super(skin);
			this.skin = skin;
		}
		
		/**
		 * Populates the row with the flag icon and country name.
		 *
		 * @param width  the row width in pixels
		 * @param height the row height in pixels
		 * @param rtex   the flag region, or {@code null} if no flag is available
		 * @param ctryName the displayed country name
		 * @param bkgnd  optional row background, or {@code null}
		 */
		public void populate(float width, float height, TextureRegion rtex, String ctryName, Drawable bkgnd)
		{
			if (bkgnd != null)
				setBackground(bkgnd);
			float padding = game.getAssets().getSkin().charWidth;
			float qpadding = padding/4;
			// The icon column takes 14% of the row width and the text column 82%; at width 760
			// that is 106.4 and 623.2. The flag is a square 1.33 default label heights wide.
			float contentWidth = width*0.82f;
			float flagWidth = LayoutUtils2.labelHeight(skin, "default") * 1.33f;
		    Table iconTable = new Table();
		    Table wrapTable = new Table();
		    add(iconTable).width(0.14f*width);
		    add(wrapTable).width(contentWidth);
		    
		    // Without a region the icon column stays empty but keeps its width, so names in all
		    // rows line up.
		    if (rtex != null) {
			    Image img = new Image(new TextureRegionDrawable(rtex));
			    img.setSize(flagWidth, flagWidth);
			    img.setScaling(Scaling.fill);
			    iconTable.add(img).height(flagWidth);
		    }
		    
		    Label lab = new Label(ctryName, skin, "default");
			lab.setWidth(contentWidth);
			lab.setWrap(true);
			// The name wraps within the text column and is passed to shrinkLabelToWidth with 90%
			// of that column's width.
			LayoutUtils2.shrinkLabelToWidth(lab, 0.90f*contentWidth);
			
			wrapTable.add(lab).width(contentWidth*0.95f).pad(padding);
		    
		    // Enabled so taps on the row's padding and empty space hit the row itself, where the
		    // dialog's click listener is attached.
		    setTouchable(Touchable.enabled);
		    
		    pad(qpadding);
		}
	}
	
	/**
	 * Uses the caller's list as given; build reads its items, so it must be loaded before the
	 * dialog is built.
	 */
	public EntryListDialog(AppContext context, 
			CountryList entries, EntrySelectionCallback callback)
	{
		super(UiStrings.localize(context, UiStrings.countryLabel), context.getSkin(), "dialog");
		this.game = context;
		this.callback = callback;
		this.entries = entries;
	}
	
	/**
	 * Gives the dialog area 99% of the stage width and height.
	 */
	@Override
	public DialogArea getArea(Stage stage) {
		return new DialogArea(160, 160,
			stage.getWidth() * 0.99f,
			stage.getHeight() * 0.99f);
	}
}
