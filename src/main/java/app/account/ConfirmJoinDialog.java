/*
 * Asks whether to add a named player as a friend, with a button that sends the invite to the
 * server and a button that just closes. The static show builds the dialog and displays it; build
 * lays out a scrolling prompt with the player's name and a help text above two stacked buttons,
 * and stores the stage. Pressing the add button opens a progress dialog on that stored stage,
 * sends the invite through the shared server client once it appears, and reports success or
 * failure through the result callback.
 */
package app.account;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

import app.context.AppContext;
import app.context.ResultCallback;
import app.context.UiStrings;
import app.online.ErrorMessages;
import app.online.ServerClient;
import app.ui.BaseDialog;

public class ConfirmJoinDialog extends BaseDialog
{

    private final AppContext game;
    private final ResultCallback result;
    /**
     * Kept from the constructor, but joinServer sends the id read from the server client instead.
     */
    private final int gameId;
    private final String challenger;
    /**
     * Taken from the server client's getInstance at construction.
     */
    private ServerClient connection;
    /**
     * Set by build and used by joinServer to place the progress dialog, so it is null until the
     * dialog has been built.
     */
    private Stage stage;

    public ConfirmJoinDialog(AppContext game, String title, ResultCallback result, int gameId, String challenger)
    {
        super(title, game.getSkin(), "dialog");

        this.game = game;
        this.result = result;
        this.gameId = gameId;
        this.challenger = challenger;
        this.connection = ServerClient.getInstance();
    }

    /**
     * The invite is sent from the progress dialog's show callback, so the request starts only once
     * the sending message is visible, and that dialog is hidden on both outcomes before the result
     * callback is told.
     */
    private void joinServer()
    {
        // This local shadows the field, so the invite carries the game id the server client holds
        // at the moment of the click.
        final int gameId = this.connection.getGameId();

        new AnimatedTextDialog(game, UiStrings.localize(game, UiStrings.sendingDataMessage), new AnimatedTextDialog.ShowListener() {
            @Override
            public void onShow(final AnimatedTextDialog dialog)
            {
                connection.inviteFriend(challenger, gameId, new ServerClient.Callback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        dialog.hide();
                        ErrorMessages.showError(result, game, errorCode, errorMessage);

                        // Every error is shown through ErrorMessages first; code 21 additionally
                        // calls the result callback's onAccept.
                        if (errorCode == 21)
                        {
                            result.onAccept();
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        dialog.hide();

                        // The prefix is libGDX colour markup that renders the confirmation in
                        // green when the font has markup enabled.
                        result.onResult("[#40FF40]"+UiStrings.localize(game, UiStrings.friendAddedMessage));
                    }
                });
            }}).build().show(stage);

    }

    /**
     * Uses the localized add-to-friends text as the dialog title.
     */
    public static void show(AppContext game, Stage stage, ResultCallback result, int gameId, String challengerName)
    {
        new ConfirmJoinDialog(game, UiStrings.localize(game, UiStrings.addToFriendsButton), result, gameId, challengerName).show(stage);
    }

    @Override
    public void build(Stage stage)
    {
        this.stage = stage;

        float swidth = stage.getWidth();
        float sheight = stage.getHeight();
        float usedUnit = game.getAssets().getSkin().charWidth;

        // The box takes 92% of the stage width in portrait and 75% in landscape; a 1280x720 stage
        // gives 1280 * 0.75 = 960.
        float fscale = 0.92f;
        if (swidth > sheight)
        {
            fscale = 0.75f;
        }

        float boxWidth = swidth * fscale;

        boxWidth = Math.round(boxWidth);

        // Half and a quarter of the skin's character width, cut to whole pixels; a char width of
        // 18 gives padding 9 and margin 4.
        float padding = (int)(usedUnit / 2);
        float margin = (int)(usedUnit / 4);

        pad(usedUnit);
        padTop(3 * usedUnit);

        // backgrounds
        TextureAtlas atlas = game.getAssets().getUiAtlas();
        TextureAtlas.AtlasRegion boxLeft = atlas.findRegion("grey_box");
        TextureAtlas.AtlasRegion boxRight = atlas.findRegion("blue_boxCheckmark");

        Skin skin = getSkin();

        final Table listTable = new Table(skin);
        add(listTable).expand().fill();

        row();

        Table buttons = new Table(skin);
        add(buttons);

        Pixmap pixmap = new Pixmap( 1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.CLEAR);
        pixmap.fill();

        Pixmap pixmap2 = new Pixmap( 1, 1, Pixmap.Format.RGBA8888);
        Color barColor = new Color(0x20202040);
        pixmap2.setColor(barColor);
        pixmap2.fill();

        Sprite barSprite = new Sprite(new Texture(pixmap2));
        SpriteDrawable spriteDrawable = new SpriteDrawable(barSprite);



        final Table scrollWrap = new Table(skin);


        // Content is 95% of the box width, so the 960 box gives 912 for the labels, scroll pane
        // and buttons.
        float innerBoxWidth = boxWidth * 0.95f;

        // The challenger's name follows on its own line, coloured green by the markup tag.
        String dialogSt = UiStrings.localize(game, UiStrings.addFriendPrompt)+"\n[#40FF40]"+challenger;
        Label txtLabel = new Label(dialogSt, skin, "default");
        txtLabel.setWrap(true);

        scrollWrap.add(txtLabel).width(innerBoxWidth).padLeft(margin).padTop(padding).padBottom(padding);
        scrollWrap.row();

        Label htmlLabel = new Label(UiStrings.localize(game, UiStrings.friendsHelp), skin, "label_small");
        htmlLabel.setWrap(true);

        scrollWrap.add(htmlLabel).width(innerBoxWidth).padLeft(margin).padTop(padding).padBottom(padding);
        scrollWrap.row();

        final ScrollPane scroller = new ScrollPane(scrollWrap, skin, "scrollpane_transparent");
        listTable.add(scroller).width(innerBoxWidth);
        // Horizontal scrolling is off and vertical scrolling on, so the wrapped labels keep the
        // fixed width and long text scrolls down.
        scroller.setScrollingDisabled(true, false);

        TextButton btnString = new TextButton(UiStrings.localize(game, UiStrings.addFriendButton), skin, "button_big");
        btnString.addListener(new ClickListener(){
                                  @Override
                                  public void clicked(InputEvent event, float x, float y)
                                  {
                                      // joinServer runs before this dialog hides; the progress
                                      // dialog it opens goes on the stored stage, not inside this
                                      // dialog.
                                      joinServer();

                                      hide();
                                  }});

        // Each button spans the full content width and is 10% taller than its preferred height.
        buttons.add(btnString).size(innerBoxWidth, btnString.getHeight() * 1.1f).padTop(margin).expand().padLeft(usedUnit).padRight(usedUnit);
        buttons.row();

        TextButton closeButton = new TextButton(UiStrings.localize(game, UiStrings.closeButton), skin, "button_big");
        closeButton.addListener(new ClickListener(){
                                  @Override
                                  public void clicked(InputEvent event, float x, float y)
                                  {
                                      hide();
                                  }});

        buttons.add(closeButton).size(innerBoxWidth, closeButton.getHeight() * 1.1f).padTop(margin).expand().padLeft(usedUnit).padRight(usedUnit);
        buttons.row();
    }

    @Override
    public void hide()
    {
        super.hide();
    }

}
