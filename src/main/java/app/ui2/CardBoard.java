/*
 * Draws a board of player slots, each with a frame, avatar, name label, optional score badge, turn
 * border and optional timer bar, and updates them as a game session changes. setup must run first,
 * since populate reads the context, skin and assets it stores. The first populate call builds
 * every slot; later calls only toggle turn borders and add badge values. startFlash and
 * updateAnimation drive a shrinking timer bar on one slot, resetSlots stops it, and
 * setDeckHighlight and setIconState place a deck marker and tint a status icon by one-based player
 * index.
 */
package app.ui2;

import app.cipher.MathUtils;
import app.chat.ScoreBadge;
import app.context.UiStrings;
import app.game.GameType;
import app.ui.ImageFactory;
import app.ui.LayoutUtils2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

public class CardBoard extends Table {

    GameContext game;
    Skin skin;
    Assets assets;

    /**
     * Array order follows the layout positions, not player order; each slot's cardNumber holds the
     * zero-based player index it shows. Stays null until populate finds a matching layout.
     */
    CardSlot[] slots = null;
    boolean highlighted = false;
    private int activeCount = 0; //If greater than 0, the slot to highlight is ("activeCount - 1")
    /**
     * Length of the timer flash, in the same millisecond units as the elapsed time it is compared
     * with in updateAnimation.
     */
    private int duration = 0;
    /**
     * Milliseconds already elapsed when the flash started, added to the measured time so a flash
     * can resume partway through.
     */
    private int offset = 0;
    /**
     * Zero means no flash is running; updateAnimation does nothing until startFlash sets it.
     */
    private long startTime = 0L;
    /**
     * One-based player index the deck marker was last moved to, used to skip repositioning when
     * the same player is asked for again.
     */
    int selectedIndex = 0;
    Image deckImage = null;
    Image deckFace = null;

    /**
     * Each int is read by libGDX as RGBA8888, so the last byte is the alpha.
     */
    private static final Color frameColor = new Color(0x404040A0);
    private static final Color highlightColor = new Color(0x008900FF);
    private static final Color dimColor = new Color(0x404040AA);
    private static final Color warnColor = new Color(0xFF40408A);
    private static final Color shadowColor = new Color(0x90E06AFF);
    private static final Color midColor = new Color(0xFFC107FF);
    private static final Color lowColor = new Color(0xE91E63FF);
    private static final Color mediumColor = new Color(0xEABB00FF);
    private static final Color errorColor = new Color(0xFF0048FF);
    private static final Color fullColor = new Color(0xff);

    private enum HorizontalAlign{ LEFT, MID, RIGHT };
    private enum VerticalAlign{ TOP, MID, BOTTOM, TOPMOST };

    /**
     * Screen placement of one slot; populate turns each pair of values into x and y coordinates.
     */
    private static class SlotPosition{
        HorizontalAlign horizontal;
        VerticalAlign vertical;

        public SlotPosition(HorizontalAlign horizontal, VerticalAlign vertical){
            this.horizontal = horizontal;
            this.vertical = vertical;
        }
    }

    private static class CardSlot{
        /**
         * Zero-based player index shown in this slot; lookups by one-based number compare against
         * cardNumber + 1.
         */
        final int cardNumber;
        Image frame;
        Image[] borders;
        Image cardImage;
        /**
         * highlight, highlightOverlay and wifiIcon are only created when the board is set up as
         * highlighted, so they stay null otherwise.
         */
        Image highlight;
        Image highlightOverlay;
        Image background;
        Label nameLabel;
        Image wifiIcon;
        ScoreBadge badge;

        CardSlot(int number){
            this.cardNumber = number;
        }
    }

