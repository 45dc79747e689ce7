/*
 * Builds a settings dialog in which the player picks a deck, a card back, an animation speed and a
 * card size, and writes each choice straight to the game settings. build lays out every section
 * once, tagging the selectable actors with names. Click handlers change a setting, notify the
 * optional listener and then call a refresh method, which finds those tagged actors with findActor
 * and updates only their selection background or text. Scroll positions of the two horizontal
 * strips go into Preferences through saveState and are read back on the first draw after layout.
 */
package app.ui2;

import cards.DeckType;
import cards.Layout;
import app.cipher.StringUtils;
import app.game.AchievementManager;
import app.game.GameType;
import app.ui.BaseDialog;
import app.ui.ButtonStyler;
import app.ui.SolidDrawables;
import app.ui.LayoutUtils2;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;

/**
 * The <code>DeckDialog</code> class provides a configuration dialog for selecting
 * the deck type, card reverse style, animation speed, and card scale.
 *
 * <p>
 * It displays the following interactive sections:
 * <ul>
 *   <li><b>Deck selection:</b> horizontally scrollable set of available decks.</li>
 *   <li><b>Reverse selection:</b> horizontally scrollable set of card back designs.</li>
 *   <li><b>Animation speed:</b> button to choose between predefined animation delays.</li>
 *   <li><b>Card scale adjustment:</b> controls to enlarge or reduce card sizes.</li>
 * </ul>
 *
 * <p>
 * The dialog restores its last scroll positions using {@link Preferences}.
 * Changes applied to decks, reverses, speed or scale are written to the settings.
 *
 * <p>
 * The layout adapts to the screen orientation.
 */
public class DeckDialog extends BaseDialog {

    /**
     * Interface used to notify external systems of deck or reverse changes.
     */
    public interface DeckChangeListener {
        /**
         * Called when a setting changes in the dialog.
         */
        public void onChanged();
    }

    /**
     * Pairs a deck type with the atlas region names of the sample cards shown in its preview tile;
     * populate splits the string on commas.
     */
    private static class DeckEntry {
        DeckEntry(DeckType deck, String card_names) {
            this.deck = deck;
            this.cardNames = card_names;
        }
        DeckType deck;
        /** Comma (,) separated list of card names */
        String cardNames;
    }

    /**
     * Array order is the left-to-right order of the tiles in the deck strip; each list here holds
     * four sample names per deck.
     */
    private final static DeckEntry[] briscaDecks = {
        new DeckEntry(DeckType.SPANISH48, "s01,s15,s36,s47"),
        new DeckEntry(DeckType.SPANISH48_OLD, "a01,a15,a36,a47"),
        new DeckEntry(DeckType.SPANISH48_SOL, "s01,s15,s36,s47"),
        new DeckEntry(DeckType.POKER_D, "p01,p16,p39,p51"),
        new DeckEntry(DeckType.POKER_F, "p01,p16,p39,p51"),
        new DeckEntry(DeckType.POKER_A, "p01,p16,p39,p51"),
        new DeckEntry(DeckType.ITALIAN_NAP, "i01,i15,i36,i47"),
    };
    private final static DeckEntry[] chinchonDecks = {
        new DeckEntry(DeckType.SPANISH48_SOL, "s01,s15,s36,s47"),
        new DeckEntry(DeckType.SPANISH48, "s01,s15,s36,s47"),
        new DeckEntry(DeckType.SPANISH48_OLD, "a01,a15,a36,a47"),
        new DeckEntry(DeckType.POKER_A, "p01,p16,p39,p51"),
    };
    private final static DeckEntry[] raltatoDecks = {
        new DeckEntry(DeckType.SPANISH48, "s01,s15,s36,s47"),
        new DeckEntry(DeckType.SPANISH48_OLD, "a01,a15,a36,a47"),
        new DeckEntry(DeckType.SPANISH48_SOL, "s01,s15,s36,s47"),
        new DeckEntry(DeckType.POKER_D, "p01,p16,p39,p51"),
        new DeckEntry(DeckType.POKER_F, "p01,p16,p39,p51"),
        new DeckEntry(DeckType.POKER_A, "p01,p16,p39,p51"),
        new DeckEntry(DeckType.ITALIAN_NAP, "i01,i15,i36,i47"),
    };
    private final static DeckEntry[] defaultDecks = {
        new DeckEntry(DeckType.SPANISH48, "s01,s15,s36,s47"),
        new DeckEntry(DeckType.SPANISH48_OLD, "a01,a15,a36,a47"),
    };

