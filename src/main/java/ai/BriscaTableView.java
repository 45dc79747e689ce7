/*
 * Builds and animates a Brisca card table inside a scene2d Table, and turns player input and
 * queued moves into session moves and their animations. layout reads the session's round and
 * rules, then sets the card size, the seat slots, the play area, the stock, the turned trump card
 * and the stock counter, and animates the first deal when one is due. The touch callbacks,
 * handleKey and the change buttons from buildContent all go through tryPlayCard or tryChangeCard.
 * These apply the move to the session first and then chain timed actions, such as collecting
 * tricks, drawing cards, swapping the trump and the win sequences, before passing the total delay
 * to screen.refreshSchedule. Card actors are not stored; every method finds them by scanning the
 * table's children with findCardActor, so the model's cards and the actors must stay matched
 * through sameAs.
 */
package ai;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.context.UiStrings;
import cards.Card;
import cards.CardList;
import cards.Layout;
import app.game.AchievementManager;
import app.ui.ButtonStyler;
import app.ui.ImageFactory;
import app.ui.RectUtils;
import app.ui2.Assets;
import app.ui2.CardActor;
import app.ui2.GameContext;
import app.ui2.GameScreen;
import app.ui2.GameSession;
import app.ui2.GameSession.GameMode;

import java.util.ArrayList;

/**
 * Vista de Brisca: no render y coordinacao de interacao local do jogo.
 */
public class BriscaTableView extends app.ui2.PanelBase {

    /**
     * Tint of the border images that layout draws around handArea; they are shown only while
     * touchDown sees a playable card over that area.
     */
    private static final com.badlogic.gdx.graphics.Color SHADOW_COLOR = new com.badlogic.gdx.graphics.Color(0xFFFFFF80);

    /**
     * Chooses which free region of the table computeHandArea fits the play area into: layout picks
     * TOP or RIGHT in portrait, depending on the player count, and MID otherwise.
     */
    private static enum Anchor {MID, TOP, RIGHT}

    /**
     * Per-seat view data, indexed by view position: slot 0 is always the local player, because
     * layout assigns seats starting from match.getScore().
     */
    private class Slot {

        /**
         * Zero-based index into gameState.columns, unlike the one-based seats carried by moves and
         * currentColumn.
         */
        final int seat;
        /**
         * Off-screen point where dealPile sends a trick this seat has won.
         */
        Vector2 center;
        /**
         * One rectangle per hand card, sized cardsPerPlayer by the constructor and filled by
         * layout.
         */
        Rectangle[] areas;
        /**
         * Change button, set only for the slots that buildContent gives one; it stays null for the
         * others.
         */
        TextButton button;

        Slot(int seat, int cards) {
            this.seat = seat;
            areas = new Rectangle[cards];
        }
    }

    // Dependencias principais da view.
    GameScreen screen;
    /**
     * Context used for sounds, strings, skin and size units; getScreen returns it.
     */
    GameContext assets;
    Assets skin;
    Rectangle area;
    com.badlogic.gdx.scenes.scene2d.ui.Table table;
    GameSession match;
    Solitaire gameState;
    GameRules rules;
    /**
     * Set from computeViewSize's flag; true when the layout that adds three extra card widths
     * gives the larger cards, and it switches most placement branches in layout.
     */
    private boolean portrait;
    /**
     * Base animation time in seconds, read from the player's progress settings; almost every delay
     * in this view is a multiple of it.
     */
    private float duration;

    // Mapas de slots/areas usados para posicionar mao, montes e baralhos.
    Slot[] slots;
    /**
     * Per-card offset of the stock pile, set in layout to a tiny fraction of cardWidth.
     */
    float spacing;
    /**
     * Play area where thrown cards land and over which a dragged card counts as played.
     */
    Rectangle handArea;
    /**
     * One landing rectangle per player inside handArea, for the cards of the current trick.
     */
    Rectangle[] slotAreas;
    Image[] frames;
    /**
     * Stock size label; it stays null when layout returns early, which updateCounter checks for.
     */
    Label counter;
    float counterX;
    float counterY;
    /**
     * centerX and centerY are the center of the sideways turned trump card beside the stock.
     */
    float centerX;
    float centerY;

    // Metricas locais de layout para baralho, cartas e animacoes da mesa.
    float animTime = 0;
    private float cardWidth = 0;
    private float cardHeight = 0;

    // Estado temporario da interacao visual: foco, previews e pilha exposta.
    CardActor focusCard = null;
    /**
     * Actors created by fanOutCards for the point-card display and sent away by clearPile.
     */
    private ArrayList<CardActor> pileCards = null;
    /**
     * Toggle flag for the point-card display, flipped by each isModal call.
     */
    private boolean pileShown = false;

    @Override
    public GameContext getScreen() {
        return assets;
    }

    /**
     * Returns animTime, so callers get the length of the deal animation that layout scheduled.
     */
    @Override
    public float getSpacing() {
        return animTime;
    }

    /**
     * Returns the portrait flag computed in layout.
     */
    @Override
    public boolean isActive() {
        return portrait;
    }

    /**
     * Fades the placeholder out after a 0.1 s pause, waits another duration and then removes it.
     * The reference is cleared at once, so a second call does not schedule the fade again.
     */
    private void clearPreview() {
        com.badlogic.gdx.scenes.scene2d.Actor focus = focusCard;
        if (focus != null) {
            float delay = duration;
            focus.addAction(Actions.sequence(Actions.delay(0.1f),
                    Actions.alpha(0.0f, delay, Interpolation.sine),
                    Actions.delay(delay),
                    Actions.removeActor()));
            focusCard = null;
        }
        Card current = null;
        // In games with three or more slots, the turned trump's actor is also hidden;
        // findCardActor skips locked actors, so a locked one is left as it is.
        if (slots.length >= 3 && gameState != null) {
            current = gameState.current;
        }
        if (current != null) {
            com.badlogic.gdx.scenes.scene2d.Actor frame = findCardActor(current);
            if (frame != null) {
                frame.setVisible(false);
            }
        }
    }

    /**
     * A card counts as over the play area when more than 66% of one card's area overlaps handArea.
     * For a 100x150 card (15000), an overlap of 10000 gives 0.667 and passes, while 9900 gives
     * 0.66 and fails.
     */
    private boolean isOverlappingHand(CardActor card) {
        if (card == null) {
            return false;
        }
        float slotArea = cardWidth * cardHeight;
        return RectUtils.overlapArea(handArea,
                card.getX(), card.getY(), card.getWidth(), card.getHeight()) / slotArea > 0.66f;
    }

    /**
     * Feedback for a refused move: a tick sound and a pulse lasting a quarter of the base
     * duration.
     */
    private void rejectCard(final CardActor card) {
        assets.playSound("tick.wav");
        card.pulse(duration / 4, Interpolation.sine);
    }

    /**
     * Slides a played card into its landing rectangle over three quarters of duration. setHome
     * comes first so the actor's rest position is the new spot. At the end the card is flipped
     * with false, the value layout uses to reveal the user's dealt cards, and it is locked against
     * dragging and selection.
     */
    private void returnCardTo(final CardActor card, Rectangle hand) {
        float move = duration * 0.75f;
        card.setHome(hand.x, hand.y);
        card.addAction(sequence(delay(0.01f * move),
                moveTo(hand.x, hand.y, move, Interpolation.sine),
                run(new Runnable() {

                    @Override
                    public void run() {
                        card.setDraggable(false);
                        card.flip(false, 0.2f);
                        card.setSelectable(false);
                        // With three or more players, the trick cards are drawn as a stack in
                        // their landing spots.
                        if (slots.length >= 3) {
                            card.setStacked(true);
                        }
                    }
                })));
    }

    /**
     * Sends the trick just won, which is the last numPlayers cards of that seat's column, to the
     * seat's off-screen point. It does nothing when the column holds fewer cards than that.
     */
    private void dealPile(final int seat, boolean fromDrag, Card extra) {
        int numPlayers = rules.numPlayers;
        int numCards = gameState.columns[seat].cards.size();
        if (numCards < numPlayers) {
            return;
        }

        Slot slot = slotFor(seat);
        final float move = duration;
        // A dragged card needs the full duration to settle, so the collection waits longer. With
        // duration 0.5, a drag waits 0.5 and a click 0.1; the card matching extra starts another
        // 0.025 later.
        float delay = fromDrag ? move : move * 0.2f;
        float step = move / 20;
        for (int i = 0; i < numPlayers; i++) {
            final CardActor card = findCardActor(gameState.columns[seat].cards.get(numCards - 1 - i));
            if (card == null) {
                continue;
            }
            // Cancels any pending movement, such as the returnCardTo slide, so the new home wins.
            card.clearActions();
            boolean trump = extra != null && extra.sameAs(card.card);
            float localStep = trump ? step : 0.0f;
            Vector2 dst = slot.center;
            final float x = dst.x - cardWidth / 2.0f;
            final float y = dst.y - cardHeight / 2.0f;
            card.setHome(x, y);
            card.addAction(sequence(delay(delay + localStep),
                    run(new Runnable() {

                        @Override
                        public void run() {
                            // Raised when the move starts so the flying cards pass over everything
                            // else.
                            card.setZIndex(9999);
                        }
                    }),
                    moveTo(x, y, move, Interpolation.sine)));
        }
    }