    /**
     * Indexed by player count, so counts 0 and 1 have no layout; entries 5 and 6 are alternate
     * four-player layouts that populate picks for certain game types. Every layout starts with
     * LEFT/BOTTOM, which is where the rotated first player goes.
     */
    private static final SlotPosition[][] slotLayouts = new SlotPosition[][]{
            null, //0
            null, //1
            { //2
                    new SlotPosition(HorizontalAlign.LEFT, VerticalAlign.BOTTOM),
                    new SlotPosition(HorizontalAlign.LEFT, VerticalAlign.TOP)
            },
            { //3
                    new SlotPosition(HorizontalAlign.LEFT, VerticalAlign.BOTTOM),
                    new SlotPosition(HorizontalAlign.RIGHT, VerticalAlign.TOP),
                    new SlotPosition(HorizontalAlign.LEFT, VerticalAlign.TOP)
            },
            { //4
                    new SlotPosition(HorizontalAlign.LEFT, VerticalAlign.BOTTOM),
                    new SlotPosition(HorizontalAlign.RIGHT, VerticalAlign.TOP),
                    new SlotPosition(HorizontalAlign.MID, VerticalAlign.TOP),
                    new SlotPosition(HorizontalAlign.LEFT, VerticalAlign.TOP)
            },
            { //4 - brisca
                    new SlotPosition(HorizontalAlign.LEFT, VerticalAlign.BOTTOM),
                    new SlotPosition(HorizontalAlign.RIGHT, VerticalAlign.BOTTOM),
                    new SlotPosition(HorizontalAlign.RIGHT, VerticalAlign.TOP),
                    new SlotPosition(HorizontalAlign.LEFT, VerticalAlign.TOP)
            },
            { //4 - chinchon & raltato
                    new SlotPosition(HorizontalAlign.LEFT, VerticalAlign.BOTTOM),
                    new SlotPosition(HorizontalAlign.RIGHT, VerticalAlign.TOP),
                    new SlotPosition(HorizontalAlign.MID, VerticalAlign.TOPMOST),
                    new SlotPosition(HorizontalAlign.LEFT, VerticalAlign.TOP)
            }
    };

    /**
     * Turns a one-based player number into its slot by matching cardNumber + 1; returns null if
     * slots are missing or nothing matches.
     */
    private CardSlot findSlot(int number){
        if(slots != null && slots.length > 0) {
            for(int i = 0; i < slots.length; i++) {
                CardSlot slot = slots[i];
                if((slot.cardNumber + 1) == number) {
                    return slot;
                }
            }
        }

        return null;
    }

    /**
     * Same match as findSlot but returns the array position plus one, so 0 can mean not found;
     * startFlash stores this in activeCount.
     */
    private int findSlotIndex(int number){
        if(slots != null && slots.length > 0) {
            for(int i = 0; i < slots.length; i++) {
                CardSlot slot = slots[i];
                if((slot.cardNumber + 1) == number) {
                    return i + 1;
                }
            }
        }

        return 0;
    }

    /**
     * Meant to be called each frame; only acts while a flash is running on a slot that has a timer
     * bar.
     */
    public void updateAnimation(){
         if(startTime > 0L && activeCount != 0 && slots != null){
            if(slots[activeCount - 1].highlightOverlay != null) {
                int timeDiff = (int)(System.currentTimeMillis() - startTime) + offset;
                // The result of ratio is inverted and clamped to 0.02 to 1, and the overlay is
                // drawn at that fraction of the bar's width.
                float factor = MathUtils.ratio(duration, timeDiff);
                float backFactor = 1.0f - factor;

                if(backFactor < 0.02f)backFactor = 0.02f; //Keep it over 0
                else if(backFactor > 1)backFactor = 1;

                // Color steps by remaining fraction, for example 0.3 falls under 0.45 and gets
                // midColor, 0.1 gets lowColor, 0.5 keeps shadowColor.
                Color c = shadowColor;
                if(backFactor < 0.15)c = lowColor;
                else if(backFactor < 0.45)c = midColor;

                float imageWidth = slots[activeCount - 1].highlight.getWidth();
                slots[activeCount - 1].highlightOverlay.setWidth(imageWidth * backFactor);
                slots[activeCount - 1].highlightOverlay.setColor(c);

                // Because backFactor is never below 0.02, this fires in the last stretch where
                // ratio returns at least 0.97, and it tints the whole bar with warnColor until
                // resetSlots restores dimColor.
                if(backFactor <= 0.03f){
                    slots[activeCount - 1].highlight.setColor(warnColor);
                }
            }
        }
    }

    /**
     * Clearing startTime and activeCount stops updateAnimation; overlays are hidden and bars
     * restored to dimColor, which also undoes a warnColor tint.
     */
    public void resetSlots(){
        startTime = 0L;
        activeCount = 0;

        if(slots != null){
            for(CardSlot slot : slots){
                if(slot.highlightOverlay != null){
                    slot.highlightOverlay.setVisible(false);
                }
                if(slot.highlight != null){
                    slot.highlight.setColor(dimColor);
                }
            }
        }
    }