    /**
     * Each name is both a region looked up in the reverse atlas and the suffix of the actor name
     * that refreshReverses searches for.
     */
    private final static String[] reverseNames = new String[] {
        "reverso1","reverso2","reverso3","reverso4","reverso5","reverso6","reverso7","reverso8","reverso9","reverso10",
        "reverso11","reverso12","reverso13","reverso14","reverso15","reverso16","reverso17","reverso18","reverso19","reverso20",
        "reverso21","reverso22","reverso23","reverso24","reverso25",
    };

    /**
     * Each value is stored as the speed setting and also forms a string key suffix; its index is
     * the choice index, so sel in the choice callback maps back through this array.
     */
    private final static int[] speedValues = new int[]{250, 150, 100, 70, 45, 20};

    /**
     * Fixed in the constructor from the game type; it decides which deck tiles build creates and
     * which ones refreshDecks checks.
     */
    final DeckEntry[] decks;

    final GameContext context;
    final DeckChangeListener callback;
    /**
     * Kept so saveState and draw can read and restore the horizontal scroll percentage of each
     * strip.
     */
    ScrollPane deckScroll;
    ScrollPane reverseScroll;

    /**
     * Layout metrics, set in build from the context's small unit and rounded to whole pixels.
     */
    float unit;
    float gap;
    float pad;  // small padding
    float smallPad;  // small padding
    /**
     * Starts true so draw restores the stored scroll positions exactly once per dialog instance.
     */
    boolean scrollPending = true;

    /**
     * Creates a new {@code DeckDialog} for the current game.
     *
     * @param context  The {@link GameContext} instance.
     * @param callback The callback to receive change events.
     */
    public DeckDialog(GameContext context, DeckChangeListener callback) {
        super(context.getString("window_decktype_title"), context.getSkin(), "dialog");
        this.context = context;
        this.callback = callback;
        // pick deck list depending on the main game type
        decks = (context.getGameType() == GameType.BRISCA) ? briscaDecks
            : (context.getGameType() == GameType.CHINCHON) ? chinchonDecks
            : (context.getGameType() == GameType.RALTATO) ? raltatoDecks
            : defaultDecks;
    }

    /**
     * Looks up every candidate deck tile by name and gives only the one matching the current
     * setting the selection background; tiles skipped in build for a missing atlas return null and
     * are passed over.
     */
    private void refreshDecks() {
        SpriteDrawable sd = SolidDrawables.solidDrawable(2130659327);
        DeckType wantedDeck = context.getSettings().deckType;
        for (int i = 0; i < decks.length; i++) {
            DeckType deckType = decks[i].deck;
            Table dk = findActor("cnf_deck_" + deckType.getKey());
            if (dk != null) { dk.setBackground(wantedDeck == deckType ? sd : null); }
        }
    }

    /**
     * The prefix "cnf_reverse" has no underscore and must match the name set in build, or no tile
     * is found and the marks never change.
     */
    private void refreshReverses() {
        SpriteDrawable sd = SolidDrawables.solidDrawable(2130659327);
        String reverseName = context.getSettings().reverseCardName;
        for (int i = 0; i < reverseNames.length; i++) {
            String this_name = reverseNames[i];
            Table dk = findActor("cnf_reverse" + this_name);
            if (dk != null) { dk.setBackground(reverseName.equals(this_name) ? sd : null); }
        }
    }

    /**
     * Sets the scale label's text to the current size factor; with no ScaleButtons built,
     * findActor returns null and nothing happens.
     */
    private void refreshSize() {
        float size = context.getSettings().cardSizeFactor;
        Label dk = findActor("cnf_size");
        if (dk != null) { dk.setText("" + size); }
    }

