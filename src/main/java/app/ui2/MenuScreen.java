/*
 * Builds and runs the game's main menu screen with libGDX scene2d. rebuildStage, which resize also
 * calls, creates a fresh stage and stacks a themed background table under the menu table from
 * createMenuTable. createMenuTable places a title image, four or five styled buttons, a text
 * label, a row of icon buttons and, in some cases, an in-house promo banner, each at an explicit
 * rectangle taken from row layouts. Button icons are added one frame later: rebuildStage sets
 * refreshPending, and render then calls decorateButtons once, which finds the buttons by the names
 * set at build time.
 */
package app.ui2;

import app.cipher.AppPicker;
import app.context.HandCounter;
import app.context.ScreenHelper;
import app.game.GameType;
import app.promo.PremiumChecker;
import app.ui.ButtonStyler;
import app.ui.ColorUtils;
import app.ui.LabelFactory;
import app.ui.LayoutUtils2;
import app.ui.RectUtils;
import app.ui.RowLayout;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.ScreenUtils;

public class MenuScreen extends BaseScreen {


    /**
     * When true the menu has five buttons and uses the row specs with an extra slot; when false
     * the "but3" button and its rectangle are never created.
     */
    private boolean extendedLayout = true;

    /**
     * Gates the "but3" and "but4" clicks: when false they show the "online_soon" message instead
     * of changing screen, and decorateButtons adds a "soon" label to both.
     */
    private boolean onlineEnabled = true;


    /**
     * Set by rebuildStage and cleared by the next render, so decorateButtons runs once per
     * rebuild.
     */
    boolean refreshPending = false;
    /**
     * Holds LIGHT_GRAY only until the first rebuildStage replaces it with the theme color; render
     * clears the screen with it.
     */
    Color backgroundColor = Color.LIGHT_GRAY;

    /**
     * Points at the most recent background table built by createBackgroundTable.
     */
    Table rootTable = null;

    /**
     * Fill colors for the five menu buttons; each is passed to ButtonStyler with a darker copy
     * from ColorUtils.scaleBrightness as its second color.
     */
    Color playColor = new Color(511855802);
    Color player1Color = new Color(495607994);
    Color player2Color = new Color(496202938);
    Color onlineColor = new Color(479955130);
    Color statsColor = new Color(463707322);

    /**
     * Single shadow color shared by all five menu buttons.
     */
    Color shadowColor = new Color(538976479);


    /**
     * Registers the stage as the input processor as soon as the screen exists; rebuildStage
     * registers it again after it replaces the stage.
     */
    public MenuScreen(CardGame app) {
        super(app, CardGame.SCREEN_MENU, 0);
        Gdx.input.setInputProcessor(stage);

        // Runs only when the millisecond clock is a multiple of ten, so roughly one construction
        // in ten reports six settings through callPlatform, each keyed by the game name plus a
        // "_Config10_" name.
        if (System.currentTimeMillis() % 10 == 0) {
            Settings2 settings = getGame().getSettings();
            app.callPlatform(6, getGame().getGameName() + "_Config10_sound|" + (settings.soundsEnabled ? "1" : "0"));
            app.callPlatform(6, getGame().getGameName() + "_Config10_lang|" + settings.getLanguageId());
            app.callPlatform(6, getGame().getGameName() + "_Config10_orientation|" + settings.orientation);
            // Volume is sent as a rounded percentage, for example 0.755 becomes 76.
            app.callPlatform(6, getGame().getGameName() + "_Config10_soundvolume|" + Math.round(settings.soundVolume * 100f));
            app.callPlatform(6, getGame().getGameName() + "_Config10_game_ialevel|" + settings.iaLevel2);
            app.callPlatform(6, getGame().getGameName() + "_Config10_theme|" + settings.theme);
        }

    }

    /**
     * Lets the settings add their background to the new table, which rebuildStage puts at the
     * bottom of the stack.
     */
    private Table createBackgroundTable() {
        Table backgroundTable = new Table();
        rootTable = backgroundTable;
        this.getGame().getSettings().addBackground(stage, backgroundTable);
        return backgroundTable;
    }