    /**
     * Moves every card actor not listed in keeped to a point two card heights below the screen,
     * centred on the area; a null keeped sweeps them all. The actors are moved, not removed.
     */
    private void sweepCards(ArrayList<Card> keeped, float delay2) {
        float move = duration * 0.75f;
        float x = area.x + area.width / 2.0f;
        float y = -cardHeight * 2.0f;
        com.badlogic.gdx.utils.Array<com.badlogic.gdx.scenes.scene2d.Actor> children = table.getChildren();
        if (children == null) {
            return;
        }
        for (com.badlogic.gdx.scenes.scene2d.Actor actor : children) {
            if (!(actor instanceof CardActor)) {
                continue;
            }
            CardActor card = (CardActor) actor;
            boolean keep = false;
            if (keeped != null) {
                for (Card saved : keeped) {
                    if (card.card.sameAs(saved)) {
                        keep = true;
                        break;
                    }
                }
            }
            if (keep) {
                continue;
            }
            // Stagger by stacking order: an actor at z-index 30 leaves 0.3 s after one at z-index
            // 0, plus delay2.
            float localDelay = card.getZIndex() / 100.0f;
            card.resetState();
            card.setHome(x, y);
            card.addAction(sequence(delay(localDelay + delay2),
                    moveTo(x, y, move, Interpolation.sine)));
        }
    }

    /**
     * Lays the given cards out in rows from the top left of the area. They fly in from below the
     * screen, 0.1 duration apart, and the list replaces pileCards.
     */
    private void fanOutCards(ArrayList<Card> cards) {
        final float move = duration * 0.4f;
        float step = duration * 0.10f;
        float width = area.width;
        float height = area.height;
        float ratio = width / height;
        float maxCards;
        // How many cards fit in a row depends on the area's aspect ratio; for example a ratio of
        // 1.2 falls into the 1.5 band and gives 12.
        if (ratio <= 0.5) {
            maxCards = 6;
        } else if (ratio <= 0.7) {
            maxCards = 8;
        } else if (ratio <= 1.0) {
            maxCards = 10;
        } else if (ratio <= 1.5) {
            maxCards = 12;
        } else if (ratio <= 1.8) {
            maxCards = 14;
        } else {
            maxCards = 16;
        }

        float startX = area.x + width * 0.25f;
        float startY = 0 - cardHeight * 1.1f;
        float margin = assets.smallUnit;
        // Horizontal step that makes a full row span the width minus both margins. With a width of
        // 1000, a margin of 10, a card width of 100 and 12 per row, the step is (1000-20-100)/11 =
        // 80.
        float dx = (width - margin - margin - cardWidth) / (maxCards - 1.0f);
        float dy = cardHeight / 40;
        float y = area.y + height * 0.9f - cardHeight;
        pileCards = new ArrayList<>();
        float x = area.x + margin;
        int j = 0;
        for (int i = 0; i < cards.size(); i++) {
            Card gcard = cards.get(i);
            final CardActor card = new CardActor(this, gcard, startX, startY, cardWidth, cardHeight);
            card.setSelectable(true);
            card.toFront();
            card.resetState();
            table.addActor(card);
            pileCards.add(card);

            float localDelay = i * step;
            card.setHome(x, y);
            card.addAction(sequence(delay(localDelay),
                    moveTo(x, y, move, Interpolation.sine)));

            // Sound on even indices and on the last card only, so a long fan does not play one
            // sound per card.
            if (i % 2 == 0 || i == cards.size() - 1) {
                assets.playSoundAfter(card, "CARD", localDelay + move * 0.5f);
            }

            x += dx;
            y -= dy;
            j++;
            // After a full row, x returns to the left margin and y drops a further quarter card
            // below the small per-card cascade.
            if (j == maxCards) {
                j = 0;
                y -= cardHeight / 4;
                x = area.x + margin;
            }
        }
    }

    /**
     * End sequence for a Brisca win. phaseArg is the one-based winning seat. A label slides in
     * from the left to the winner's second hand spot, the winner's hand cards stay and are locked,
     * and the rest are swept. The result panel then opens, the label leaves to the right and
     * everything is swept. With duration 0.5 the label arrives at 1.5 s, the panel opens at 2.25
     * s, the label leaves at 3.25 s and the final sweep starts at 3.75 s.
     */
    private void playWinBrisca() {
        int seat = gameState.phaseArg;
        final float move = duration * 2;
        Slot slot = slotFor(seat - 1);
        Rectangle dst = slot.areas[1];
        float x = dst.x + cardWidth / 2.0f;
        float y = dst.y + cardHeight / 2.0f;
        // The bracketed colour prefix is colour markup, so the label style must have markup
        // enabled to render it as colour.
        final Label label = new Label("[#FF4C20]" + assets.getString("finish_label_winBrisca"), assets.getSkin(), "label_outline");
        label.setFontScale(1.25f);
        label.pack();
        label.setPosition(-cardWidth * 2.0f, y, Align.center);
        table.addActor(label);
        label.addAction(sequence(delay(move),
                moveToAligned(x, y, Align.center, duration, Interpolation.sine)));
        label.addAction(sequence(delay(move),
                run(new Runnable() {

                    @Override
                    public void run() {
                        // Raised only when the slide starts, so the label passes over every card
                        // actor.
                        label.setZIndex(99999);
                        if (counter != null) {
                            counter.setVisible(false);
                        }
                    }
                })));

        ArrayList<Card> keeped = new ArrayList<>();
        float startTime = move + duration;
        assets.playSoundAfter(label, "bad2.wav", startTime);
        clearPreview();
        // The winner's hand cards are kept back from the first sweep and locked when it starts.
        for (int i = 0; i < rules.cardsPerPlayer; i++) {
            Card card = gameState.columns[gameState.phaseArg - 1].foundation.getCard(i);
            if (card != null) {
                keeped.add(card);
                final CardActor actor = findCardActor(card);
                actor.addAction(sequence(delay(startTime),
                        run(new Runnable() {

                            @Override
                            public void run() {
                                actor.setDraggable(false);
                                actor.resetState();
                                actor.setSelectable(false);
                            }
                        })));
            }
        }
        sweepCards(keeped, startTime);

        float endTime = startTime + 1.5f * duration;
        label.addAction(sequence(delay(endTime),
                run(new Runnable() {

                    @Override
                    public void run() {
                        screen.showResultPanel(false, 0);
                    }
                })));

        float endTime2 = endTime + move;
        float endX = table.getStage().getWidth() + cardWidth * 2.0f;
        label.addAction(sequence(delay(endTime2),
                moveToAligned(endX, y, Align.center, duration, Interpolation.sine)));
        sweepCards(null, endTime2 + duration);
    }

    /**
     * End sequence for the phase 3 win, which is reached from tryPlayCard. The label goes to the
     * play area's centre, and the last trick of the winning seat's column is kept while the other
     * cards are swept. With duration 0.4 the label arrives at 0.6 s, the panel opens at 1.2 s, the
     * label leaves at 2.0 s and the final sweep starts at 2.4 s.
     */
    private void playWinKill3() {
        final float move = duration * 0.5f;
        float x = handArea.x + handArea.width / 2.0f;
        float y = handArea.y + handArea.height / 2.0f;
        final Label label = new Label("[#FF4C20]" + assets.getString("finish_label_winKill3"), assets.getSkin(), "label_outline");
        label.setFontScale(1.25f);
        label.pack();
        label.setPosition(-cardWidth * 2.0f, y, Align.center);
        table.addActor(label);
        label.addAction(sequence(delay(move),
                moveToAligned(x, y, Align.center, duration, Interpolation.sine)));
        float startTime = move + duration;
        assets.playSoundAfter(label, "bad2.wav", startTime);
        clearPreview();
        if (counter != null) {
            counter.setVisible(false);
        }

        ArrayList<Card> keeped = new ArrayList<>();
        int numPlayers = rules.numPlayers;
        int numCards = gameState.columns[gameState.phaseArg - 1].cards.size();
        // With fewer than numPlayers cards in that column the method returns here, after the label
        // is scheduled but before any sweep or result panel.
        if (numCards < numPlayers) {
            return;
        }
        for (int i = 0; i < numPlayers; i++) {
            Card card = gameState.columns[gameState.phaseArg - 1].cards.get(numCards - 1 - i);
            if (card != null) {
                keeped.add(card);
            }
        }
        sweepCards(keeped, startTime);

        float endTime = startTime + 1.5f * duration;
        label.addAction(sequence(delay(endTime),
                run(new Runnable() {

                    @Override
                    public void run() {
                        screen.showResultPanel(false, 0);
                    }
                })));

        float endTime2 = endTime + 2.0f * duration;
        float endX = table.getStage().getWidth() + cardWidth * 2.0f;
        label.addAction(sequence(delay(endTime2),
                moveToAligned(endX, y, Align.center, duration, Interpolation.sine)));
        sweepCards(null, endTime2 + duration);
    }