    /**
     * Builds the label in the same form as build, so the two must be kept in step; a speed not in
     * speedValues yields an empty name after the colon.
     */
    private void refreshSpeed() {
        int set_speed = context.getSettings().animationsSpeed;
        String[] speedNames = new String[speedValues.length];
        String speedLabel = "";
        for (int i = 0; i < speedValues.length; i++) {
            speedNames[i] = context.getString("window_decktype_animationspeed" + speedValues[i]);
            if (set_speed == speedValues[i]) { speedLabel = speedNames[i]; }
        }
        // The bracketed color is libGDX color markup, which only colors the name when markup is
        // enabled on the font.
        speedLabel = context.getString("window_decktype_animationspeed") + " : " + "[#80FF80]" + speedLabel;
        TextButton but = findActor("cnf_speed");
        if (but != null) { but.setText(speedLabel); }
    }

    /**
     * With show true it records the current scroll percentages and true for the auto-open key;
     * with show false it writes zeros and false. The flush makes the values reach storage at once.
     */
    private void saveState(boolean show) {
        float scr_p1 = (deckScroll != null && show) ? deckScroll.getScrollPercentX() : 0;
        float scr_p2 = (reverseScroll != null && show) ? reverseScroll.getScrollPercentX() : 0;
        Preferences prefs = context.getPrefs();
        prefs.putFloat("window_decktype_sp1", scr_p1);
        prefs.putFloat("window_decktype_sp2", scr_p2);
        prefs.putBoolean("window_decktype_autoopen", show);
        prefs.flush();
    }