    /**
     * Positions every actor by hand with setPosition and setSize, not with table cells, so each
     * rectangle below is in stage coordinates and the layout depends on the stage size at the time
     * of the call.
     */
    private Table createMenuTable() {
        final Skin skin = getSkin();


        final GameContext context = getGame();
        final Assets assets = context.getAssets();

        final float stageWidth = stage.getWidth();
        final float stageHeight = stage.getHeight();



        final float buttonWidth = Math.round(stageWidth * 0.92f);
        final float buttonHeight = Math.round(buttonWidth * 0.69f);
        final float spacing = context.smallUnit;


        Table table = new Table();
        // Orientation is decided only by comparing stage width and height; a square stage counts
        // as landscape.
        boolean portrait = stageWidth < stageHeight;


        // Calls shareResult only when there is no connection.
        if (!context.isConnected()) {
            context.shareResult();
        }

        // A promo banner is shown only offline and only after at least ten counted hands.
        boolean promo = !context.isConnected() && HandCounter.countHands(context.getPrefs()) >= 10;

        Rectangle menuRect;
        final Rectangle menuBut1Rect, menuBut2Rect, menuBut3Rect, menuBut4Rect, menuBut5Rect;
        final Rectangle boxRect;
        // Buttons take even row indexes, counting down from the top slot, and odd indexes are
        // gaps: extended uses rows 8, 6, 4, 2 and 0; compact uses 6, 4, 2 and 0 and skips the
        // third button, leaving its rectangle null.
        if( portrait ) {
            float marginTopW = extendedLayout ? 0.25f: 0.27f;
            float marginTopH = extendedLayout ? 0.15f : 0.16f;
            // In portrait the rows span from marginTopH + 0.12 up to 1 - marginTopW; when extended
            // that is 0.27 to 0.75 of the stage height.
            RowLayout rows = extendedLayout ? new RowLayout("18,1,18,1,18,1,18,1,20", marginTopH + 0.12f, 1f - marginTopW) : new RowLayout("18,3,18,3,18,3,21", marginTopH + 0.12f, 1f - marginTopW);
            int offset = extendedLayout ? 8 : 6;

            // The title rectangle fills the band above the button rows, from 1 - marginTopW to the
            // top.
            menuRect = RectUtils.stageRect(stage, 0.15f, 0.85f, 1f - marginTopW, 1f);
            menuBut1Rect = RectUtils.stageRect(stage, 0.05f, 0.95f, rows.rowY(offset), rows.rowHeight(offset));
            offset -= 2;
            menuBut2Rect = RectUtils.stageRect(stage, 0.05f, 0.95f, rows.rowY(offset), rows.rowHeight(offset));
            offset -= 2;
            menuBut3Rect = extendedLayout ? RectUtils.stageRect(stage, 0.05f, 0.95f, rows.rowY(offset), rows.rowHeight(offset)) : null;
            if( extendedLayout ) { offset -= 2; }
            menuBut4Rect = RectUtils.stageRect(stage, 0.05f, 0.95f, rows.rowY(offset), rows.rowHeight(offset));
            offset -= 2;
            menuBut5Rect = RectUtils.stageRect(stage, 0.05f, 0.95f, rows.rowY(offset), rows.rowHeight(offset));

            // The box rectangle holds the text label and the icon row, just below the buttons.
            boxRect = RectUtils.stageRect(stage, 0.05f, 0.95f, marginTopH, marginTopH + 0.1f);

            // The remap runs only when there is no promo; with a promo the rectangles keep the
            // row-layout positions computed above.
            if (!promo) {
                RectUtils.remapVerticalSeven(stage, 0.15f, 1f, 0.01f, 1f, menuRect, menuBut1Rect, menuBut2Rect, menuBut3Rect, menuBut4Rect, menuBut5Rect, boxRect);
            }

        } else {
            // Landscape puts the title on the left (0.05 to 0.4 of the width) and stacks the
            // buttons in the right column between 0.37 and 0.99 of the height.
            RowLayout rows = extendedLayout ? new RowLayout("35,1,35,1,35,1,35,1,39", 0.37f, 0.99f) : new RowLayout("35,1,35,1,35,1,39", 0.37f, 0.99f);
            int offset = extendedLayout ? 8 : 6;;
            menuRect = RectUtils.stageRect(stage, 0.05f, 0.4f, 0.35f, 0.95f);
            menuBut1Rect = RectUtils.stageRect(stage, 0.44f, 0.99f, rows.rowY(offset), rows.rowHeight(offset));
            offset -= 2;
            menuBut2Rect = RectUtils.stageRect(stage, 0.44f, 0.99f, rows.rowY(offset), rows.rowHeight(offset));
            offset -= 2;
            menuBut3Rect = extendedLayout ? RectUtils.stageRect(stage, 0.44f, 0.99f, rows.rowY(offset), rows.rowHeight(offset)) : null;
            if (extendedLayout) {
                offset -= 2;
            }
            menuBut4Rect = RectUtils.stageRect(stage, 0.44f, 0.99f, rows.rowY(offset), rows.rowHeight(offset));
            offset -= 2;
            menuBut5Rect = RectUtils.stageRect(stage, 0.44f, 0.99f, rows.rowY(offset), rows.rowHeight(offset));

            boxRect = RectUtils.stageRect(stage, 0.46f, 0.99f, 0.2f, 0.35f);

            // The landscape remap leaves the title rectangle out, so only the buttons and box
            // move.
            if (!promo) {
                RectUtils.remapVerticalSix(stage, 0.2f, 1f, 0.0f, 1.0f, menuBut1Rect, menuBut2Rect, menuBut3Rect, menuBut4Rect, menuBut5Rect, boxRect);
            }
        }
        final String language = context.getSettings().getLanguageCode();

        Image menuImage;
        // CHINCHON and RALTATO use one title image for all languages, and RALTATO's title area is
        // enlarged by ten percent around its center; any other game loads a title region whose
        // name ends with the language code.
        if( context.getGameType() == GameType.CHINCHON) {
            menuImage = new Image(assets.getUiMenuRegion("title"));
        } else if( context.getGameType() == GameType.RALTATO) {
            menuImage = new Image(assets.getUiMenuRegion("title"));
            menuRect = RectUtils.scaleAroundCenter(menuRect, 1.1f);
        } else {
            menuImage = new Image(assets.getUiMenuRegion("title" + language));
        }

        LayoutUtils2.fitActorInto(menuImage, menuRect, 0.05f);
        table.addActor(menuImage);


        // Each button is named "but1" to "but5" so decorateButtons can find it later with
        // findActor.
        TextButton menuBut1 = new TextButton(context.getString("menu_but1"), skin, "button_big");
        menuBut1.getLabel().setFontScale(1.5f);
        menuBut1.setName("but1");
        menuBut1.setPosition(menuBut1Rect.x, menuBut1Rect.y);
        menuBut1.setSize(menuBut1Rect.width, menuBut1Rect.height);
        ButtonStyler.apply(menuBut1, ButtonStyler.ButtonStyle.STYLE_CUSTOM, assets.uiControlsAtlas, playColor, ColorUtils.scaleBrightness(playColor, 0.6f), shadowColor);
        menuBut1.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // A missing "played_tutorial" preference counts as false, so on first use this
                // button starts the tutorial instead of opening the lobby.
                if( !context.getPrefs().getBoolean("played_tutorial", false) ) {
                    startTutorial();
                } else {
                    app.changeScreen(CardGame.SCREEN_LOBBY, mode);
                }
            }
        });
        table.addActor(menuBut1);

        TextButton menuBut2 = new TextButton(context.getString("menu_but2"), skin, "button_big");
        menuBut2.setName("but2");
        menuBut2.setPosition(menuBut2Rect.x, menuBut2Rect.y);
        menuBut2.setSize(menuBut2Rect.width, menuBut2Rect.height);
        ButtonStyler.apply(menuBut2, ButtonStyler.ButtonStyle.STYLE_CUSTOM, assets.uiControlsAtlas, player1Color, ColorUtils.scaleBrightness(player1Color, 0.7f), shadowColor);
        menuBut2.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // Opens the ranking screen when a single-player save exists, otherwise the profile
                // screen.
                boolean gameHasSave = GameScreen.hasSingleSave(context);
                app.changeScreen( gameHasSave ? CardGame.SCREEN_RANKING : CardGame.SCREEN_PROFILE, mode);
            }
        });
        table.addActor(menuBut2);


        // Only built when extendedLayout is true, which is also the only case in which
        // menuBut3Rect is not null.
        if( extendedLayout) {
            TextButton menuBut3 = new TextButton(context.getString("menu_but3"), skin, "button_big");
            menuBut3.setName("but3");
            menuBut3.setPosition(menuBut3Rect.x, menuBut3Rect.y);
            menuBut3.setSize(menuBut3Rect.width, menuBut3Rect.height);
            ButtonStyler.apply(menuBut3, ButtonStyler.ButtonStyle.STYLE_CUSTOM, assets.uiControlsAtlas, player2Color, ColorUtils.scaleBrightness(player2Color, 0.8f), shadowColor);
            menuBut3.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // With onlineEnabled true this button opens the settings screen; otherwise it
                    // only shows the "online_soon" text through onResult.
                    if (onlineEnabled) {
                        app.changeScreen(CardGame.SCREEN_SETTINGS, mode);
                    } else {
                        onResult(context.getString("online_soon"));
                    }
                }
            });
            table.addActor(menuBut3);
        }

        TextButton menuBut4 = new TextButton(context.getString("menu_but4"), skin, "button_big");
        menuBut4.setName("but4");
        menuBut4.setPosition(menuBut4Rect.x, menuBut4Rect.y);
        menuBut4.setSize(menuBut4Rect.width, menuBut4Rect.height);
        ButtonStyler.apply(menuBut4, ButtonStyler.ButtonStyle.STYLE_CUSTOM, assets.uiControlsAtlas, onlineColor, ColorUtils.scaleBrightness(onlineColor, 0.8f), shadowColor);
        menuBut4.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                if( onlineEnabled) {
                    app.changeScreen(CardGame.SCREEN_SHOP, mode);
                }
                else {
                    onResult(context.getString("online_soon"));
                }
            }
        });
        table.addActor(menuBut4);

        // The fifth button's scale is set to 0.9 before styling, and its click opens the credits.
        TextButton menuBut5 = new TextButton(context.getString("menu_but5"), skin, "button_big");
        ButtonStyler.setScale(menuBut5, 0.9f);
        menuBut5.setName("but5");
        menuBut5.setPosition(menuBut5Rect.x, menuBut5Rect.y);
        menuBut5.setSize(menuBut5Rect.width, menuBut5Rect.height);
        ButtonStyler.apply(menuBut5, ButtonStyler.ButtonStyle.STYLE_CUSTOM, assets.uiControlsAtlas, statsColor, ColorUtils.scaleBrightness(statsColor, 0.8f), shadowColor);
        menuBut5.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                showCredits();
            }
        });
        table.addActor(menuBut5);




        // A copy of the theme text color, used to tint the label and every icon below.
        final Color frontColor = new Color( context.getSettings().getThemeTextColor());

        //TEXT
        String why = "[#" + frontColor.toString() + "]" + "Sample Games  © 2023" + "[]";
        // The label text is wrapped in color markup built from the hex string of frontColor,
        // closed by the empty "[]" tag.
        Label label = new Label(why, skin, "label_tiny");
        label.setFontScale(0.75f);
        label.setAlignment(Align.left);
        // Placed at the left edge of the box, at its vertical middle.
        label.setPosition(boxRect.x, boxRect.y + boxRect.height / 2);
        table.addActor(label);


        //SETTINGS/HELP/QUIT
        GameContext g = app.settings;
        // Icons are four unit sizes square and are centered vertically on the box using half of
        // largeUnit.
        float buttonSize = 4f * g.unitSize;
        float y = boxRect.y + (boxRect.height / 2) - (g.largeUnit / 2);
        // Icons fill the box from its right edge leftward: with a box right edge of 400,
        // buttonSize 40 and spacing 12, settings sits at x 360, help at 318 and theme at 276, each
        // step being buttonSize plus spacing / 6.
        float x = boxRect.x + boxRect.getWidth() - buttonSize;
        Actor settingsIcon = new Image(assets.uiControlsAtlas.findRegion("butsettings2"));
        settingsIcon.setSize(buttonSize, buttonSize);
        settingsIcon.setPosition(x, y);
        settingsIcon.setColor(frontColor);
        settingsIcon.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                showSettings();
            }
        });
        table.addActor(settingsIcon);

        x = x - (spacing / 6f + buttonSize);
        Actor helpIcon = new Image(assets.uiControlsAtlas.findRegion("buthelp2"));
        helpIcon.setSize(buttonSize, buttonSize);
        helpIcon.setPosition(x, y);
        helpIcon.setColor(frontColor);
        helpIcon.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                showHelp();
            }
        });
        table.addActor(helpIcon);

        x = x - (spacing / 6f + buttonSize);
        Actor themeIcon = new Image(assets.uiControlsAtlas.findRegion("buttheme"));
        themeIcon.setSize(buttonSize, buttonSize);
        themeIcon.setPosition(x, y);
        themeIcon.setColor(frontColor);
        table.addActor(themeIcon);
        themeIcon.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                showThemeChooser();
            }
        });

        // The half-size quit icon is left out on iOS.
        if( !context.isIos ) {
            float buttonSize2 = buttonSize / 2f;
            float margin = spacing / 2f;
            // In landscape the quit icon sits at the right edge of the title rectangle; in
            // portrait it goes to the top-right corner of the stage, inset by half a spacing unit.
            float xButton = stageWidth > stageHeight
                    ? menuRect.x + menuRect.width - buttonSize2
                    : stageWidth - buttonSize2 - margin;
            float yButton = stageHeight - buttonSize2 - margin;
            Actor quitIcon = new Image(assets.uiControlsAtlas.findRegion("butquit"));
            quitIcon.setSize(buttonSize2, buttonSize2);
            quitIcon.setPosition(xButton, yButton);
            quitIcon.setColor(frontColor);
            table.addActor(quitIcon);
            quitIcon.addListener(new ClickListener() {
                @Override
                public void clicked (InputEvent event, float x, float y) {
                    confirmQuit();
                }
            });
        }

        if( promo) {
            AppPicker.PromoInfo promoInfo = AppPicker.getPromo(app.getCardTheme(), context.getLanguage(), context.isIos);
            // A premium promo also needs context.enabled to be true.
            boolean premiumPromo = context.enabled && PremiumChecker.isPremiumPromo(promoInfo, context.getPrefs(), context.getLanguage(), context.isConnected());
            // getPromo may return null, in which case no banner is built even though promo is
            // true.
            if( promoInfo != null ) {
                Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
                pixmap.setColor(Color.WHITE);
                pixmap.fill();

                Pixmap fileStartPixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
                fileStartPixmap.setColor(new Color(538976400));
                fileStartPixmap.fill();

                // The banner background is a 1x1 pixmap filled with one color, which
                // SpriteDrawable stretches to the banner's size.
                SpriteDrawable drawableBack = new SpriteDrawable(new Sprite(new Texture(fileStartPixmap)));
                // The banner spans the stage width minus 4 percent of the shorter side on each
                // edge; for 480x800 that is 480 - 38.4 = 441.6.
                float dialogWidth = stageWidth - Math.min(stageWidth, stageHeight) * 0.04f * 2f;

                // The icon comes from an atlas region named after the promo package; a premium
                // promo swaps in the premium icon.
                TextureAtlas.AtlasRegion promoIcon = assets.quarzoAppsAtlas.findRegion(promoInfo.packageName);
                if( premiumPromo ) {
                    promoIcon = assets.uiControlsAtlas.findRegion("icon_premium");
                }
                // If neither lookup found a region, the launcher icon is used, so layoutContent
                // gets a null icon only when that region is missing too.
                if( promoIcon == null ) {
                    promoIcon = assets.uiControlsAtlas.findRegion("ic_launcher");
                }
                String title = promoInfo.title;
                String subtitle = promoInfo.subtitle;

                float buttonSize2 = context.unitSize * 5;
                AdBanner adBanner = new AdBanner(skin);
                // layoutContent returns the content height, or 0 when the icon, title or subtitle
                // is null.
                float adHeight = adBanner.layoutContent(dialogWidth, 0, promoIcon, title, subtitle, drawableBack, buttonSize2);
                final boolean finalPremiumPromo = premiumPromo;
                adBanner.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Every click sends an event with code 6 naming the package, then either
                        // opens the premium screen or sends the promo URL with code 10.
                        context.sendEvent(6, getGame().getGameName() + "_InHouseAd|" + promoInfo.packageName);
                        if( finalPremiumPromo) {
                            showPremium();
                        }
                        else {
                            context.sendEvent(10, promoInfo.url);
                        }
                    }
                });

                // The banner's height is its content height plus two spacing units.
                float marginTopAd = spacing * 2.0f;
                float bannerHeight = adHeight + marginTopAd;

                // Posición del banner con comprobación de solapamiento
                float bannerX = (stageWidth - dialogWidth) / 2;
                float bannerY = spacing;