    /**
     * Draws a faint trump-suit card of currentValue, rotated like the turned trump and shifted a
     * quarter card left, at the bottom of the z order. With a start time of zero it is dimmed to
     * 0.30 at once; otherwise it starts at zero and fades to 0.30 after startTime. clearPreview
     * later removes it through focusCard.
     */
    private void addPlaceholderCard(float startTime) {
        float move = duration;
        final CardActor card = new CardActor(this, new Card(gameState.trump, gameState.currentValue), centerX - 0.75f * cardWidth, centerY - cardHeight / 2.0f, cardWidth, cardHeight);
        card.setOrigin(cardWidth / 2.0f, cardHeight / 2.0f);
        card.setRotation(270.0f);
        card.resetState();
        card.setZIndex(0);
        table.addActor(card);
        if (startTime == 0) {
            card.dim(0.30f);
        } else {
            card.dim(0.00f);
            card.addAction(sequence(delay(startTime),
                    alpha(0.30f, move, Interpolation.sine)));
        }
        focusCard = card;
    }

    /**
     * Only used when rules.change72 is 1. Every button is hidden first, and then a button is shown
     * only on the local player's turn, for the slot whose seat is the one-based currentColumn
     * minus one, and only while canPlaceCurrent holds.
     */
    private void updateChangeButtons(float initTime) {
        if (rules.change72 != 1) {
            return;
        }
        hideChangeButtons();
        for (int i = 0; i < slots.length; i++) {
            TextButton changeButton = slots[i].button;
            if (changeButton == null) {
                continue;
            }
            boolean enabled = false;
            if (isOwnTurn()
                    && slots[i].seat == gameState.currentColumn - 1
                    && gameState.canPlaceCurrent()) {
                enabled = true;
                // The label is rebuilt with the current suit code, so it names the card that can
                // be exchanged.
                changeButton.setText("  " + assets.getString("game_change" + gameState.getSuitCode()) + "  ");
            }
            // Since everything was just hidden, only the enabled buttons differ, and they become
            // visible after initTime.
            if (changeButton.isVisible() != enabled) {
                if (enabled) {
                    changeButton.addAction(sequence(delay(initTime), Actions.visible(true)));
                } else {
                    changeButton.setVisible(false);
                }
            }
        }
    }

    /**
     * Shows the stock size plus one, the value layout starts with, plus sub. The model has already
     * removed the drawn cards, so animateDraw passes how many draws have not yet started. With two
     * players and a stock of 10 after drawing, the first draw shows 12 and the second 11; an empty
     * stock gives an empty label.
     */
    private void updateCounter(int sub) {
        if (counter == null) {
            return;
        }
        if (match.round.isRoundOver()) {
            counter.setVisible(false);
        }
        String text = "";
        if (gameState.stock.size() > 0) {
            text += (gameState.stock.size() + 1 + sub);
        }
        counter.setText(text);
        counter.pack();
        counter.setPosition(counterX, counterY, Align.center);
        // Visibility is recomputed from the same count through the rules setting.
        counter.setVisible(shouldShowCounter(gameState.stock.size() + 1 + sub));
    }

    /**
     * Exchanges the positions of the two actors. The actor of current goes to the other actor's
     * home and turns +90 out of the sideways pose; the other goes to the first one's old home and
     * turns -90. Both are locked during the swap, and it returns 0 when either actor is missing.
     * The returned end time is initTime + 0.1m + m/2 + 2m; with a duration of 0.4 that is initTime
     * + 1.04.
     */
    private float swapCards(float initTime, final Card current, final Card saved) {
        // Read once, so the callbacks use the turn state as it was when the swap began.
        boolean canAdvance = match.canAdvance();
        final float move = duration;
        float delay = move * 0.1f;
        float timeDelay = move / 4;
        final CardActor currentViewCard = findCardActor(current);
        final CardActor inHandCard = findCardActor(saved);
        if (currentViewCard == null || inHandCard == null) {
            return 0;
        }
        currentViewCard.setSelectable(false);
        currentViewCard.setDraggable(false);
        inHandCard.setSelectable(false);
        inHandCard.setDraggable(false);
        float x1 = currentViewCard.homeX;
        float y1 = currentViewCard.homeY;
        final float x2 = inHandCard.homeX;
        final float y2 = inHandCard.homeY;
        assets.playSoundAfter(inHandCard, "change01.wav", initTime + move * 0.25f);
        float delayEnd = initTime + delay + timeDelay * 2;
        for (int i = 0; i < 2; i++) {
            final boolean isInHandCard = (i == 0);
            final CardActor card = (isInHandCard) ? currentViewCard : inHandCard;
            float x = (i == 0) ? x2 : x1;
            float y = (i == 0) ? y2 : y1;
            if (isInHandCard == false) {
                // The card going sideways turns about its own centre, so it stays at the trump
                // spot.
                card.setOrigin(cardWidth / 2.0f, cardHeight / 2.0f);
            }
            card.setHome(x, y);
            float localDelay = 0.0f + i * timeDelay;
            card.addAction(sequence(delay(delay + localDelay),
                    run(new Runnable() {

                        @Override
                        public void run() {
                            card.setZIndex(9999);
                        }
                    }),
                    moveTo(x, y, move, Interpolation.sine),
                    run(new Runnable() {

                        @Override
                        public void run() {
                            if (isInHandCard) {
                                card.setSelectable(canAdvance);
                            }
                        }
                    })));
            // This action is added after the move sequence with the same delay, so its z-index
            // wins: the card leaving the hand ends at 0, under the stock.
            card.addAction(sequence(delay(delay + localDelay),
                    run(new Runnable() {

                        @Override
                        public void run() {
                            card.setZIndex(isInHandCard ? 9999 : 0);
                        }
                    }),
                    rotateBy(isInHandCard ? +90.0f : -90.0f, move, Interpolation.sine)));

            // When it is not the local player's turn and the round goes on, the card reaching the
            // hand becomes draggable two durations after its move starts.
            if (canAdvance == false && isInHandCard && gameState.isRoundOver() == false) {
                card.addAction(sequence(delay(delay + localDelay + move * 2),
                        run(new Runnable() {

                            @Override
                            public void run() {
                                card.setDraggable(true);
                            }
                        })));
            }
        }
        updateChangeButtons(initTime + move);
        return delayEnd + move * 2;
    }

    /**
     * Fits the play area inside a free region picked by the anchor. Its width is the region width
     * minus one unit, clamped between a minimum and a maximum number of card widths, and its
     * height is clamped the same way in card heights; the box is centred in the region. For
     * example, a region 400 wide with a 10 unit, card width 100 and the MID anchor gives 390,
     * clamped to 266. When slots are missing or a slot has fewer than three areas, a fixed 200x200
     * box is returned.
     */
    private Rectangle computeHandArea(Anchor anchor) {
        if (slots == null || slots[0] == null) {
            return new Rectangle(100, 100, 200, 200);
        }
        Rectangle[] areas = slots[0].areas;
        if (areas == null || areas.length < 3) {
            return new Rectangle(100, 100, 200, 200);
        }
        float x0, x1, y0, y1;
        float minWidthRatio, maxWidthRatio, minHeightRatio, maxHeightRatio;
        int numPlayers = slots.length;
        float numCards = areas.length;
        float pixelUnit = assets.smallUnit;
        if (anchor == Anchor.RIGHT) {
            x0 = areas[(int) numCards - 1].x + cardWidth;
            x1 = area.x + area.width;
            y0 = area.y;
            y1 = area.y + area.height - 3.0f * pixelUnit;
            minWidthRatio = 1.20f;
            maxWidthRatio = 2.5f;
            minHeightRatio = 1.0f;
            maxHeightRatio = 1.66f;
        } else if (anchor == Anchor.MID) {
            // MID starts right of the turned trump, whose sideways width is cardHeight, and lies
            // between the local row and the first card of the last slot.
            x0 = centerX + cardHeight / 2.0f;
            x1 = area.x + area.width;
            y0 = areas[0].y + cardHeight;
            y1 = slots[numPlayers - 1].areas[0].y;
            minWidthRatio = 1.5f;
            maxWidthRatio = 2.66f;
            minHeightRatio = 1.0f;
            maxHeightRatio = 1.66f;
        } else if (anchor == Anchor.TOP) {
            x0 = area.x;
            x1 = area.x + area.width;
            y0 = areas[0].y + cardHeight;
            y1 = area.y + area.height - pixelUnit;
            minWidthRatio = 1.5f;
            maxWidthRatio = 3.5f;
            minHeightRatio = 1.0f;
            maxHeightRatio = 1.66f;
        } else {
            x0 = y0 = x1 = y1 = 0;
            minWidthRatio = minHeightRatio = 1.0f;
            maxWidthRatio = maxHeightRatio = 1.0f;
        }
        float w0 = x1 - x0;
        float hx = x0 + w0 / 2.0f;
        float wx = w0 - pixelUnit;
        wx = clamp(wx, cardWidth * minWidthRatio, cardWidth * maxWidthRatio);
        float h0 = y1 - y0;
        float hy = y0 + h0 / 2.0f;
        float hy2 = h0 - pixelUnit;
        hy2 = clamp(hy2, cardHeight * minHeightRatio, cardHeight * maxHeightRatio);
        return new Rectangle(hx - wx / 2.0f, hy - hy2 / 2.0f, wx, hy2);
    }