    /**
     * cardNumber is one-based; zero, negative or unknown numbers leave every slot reset with no
     * flash. totalTime and currentTime become duration and offset for updateAnimation.
     */
    public void startFlash(int cardNumber, int totalTime, int currentTime){
        resetSlots();

        if(cardNumber > 0){
            duration = totalTime;
            offset = currentTime;

            activeCount = findSlotIndex(cardNumber);
            if(activeCount == 0)return;

            startTime = System.currentTimeMillis();

            if(slots != null) {
                if (slots[activeCount - 1].highlightOverlay != null) {
                    slots[activeCount - 1].highlightOverlay.setVisible(true);
                }
            }

            // Draws the first frame at once so the bar matches the offset before the next update.
            updateAnimation();
        }
    }

    /**
     * Must run before populate, which uses the stored context, skin and assets and reads
     * highlighted to size and place slots.
     */
    public void setup(GameContext context, Skin skin, boolean highlighted){
        this.game = context;
        this.skin = skin;
        this.assets = context.getAssets();
        this.highlighted = highlighted;
    }

    /**
     * playerIndex is one-based. The icon is hidden only when there is no timeout and no play
     * received; otherwise a received play wins over any timeout state.
     */
    public void setIconState(int playerIndex, int timeoutState, boolean hasReceivedPlay){
        if(slots == null || playerIndex < 1 || playerIndex > slots.length)return;

        CardSlot slot = findSlot(playerIndex);
        if(slot != null){
            Image wifiIcon = slot.wifiIcon;

            // wifiIcon exists only on a highlighted board.
            if(timeoutState == 0 && !hasReceivedPlay){
                wifiIcon.setVisible(false);
                return;
            }

            //Default = no timed out
            Color color = fullColor;
            // timeoutState 1 gives mediumColor; any other nonzero state without a received play
            // gives errorColor.
            if(hasReceivedPlay){
                color = fullColor;
            } else if(timeoutState == 1){
                color = mediumColor;
            } else {
                color = errorColor;
            }

            wifiIcon.setVisible(true);
            wifiIcon.setColor(color);
        }
    }


    /**
     * Index 0 or on set to false hides the marker without changing selectedIndex.
     */
    public void setDeckHighlight(int playerIndex, boolean on){
        if(playerIndex == 0 || !on){ //Off
            if(deckImage != null)deckImage.setVisible(false);
            if(deckFace != null)deckFace.setVisible(false);
            return;
        }

        if(slots == null || playerIndex < 1 || playerIndex > slots.length)return;

        // Marker already on this player, so it is only shown and raised above actors added since.
        if(playerIndex == selectedIndex && deckImage != null && deckFace != null){ //Already on
            deckImage.setVisible(true);
            deckFace.setVisible(true);
            deckImage.toFront();
            deckFace.toFront();
            return;
        }

        CardSlot slot = findSlot(playerIndex);
        if(slot == null)return;

        // The marker is built once, sized from the first chosen slot's avatar width: with a width
        // of 100 the deck icon is 40 by 40 and the card back is 22.8 wide, its height set by the
        // back region's aspect ratio.
        if(deckImage == null || deckFace == null) { //Just create it the first time
            float imageWidth = slot.cardImage.getWidth();
            float wiHeight = imageWidth * 0.4f;
            float poHeight = wiHeight * 0.57f;

            deckImage = new Image(game.getAssets().uiControlsAtlas.findRegion("deck"));
            deckImage.setSize(wiHeight, wiHeight);

            TextureRegion backRegion = game.getBackRegion();
            float ratio = (float)backRegion.getRegionWidth() / backRegion.getRegionHeight();

            deckFace = new Image(backRegion);
            deckFace.setSize(poHeight, poHeight / ratio);

            addActor(deckImage);
            addActor(deckFace);
        }

        // Both images are centered on a point near the avatar's lower-left corner, nudged by small
        // fractions of the deck icon size.
        float offsetX = slot.cardImage.getX() + deckImage.getWidth() * 0.01f;
        float offsetY = slot.cardImage.getY() + deckImage.getHeight() * 0.33f;

        selectedIndex = playerIndex;

        deckImage.setPosition(offsetX, offsetY, Align.center);
        deckFace.setPosition(offsetX, offsetY, Align.center);

        deckImage.toFront();
        deckFace.toFront();
    }