    /**
     * The construction order matters: the deck section sets scrH, and the reverse section reuses
     * it for its card height.
     */
    @Override
    public void build(Stage s) {
        // Example: smallUnit 13.4 gives unit 13, gap round(6.5)=7, pad round(3.25)=3 and smallPad
        // round(1.625)=2.
        unit = Math.round(context.smallUnit);
        gap = Math.round(unit / 2);
        pad = Math.round(unit / 4);
        smallPad = Math.round(unit / 8);
        pad(unit);
        padTop(3 * unit);
        Skin skin = getSkin();

        Table container = new Table(skin);
        add(container).expand().fill().row();

        Table buttons = new Table(skin);
        add(buttons);

        float w_len = Math.min(s.getWidth(), s.getHeight());

        SpriteDrawable sd = SolidDrawables.solidDrawable(2130659327);

        float scrH;
        float scrW;
        Table scrollPanel;
        ScrollPane scroll;

        { // decks
            scrollPanel = new Table(skin);

            // Example: unitSize 20 gives tiles 280 wide, 196 high in portrait and 168 high in
            // landscape.
            scrW = context.unitSize*14;
            scrH = 0.7f*scrW;
            if (s.getHeight() < s.getWidth()) {
                scrH = 0.6f * scrW;
            }
            DeckType gameDeck = context.getSettings().deckType;
            for (int i = 0; i < decks.length; i++) {
                DeckType deckType = decks[i].deck;
                String deck_name = deckType.getKey();
                TextureAtlas atlas = context.effects.loadAtlas("images/deck" + deck_name + ".atlas");
                // A deck whose atlas cannot be loaded gets no tile at all, so the strip simply
                // shows fewer decks.
                if (atlas == null) { continue; }
                DeckCard dk = new DeckCard(skin);
                dk.setSize(scrW, scrH);
                String deckName = context.getString("deck_" + deck_name);
                String cardNames = decks[i].cardNames;
                dk.populate(scrW, scrH, deckName, cardNames, gameDeck == deckType ? sd : null, atlas);
                dk.setName("cnf_deck_" + deckType.getKey());
                // deckType is a fresh local on each pass of the loop, so each listener captures
                // its own deck. State is saved before the setting changes and before the callback
                // runs.
                dk.addListener(new ClickListener() {
                    @Override public void clicked(InputEvent event, float x, float y) {
                        saveState(true);
                        context.getSettings().setDeckType(deckType);
                        AchievementManager.complete(context, "cnfcardfor");
                        if (callback != null) callback.onChanged();
                        refreshDecks(); // toggle marks;
                    }
                });
                scrollPanel.add(dk).size(scrW, scrH).padBottom(pad);
            }

            scroll = new ScrollPane(scrollPanel, skin, "scrollpane_transparent");
            scroll.setScrollingDisabled(false, true);
            container.add(scroll);

            deckScroll = scroll;

            // In portrait the reverse strip goes on the next row, below the decks; in landscape
            // both strips share one row.
            if (s.getHeight() > s.getWidth()) { container.row(); }
        }

        { // reverses
            scrollPanel = new Table(skin);

            // Reverse tiles have the same height as deck tiles, and their width follows the card
            // aspect ratio.
            scrW = scrH * Layout.cardWidthRatio;
            String reverseName = context.getSettings().reverseCardName;
            for(int i = 0; i < reverseNames.length; i++) {
                String this_name = reverseNames[i];
                TextureAtlas.AtlasRegion dk_img = context.getAssets().revAtlas.findRegion(this_name);
                Image image = new Image(dk_img);
                ReverseCard dk = new ReverseCard(skin);
                dk.setSize(scrW, scrH);
                // Only the current back gets the selection background at build time;
                // refreshReverses moves it later.
                dk.populate(scrW, scrH, dk_img, reverseName.equals(this_name) ? sd : null);
                dk.setName("cnf_reverse"+this_name);
                dk.addListener(new ClickListener() {
                    @Override public void clicked(InputEvent event, float x, float y) {
                        saveState(true);
                        context.getSettings().setReverseCardName(this_name);
                        AchievementManager.complete(context, "cnfcardrev");
                        context.refreshBack();
                        if (callback != null) callback.onChanged();
                        refreshReverses(); // toggle marks;
                    }
                });
                scrollPanel.add(dk).size(scrW, scrH).padBottom(pad);
            }

            scroll = new ScrollPane(scrollPanel, skin, "scrollpane_transparent");
            scroll.setScrollingDisabled(false, true);
            container.add(scroll);

            reverseScroll = scroll;

            container.row();
        }

        { // animation speed
            // Button width is 90% of the stage width in portrait and 35% in landscape, where it
            // shares a row with the scale controls.
            scrW = s.getWidth() * ((s.getHeight() > s.getWidth()) ? 0.90f : 0.35f);
            scrH = context.largeUnit*2;

            int set_speed = context.getSettings().animationsSpeed;
            String[] speedNames = new String[speedValues.length];
            String speedLabel = "";
            for (int i = 0; i < speedValues.length; i++) {
                speedNames[i] = context.getString("window_decktype_animationspeed" + speedValues[i]);
                if (set_speed == speedValues[i]) { speedLabel = speedNames[i]; }
            }
            speedLabel = context.getString("window_decktype_animationspeed") + " : " + "[#80FF80]" + speedLabel;
            TextButton but = new TextButton(speedLabel, context.getSkin(), "button_normal");
            but.getLabel().setFontScale(0.65f);
            but.setName("cnf_speed");
            final String[] speedNames_ = speedNames;
            but.addListener(new ClickListener() {
                @Override public void clicked(InputEvent event, float x, float y) {
                    // select the speed
                    int cur_speed = context.getSettings().animationsSpeed;
                    // Stays -1 when the stored speed is not in speedValues, and that value is
                    // passed to the choice dialog as the preselected index.
                    int sel_speed = -1;
                    for (int i = 0; i < speedValues.length; i++) {
                        if (cur_speed == speedValues[i]) { sel_speed = i; }
                    }
                    ChoiceDialog dialog = new ChoiceDialog(context, new ChoiceDialog.OnChoiceSelected() {
                        @Override public void select(int sel) {
                            // Out-of-range selections, such as a negative index, are ignored, so
                            // nothing is saved or changed.
                            if (sel < 0 || sel >= speedValues.length) { return; }
                            saveState(true);
                            context.getSettings().setAnimationsSpeed(speedValues[sel]);
                            // The new speed is pushed to the progress object right away, so it
                            // takes effect without waiting for a restart.
                            context.getProgress().applyAnimationSpeed(context.getSettings());
                            context.playSound("button.wav");
                            if (callback != null) callback.onChanged();
                            refreshSpeed(); // toggle marks;
                        }
                    }, context.getString("window_decktype_animationspeed"), speedNames_, sel_speed);
                    dialog.show(s);
                }
            });
            ButtonStyler.apply(but, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, context.getAssets().uiControlsAtlas);
            but.setSize(scrW, scrH); but.setPosition(0,0);
            container.add(but).size(scrW, scrH).padBottom(pad);
            if (s.getHeight() > s.getWidth()) { container.row(); }
        }

        { // scale
            scrW = s.getWidth() * ((s.getHeight() > s.getWidth()) ? 0.90f : 0.35f);
            scrH = context.largeUnit*3;

            // Sized like the speed button but 3 large units high; the buttons inside are placed by
            // hand rather than by table cells.
            ScaleButtons buts = new ScaleButtons(skin);
            buts.setSize(scrW, scrH);
            buts.layoutButtons(scrW, scrH);
            container.add(buts).size(scrW, scrH).padBottom(pad);
            container.row();
        }

        TextButton closeBtn = new TextButton(context.getString("but_label_close"), skin, "button_big");
        closeBtn.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        buttons.add(closeBtn).size(closeBtn.getWidth()*1.5f, closeBtn.getHeight()*1.0f).padTop(gap);
    }