    /**
     * The lower bound is tested first, so when x0 exceeds x1 the result is x0.
     */
    private float clamp(float val, float x0, float x1) {
        return (val < x0) ? x0 : ((val > x1) ? x1 : val);
    }

    /**
     * Animates the draws after a trick. move.extra is the one-based seat that draws first and
     * nextColumn gives the next. Each move.cards entry flies to the first free hand spot of its
     * seat, offsetTime apart. For a drag with duration 0.4 and two players, the draws start at 0.6
     * s and 0.8 s and the change buttons update at 1.2 s.
     */
    private void animateDraw(final Move move, final boolean fromDrag) {
        float totalTime;
        float baseTime = duration;
        if (fromDrag) {
            totalTime = baseTime * 1.5f;
        } else {
            totalTime = baseTime * 0.5f;
        }
        float startTime = totalTime;
        float offsetTime = baseTime / 2;
        int drawerSeat = move.extra;
        for (int i = 0; i < rules.numPlayers; i++) {
            final int sub = rules.numPlayers - i - 1;
            Card card = move.cards[i];
            CardActor cardActor = findCardActor(card);
            Slot slot = slotFor(drawerSeat - 1);
            if (slot != null) {
                Rectangle dst = findFreeSlot(slot);
                if (dst != null) {
                    // getScore serves as the local seat, as in layout; in MODE_2PLAYERS both hands
                    // count as the viewer's, so both are shown and selectable.
                    boolean isPovPlayer = (match.getScore() == slot.seat || match.mode == GameMode.MODE_2PLAYERS);
                    final boolean flipUp = !isPovPlayer;
                    final boolean enabled = isPovPlayer;
                    cardActor.setHome(dst.x, dst.y);
                    float localDelay = startTime + i * offsetTime;
                    final CardActor inCardActor = cardActor;
                    cardActor.addAction(sequence(delay(localDelay),
                            run(new Runnable() {

                                @Override
                                public void run() {
                                    inCardActor.setZIndex(9999);
                                    inCardActor.toFront();
                                    updateCounter(sub);
                                }
                            }),
                            moveTo(dst.x, dst.y, baseTime, Interpolation.sine),
                            run(new Runnable() {

                                @Override
                                public void run() {
                                    inCardActor.setDraggable(flipUp);
                                    inCardActor.flip(flipUp, 0.2f);
                                    inCardActor.setSelectable(enabled);
                                }
                            })));
                    assets.playSoundAfter(inCardActor, "CARD", localDelay + baseTime * 0.25f);

                    // The card matching trump suit and currentValue is the turned trump being
                    // drawn, so it rotates back upright and the placeholder appears halfway
                    // through its move.
                    if (card.isCard(gameState.trump, gameState.currentValue)) {
                        final CardActor ninCardActor = cardActor;
                        cardActor.addAction(sequence(delay(localDelay),
                                run(new Runnable() {

                                    @Override
                                    public void run() {
                                        ninCardActor.setZIndex(9999);
                                        updateCounter(sub);
                                    }
                                }),
                                rotateBy(+90.0f, baseTime, Interpolation.sine)));
                        addPlaceholderCard(localDelay + baseTime * 0.5f);
                    }
                }
            }
            drawerSeat = gameState.nextColumn(drawerSeat);
        }
        updateChangeButtons(startTime + baseTime + offsetTime * (rules.numPlayers - 1));
    }

    /**
     * Plays a card from the hand. It is refused when the round is over, or when it is the local
     * player's turn while any card is still moving. The move is applied to the session before any
     * animation, then queued and animated. The returned flag reports whether the session accepted
     * it.
     */
    private boolean tryPlayCard(final CardActor card, boolean fromDrag, float initial) {
        if (match.round.isRoundOver()
                || (match.canAdvance() && isAnimating())) {
            rejectCard(card);
            return false;
        }

        Move move = new Move(card.card);
        boolean isRightMove = false;
        // In the tutorial only the first seat's moves are checked against the tutorial, and they
        // mark isRightMove for its refresh.
        if (match.mode == GameMode.MODE_TUTORIAL && gameState.currentColumn == 1) {
            isRightMove = true;
            if (screen.getTutorial().canAccept(move) == false) {
                rejectCard(card);
                return false;
            }
        }
        boolean result = match.applyResult(assets, move);
        if (result) {
            screen.queueMove(move);
            assets.playSound("THROW");
            // Total delay before the schedule resumes: 0.1 plus initial plus a half or full
            // duration, then 1.5 durations for a collected trick and half a duration per player
            // for draws. A click with duration 0.4, two players and draws gives 0.1+0.2+0.6+0.4 =
            // 1.3.
            float delay = 0.1f;
            delay += initial;
            if (fromDrag) {
                delay += duration;
            } else {
                delay += duration * 0.5f;
            }

            hideChangeButtons();
            if (fromDrag == false) {
                card.lift();
            }
            card.setSelectable(false);
            // Phase 3 ends the round at once, so no collection or draws are animated.
            if (gameState.phase == 3) {
                playWinKill3();
            } else {
                int drawerSeat = move.extra;
                // A positive extra means the trick is complete and names the one-based seat that
                // won it.
                if (drawerSeat >= 1) {
                    delay += duration * 1.5f;
                    dealPile(drawerSeat - 1, fromDrag, move.extraCard);
                    if (move.cards != null) {
                        animateDraw(move, fromDrag);
                        delay += duration * 0.5f * rules.numPlayers;
                    } else {
                        updateChangeButtons(0.2f);
                    }
                    if (gameState.isRoundOver()) {
                        if (gameState.phase == 2) {
                            playWinBrisca();
                        } else {
                            clearPreview();
                            screen.showResultPanel(false, 0);
                        }
                    }
                } else {
                    updateChangeButtons(0.2f);
                    if (gameState.isRoundOver()) {
                        screen.showResultPanel(false, 0);
                    }
                }
            }
            screen.refreshSchedule(false, delay);
        } else {
            rejectCard(card);
        }
        if (result && screen.getTutorial() != null) {
            screen.getTutorial().refresh(isRightMove);
        }
        return result;
    }

    /**
     * Builds the card of trump suit and currentValue that is exchanged for the turned card, and
     * applies a change move with it. On success it records an achievement chosen by rank, 7 or
     * lower giving one and higher the other, then animates the swap. The schedule resumes half a
     * duration after the swap's end time.
     */
    private boolean tryChangeCard(float initial) {
        Card saved = new Card(gameState.trump, gameState.currentValue);
        Move move = new Move(true, saved);
        boolean result = match.applyResult(assets, move);
        if (result) {
            boolean lowRank = saved.rank <= 7;
            AchievementManager.complete(assets, lowRank ? "change2" : "change7");
            screen.queueMove(move);
            hideChangeButtons();
            float delay = swapCards(initial, saved, gameState.current);
            // A change can end the round in phase 2, which runs the Brisca win sequence.
            if (gameState.phase == 2) {
                playWinBrisca();
            }
            screen.refreshSchedule(false, delay + duration * 0.5f);
        }
        return result;
    }