// Si se solapa con los botones, lo movemos más abajo
                if (bannerY + bannerHeight > boxRect.y) {
                    float overlap = (bannerY + bannerHeight) - boxRect.y;
                    bannerY -= overlap - spacing;
                }

                adBanner.setPosition(bannerX, bannerY);
                adBanner.setSize(dialogWidth, bannerHeight);
                table.addActor(adBanner);
                // Called after the banner is added to the table, and given the stage, the table
                // and the banner.
                ScreenHelper.attachBanner(context, stage, table, adBanner);
            }
        }


        return table;
    }

    /**
     * Looks up buttons on the live stage by the names set in createMenuTable, so it must run after
     * rebuildStage has added them; each lookup is null-checked because "but3" is missing in the
     * compact layout.
     */
    private void decorateButtons() {

        GameContext ctx = getGame();

        TextureRegion playIcon = ctx.getAssets().getUiControlsRegion("menu_play");
        TextButton menuBut1 = stage.getRoot().findActor("but1");
        if( menuBut1 != null ) {
            LabelFactory.setIcon(menuBut1, playIcon, 0.55f, 0.08f, 0.5f);
        }

        TextureRegion player1Icon = ctx.getAssets().getUiControlsRegion("menu_player1");
        TextButton playerBut2 = stage.getRoot().findActor("but2");
        if( playerBut2 != null ) {
            LabelFactory.setIcon(playerBut2, player1Icon, 0.55f, 0.08f, 0.5f);
        }

        TextureRegion player2Icon = ctx.getAssets().getUiControlsRegion("menu_player2");
        TextButton playerBut3 = stage.getRoot().findActor("but3");
        if( playerBut3 != null ) {
            LabelFactory.setIcon(playerBut3, player2Icon, 0.55f, 0.08f, 0.5f);

            // The "soon" label is added only when online is disabled, and its font is scaled to
            // 0.7 here and to 0.5 on the fourth button.
            if( !onlineEnabled ) {
                Label playerLabel = LabelFactory.addLabel(playerBut3, "[#FCAF3E]" + ctx.getString("online_soon0") + "[]", ctx.getSkin(), "label_outline", 0.8f, 0.5f, Align.center);
                playerLabel.setFontScale(0.7f);
            }
        }

        TextureRegion onlineIcon = ctx.getAssets().getUiControlsRegion("menu_online");
        TextButton onlineBut4 = stage.getRoot().findActor("but4");
        if( onlineBut4 != null ) {
            LabelFactory.setIcon(onlineBut4, onlineIcon, 0.55f, 0.08f, 0.5f);

            if( !onlineEnabled ) {
                Label onlineLabel = LabelFactory.addLabel(onlineBut4, "[#FCAF3E]" + ctx.getString("online_soon0") + "[]", ctx.getSkin(), "label_outline", 0.8f, 0.5f, Align.center);
                onlineLabel.setFontScale(0.5f);
            }
        }

        TextureRegion statsIcon = ctx.getAssets().getUiControlsRegion("menu_stats");
        TextButton menuBut5 = stage.getRoot().findActor("but5");
        if( menuBut5 != null ) {
            // The fifth button's icon uses 0.6875 where the others use 0.55, alongside the 0.9
            // button scale set at build time.
            LabelFactory.setIcon(menuBut5, statsIcon, 0.6875f, 0.08f, 0.5f);
        }

    }

    @Override
    public void rebuildStage() {
        backgroundColor = getGame().getSettings().getThemeColor();
        // createStage runs first so that the actors below go onto the new stage, not the one being
        // replaced.
        createStage();
        Stack stack = new Stack();
        stack.setFillParent(true);
        // The background table is added before the menu table, so the menu is drawn on top of it.
        stack.add(createBackgroundTable());
        stack.add(createMenuTable());
        stage.addActor(stack);
        // Input must point at the stage just created, or touches would still go to the stage it
        // replaced.
        Gdx.input.setInputProcessor(stage);
        addBackKeyListener(stage);

        // Sets up decorateButtons for the next render; the log is then shown, and the privacy
        // screen too when the platform enables it and ScreenHelper.needsTutorial is true.
        refreshPending = true;
        showLog(true);
        if( app.platformHandler.privacyEnabled && ScreenHelper.needsTutorial(app.settings) ) {
            showPrivacy();
        }
    }


    @Override
    public void render(float delta) {
        // Clears to the theme background color, then acts and draws the stage with the frame time
        // from Gdx.graphics, not the delta argument.
        ScreenUtils.clear(backgroundColor.r, backgroundColor.g, backgroundColor.b,1f);
        stage.act(Gdx.graphics.getDeltaTime()); //Perform ui logic
        stage.draw();
        // The toast is updated after the stage has been drawn, and only when there is one.
        if( toast != null ) {
            toast.update(Gdx.graphics.getDeltaTime());
        }
        // The flag is cleared before decorateButtons runs, so icons are added once per rebuild and
        // not on every frame.
        if( refreshPending ) {
            refreshPending = false;
            decorateButtons();
        }
    }

    @Override
    public void resize(int width, int height) {
        // Any size change rebuilds the whole stage, which also recomputes every rectangle for the
        // new orientation and sizes.
        rebuildStage();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }


    public Skin getSkin() {
        return app.settings.getSkin();
    }

    /**
     * A touchable row showing an icon on the left and a title over a wrapped subtitle on the
     * right, sized by the caller with the height that layoutContent returns.
     */
    private class AdBanner extends Table {

        Skin skin;

        public AdBanner(Skin skin) {
            super(skin);
            this.skin = skin;
        }

        public float layoutContent(float width, float side, TextureRegion pixIcon, String title, String subtitle, Drawable drawableBack, float buttonSize) {
            // Returns 0 without adding anything when the icon, title or subtitle is missing, so
            // the caller's banner is then only the margin high.
            if( pixIcon == null || title == null || subtitle == null) {
                return 0;
            }
            if( drawableBack != null ) {
                this.setBackground(drawableBack);
            }
            // Uses the same smallUnit as the menu's spacing for padding and for the subtitle's
            // wrap width.
            float spacing = MenuScreen.this.getGame().smallUnit ;
            this.setTouchable(Touchable.enabled);
            Image image = new Image(new TextureRegionDrawable(pixIcon));
            image.setSize(buttonSize, buttonSize);
            image.setScaling(Scaling.fillX);
            image.setName("image2");

            Table table = new Table();
            Label label = new Label(title, skin, "label_small");
            label.setColor(Color.WHITE);
            label.setName("label1");

            label.setAlignment(Align.left);

            table.add(label).align(Align.left);
            float labelHeight = LayoutUtils2.wrappedLabelHeight(label, 0);
            table.row();
            Label subtitleLabel = new Label(subtitle, skin, "label_tiny");
            subtitleLabel.setColor(Color.WHITE);
            subtitleLabel.setName("label2");
            subtitleLabel.setWrap(true);
            subtitleLabel.setAlignment(Align.left);
            // The subtitle wraps at the banner width minus the icon and two spacing units; with
            // width 441.6, icon 50 and spacing 10 that is 371.6.
            table.add(subtitleLabel).align(Align.left).width(width - buttonSize - spacing * 2);
            float subtitleHeight = LayoutUtils2.wrappedLabelHeight(subtitleLabel, width - buttonSize - spacing * 2);
            // The icon cell is added to the banner before the text table, so it lies on the left
            // and is aligned to the top.
            add(image).width(buttonSize).height(buttonSize).align(Align.top).padLeft(spacing * 2);
            add(table).width(width - buttonSize);


            this.pad(spacing/2);



            // The reported height is the larger of the two text heights added together and the
            // icon size; with labels of 20 and 40 and an icon of 50, it returns 60.
            return Math.max(labelHeight + subtitleHeight, buttonSize);
        }

    };

}