    /**
     * A row holding a shrink button on the left, a grow button on the right, and a title and the
     * current size factor stacked in the middle.
     */
    public class ScaleButtons extends Table {
        Skin skin;
        public ScaleButtons(Skin skin) {
            super(skin);
            this.skin = skin;
        }
        /**
         * delta is -1 or +1; the step size and any limits depend on stepCardSizeFactor, and
         * refreshSize then shows the result.
         */
        private void resizeCards(int delta) {
            saveState(true);
            context.getSettings().stepCardSizeFactor(delta);
            if (callback != null) callback.onChanged();
            refreshSize();
        }
        public void layoutButtons(float maxW, float maxH) {
            float frameGap = DeckDialog.this.gap;
            // Each button is 40% of the width and 99% of the height, leaving the middle 20% for
            // the text.
            float bw = maxW*0.40f;
            float bh = maxH*0.99f;
            TextButton minorButton = new TextButton(context.getString("window_decktype_cardssmaller"), context.getSkin(), "button_normal");
            minorButton.getLabel().setFontScale(0.65f);
            minorButton.addListener(new ClickListener() {
                @Override public void clicked(InputEvent event, float x, float y) { resizeCards(-1); }
            });
            ButtonStyler.apply(minorButton, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, context.getAssets().uiControlsAtlas);
            minorButton.setSize(bw, bh); minorButton.setPosition(0,0); addActor(minorButton);
            TextButton majorButton = new TextButton(context.getString("window_decktype_cardsbigger"), context.getSkin(), "button_normal");
            majorButton.getLabel().setFontScale(0.65f);
            majorButton.addListener(new ClickListener() {
                @Override public void clicked(InputEvent event, float x, float y) { resizeCards( 1); }
            });
            ButtonStyler.apply(majorButton, ButtonStyler.ButtonStyle.STYLE_TRANSPARENT, context.getAssets().uiControlsAtlas);
            majorButton.setSize(bw, bh); majorButton.setPosition(maxW - bw,0); addActor(majorButton);

            // Example: maxW 300 gives bw 120 and, with pad 3, textW 300-240-3 = 57 for the title.
            float textW = maxW - bw*2 - pad;
            Label tx = new Label(context.getString("window_decktype_scale"), context.getSkin(), "label_outline");
            tx.setFontScale(0.5f);
            LayoutUtils2.shrinkLabelToWidth(tx, textW);
            tx.pack();
            // The title is centered one unit below the top and the value one unit above the
            // bottom, both at the horizontal middle.
            tx.setPosition(maxW/2, maxH-unit, Align.center);
            addActor(tx);

            float size = context.getSettings().cardSizeFactor;
            Label dk = new Label("" + size, context.getSkin(), "label_outline");
            dk.setFontScale(0.5f);
            dk.pack();
            dk.setPosition(maxW/2, unit, Align.center);
            dk.setName("cnf_size");
            addActor(dk);
        }
    }

    /**
     * One card-back tile: the back image is inset by half a gap on each side, so a background set
     * on the tile shows as a frame that marks the selection.
     */
    public class ReverseCard extends Table {
        Skin skin;
        public ReverseCard(Skin skin) {
            super(skin);
            this.skin = skin;
        }
        public void populate(float maxW, float maxH, TextureAtlas.AtlasRegion reverse_region, Drawable toggleBackground) {
            // A region not found in the reverse atlas leaves the tile empty but still in the strip
            // and clickable.
            if (reverse_region==null) { return; }
            if (toggleBackground != null) { setBackground(toggleBackground); }
            float frameGap = DeckDialog.this.gap;
            float cardW = maxW - frameGap;
            float cardH = maxH - frameGap;
            setTouchable(Touchable.enabled);
            Image reverseImage = new Image(reverse_region);
            reverseImage.setSize(cardW, cardH);
            reverseImage.setPosition((maxW-cardW)/2, (maxH - cardH)/2);
            addActor(reverseImage);
        }
    }