    /**
     * The first call with a valid match builds every slot and later calls reuse them, so a change
     * in player count is not rebuilt and only skips the turn update. The table must already have
     * its final size, since positions use getWidth and getHeight.
     */
    public void populate(GameSession session, boolean scoreVisible) {
        if(session == null || session.match == null)return;

        int playerCount = session.match.size();

        if(slots == null){
            slots = new CardSlot[playerCount];

            float width = game.smallUnit;
            float halfWidth = width / 2;
            float quarterWidth = width / 4;
            float top = width;
            float cardWidth = 6 * game.unitSize;
            float slotHeight = cardWidth + 2 * game.largeUnit;
            float labelWidth = cardWidth - 2 * quarterWidth;
            boolean isBriscola = (game.getGameType() == GameType.BRISCA);
            boolean isChinchon = (game.getGameType() == GameType.CHINCHON);
            boolean isRaltato = (game.getGameType() == GameType.RALTATO);
            // Counts outside the table, or counts 0 and 1, leave layout null and the method bails
            // out below.
            SlotPosition[] layout = (playerCount >= 0 && playerCount < slotLayouts.length)? slotLayouts[playerCount] : null;

            if(playerCount == 4 && scoreVisible && isBriscola){
                layout = slotLayouts[5];
            }
            if(playerCount == 4 && scoreVisible && (isChinchon || isRaltato)){
                layout = slotLayouts[6];
            }

            // Resetting slots to null lets a later call try to build again.
            if(layout == null || layout.length != playerCount){ slots = null; return; }

            // Slots are rotated so the first layout position shows the player at
            // session.getScore(); with 3 players and a value of 2, the slots get cardNumbers 2, 0,
            // 1.
            int offsetIndex = session.getScore();
            for(int i = 0; i < playerCount; i++){
                final CardSlot slot = new CardSlot(offsetIndex++);
                if(offsetIndex >= playerCount)offsetIndex = 0;
                slots[i] = slot;

                float x = 0;
                float y = 0;

                switch (layout[i].horizontal){
                    case LEFT:
                        x = width;
                        break;
                    case MID:
                        x = (getWidth() / 2) - (width / 2) - (cardWidth / 2);
                        break;
                    case RIGHT:
                        x = getWidth() - width - cardWidth;
                        break;
                }

                switch (layout[i].vertical){
                    case TOP:
                        y = getHeight() - top - slotHeight;
                        break;
                    case MID:
                        y = (getHeight() / 2) - (top / 2) - (slotHeight / 2);
                        break;
                    case TOPMOST:
                        // TOPMOST puts the slot's bottom half a slot below the top margin, so it
                        // sits higher than TOP.
                        y = getHeight() - top - (slotHeight / 2);
                        break;
                    case BOTTOM:
                        // When highlighted, the extra halfWidth leaves room for the timer bar
                        // drawn under the slot: with y at 1.5 width, the bar's bottom lands at 0.5
                        // width.
                        y = width + (highlighted? halfWidth : 0);
                        break;
                }

                Image frame = ImageFactory.createRect(frameColor, x, y, cardWidth, slotHeight);
                addActor(frame);
                slot.frame = frame;

                String url = session.match.getByIndex(slot.cardNumber).key;
                String nickname = session.match.getByIndex(slot.cardNumber).name;

                // The avatar square is the card width minus one margin, inset halfWidth from the
                // sides and quarterWidth from the slot's top.
                float boxWidth = cardWidth - width / 2 * 2;
                float fromTop = quarterWidth;
                float boxY = y + slotHeight - boxWidth - fromTop;

                Image boxImage = new Image(assets.getAvatarRegion(url));
                boxImage.setSize(boxWidth, boxWidth);
                boxImage.setPosition(x + halfWidth, boxY);
                addActor(boxImage);
                slot.cardImage = boxImage;

                float labelHeight = game.largeUnit;
                float backLabelY = boxY - (quarterWidth + labelHeight);

                // Turn background filling the slot from its bottom up to a quarterWidth gap below
                // the avatar; shown together with the borders for the player whose turn it is.
                Image backLabel = ImageFactory.createRect(highlightColor, x, y, cardWidth, slotHeight - boxWidth - quarterWidth);
                addActor(backLabel);
                slot.background = backLabel;

                Label label = new Label(nickname, game.getSkin(), "label_outline");
                label.setFontScale(0.85f);
                label.pack();
                LayoutUtils2.shrinkLabelToWidth(label, labelWidth);
                label.setPosition(x + cardWidth / 2, backLabelY + labelHeight / 2, Align.center);
                addActor(label);
                slot.nameLabel = label;

                float totalLabelHeight = labelHeight + quarterWidth;
                float cardPointsLabelY = backLabelY - totalLabelHeight;

                // Badges only appear when the rules report turns; the last argument is true only
                // when there are exactly two.
                if(session.rules.getTurnCount() > 0){
                    String pointsLabel = UiStrings.localize(game, UiStrings.pointsCountLabel);
                    ScoreBadge badge = new ScoreBadge(game.getSkin(), "label_small", 1f, true);
                    badge.initialize(pointsLabel, session.round.getScore(slot.cardNumber), session.rules.getTurnCount() == 2);
                    float centerPosX = x + cardWidth / 2;
                    float centerPosY = cardPointsLabelY + quarterWidth * 1.5f;
                    badge.setPosition(centerPosX, centerPosY, Align.center);
                    addActor(badge);
                    slot.badge = badge;
                }

                // Borders are at least 2 units thick so they stay visible at small sizes.
                float borderThick = Math.max(2f, quarterWidth / 2);

                Image[] borders = ImageFactory.createBorders(highlightColor,
                        x - borderThick, y - borderThick,
                        x + cardWidth + borderThick, y + slotHeight + borderThick, borderThick);
                slot.borders = borders;
                for(Image b : borders){
                    addActor(b);
                }

                if(highlighted){
                    float totalCardWidth = borderThick * 2 + cardWidth;
                    float totalCardHeight = quarterWidth + halfWidth;
                    // The timer bar and its overlay span the slot plus both borders and sit
                    // quarterWidth below the slot; the overlay starts hidden until startFlash
                    // shows it.
                    Image rect = ImageFactory.createRect(Color.WHITE, x - borderThick, y - totalCardHeight - quarterWidth, totalCardWidth, totalCardHeight);
                    rect.setColor(dimColor);
                    addActor(rect);
                    Image rectOver = ImageFactory.createRect(Color.WHITE, x - borderThick, y - totalCardHeight - quarterWidth, totalCardWidth, totalCardHeight);
                    rectOver.setColor(shadowColor);
                    rectOver.setVisible(false);
                    addActor(rectOver);
                    slot.highlight = rect;
                    slot.highlightOverlay = rectOver;

                    // The icon is 4.5 times the bar height and centered on the bar, so it extends
                    // well past it.
                    float iconSize = totalCardHeight * 4.5f;
                    Image wifiIcon = ImageFactory.createImage(game.getAssets().uiControlsAtlas.findRegion("icon_wifi"), 0, 0, iconSize, iconSize);
                    LayoutUtils2.centerOn(wifiIcon, rect);
                    addActor(wifiIcon);
                    wifiIcon.setVisible(false);
                    slot.wifiIcon = wifiIcon;
                }
            }
        }

        // Runs on every call, including the first, to show whose turn it is.
        if(session.round == null || session.match == null || session.match.size() != slots.length
        ) return; //Update current turn

        //Enable the turn border of the player selected if the round is still active
        boolean roundDone = session.round.isRoundOver();

        for(int i = 0; i < playerCount; i++){
            CardSlot slot = slots[i];
            if(slot == null)continue;

            // getCurrentTurn is compared as one-based, so it matches cardNumber + 1; no border
            // shows once the round is over.
            final boolean visible = !roundDone && (session.round.getCurrentTurn() == (slot.cardNumber + 1));
            for(Image border : slots[i].borders){
                border.setVisible(visible);
            }
            slots[i].background.setVisible(visible);

            if(slots[i].badge != null){
                // A large z-index keeps the badge above actors added later, such as the deck
                // marker.
                slots[i].badge.setZIndex(9999);
                // Feeds the current round score to the badge on each call.
                slots[i].badge.addValue(session.round.getScore(slot.cardNumber), 1f);
            }
        }
    }


}
