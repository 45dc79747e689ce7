/*
 * Holds the app's fonts and measured text metrics and turns them into named styles in the shared
 * scene2d Skin. init hands this object and the context to SkinLoader. buildSkin reads the font
 * fields, so the fonts it uses must be non-null before it runs. It registers them in the context's
 * skin, measures charWidth and lineHeight from defaultFont, and adds button, label and scroll-pane
 * styles built from the skin's defaults and nine-patches from the UI atlas. Several default styles
 * are edited in place, so every widget using them changes as well; MessageTable and SliderRow rely
 * on "label_small" and the slider knob set here.
 */
package app.ui;

import app.context.AppContext;
import app.context.EmojiLoader;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class UiSkin {

	public BitmapFont defaultFont;
	public BitmapFont titleFont;
	public BitmapFont smallFont;
	public BitmapFont tinyFont;
	public BitmapFont outlineFont;
	public BitmapFont largeFont;



	/**
	 * translate returns the key unchanged while this is null.
	 */
	public EmojiLoader translator;

	private float fontScale = 1f;

	/**
	 * Stays 20 until buildSkin measures the average glyph width of defaultFont.
	 */
	public float charWidth = 20;

	/**
	 * Height of the measured single-line sample; it stays 20 until buildSkin runs.
	 */
	public float lineHeight = 20;

	/**
	 * lineHeight rounded to the nearest whole number, so 19.6 becomes 20.
	 */
	public float lineHeightRounded = 20;

	private boolean skinReady = false;



	public String translate(String key) {
		return (translator == null ? key : translator.translate(key));
	}


	/**
	 * Delegates to SkinLoader, passing it the context and this instance.
	 */
	public void init(AppContext context) {
		long t0 = System.currentTimeMillis();
		SkinLoader.load(context, this);


	}





	public void buildSkin(AppContext appContext) {

		// This is the skin owned by the context, so every style added or edited here is seen by
		// each widget built from it.
		Skin skin = appContext.getSkin();

		TextureAtlas texureAtlas = appContext.getAssets().getUiAtlas();



		float density = Gdx.graphics.getDensity();
		
		float xPPC = Gdx.graphics.getPpcX();
		float yPPC = Gdx.graphics.getPpcY();
		float minScreenDim = Math.min(LayoutUtils.screenWidth(), LayoutUtils.screenHeight());
		float maxScreenDim = Math.max(LayoutUtils.screenWidth(), LayoutUtils.screenHeight());

		


        
        GlyphLayout layout = new GlyphLayout(defaultFont, "ABCD" + 'É' + 
        		"FGH" + 'Í' + "JKLMNOPQ abcdefghijklmnopq12");
        
        

         fontScale = 1f;






    	 // Markup lets text drawn with this font switch colour through bracket tags such as [RED].
    	 defaultFont.getData().markupEnabled = true;


        

        
        layout = new GlyphLayout(defaultFont, "ABCD" + 'É' + 
        		"FGH" + 'Í' + "JKLMNOPQ abcdefghijklmnopq12");

        // average glyph width over the 37 characters of the sample text
        charWidth = (layout.width / 37);
        lineHeight = (layout.height);
        lineHeightRounded = Math.round(lineHeight);

    

        skin.remove("fonttitle", BitmapFont.class);
        // Fonts must be registered before the styles below fetch them with getFont, which throws
        // for an unknown name.
        skin.add("default-font", defaultFont);
    	skin.add("fonttitle", titleFont);
    	skin.add("fontsmall", smallFont);
    	skin.add("fonttiny", tinyFont);
    	skin.add("fontoutline", outlineFont);

        // getFont returns the defaultFont object added just above, so this resets its scale to 1.
        BitmapFont font2 = skin.getFont("default-font");
        font2.getData().setScale(1);
        font2.getData().markupEnabled = true;

        skin.getFont("fonttitle").getData().markupEnabled = true;
        skin.getFont("fontsmall").getData().markupEnabled = true;
        skin.getFont("fonttiny").getData().markupEnabled = true;
        skin.getFont("fontoutline").getData().markupEnabled = true;


    	// The skin's default label and button styles are changed in place, not copied, so every
    	// widget using them, and each copy made below, gets defaultFont.
    	Label.LabelStyle labelStyle = skin.get("default", Label.LabelStyle.class);
    	labelStyle.font = defaultFont;

    	TextButton.TextButtonStyle textButtonStyle = skin.get("default", TextButton.TextButtonStyle.class);
    	textButtonStyle.font = defaultFont;



    	TextButton.TextButtonStyle templateButtonStyle = skin.get("default", TextButton.TextButtonStyle.class);
    	// Copying leaves the default style intact, and only the copy gets new drawables. The
    	// 10-pixel borders on each side stay unscaled while the centre stretches.
    	TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(templateButtonStyle);
    	NinePatch buttonPatch = new NinePatch(texureAtlas.findRegion("blue_button00"), 10, 10, 10, 10);
    	NinePatchDrawable buttonDrawable = new NinePatchDrawable(buttonPatch);
    	NinePatch buttonPatch2 = new NinePatch(texureAtlas.findRegion("blue_button01"), 10, 10, 10, 10);
    	NinePatchDrawable buttonDrawable2 = new NinePatchDrawable(buttonPatch2);

    	NinePatch buttonPatch3 = new NinePatch(texureAtlas.findRegion("black_button00"), 10, 10, 10, 10);
    	NinePatchDrawable buttonDrawable3 = new NinePatchDrawable(buttonPatch3);
    	buttonStyle.up = buttonDrawable;
    	buttonStyle.down = buttonDrawable2;
    	// over reuses the up image, so hovering looks the same as rest; the disabled state shows
    	// the black patch.
    	buttonStyle.over = buttonDrawable;
    	buttonStyle.disabled = buttonDrawable3;

    	skin.add("button_normal", buttonStyle);

    	
    	
    	TextButton.TextButtonStyle templateButtonStyle2 = skin.get("default", TextButton.TextButtonStyle.class);
    	TextButton.TextButtonStyle buttonStyle2 = new TextButton.TextButtonStyle(templateButtonStyle2);

    	NinePatch buttonPatch4 = new NinePatch(texureAtlas.findRegion("black_button00"), 10, 10, 10, 10);
    	NinePatchDrawable buttonDrawable4 = new NinePatchDrawable(buttonPatch4);
    	NinePatch buttonPatch5 = new NinePatch(texureAtlas.findRegion("black_button01"), 10, 10, 10, 10);
    	NinePatchDrawable buttonDrawable5 = new NinePatchDrawable(buttonPatch5);

    	
    	buttonStyle2.up = buttonDrawable4;
    	buttonStyle2.down = buttonDrawable5;
    	buttonStyle2.over = buttonDrawable4;
    	// Here the disabled state reuses the pressed image.
    	buttonStyle2.disabled = buttonDrawable5;

    	skin.add("button_grey", buttonStyle2);
 
    	
    	
    	
    	TextButton.TextButtonStyle templateButtonStyle3 = skin.get("default", TextButton.TextButtonStyle.class);
    	TextButton.TextButtonStyle buttonStyle3 = new TextButton.TextButtonStyle(templateButtonStyle3);

    	// Apart from this outline font, button_big matches button_normal.
    	buttonStyle3.font = skin.getFont("fontoutline");

    	NinePatch buttonPatch6 = new NinePatch(texureAtlas.findRegion("blue_button00"), 10, 10, 10, 10);
    	NinePatchDrawable buttonDrawable6 = new NinePatchDrawable(buttonPatch6);
    	NinePatch buttonPatch7 = new NinePatch(texureAtlas.findRegion("blue_button01"), 10, 10, 10, 10);
    	NinePatchDrawable buttonDrawable7 = new NinePatchDrawable(buttonPatch7);

    	NinePatch buttonPatch8 = new NinePatch(texureAtlas.findRegion("black_button00"), 10, 10, 10, 10);
    	NinePatchDrawable buttonDrawable8 = new NinePatchDrawable(buttonPatch8);
    	buttonStyle3.up = buttonDrawable6;
    	buttonStyle3.down = buttonDrawable7;
    	buttonStyle3.over = buttonDrawable6;
    	buttonStyle3.disabled = buttonDrawable8;

    	skin.add("button_big", buttonStyle3);


    	Window.WindowStyle defWindowStyle = skin.get("default", Window.WindowStyle.class);
    	NinePatch panelBackgroundPatch = new NinePatch(texureAtlas.findRegion("quarzo_panel"), 10, 10, 10, 10);
    	NinePatchDrawable panelBackground = new NinePatchDrawable(panelBackgroundPatch);
    	// Both window styles are edited in place, each with its own nine-patch of the same panel
    	// region and the title font.
    	defWindowStyle.background = panelBackground;
    	defWindowStyle.titleFont = skin.getFont("fonttitle");

    	Window.WindowStyle defWindowStyle2 = skin.get("dialog", Window.WindowStyle.class);
    	NinePatch panelBackgroundPatch2 = new NinePatch(texureAtlas.findRegion("quarzo_panel"), 10, 10, 10, 10);
    	NinePatchDrawable panelBackground2 = new NinePatchDrawable(panelBackgroundPatch2);
    	defWindowStyle2.background = panelBackground2;
    	defWindowStyle2.titleFont = skin.getFont("fonttitle");






    	Label.LabelStyle templateLabelStyle = skin.get("default", Label.LabelStyle.class);
    	// Each label style copies the default, which already carries defaultFont, and swaps in a
    	// single font: small, tiny, title or outline.
    	Label.LabelStyle templateLabelStyle20 = new Label.LabelStyle(templateLabelStyle);
    	templateLabelStyle20.font = skin.getFont("fontsmall");
    	skin.add("label_small", templateLabelStyle20);


    	Label.LabelStyle templateLabelStyle21 = skin.get("default", Label.LabelStyle.class);
    	Label.LabelStyle templateLabelStyle21Copy = new Label.LabelStyle(templateLabelStyle21);
    	templateLabelStyle21Copy.font = skin.getFont("fonttiny");
    	skin.add("label_tiny", templateLabelStyle21Copy);
    	

   	   	Label.LabelStyle templateLabelStyle2 = skin.get("default", Label.LabelStyle.class);
    	Label.LabelStyle templateLabelStyleCopy = new Label.LabelStyle(templateLabelStyle2);

    	templateLabelStyleCopy.font = skin.getFont("fonttitle");

    	skin.add("label_big", templateLabelStyleCopy);
    	
    	
    	Label.LabelStyle templateLabelStyle3 = skin.get("default", Label.LabelStyle.class);
    	Label.LabelStyle templateLabelStyle3Copy = new Label.LabelStyle(templateLabelStyle3);
    	templateLabelStyle3Copy.font  = skin.getFont("fontoutline");
    	skin.add("label_outline", templateLabelStyle3Copy);


    	ScrollPane.ScrollPaneStyle scrollPanelTemplateStyle = skin.get("default", ScrollPane.ScrollPaneStyle.class);
    	ScrollPane.ScrollPaneStyle scrollBarStyle = new ScrollPane.ScrollPaneStyle(scrollPanelTemplateStyle);
    	// All six drawables are cleared, so the pane draws no background, corner or scroll bars.
    	scrollBarStyle.background = null;
    	scrollBarStyle.corner = null;
    	scrollBarStyle.hScroll = null;
    	scrollBarStyle.hScrollKnob = null;
    	scrollBarStyle.vScroll = null;
    	scrollBarStyle.vScrollKnob = null;
    	skin.add("scrollpane_transparent", scrollBarStyle);

    	Slider.SliderStyle sliderSkinTemplate = skin.get("default-horizontal", Slider.SliderStyle.class);
    	TextureAtlas.AtlasRegion regn = texureAtlas.findRegion("blue_sliderDown");
    	// The shared default-horizontal style is changed in place. A horizontal Slider built from
    	// a skin without a style name, as in SliderRow, picks up this style and knob.
    	sliderSkinTemplate.knob = new TextureRegionDrawable(regn);


  	
	}




}