    /**
     * One deck preview tile: the sample cards are fanned across the inner area from left to right,
     * with the localized deck name over their lower part.
     */
    public class DeckCard extends Table {
        Skin skin;
        public DeckCard(Skin skin) {
            super(skin);
            this.skin = skin;
        }
        public void populate(float maxW, float maxH, String deckName, String cardNames, Drawable toggleBackground, TextureAtlas atlas) {
            // Any null input leaves the tile blank, with no background, images or label.
            if (atlas == null || deckName==null || cardNames==null) { return; }
            if (toggleBackground != null) { setBackground(toggleBackground); }
            float frameGap = DeckDialog.this.gap;
            float cardW = maxW - frameGap;
            float cardH = maxH - frameGap;
            setTouchable(Touchable.enabled);
            String[] cards = StringUtils.splitOn(cardNames, ',');
            float imgW = Layout.cardWidthRatio * cardH;
            float xPos = (maxW-cardW)/2;
            float yPos = (maxH - cardH)/2;
            // The step makes the last card end at the inner right edge. Example: maxW 280, maxH
            // 196, gap 7 give cardW 273, cardH 189, xPos 3.5; with four names the step is (273 -
            // imgW)/3, so the last card ends at 3.5 + 273 = 276.5.
            float xIncrement = (cardW - imgW) / (cards.length-1);
            for (int i = 0; i < cards.length; i++) {
                TextureAtlas.AtlasRegion dk_img = atlas.findRegion(cards[i]);
                // A missing region is skipped without advancing xPos, so the cards after it shift
                // left and the fan ends short of the right edge.
                if (dk_img == null) { continue; }
                Image cardImage = new Image(dk_img);
                cardImage.setSize(imgW, cardH);
                cardImage.setPosition(xPos, yPos);
                addActor(cardImage);
                xPos += xIncrement;
            }
            Label tx = new Label(deckName, context.getSkin(), "label_outline");
            tx.setFontScale(0.75f);
            // The name is shrunk to fit the inner width minus one more gap, then packed so that
            // centering uses its final size.
            LayoutUtils2.shrinkLabelToWidth(tx, cardW-DeckDialog.this.gap);
            tx.pack();
            tx.setPosition(maxW*0.5f, unit, Align.center);
            addActor(tx);
        }
    }

    /**
     * Restoring after super.draw means the scroll panes have already been laid out, which sets
     * their scroll limits; a percentage applied before that would have no range to act on. Zero is
     * skipped because the strips already start there.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (scrollPending) {
            scrollPending = false;
            Preferences prefs = context.getPrefs();
            float scr_p1 = prefs.getFloat("window_decktype_sp1", 0);
            float scr_p2 = prefs.getFloat("window_decktype_sp2", 0);
            if (scr_p1 > 0 && deckScroll != null) { deckScroll.setScrollPercentX(scr_p1); deckScroll.updateVisualScroll(); }
            // updateVisualScroll snaps the visible position to the target, so the strip does not
            // animate from the start.
            if (scr_p2 > 0 && reverseScroll != null) { reverseScroll.setScrollPercentX(scr_p2); reverseScroll.updateVisualScroll(); }
        }
    }

    /**
     * Closing writes zero percentages and false, so the next dialog starts both strips at the
     * left; non-zero values only remain when a click handler wrote the state last.
     */
    @Override
    public void hide() {
        super.hide();
        saveState(false);
    }

    /**
     * Returns the screen area for this dialog: 160 by 160 and
     * 99% of the stage's width and height.
     *
     * @param stage  the stage on which the dialog will be shown
     * @return the {@link DialogArea}
     */
    @Override
    public DialogArea getArea(Stage stage) {
        return new DialogArea(160, 160, stage.getWidth()*0.99f, stage.getHeight()*0.99f);
    }
}
