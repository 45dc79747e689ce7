package app.ui2;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.cipher.StringUtils;
import app.ui.BaseDialog;

/**
 * Options menu shown over a BaseScreen. build lays out a vertically scrolling column of big
 * buttons for items 1 to 7, leaving out item 1 unless the screen is the lobby. Each click runs the
 * matching screen action and then hides the dialog. onShown then lays icons over buttons 1 to 6 by
 * finding each one by name under the stage root, so build must have stored the stage and named the
 * buttons first. Item 7 has no action, so clicking it only closes the menu.
 */
public class OptionsMenuDialog extends BaseDialog {

    final GameContext game;
    final BaseScreen screen;
    /**
     * Set in build; addIconToButton searches this stage's root for the named buttons.
     */
    Stage stage;

    public OptionsMenuDialog(BaseScreen screen) {
        super(screen.getGame().getString("optionsmenu_title"),
                screen.getGame().getSkin(), "dialog");
        this.game = screen.getGame();
        this.screen = screen;
    }

    @Override
    public void build(Stage stage) {
        this.stage = stage;
        pad(game.smallUnit);
        padTop(game.smallUnit * 2.5f);	//leave space for title
        Skin skin = getSkin();
        Table wrapper = new Table(skin);
        add(wrapper).expand().fill();
        Table menuContent = new Table(skin);
        ScrollPane scroller = new ScrollPane(menuContent, skin, "scrollpane_transparent");
        for (int i = 1; i <= 7; i++) {
            // The results entry exists only on the lobby screen, where the screen is cast to
            // GameScreen.
            if (i == 1 && screen.mode != CardGame.SCREEN_LOBBY) continue;
            String strId = "optionsmenu_but" + i;
            // The leading spaces leave blank room on the left of the label, where onShown places
            // the icon.
            final TextButton menuButton = new TextButton("            " + game.getString(strId) + "      ",
                    skin, "button_big");
            // The name "optionsmenu_butN" is the key that addIconToButton uses to find this
            // button.
            menuButton.setName(strId);
            final int item = i;
            menuButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    switch (item) {
                        case 1:
                            ((GameScreen)screen).openResultScreen();
                            break;
                        case 2:
                            screen.goToMainMenu();
                            break;
                        case 3:
                            screen.showHelp();
                            break;
                        case 4:
                            screen.showSettings();
                            break;
                        case 5:
                            screen.showCredits();
                            break;
                        case 6:
                            screen.shareApp();
                            break;
                        default:
                            break;
                    }
                    // Runs after every item, including item 7, which has no action.
                    hide();
                }

            });
            menuContent.row();
            menuContent.add(menuButton).padTop(game.smallUnit/4).expand().fill();
        }
        wrapper.add(scroller);
        // Horizontal scrolling is off, so the column scrolls only vertically.
        scroller.setScrollingDisabled(true, false);
    }

    private void addIconToButton(String button, TextureRegion iconReg) {
        // Returns silently on an empty name, a missing atlas region or a button that was never
        // built, such as item 1 outside the lobby.
        if(StringUtils.isEmpty(button) || iconReg == null)
            return;
        TextButton menuButton = stage.getRoot().findActor(button);
        if(menuButton == null)
            return;
        // The icon is 75% of the button height and centred near 52% of it. For example, height 100
        // gives size 75 and y = buttonY + 52 − 37.5 = buttonY + 14.5.
        float size = menuButton.getHeight()*0.75f;
        CharSequence text = menuButton.getText();
        GlyphLayout fontLayout = new GlyphLayout(menuButton.getStyle().font,text);
        float x = menuButton.getX() +  game.unitSize*0.25f;
        float y = menuButton.getY() + menuButton.getHeight()*0.52f - size/2;
        Image icon = new Image(iconReg);
        icon.setPosition(x, y);
        icon.setSize(size, size);
        icon.setTouchable(Touchable.disabled);
        // The icon is added to the button's parent, not the button, so x and y are in the parent's
        // coordinates; it ignores touches so clicks still reach the button.
        menuButton.getParent().addActor(icon);
    }

    @Override
    public void onShown(Stage stage) {
        // Each region lookup may return null, and addIconToButton then skips that button.
        AtlasRegion infoIcon = game.getAssets().uiControlsAtlas.findRegion("butinfo");
        addIconToButton("optionsmenu_but1",infoIcon);
        AtlasRegion gameIcon = game.getAssets().uiControlsAtlas.findRegion("buthome");
        addIconToButton("optionsmenu_but2",gameIcon);
        AtlasRegion helpIcon = game.getAssets().uiControlsAtlas.findRegion("buthelp");
        addIconToButton("optionsmenu_but3",helpIcon);
        AtlasRegion setIcon = game.getAssets().uiControlsAtlas.findRegion("butsettings");
        addIconToButton("optionsmenu_but4",setIcon);
        AtlasRegion statsIcon = game.getAssets().uiControlsAtlas.findRegion("butstats");
        addIconToButton("optionsmenu_but5",statsIcon);
        AtlasRegion shareIcon = game.getAssets().uiControlsAtlas.findRegion("butshare");
        addIconToButton("optionsmenu_but6",shareIcon);

    }

}