    /**
     * Only card actors count; labels and buttons with running actions do not block a play.
     */
    private boolean isAnimating() {
        com.badlogic.gdx.utils.Array<com.badlogic.gdx.scenes.scene2d.Actor> children = table.getChildren();
        if (children == null) {
            return false;
        }
        for (com.badlogic.gdx.scenes.scene2d.Actor child : children) {
            if (child instanceof CardActor == false) {
                continue;
            }
            CardActor cardActor = (CardActor) child;
            if (cardActor.hasActions()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan of the table children that returns the first unlocked card actor whose card is
     * sameAs the given one; a null card or no match gives null.
     */
    private CardActor findCardActor(Card card) {
        if (card == null) {
            return null;
        }
        com.badlogic.gdx.utils.Array<com.badlogic.gdx.scenes.scene2d.Actor> children = table.getChildren();
        if (children == null) {
            return null;
        }
        for (com.badlogic.gdx.scenes.scene2d.Actor child : children) {
            if (child instanceof CardActor == false) {
                continue;
            }
            CardActor cardActor = (CardActor) child;
            if (cardActor.card.sameAs(card) && cardActor.isLocked() == false) {
                return cardActor;
            }
        }
        return null;
    }

    /**
     * Returns the first hand area whose centre is not covered by any of the seat's hand card
     * actors. When every area is covered and there are as many areas as cards, it returns the
     * first area whose own card has moved off it. Otherwise it returns null.
     */
    private Rectangle findFreeSlot(Slot slot) {
        cards.Foundation playerColumn = gameState.columns[slot.seat].foundation;
        Vector2 centerPos = new Vector2();
        for (Rectangle area : slot.areas) {
            area.getCenter(centerPos);
            boolean intersect = false;
            for (Card card : playerColumn.getCards()) {
                if (card == null) {
                    continue;
                }
                if (findCardActor(card).contains(centerPos)) {
                    intersect = true;
                    break;
                }
            }
            if (intersect == false) {
                return area;
            }
        }
        if (slot.areas.length == playerColumn.size()) {
            for (int i = 0; i < playerColumn.size(); i++) {
                Rectangle area = slot.areas[i];
                Card card = playerColumn.getCard(i);
                area.getCenter(centerPos);
                CardActor cardActor = findCardActor(card);
                if (cardActor != null && cardActor.contains(centerPos) == false) {
                    return area;
                }
            }
        }
        return null;
    }

    /**
     * With three or more players, each seat throws to its own fixed landing spot; with two, the
     * least covered spot is used.
     */
    private Rectangle currentHandArea() {
        if (slots != null && slots.length > 2) {
            return slotAreaFor(gameState.currentColumn);
        }
        return closestSlotArea();
    }

    /**
     * Maps a one-based seat to its landing rectangle through its view index. With three players,
     * view 0 maps to area 1, 1 to area 2 and 2 to area 0. With four, the mapping is 1, 3, 2, 0 in
     * both orientations. Other player counts give null.
     */
    private Rectangle slotAreaFor(int seat) {
        if (slots == null || slots.length == 0 || slots.length != slotAreas.length) {
            return closestSlotArea();
        }
        int i = slotIndexOf(seat - 1);
        if (slots.length == 3) {
            if (i == 0) {
                return slotAreas[1];
            }
            if (i == 1) {
                return slotAreas[2];
            }
            return slotAreas[0];
        } else if (slots.length == 4) {
            if (portrait) {
                if (i == 0) {
                    return slotAreas[1];
                }
                if (i == 1) {
                    return slotAreas[3];
                }
                if (i == 2) {
                    return slotAreas[2];
                }
                return slotAreas[0];
            } else {
                if (i == 0) {
                    return slotAreas[1];
                }
                if (i == 1) {
                    return slotAreas[3];
                }
                if (i == 2) {
                    return slotAreas[2];
                }
                return slotAreas[0];
            }
        }
        return null;
    }

    /**
     * Adds up how much each played card overlaps each landing spot and returns the least covered
     * spot. Ties go to the lower index, and an empty waste gives spot 0; for two spots with a card
     * on spot 0, spot 1 is returned.
     */
    private Rectangle closestSlotArea() {
        if (gameState.waste.size() == 0) {
            return slotAreas[0];
        }
        float[] intersections = new float[slotAreas.length];
        for (Card card : gameState.waste) {
            CardActor cardActor = findCardActor(card);
            if (cardActor == null) {
                continue;
            }
            Rectangle actorArea = cardActor.getBounds();
            for (int i = 0; i < slotAreas.length; i++) {
                intersections[i] += RectUtils.intersectionArea(slotAreas[i], actorArea);
            }
        }
        int imin = 0;
        float mval = intersections[0];
        for (int i = 1; i < intersections.length; i++) {
            if (intersections[i] < mval) {
                mval = intersections[i];
                imin = i;
            }
        }
        return slotAreas[imin];
    }

    /**
     * Asks Layout.fitScale for two candidate card widths. The first uses cardsPerPlayer and
     * 3*aspect, the second cardsPerPlayer+3 and 2.15*aspect. The larger wins; the Settings2 fields
     * carry the width in scrollSpeed and, in enabled, whether the second won, which layout stores
     * as portrait. The aspect factor is 1.2 for three columns, 1.3 for four and 1.0 otherwise.
     */
    private Settings2 computeViewSize() {
        int size = gameState.columns.length;
        float cardsPerPlayer = ((GameRules) match.rules).cardsPerPlayer;
        float aspect = size == 3 ? 1.2f : size == 4 ? 1.3f : 1.0f;
        float scale0 = Layout.fitScale(area.width, area.height,
                cardsPerPlayer, 3.0f * aspect);
        float scale1 = Layout.fitScale(area.width, area.height,
                cardsPerPlayer + 3.0f, 2.15f * aspect);
        Settings2 output = new Settings2();
        if (scale0 >= scale1) {
            output.scrollSpeed = scale0;
            output.enabled = false;
        } else {
            output.scrollSpeed = scale1;
            output.enabled = true;
        }
        return output;
    }

    private void hideChangeButtons() {
        if (rules.change72 != 1 || slots == null) {
            return;
        }
        for (int i = 0; i < slots.length; i++) {
            com.badlogic.gdx.scenes.scene2d.Actor button = slots[i].button;
            if (button != null) {
                button.setVisible(false);
            }
        }
    }

    // Sends the exposed pile cards off screen and removes them.
    private void clearPile() {
        // Sends the fan back to its off-screen start point, last card first, 0.04 duration apart,
        // each moving over 0.2 duration before it is removed; a sound plays on every third card.
        final float move = duration;
        float delay = move * 0.20f;
        float timeDelay = move * 0.04f;
        if (pileCards != null && pileCards.size() > 0) {
            Rectangle dst = area;
            float startX = dst.x + dst.width * 0.25f;
            float startY = 0 - cardHeight * 1.1f;
            for (int i = 0; i < pileCards.size(); i++) {
                final CardActor card = pileCards.get(pileCards.size() - i - 1);
                card.setHome(startX, startY);
                float localDelay = i * timeDelay;
                card.addAction(sequence(delay(localDelay),
                        moveTo(startX, startY, delay, Interpolation.sine),
                        Actions.removeActor()));
                if (i % 3 == 0) {
                    assets.playSoundAfter(card, "CARD", localDelay + delay * 0.5f);
                }
            }
        }
    }

    @Override
    public void touchDown(final CardActor card, float x, float y, int button) {
        // Locked actors ignore every touch.
        if (card.isLocked()) {
            return;
        }
        // Button value 2 toggles the play-area frame: it is shown only on the local turn while the
        // card overlaps the area and the model allows playing it. Value 3 plays the card in place
        // if it overlaps the area and otherwise rejects it.
        if (button == 2) {
            if (isOwnTurn() && isOverlappingHand(card) && gameState.canPlay(card.card)) {
                showHighlights();
            } else {
                hideHighlights();
            }
        } else if (button == 3) {
            hideHighlights();
            if (isOverlappingHand(card)) {
                tryPlayCard(card, false, 0);
            } else {
                rejectCard(card);
            }
        }
    }

    @Override
    public boolean touchUp(CardActor card, float x, float y, int button) {
        if (card.isLocked()) {
            return false;
        }
        // The landing spot is read before tryPlayCard, because playing changes currentColumn and
        // the waste that currentHandArea reads.
        if (button == 3) {
            if (card.isPlayable() == false) {
                assets.playSound("button.wav");
                return false;
            }
            Rectangle hand = currentHandArea();
            if (tryPlayCard(card, true, 0)) {
                returnCardTo(card, hand);
            } else {
                assets.playSound("tick.wav");
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Rebuilds the whole table from the session state and stores the collaborators that every
     * other method reads.
     */
    @Override
    public void layout(GameScreen screen, Stage stage, com.badlogic.gdx.scenes.scene2d.ui.Table table, Rectangle area) {
        this.screen = screen;
        this.assets = screen.getGame();
        this.skin = assets.getAssets();
        this.table = table;
        this.area = area;
        this.match = screen.getSession();
        this.gameState = (Solitaire) match.round;
        this.rules = (GameRules) match.rules;
        this.duration = screen.getGame().getProgress().animDuration;
        this.animTime = 0;

        // While an online game still has an empty seat, only a waiting label is shown and slots
        // stay null, which buildContent checks for.
        if (match.mode.isOnline() && match.match.hasEmptySlot()) {
            String text = UiStrings.localize(assets, UiStrings.preparingGameMessage);
            Label label = new Label(text, assets.getSkin(), "label_outline");
            label.setPosition(area.x + area.width / 2.0f, area.y + area.height / 2.0f, Align.center);
            table.addActor(label);
            return;
        }
        float screenWidth = stage.getWidth();
        float screenHeight = stage.getHeight();
        float screenRatio = screenWidth / screenHeight;
        Settings2 settings = computeViewSize();
        cardWidth = settings.scrollSpeed;
        this.portrait = settings.enabled;
        // The user's card size setting scales the fitted width, and the height follows from the
        // card aspect ratio.
        cardWidth *= assets.getSettings().cardSizeFactor;
        cardHeight = cardWidth / Layout.cardWidthRatio;
        // Keeps both sizes positive, so the divisions by card size in this class stay finite.
        if (cardWidth <= 0 || cardHeight <= 0) {
            cardWidth = 1;
            cardHeight = 1;
        }
        float h2 = area.y + area.height / 2.0f;
        float hlim = assets.smallUnit;

        int numCards = rules.cardsPerPlayer;
        int numPlayers = rules.numPlayers;
        float finalProcess = duration;
        // The deal animation plays only in multi-round matches whose deal has not yet been marked
        // for this mode; markModeDealt is scheduled once it ends.
        boolean firstTime = (match.round.isSingleRound() == false && match.wasDealtBefore(assets) == false);

        // Setup players card slots.
        slots = new Slot[numPlayers];
        // Slot i gets seat (local + i) mod numPlayers. With four players and local seat 2, the
        // slots hold seats 2, 3, 0, 1.
        int seatPlayer = match.getScore();
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Slot(seatPlayer, rules.cardsPerPlayer);
            seatPlayer += 1;
            if (seatPlayer >= slots.length) {
                seatPlayer = 0;
            }
            // Side opponents in 3 and 4 player games get an overlapping fan of cards.
            boolean opponent1st = (i == 0);
            boolean opponent2nd1v1 = (i == 1 && numPlayers == 2);
            if (opponent1st == false && opponent2nd1v1 == false) {
                // Side opponents get a fan whose first card centre is sx0,sy0 and which steps by
                // sdx,sdy per card.
                float sx0, sy0;
                float sdx, sdy;
                if (slots.length == 3) {
                    // With three players, slot 1 starts near the right edge and steps left, and
                    // slot 2 starts near the left and steps right, both near the top and rising a
                    // sixth of a card each step.
                    float y0 = area.y + area.height;
                    sx0 = 0;
                    sy0 = y0 - cardHeight * 0.65f;
                    sdx = cardWidth / 4f;
                    sdy = cardHeight / 6f;
                    if (i == 1) {
                        sx0 = area.x + area.width * 0.87f + sdx;
                        sdx = -sdx;
                    } else if (i == 2) {
                        sx0 = area.x + area.width * 0.13f - sdx;
                    }
                } else if (slots.length == 4) {
                    if (portrait) {
                        sx0 = 0;
                        sy0 = 0;
                        sdx = cardWidth / 6f;
                        sdy = cardHeight / 8f;
                        // In portrait, slot 1 fans from the lower right, going left and down, slot
                        // 2 from the upper right, going left, and slot 3 from the upper left,
                        // going right.
                        if (i == 1) {
                            sy0 = area.y + cardHeight * 0.50f + sdy;
                            sx0 = area.x + area.width * 0.9f + cardWidth * 0.25f + sdx;
                            sdx = -sdx;
                            sdy = -sdy;
                        } else if (i == 2) {
                            sy0 = area.y + area.height - cardHeight * 0.65f;
                            sx0 = area.x + area.width * 0.9f + cardWidth * 0.25f + sdx;
                            sdx = -sdx;
                        } else if (i == 3) {
                            sy0 = area.y + area.height - cardHeight * 0.65f;
                            sx0 = area.x + area.width * 0.10f - cardWidth * 0.75f + sdx + sdx;
                        }

                    } else {
                        float y0 = area.y + area.height;
                        sx0 = 0;
                        sy0 = y0 - cardHeight * 0.65f;
                        sdx = cardWidth / 6f;
                        sdy = cardHeight / 8f;
                        if (i == 1) {
                            sx0 = area.x + area.width * 0.9f + cardWidth * 0.25f + sdx;
                            sdx = -sdx;
                        } else if (i == 2) {
                            // In landscape, slot 2 sits at mid width, raised two steps, with a
                            // much flatter rise of a 32nd of a card.
                            sx0 = area.x + area.width * 0.5f - sdx;
                            sy0 += sdy * 2.0f;
                            sdy = cardHeight / 32f;
                        } else if (i == 3) {
                            sx0 = area.x + area.width * 0.10f - cardWidth * 0.75f + sdx + sdx;
                        }
                    }
                } else {
                    // Any other player count stacks the fan at the origin.
                    sx0 = 0;
                    sy0 = 0;
                    sdx = 0;
                    sdy = 0;
                }
                for (int j = 0; j < numCards; j++) {
                    slots[i].areas[j] = new Rectangle(sx0 - cardWidth / 2.0f, sy0 - cardHeight / 2.0f, cardWidth, cardHeight);
                    sx0 += sdx;
                    sy0 += sdy;
                }
                continue;
            }
            // Local player row, and the facing opponent row in two-player games.
            float dy = cardHeight + hlim + (area.height / 2.0f - cardHeight * 0.5f);
            dy /= 2.0f;
            float y0;
            if (i == 0) {
                y0 = h2 - dy;
            } else {
                y0 = h2 + dy;
            }
            if (portrait) {
                // In portrait the rows are pinned instead: the local one a unit above the bottom
                // and the other at the top edge.
                y0 = (i == 0) ? (area.y + hlim + cardHeight / 2.0f) : (area.y + area.height - cardHeight / 2.0f);
            }
            // Shrinks the right margin dx and the gap idx by 15% per pass, up to ten times, until
            // the row fits in 85% of the width. If it still does not fit on the last pass, both
            // drop to zero.
            float dx = hlim * 1.50f;
            float gap = hlim * 0.5f;
            float idx = gap;
            float maxWidth = area.width * 0.85f;
            for (int j = 0; j <= 10; j++) {
                if (dx + cardWidth * numCards + (numCards - 1) * idx >= maxWidth) {
                    dx *= 0.85f;
                    idx *= 0.85f;
                    if (j == 10) {
                        idx = 0;
                        dx = 0;
                    }
                } else {
                    break;
                }
            }
            // Right-aligned: the first card centre is placed so the row ends dx from the area's
            // right edge.
            float x0 = area.x + area.width - dx
                    - cardWidth * numCards - idx * (numCards - 1) + cardWidth / 2.0f;
            // On a wide screen the row is instead centred in the part of the area right of a six
            // largeUnit margin, with the unshrunk gap.
            if (screenWidth > screenHeight) {
                float xm = assets.largeUnit * 6;
                x0 = area.x + xm + (area.width - xm) / 2.0f
                        - (cardWidth * numCards + gap * (numCards - 1)) / 2.0f + cardWidth / 2.0f;
                idx = gap;
            }
            if (portrait) {
                x0 = cardWidth / 2.0f + (area.width / 2.0f + area.x
                        - (cardWidth * numCards + gap * (numCards - 1)) / 2.0f);
            } else {
                gap = idx;
            }
            float dx0 = cardWidth + gap;
            // When shrinking gave up and the row is still wider than the area, the cards overlap
            // evenly from the left edge. For a width of 500, card width 120 and five cards, the
            // step is (500-120)/4 = 95.
            if (dx == 0 && gap == 0) {
                if (cardWidth * numCards + gap * (numCards - 1) >= area.width) {
                    x0 = area.x + cardWidth / 2.0f;
                    dx0 = (area.width - cardWidth) / (numCards - 1);
                }
            }
            for (int j = 0; j < numCards; j++) {
                slots[i].areas[j] = new Rectangle(x0 - cardWidth / 2.0f, y0 - cardHeight / 2.0f, cardWidth, cardHeight);
                x0 += dx0;
            }
        }

        // Off-screen point of each seat, where its won cards are sent.
        for (int i = 0; i < numPlayers; i++) {
            float dx0, dy0;
            // Slot 0 sends tricks below the bottom centre; the others default to above the top,
            // with side seats pushed past the left or right edge. In four-player portrait, slot 1
            // exits at the bottom right.
            if (i == 0) {
                dx0 = screenWidth / 2.0f;
                dy0 = 0 - cardHeight * 1.5f;
            } else {
                dy0 = screenHeight + cardHeight * 1.5f;
                if (numPlayers == 2) {
                    if (i == 1) {
                        dx0 = screenWidth / 2.0f;
                    } else {
                        dx0 = 0;
                    }
                } else if (numPlayers == 3) {
                    if (i == 1) {
                        dx0 = screenWidth + cardHeight * 1.5f;
                    } else if (i == 2) {
                        dx0 = 0 - cardHeight * 1.5f;
                    } else {
                        dx0 = 0;
                    }
                } else if (numPlayers == 4) {
                    if (portrait) {
                        if (i == 1) {
                            dy0 = 0 - cardHeight * 1.5f;
                            dx0 = screenWidth + cardHeight * 1.5f;
                        } else if (i == 2) {
                            dx0 = screenWidth + cardHeight * 1.5f;
                        } else if (i == 3) {
                            dx0 = 0 - cardHeight * 1.5f;
                        } else {
                            dx0 = 0;
                        }
                    } else {
                        if (i == 1) {
                            dx0 = screenWidth + cardHeight * 1.5f;
                        } else if (i == 2) {
                            dx0 = screenWidth / 2.0f;
                        } else if (i == 3) {
                            dx0 = 0 - cardHeight * 1.5f;
                        } else {
                            dx0 = 0;
                        }
                    }
                } else {
                    dx0 = 0;
                }
            }
            slots[i].center = new Vector2(dx0, dy0);
        }

        // The stock is placed relative to the local row's first card: half a card further left on
        // wide screens, and in portrait 1.25 cards left but not past the area's edge.
        float startX = (slots != null && slots[0] != null) ? slots[0].areas[0].x : 0;
        if (screenWidth > screenHeight) {
            startX = startX - cardWidth * 0.50f;
        }
        if (portrait) {
            startX = Math.max(area.x, slots[0].areas[0].x - cardWidth * 1.25f);
        }
        float centerDeskX = startX - cardWidth / 2.0f;
        float centerDeskY = area.y + area.height / 2.0f - cardHeight / 2.0f;

        // With more than two players the stock is pulled to the area's left edge, and further left
        // on narrow screens below a 0.7 ratio.
        if (numPlayers > 2) {
            if (screenRatio < 0.7f) {
                centerDeskX = Math.min(centerDeskX, area.x - cardWidth / 2.0f);
            }
            centerDeskX = Math.min(area.x + hlim, centerDeskX);
        }

        if (numPlayers > 2 && portrait) {
            // In portrait with side opponents, the stock moves down to the lower third.
            centerDeskY = area.y + area.height * 0.33f - cardHeight / 2.0f;
        }

        // Center of the turned-up trump card beside the stock.
        centerX = centerDeskX + cardWidth / 2.0f
                + (cardWidth * 0.33f);
        centerY = centerDeskY + cardHeight / 2.0f;
        // The anchor choice follows where free space is left once the rows and stock are placed.
        final Anchor anchor = (portrait) ? ((numPlayers > 2) ? Anchor.TOP : Anchor.RIGHT) : Anchor.MID;

        this.handArea = computeHandArea(anchor);
        // Border thickness is a tenth of a unit, but at least one pixel.
        float lh = Math.max(1.0f, hlim / 10.0f);
        Image[] fs = ImageFactory.createBorders(SHADOW_COLOR, handArea.x, handArea.y, handArea.x + handArea.width, handArea.y + handArea.height, lh);
        frames = fs;
        for (Image f : fs) {
            table.addActor(f);
            f.setVisible(false);
        }

        slotAreas = new Rectangle[numPlayers];

        float slotCount = numPlayers;
        // Spreads the landing spots over numPlayers+1 equal divisions. A 500-wide area with four
        // players gives centres 100, 200, 300 and 400 from its left edge.
        float dhx = handArea.width / (slotCount + 1.0f);
        for (int i = 0; i < slotAreas.length; i++) {
            float f = handArea.x + (i + 1.0f) * dhx;
            slotAreas[i] = new Rectangle(f - cardWidth / 2.0f,
                    handArea.y + handArea.height / 2.0f - cardHeight / 2.0f,
                    cardWidth, cardHeight);
        }
        // Alternate spots are nudged up and down by a unit, so the trick cards do not line up.
        if (numPlayers == 3) {
            slotAreas[0].y += hlim;
            slotAreas[1].y -= hlim;
            slotAreas[2].y += hlim;
        } else if (numPlayers == 4) {
            if (portrait) {
                slotAreas[0].y += hlim;
                slotAreas[1].y -= hlim;
                slotAreas[2].y += hlim;
                slotAreas[3].y -= hlim;
            } else {
                slotAreas[0].y += 0;
                slotAreas[1].y -= hlim;
                slotAreas[2].y += hlim;
                slotAreas[3].y += 0;
            }
        }

        // Deal or place the players' hand cards.
        float offsetTime = 0;
        // A finished round gets no cards, stock or counter; counter stays null and animTime stays
        // 0.
        if (match.round.isRoundOver()) {
            return;
        }
        ArrayList<CardActor> dealerCards = null;
        // The first deal is round-robin: for each card index, one card to each seat, starting with
        // the one-based currentColumn. Cards start hidden, left of the area, 0.35 duration apart.
        // Two players with three cards each and duration 0.4 give six cards, the last starting at
        // 0.7 s.
        if (firstTime && gameState.currentColumn != 0) {
            dealerCards = new ArrayList<>();
            float clearX = area.x - cardWidth * 2.1f;
            float clearY = area.y + area.height / 2.0f - cardHeight / 2.0f;
            int phaseDealer = gameState.currentColumn;
            for (int i = 0; i < rules.cardsPerPlayer; i++) {
                for (int j = 0; j < rules.numPlayers; j++) {
                    int drawerSeat = phaseDealer - 1;
                    Slot slot = slotFor(drawerSeat);
                    Card card = gameState.columns[drawerSeat].foundation.getCard(i);
                    card.hidden = true;
                    final CardActor cardActor = new CardActor(this, card, clearX, clearY, cardWidth, cardHeight);
                    cardActor.setSelectable(false);
                    cardActor.toFront();

                    table.addActor(cardActor);
                    boolean reallyIsUser = (match.getScore() == slot.seat || match.mode == GameMode.MODE_2PLAYERS);
                    if (reallyIsUser) {
                        dealerCards.add(cardActor);
                    }
                    Rectangle dst = slot.areas[i];
                    float x = dst.x;
                    float y = dst.y;
                    cardActor.setHome(x, y);
                    final CardActor incardActor = cardActor;
                    final boolean interactive = reallyIsUser;
                    cardActor.addAction(sequence(delay(offsetTime),
                            moveTo(x, y, finalProcess * 0.8f, Interpolation.sine),
                            run(new Runnable() {

                                @Override
                                public void run() {
                                    if (interactive) {
                                        incardActor.setDraggable(false);
                                    }
                                }
                            })));
                    assets.playSoundAfter(cardActor, "CARD", offsetTime + finalProcess * 0.45f);
                    if (reallyIsUser) {
                        // The viewer's cards are revealed two durations after their own start.
                        cardActor.flip(false, offsetTime + finalProcess * 2f);
                    }
                    offsetTime += finalProcess * 0.35f;
                    phaseDealer = gameState.nextColumn(phaseDealer);
                }
            }
        } else {

            // Without a deal, the hand cards are placed directly, face down except for the
            // viewer's, and selectable only for the viewer.
            for (Slot slot : slots) {
                boolean intro = (match.getScore() == slot.seat || match.mode == GameMode.MODE_2PLAYERS);
                if (gameState.columns == null) {
                    continue;
                }
                for (int i = 0; i < gameState.columns[slot.seat].foundation.size(); i++) {
                    Card card = gameState.columns[slot.seat].foundation.getCard(i);
                    if (card == null) {
                        continue;
                    }
                    card.hidden = (intro == false);
                    Rectangle dst = slot.areas[i];
                    float x = dst.x;
                    float y = dst.y;
                    CardActor cardActor = new CardActor(this, card, x, y, cardWidth, cardHeight);
                    cardActor.setSelectable(intro);
                    cardActor.toFront();
                    table.addActor(cardActor);
                }
            }
        }

        // Off-screen point left of the area where the trump and stock start their entry slide.
        float deskX = -cardWidth * 1.25f;
        float deskY = area.y + area.height / 2.0f - cardHeight / 2.0f;
        Card current = gameState.current;
        if (current != null) {
            // On the first deal the trump slides in while turning to -90; otherwise it is placed
            // at 270, the same sideways pose.
            if (firstTime) {
                CardActor cardActor = new CardActor(this, current, deskX, deskY, cardWidth, cardHeight);
                cardActor.setOrigin(cardWidth / 2.0f, cardHeight / 2.0f);
                cardActor.toFront();
                table.addActor(cardActor);
                float x = centerX - cardWidth / 2.0f;
                float y = centerY - cardHeight / 2.0f;
                cardActor.setHome(x, y);
                cardActor.addAction(sequence(delay(offsetTime),
                        parallel(moveTo(x, y, finalProcess * 0.8f, Interpolation.sine),
                                rotateTo(-90.0f, finalProcess, Interpolation.sine))));
                offsetTime += finalProcess * 0.75f;
            } else {
                final CardActor cardActor = new CardActor(this, current, centerX - cardWidth / 2.0f, centerY - cardHeight / 2.0f, cardWidth, cardHeight);
                cardActor.setOrigin(cardWidth / 2.0f, cardHeight / 2.0f);
                cardActor.setRotation(270.0f);
                cardActor.toFront();
                table.addActor(cardActor);
            }
        } else {
            // When no trump card is left and the round goes on, the faint placeholder stands in
            // its spot.
            if (gameState.isRoundOver() == false) {
                addPlaceholderCard(0);
            }
        }
        if (firstTime && dealerCards != null && dealerCards.size() >= 1) {
            // The dealt mark is scheduled once, on the first viewer card, and all viewer cards
            // become selectable only when the whole entry has finished.
            dealerCards.get(0).addAction(sequence(delay(offsetTime),
                    run(new Runnable() {

                        @Override
                        public void run() {
                            match.markModeDealt(assets);
                        }
                    })));
            for (final CardActor cardActor : dealerCards) {
                cardActor.addAction(sequence(delay(offsetTime),
                        run(new Runnable() {

                            @Override
                            public void run() {
                                cardActor.setSelectable(true);
                            }
                        })));
            }
        }
        // The stock steps left and up by 0.0014 of a card width per card, so a 100-pixel card
        // gives 0.14 pixels per card.
        spacing = cardWidth * 0.004f * 0.35f;

        // Stock cards.
        for (int i = 0; i < gameState.stock.size(); i++) {
            Card card = gameState.stock.get(i);
            CardActor cardActor = new CardActor(this, card, centerDeskX - i * spacing, centerDeskY + i * spacing, cardWidth, cardHeight);
            // On the first deal each stock card starts at the off-screen point and slides to its
            // spot after the hand and trump animations.
            if (firstTime) {
                float x = cardActor.getX();
                float y = cardActor.getY();
                cardActor.setPosition(deskX, deskY);
                cardActor.setHome(x, y);
                cardActor.addAction(sequence(delay(offsetTime),
                        moveTo(x, y, finalProcess, Interpolation.sine)));
            }
            if (i == 0) {
                cardActor.toFront();
            }
            table.addActor(cardActor);
        }
        if (firstTime) {
            offsetTime += finalProcess;
        }

        // Card stock counter adjust.
        boolean showStockCounter = shouldShowCounter(gameState.stock.size() + 1);
        // The label shows the stock size plus one and is empty when the stock is empty.
        String text = "";
        if (gameState.stock.size() > 0) {
            text = "" + (gameState.stock.size() + 1);
        }
        counterX = centerDeskX + cardWidth * 0.65f;
        counterY = centerDeskY + cardHeight * (portrait ? 0.55f : 0.85f);
        counter = new Label(text, assets.getSkin(), "label_outline");
        counter.setFontScale(0.75f);
        counter.pack();
        counter.setPosition(counterX, counterY, Align.center);
        counter.setVisible(showStockCounter);
        table.addActor(counter);
        if (firstTime) {
            // During the first deal the counter stays hidden until the stock has arrived.
            if (showStockCounter) {
                counter.setVisible(false);
                counter.addAction(sequence(delay(offsetTime),
                        Actions.visible(true)));
            }
        }

        // Rebuilds the current trick starting from the seat returned by getPendingTop. With three
        // or more players each card goes to its seat's fixed spot, and with two they fill the
        // spots in order; cards beyond the spot count are skipped.
        int localSeat = gameState.getPendingTop();
        for (int index = 0; index < gameState.waste.size(); index++) {
            if (index >= slotAreas.length) {
                break;
            }
            Card card = gameState.waste.get(index);
            Rectangle dst = slotAreas[index];
            if (numPlayers > 2) {
                dst = slotAreaFor(localSeat);
            }
            CardActor actor = new CardActor(this, card, dst.x, dst.y, dst.width, dst.height);
            actor.toFront();
            if (numPlayers >= 3) {
                actor.setStacked(true);
            }
            table.addActor(actor);
            localSeat = gameState.nextColumn(localSeat);
        }
        // Stores the full entry time so callers can wait for the deal to finish through
        // getSpacing.
        this.animTime = offsetTime;
    }

    /**
     * Creates the change buttons when rules.change72 is 1: one for slot 0 and, in MODE_2PLAYERS,
     * one for the facing slot 1. A button is centred on its row's mean x, a third of a card below
     * the local row or above the facing one. It stays hidden until updateChangeButtons enables it.
     */
    @Override
    public void buildContent(com.badlogic.gdx.scenes.scene2d.ui.Table table) {
        if (rules.change72 == 1 && slots != null) {
            int numPlayers = rules.numPlayers;
            for (int i = 0; i < slots.length; i++) {
                boolean opponent1st = (i == 0);
                boolean opponent2nd1v1 = (i == 1 && numPlayers == 2 && match.mode == GameMode.MODE_2PLAYERS);
                if (opponent1st == false && opponent2nd1v1 == false) {
                    continue;
                }
                GameContext assets = this.assets;
                float bw = assets.largeUnit * 18.0f;
                float bh = assets.smallUnit * 2.5f;
                Vector2 centerPos = new Vector2();
                float cx = 0;
                float cy = 0;
                for (Rectangle area : slots[i].areas) {
                    area.getCenter(centerPos);
                    cx += centerPos.x;
                    // The rows are horizontal, so the last area's centre y serves for the whole
                    // row.
                    cy = centerPos.y;
                }
                cx = cx / slots[i].areas.length;
                float y0;
                if (i == 0) {
                    y0 = cy - cardHeight * 0.33f;
                } else {
                    y0 = cy + cardHeight * 0.33f;
                }
                TextButton changeButton = new TextButton("  " + assets.getString("game_change7") + "  ", assets.getSkin(), "button_normal");
                changeButton.getLabel().setFontScale(0.8f);
                changeButton.addListener(new ClickListener() {

                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        tryChangeCard(0);
                    }
                });
                ButtonStyler.apply(changeButton, ButtonStyler.ButtonStyle.STYLE_GREEN, assets.getAssets().uiControlsAtlas);
                changeButton.setSize(bw, bh);
                changeButton.setPosition(cx, y0, Align.center);
                table.addActor(changeButton);

                if (i == 0) {
                    table.addActor(changeButton);
                } else if (i == 1) {
                    // The facing player's button is wrapped in a transformed container turned 180
                    // degrees, so it reads the right way up from the other side of the device.
                    com.badlogic.gdx.scenes.scene2d.ui.Container<TextButton> container = new com.badlogic.gdx.scenes.scene2d.ui.Container<TextButton>(changeButton);
                    container.setTransform(true);
                    container.setOrigin(bw / 2.0f, bh / 2.0f);
                    container.setRotation(180);
                    container.setSize(bw, bh);
                    container.setPosition(cx, y0, Align.center);
                    table.addActor(container);
                }
                changeButton.setVisible(false);
                slots[i].button = changeButton;
            }
            updateChangeButtons(0.1f);
        }
    }

    /**
     * Replays a queued move. A throw plays the card as a drag and then, after a delay, slides it
     * to the landing spot read before the play. A card that is lifted waits two durations instead
     * of 0.1 s. Moves without a card, unknown types and missing actors return false.
     */
    @Override
    public boolean handleKey(app.game.Move move, float initial) {
        float move2 = duration;
        Move cardMove = (Move) move;
        if (cardMove == null) {
            return false;
        }
        if (cardMove.card == null) {
            return false;
        }
        if (cardMove.type == Move.MoveType.CARD_THROW) {
            CardActor cardActor = findCardActor(cardMove.card);
            if (cardActor == null) {
                return false;
            }
            final Rectangle whand = currentHandArea();
            final CardActor scardActor = cardActor;
            float delay = initial + ((cardActor.isRaised()) ? move2 * 2 : 0.1f);
            boolean valid = tryPlayCard(cardActor, true, initial);
            if (valid) {
                cardActor.addAction(sequence(delay(delay),
                        run(new Runnable() {

                            @Override
                            public void run() {
                                scardActor.setDraggable(false);
                                scardActor.setZIndex(9999);
                                returnCardTo(scardActor, whand);
                            }
                        })));
            }
            return valid;
        } else if (cardMove.type == Move.MoveType.CARD_CHANGE) {
            return tryChangeCard(initial);
        }
        return false;
    }

    /**
     * Toggles the display of the local player's won cards that score points: the first call fans
     * them out, the next sends them away. It returns the new shown state.
     */
    @Override
    public boolean isModal() {
        if (this.pileShown == false) {
            final int seat = match.getScore();
            CardList cards = gameState.columns[seat].cards;
            ArrayList<Card> points = new ArrayList<>();
            for (int i = 0; i < cards.size(); i++) {
                Card card = cards.get(i);
                if (CardPoints.pointsOf(card) > 0) {
                    points.add(card);
                }
            }
            fanOutCards(points);
            pileShown = true;
        } else {
            clearPile();
            pileShown = false;
        }
        return pileShown;
    }

    /**
     * rules.showRemainingCards: 0 hides the counter, 1 always shows it, 2 shows it only at six
     * cards or fewer, and any other value hides it.
     */
    private boolean shouldShowCounter(int count) {
        int showRemainingCards = rules.showRemainingCards;
        if (showRemainingCards == 0) {
            return false;
        }
        if (showRemainingCards == 1) {
            return true;
        }
        if (showRemainingCards == 2) {
            return count <= 6;
        }
        return false;
    }

    private boolean isOwnTurn() {
        return match.canAdvance();
    }

    private void showHighlights() {
        for (Image subFrame : frames) {
            subFrame.setVisible(true);
        }
    }

    private void hideHighlights() {
        for (Image subFrame : frames) {
            subFrame.setVisible(false);
        }
    }

    /**
     * Takes a zero-based seat and returns null when no slot holds it.
     */
    private Slot slotFor(int seat) {
        for (Slot slot : slots) {
            if (slot.seat == seat) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Returns 0 for an unknown seat, which maps it to the local player's slot.
     */
    private int slotIndexOf(int seat) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].seat == seat) {
                return i;
            }
        }
        return 0;
    }
}
