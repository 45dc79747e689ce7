/*
 * Builds and runs the card table of a scene2d screen. layout() reads the session, round and rules,
 * sizes the cards and places every seat's hand, the stock, the discard, two fountain drop targets
 * and two buttons, and it may play a deal animation; most other methods read the fields it sets.
 * Touch input arrives through touchDown and touchUp, and moves from elsewhere arrive through
 * handleKey; a real move always goes through tryPlayCard, which checks the Move with the session,
 * queues it and animates the card. After a move, refreshAfterMove copies the bottom seat's hand
 * order into its board column and updates the deck count, the draggable cards and the fountains.
 * At round end the counters and buttons hide, the stock and discard slide away, and every seat is
 * sorted and tinted by group.
 */
package app.game2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import cards.Card;
import cards.CardList;
import cards.CardSet;
import cards.Layout;
import app.context.UiStrings;
import app.ui2.Assets;
import app.ui2.CardActor;
import app.ui2.GameContext;
import app.ui2.GameScreen;
import app.ui2.GameSession;
import app.ui2.PanelBase;
import app.ui2.PileLayout;
import app.ui.ColorUtils;
import app.ui.RectUtils;

/**
 * Passed as owner to every CardActor and PileLayout it creates.
 */
public class TableActor extends PanelBase {
    /**
     * RGBA8888 tints for the fountains and buttons: hiddenTint when the settings report no dark
     * text, highlightTint when they do.
     */
    private static final Color hiddenTint = new Color(0xffffff80);
    private static final Color highlightTint = new Color(0x20202080);
    /**
     * Outline drawn around every card that is tinted as part of a found group.
     */
    private static final Color outlineColor = new Color(0x00000070);

    /**
     * Set by layout(); most methods read these and must not run before it. board and rules are
     * casts of the session's round and rules.
     */
    GameScreen screen;
    GameContext player;
    Assets assets;
    Stage stage;
    Table table;
    GameSession gameState;
    Match board;
    ChinchonRules rules;
    DealAnimator layoutHelper;
    /**
     * Compact flag chosen by computeLayout. It moves the deck, keeps the hand to one card list,
     * and is what isActive() reports.
     */
    private boolean isCompact;
    /**
     * Base duration copied from the progress animDuration. Most animation times and delays are
     * fractions or multiples of it.
     */
    private float unitSize;

    /**
     * Index 0 is the local seat shown at the bottom. The other seats follow in id order and wrap
     * at the player count.
     */
    PlayerSeat[] seats;

    /**
     * Offset between stacked cards in the stock and discard. Each card sits one spacing further
     * left and up than the card below it.
     */
    float spacing;
    Label countLabel;
    /**
     * Centre of the deck count label, kept so updateCountLabel can re-centre the label after its
     * text changes.
     */
    float countX, countY;

    /**
     * The left fountain is drop zone 1 and the base of the discard; the right one is zone 2 and
     * the face-down throw target. Their bounds are copied once in layout and are what getDropZone
     * tests, so the pulse scaling does not change them.
     */
    Image leftFountain;
    Rectangle leftBounds;
    Image rightFountain;
    Rectangle rightBounds;
    ImageButton updateButton;
    ImageButton groupButton;

    private float baseCardWidth = 3.2f;
    private float baseCardHeight = 8.0f;

    /**
     * Time at which the deal sequence built by layout ends; getSpacing returns it.
     */
    float animationEnd = 0.0f;
    private float cardWidth = 0;
    private float cardHeight = 0;

    /**
     * Positions computed in layout: the base of the stock, the base of the discard, and the throw
     * target over the right fountain.
     */
    float deckX = 0, deckY = 0;
    float drawX = 0, drawY = 0;
    float throwX = 0, throwY = 0;

    /**
     * Created on first use by drawFallbackPileViewer and reused after that.
     */
    PileLayout fallbackPile = null;

    Rectangle areaBounds;

    /**
     * Card under the current touch. touchDown sets it, and a release (pointer 3) clears it.
     */
    CardActor focusedCard = null;

    // Deck size at the last count update
    private int lastDeckSize = 0;

    // Comparators for hand sorting
    Comparator<Card> columnFirst = new Comparator<Card>() {
        @Override
        public int compare(Card o1, Card o2) {
            // Orders cards by suit, then by rank within a suit, both ascending. For example, suit
            // 1 rank 7 sorts before suit 2 rank 1, and suit 1 rank 3 sorts before suit 1 rank 7.
            return o1.suit == o2.suit ? o1.rank >= o2.rank ? 1 : -1
                    : o1.suit >= o2.suit ? 1 : -1;
        }
    };

    /**
     * Orders cards by rank, then by suit within a rank. For example, rank 3 of suit 2 sorts before
     * rank 4 of suit 1.
     */
    Comparator<Card> rankFirst = new Comparator<Card>() {
        @Override
        public int compare(Card o1, Card o2) {
            return o1.rank == o2.rank ? o1.suit >= o2.suit ? 1 : -1
                    : o1.rank >= o2.rank ? 1 : -1;
        }
    };

    // Sorting phase: 1 - auto, 2 - by columns, 3 - by ranks
    private int phase = 1;

    /**
     * Returns a card whose drag or tap did not become a move, with a tick sound.
     */
    private void sendCardBack(CardActor cardActor) {
        player.playSound("tick.wav");

        // inDeck and inDraw hold stock and discard membership.
        boolean inDeck = board.stock.contains(cardActor.card);
        boolean inDraw = board.discard.contains(cardActor.card);
        if (inDeck || inDraw) {
            // A quarter of unitSize; with unitSize 0.4 the card slides home in 0.1.
            float duration = unitSize / 4f;

            PileLayout activePile = getActivePile();
            // Drops go through the active pile, so a stock or discard card is taken out of it
            // before heading back to its stack position.
            activePile.remove(cardActor);
            // The high z-index draws the returning card above the cards it passes.
            cardActor.setZIndex(9999);
            cardActor.animateToHome(duration, Interpolation.sine);
            if (inDeck) {
                // Only a stock card becomes selectable again; a discard card keeps its state.
                cardActor.setSelectable(true);
            }
        } else {
            // A hand card goes back into its own pile at the pending insert position, or into the
            // local pile if it has none.
            PileLayout pile = cardActor.getPile();
            if (pile == null) pile = getActivePile();
            pile.insertAtPending(cardActor);
        }
    }

    /**
     * Moves a played card to its new place on the table. With isThrowAction it goes to the throw
     * target over the right fountain. Otherwise it goes onto the discard stack, one spacing step
     * left and up per discard card: with 3 cards and spacing 0.5 it lands at (drawX - 1.5, drawY +
     * 1.5).
     */
    private void animateCardTo(final CardActor cardActor, final boolean isThrowAction, float duration) {
        float x, y;
        if (isThrowAction) {
            x = throwX;
            y = throwY;
        } else {
            x = drawX - board.discard.size() * spacing;
            y = drawY + board.discard.size() * spacing;
            // Only the bottom card of a stack is drawn stacked, so a card placed above others
            // clears the flag.
            if (board.discard.size() > 1) cardActor.setStacked(false);
        }
        // Group tints and outlines belong to the hand, so they are cleared when the card leaves
        // it.
        cardActor.setTint(null);
        cardActor.setOutline(null);
        // Home is set first, so a later sendCardBack returns the card here and not to the hand.
        cardActor.setHome(x, y);
        cardActor.addAction(
                Actions.sequence(
                        Actions.delay(duration * 0.01f),
                        Actions.moveTo(x, y, duration, Interpolation.sine),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // A card sent to the discard becomes unselectable and turns face
                                // down over 0.2 seconds once it lands; a thrown card keeps its
                                // state.
                                if (!isThrowAction) {
                                    cardActor.setSelectable(false);
                                    cardActor.setFaceUp(false, 0.2f);
                                }
                            }
                        })
                )
        );
    }

    // Sync the local pile to its board column, or notify the screen when they differ
    private void tryAutoPlay() {
        // canPlayPile is also false for a null pile or an out-of-range seat, so those cases also
        // reach screen.onAccept().
        PileLayout activePile = getActivePile();
        if (!canPlayPile(activePile, getCurrentSeat())) screen.onAccept(); else if (activePile != null) showPile(activePile, getCurrentSeat());
    }

    /**
     * Runs after every release and after every tap that tried a move. The order is: hand sync,
     * deck count, draggable cards, then fountain visibility.
     */
    private void refreshAfterMove(boolean needNewCard) {
        tryAutoPlay();
        updateCountLabel();
        updateCardInteractivity(false, 0f);
        updateFountainVisibility();
    }

    /**
     * Round-end display for every seat. After a delay each seat's cards become unselectable, then
     * its hand is sorted by group and written into its board column, and its groups are tinted.
     * With justDealt the delays are fixed short values; otherwise they follow baseDelay, so
     * baseDelay 0.2 and moveDuration 0.4 give a start delay of 0.4.
     */
    private void animateSeats(boolean justDealt, float baseDelay) {
        float startDelay = justDealt ? 0.1f : baseDelay + player.getProgress().moveDuration * 0.5f;

        // Gap between successive card tints, so group cards light up one by one. It is zero right
        // after dealing, so all cards tint together.
        float sortDelay = justDealt ? 0f : unitSize * 0.05f;

        // Sort and tint the groups of every seat
        for (int i = 0; i < seats.length; i++) {
            final PlayerSeat seat = seats[i];

            boolean isLocal = gameState.getScore() == seat.playerId || gameState.mode == GameSession.GameMode.MODE_2PLAYERS;
            // Without board columns no seat has anything to sort or tint.
            if (board.columns == null) continue;

            // Make the seat's cards unselectable after the start delay
            screen.tasks.schedule(startDelay, new Runnable() {
                @Override
                public void run() {
                    ArrayList<Card> cards = getPileForSeat(seat.playerId).getCards();
                    if (cards == null) return;
                    for (Card card : cards) {
                        CardActor cardActor = findActorFor(card);
                        if (cardActor != null) cardActor.setSelectable(false);
                    }
                }
            });

            // Tint the found groups with the seat's colour
            final Color color = FinishPanel.playerColors[i];
            // Tints start half a move after the unselect step; startDelay 0.4 and moveDuration 0.4
            // give 0.6.
            final float colorDelay = justDealt ? 0.2f : startDelay + player.getProgress().moveDuration * 0.5f;

            screen.tasks.schedule(colorDelay, new Runnable() {
                @Override
                public void run() {
                    // This code runs after colorDelay has passed, and tintCardAfter then waits
                    // extraDelay from that moment. Tints therefore land at about twice colorDelay
                    // plus a tenth of animDuration, plus one sortDelay per card.
                    float extraDelay = justDealt ? 0.3f : colorDelay + player.getProgress().animDuration * 0.1f;
                    // Sorting first rewrites the hand and the board column in group order, and the
                    // solver below then reads that sorted pile.
                    sortPile(1, seat.pile, seat.playerId);
                    ArrayList<Card> cards = getPileForSeat(seat.playerId).getCards();
                    HandSolver.Arrangement arr = new HandSolver(rules).solve(new CardSet(cards));
                    if (arr == null) return;
                    int g = 0;
                    for (CardSet set : arr.groups) {
                        g++;
                        for (Card card : set) {
                            CardActor cardActor = findActorFor(card);
                            if (cardActor != null) {
                                extraDelay += sortDelay;
                                // The first group takes the seat colour, taken from
                                // FinishPanel.playerColors by seat index. Every later group uses
                                // the same colour at 1.5 times saturation.
                                tintCardAfter(cardActor, g == 1 ? color : ColorUtils.scaleSaturation(color, 1.5f),
                                        outlineColor, extraDelay);
                            }
                        }
                    }
                }
            });
        }
    }

    // Enlarge the fountain the card is dragged over
    private void pulseFountains(int zones) {
        // Scales the fountain of the given zone to 1.28 over 0.05 seconds and returns the other
        // fountain to 1; any other zone value resets both. Does nothing until layout has created
        // both fountains.
        if (rightFountain == null || leftFountain == null) return;

        float leftScale = zones == 1 ? 1.28f : 1f;
        float rightScale = zones == 2 ? 1.28f : 1f;

        leftFountain.addAction(Actions.scaleTo(leftScale, leftScale, 0.05f));
        rightFountain.addAction(Actions.scaleTo(rightScale, rightScale, 0.05f));
    }

    /**
     * Reorders a pile by phase and pushes the result to the board column of playerId. Phase 1 puts
     * the solver's groups first, in solver order, then the leftover cards sorted by suit. Phase 2
     * sorts by suit then rank; any other value sorts by rank then suit.
     */
    private void sortPile(int sortPhase, PileLayout pile, int playerId) {
        ArrayList<Card> source = pile.getCards();
        ArrayList<Card> p1 = null;
        ArrayList<Card> p2 = null;

        // Sort by groups, columns or ranks
        if (sortPhase == 1) {
            HandSolver.Arrangement arr = new HandSolver(rules).solve(new CardSet(source));
            if (arr != null) {
                // The list is rebuilt only when the solver found an arrangement; otherwise the
                // pile keeps its order.
                source.clear();
                // Fill the group cards
                for (CardSet set : arr.groups) source.addAll(set);
                if (arr.leftover!= null)Collections.sort(arr.leftover, columnFirst);
                source.addAll(arr.leftover);
            }
        } else {
            Collections.sort(source, sortPhase == 2 ? columnFirst : rankFirst);
        }

        // Split into two halves when the pile has two rows
        if (pile.getPileCount() == 1) {
            p1 = source;
        } else {
            p1 = new ArrayList<>();
            p2 = new ArrayList<>();
            // With two rows the first row takes the extra card of an odd count: 7 cards give half
            // = 4, so the rows hold 4 and 3.
            int half = (source.size() + 1) / 2;
            for (int j = 0; j < half; j++) p1.add(source.get(j));
            for (int j = half; j < source.size(); j++) p2.add(source.get(j));
        }

        // A one-row pile gets null as its second list.
        pile.refill(p1, p2);
        showPile(pile, playerId);
    }

    // Tint the cards of each group found in the local hand
    private void highlightGroups(boolean justDealt, float baseDelay) {
        // No tints in tutorial mode, or when auto-grouping is turned off in the settings.
        if (gameState.mode == GameSession.GameMode.MODE_TUTORIAL) return;

        if (player.getSettings().chinchonAutoGroup > 0) {
            Color color = new Color(0x00C200FF);
            Color color2 = new Color(0x0093FFFF);
            // Gap between successive tints. For unitSize 0.4 it is 0.02, so the third group card
            // tints at baseDelay + 0.06.
            float extraDelay = unitSize * 0.05f;

            ArrayList<Card> cards = getActivePile().getCards();
            HandSolver.Arrangement arr = new HandSolver(rules).solve(new CardSet(cards));
            // Cards now linked to a neighbour count as already grouped. If they differ from the
            // solver's group cards, every hand card is cleared at baseDelay, before the first new
            // tint lands.
            CardSet existingSet = new CardSet();
            if (cards != null) {
                for (Card card : cards) {
                    CardActor cardActor = findActorFor(card);
                    if (cardActor != null && (cardActor.isLinkedLeft() || cardActor.isLinkedRight())) {
                        existingSet.add(card);
                    }
                }
            }
            CardSet newSet = new CardSet();
            if (arr != null) for (CardSet set : arr.groups) newSet.addAll(set);
            if (!CardSet.sameCards(existingSet, newSet) && cards != null) {
                for (Card card : cards) {
                    CardActor cardActor = findActorFor(card);
                    if (cardActor != null) tintCardAfter(cardActor, null,null, baseDelay);
                }
            }
            // The clearing above still runs when the solver finds no arrangement, which leaves the
            // hand untinted.
            if (arr == null) return;
            int g = 0;
            for (CardSet set : arr.groups) {
                g++;
                for (Card card : set) {
                    CardActor cardActor = findActorFor(card);
                    if (cardActor != null) {
                        baseDelay += extraDelay;
                        // The first group gets color and every later group gets color2.
                        tintCardAfter(cardActor, g == 1 ? color : color2,
                                outlineColor, baseDelay);
                    }
                }
            }
        }
    }

    /**
     * Sets tint and outline after delay through an action on the card. Passing null for both
     * clears them.
     */
    private void tintCardAfter(final CardActor cardActor, final Color tint, final Color outline, float delay) {
        cardActor.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
            @Override
            public void run() {
                cardActor.setTint(tint);
                cardActor.setOutline(outline);
            }
        })));
    }

    /**
     * Copies the pile's card order into the board column for seat. The split point is the second
     * row's size, or -1 for a one-row pile. A seat outside the columns is ignored.
     */
    private void showPile(PileLayout pile, int seat) {
        if (seat >= 0 && seat < board.columns.length) {
            int p2split = pile.getPileCount() == 2 ? pile.getPileSize(2) : -1;
            board.columns[seat].replaceCards(pile.getCards(), p2split);
        }
    }

    /**
     * Refreshes the stock count text. When the stock has grown since the last call, it also lays
     * every stock card out again at its stacked position.
     */
    private void updateCountLabel() {
        if (countLabel == null) return;
        if (gameState.round.isRoundOver()) countLabel.setVisible(false);

        int size = board.stock.size();
        // An empty stock shows no number.
        String count = board.stock.size() > 0 ? "" + size : "";
        countLabel.setText(count);
        countLabel.pack();
        countLabel.setPosition(countX, countY, Align.center);
        countLabel.setVisible(isDrawEnabled());
        countLabel.setZIndex(99999);

        // Example of the re-layout: stock index 2 with spacing 0.5 goes to (deckX - 1, deckY + 1).
        // Only index 0 is drawn stacked, and no card is draggable until updateCardInteractivity
        // enables the top.
        if (size > lastDeckSize) {
            float duration = unitSize / 4f;

            for (int index = 0; index < board.stock.size(); index++) {
                CardActor cardActor = findActorFor(board.stock.get(index));
                if (cardActor == null) continue;
                cardActor.setLayer(0);
                cardActor.setSelectable(true);
                float x = deckX - index * spacing;
                float y = deckY + index * spacing;
                cardActor.setHome(x, y);
                cardActor.addAction(Actions.sequence(Actions.delay(0f),
                        Actions.moveTo(x, y, duration, Interpolation.sine))
                );
                cardActor.setStacked(index == 0);
                cardActor.setOrigin(cardWidth / 2f, cardHeight / 2f);
                cardActor.setDraggable(false);
            }

            // After three quarters of an animation the quarter-length moves above have ended. The
            // stock cards are then raised above other actors, and the label above them, so the
            // number stays on top.
            float delay = 0f + getScreen().getProgress().animDuration * 0.75f;
            screen.tasks.schedule(delay, new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < board.stock.size(); i++) {
                        Card card = board.stock.get(i);
                        Actor actor = findActorFor(card);
                        if (actor != null) actor.setZIndex(9999);
                    }
                    countLabel.setZIndex(99999);
                }
            });
        }

        // Updated on every call, so a shrinking stock only lowers the baseline for the next
        // comparison.
        lastDeckSize = size;
    }

    /**
     * Decides what the local player can touch, in this order: hand piles, then the stock and
     * discard tops, then the group tints.
     */
    private void updateCardInteractivity(boolean justDealt, float baseDelay) {
        boolean disabled = board.isRoundOver();
        int currentPlayerSeat = getCurrentSeat();

        // Disable card piles of all other players
        for (PlayerSeat seat : seats) seat.pile.setCardsState(false, seat.playerId == currentPlayerSeat && !disabled);

        // Stock and discard tops are not draggable by default
        CardActor cardActor = findActorFor(board.stock.top());
        if (cardActor != null) cardActor.setDraggable(false);
        cardActor = findActorFor(board.discard.top());
        if (cardActor != null) cardActor.setDraggable(false);

        // Pick up an available card
        final ArrayList<CardActor> newDraggable = isLocalTurn() && board.isColumnFull() ? new ArrayList<CardActor>() : null;
        // Stock and discard tops become draggable only on the local turn while isColumnFull is
        // true. That is the state in which tryPlayCard turns a release into a draw move.
        if (newDraggable != null) {
            cardActor = findActorFor(board.stock.top());
            if (cardActor != null) newDraggable.add(cardActor);
            cardActor = findActorFor(board.discard.top());
            if (cardActor != null) newDraggable.add(cardActor);
        }

        // Enable dragging now or after the given delay
        if (newDraggable != null) {
            for (final CardActor actor : newDraggable) {
                // With a positive delay, dragging is enabled by a delayed action on the card. The
                // top cannot be grabbed before baseDelay ends, which is the end of the deal when
                // layout calls this.
                if (baseDelay > 0f) actor.addAction(Actions.sequence(Actions.delay(baseDelay), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        actor.setDraggable(true);
                    }
                })));
                else
                    actor.setDraggable(true);
            }
        }

        // Highlight card sets accordingly
        highlightGroups(justDealt, baseDelay);
    }
    /**
     * Public sort entry, used through startSortAnimation. After baseDelay plus half a unitSize it
     * resets phase to 1 and runs the group sort, with a sound unless hitless. The groups solved
     * from the hand as it is now are tinted from that same moment, a tenth of unitSize apart: for
     * unitSize 0.4 and baseDelay 0.1 the sort runs at 0.3 and tints land at 0.34, 0.38 and so on.
     */
    private void sortAllPiles(boolean hitless, float baseDelay) {
        final Color color = new Color(0x00C200FF);
        final Color color2 = new Color(0x0093FFFF);
        float initialDelay = 0.5f * unitSize;
        float extraDelay = baseDelay + initialDelay;
        screen.tasks.schedule(extraDelay, new Runnable() {
            @Override
            public void run() {
                if (!hitless) player.playSound("change01.wav");
                phase = 1;
                // cycleSortMode leaves phase at 2, so the next button press sorts by suit.
                cycleSortMode();
            }
        });
        float subDelay = unitSize * 0.1f;           // Delay between tinted cards

        // Get the cards of the active pile
        ArrayList<Card> cards = getActivePile().getCards();
        HandSolver.Arrangement arr = new HandSolver(rules).solve(new CardSet(cards));
        if (arr == null) return;
        int g = 0;
        for (CardSet set : arr.groups) {
            g++;
            for (Card card : set) {
                CardActor cardActor = findActorFor(card);
                if (cardActor != null) {
                    extraDelay += subDelay;
                    tintCardAfter(cardActor, g == 1 ? color : color2, outlineColor, extraDelay);
                }
            }
        }
    }

    /**
     * Toggles only the right fountain. It shows while the round runs, on the local turn, while the
     * column is not full, and while board.canPlayFromColumn(true) holds.
     */
    private void updateFountainVisibility() {
        if (rightFountain == null) return;
        boolean fountain = !board.isRoundOver() && isLocalTurn() && !board.isColumnFull() && board.canPlayFromColumn(true);
        rightFountain.setVisible(fountain);
    }

    // Click on button changes the grouping mode and backgrounds
    private void toggleGroupMode() {
        // Flips the auto-group setting and swaps the button image to match. Turning it off clears
        // tint and outline from linked hand cards; turning it on tints the groups at once.
        player.getSettings().toggleChinchonAutoGroup();
        int mode = player.getSettings().chinchonAutoGroup;
        String resName = mode == 0 ? "butautogroup0" : "butautogroup1";
        groupButton.getStyle().imageUp = new TextureRegionDrawable(player.getAssets().getUiControlsRegion(resName));
        if (mode == 0) {
            ArrayList<Card> cards = getActivePile().getCards();
            if (cards == null) return;
            for (Card card : cards) {
                CardActor cardActor = findActorFor(card);
                if (cardActor != null) {
                    if (cardActor.isLinkedLeft() || cardActor.isLinkedRight()) {
                        cardActor.setTint(null);
                        cardActor.setOutline(null);
                    }
                }
            }
        } else {
            highlightGroups(false, 0);
        }
    }

    // Rotates between sort modes
    private void cycleSortMode() {
        // Sorts the local pile with the current phase, then advances phase through 1, 2, 3 and
        // back to 1. After layout the first press groups, the second sorts by suit and the third
        // by rank.
        sortPile(phase, getActivePile(), getCurrentSeat());
        if (++phase >= 4) phase = 1;
    }

    // Slide the given cards off the table to the left
    private float animateCardList(ArrayList<Card> list, float baseDelay) {
        // Returns the time the last card arrives. For unitSize 0.6, 10 cards and baseDelay 1:
        // duration is 0.198, each start is 0.0198 later, the last card starts at 1.198, and the
        // method returns 1.396. A card without an actor still adds its step.
        float x1, y1;

        float duration = unitSize * 0.33f;
        float subDelay = 0.1f * duration;
        float delay = baseDelay;

        // Target is left of the area, vertically centered
        x1 = -cardWidth * 1.25f;
        // Target is a quarter card beyond the left edge, centred vertically in the area, the same
        // point the deal starts from.
        y1 = areaBounds.y + areaBounds.height / 2 - cardHeight / 2;
        for (Card card : list) {
            delay += subDelay;
            CardActor cardActor = findActorFor(card);
            if (cardActor == null) continue;
            cardActor.setHome(x1, y1);
            cardActor.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(x1, y1, duration, Interpolation.sine)));
        }
        delay += duration;
        return delay;
    }

    /**
     * True only when the pile holds the same cards as the seat's board column. A missing pile,
     * board or column array, or a seat outside the column range, gives false.
     */
    private boolean canPlayPile(PileLayout pile, int currentPlayerSeat) {
        if (pile != null && board != null && board.columns != null) {
            ArrayList<Card> playerCards = pile.getCards();
            if (currentPlayerSeat < 0 || currentPlayerSeat >= board.columns.length)
                return false;
            return CardList.sameCards(board.columns[currentPlayerSeat].cards, new CardList(playerCards));
        } else return false;
    }

    /**
     * Turns a card into a Move and applies it. While the column is full, only a stock card
     * (CARD_GET_DECK) or a discard card (CARD_GET_DRAWS) makes a move, and any other card gives
     * null. Otherwise the card is thrown, face down when throwDrop is set. On success the move is
     * queued and animated; on failure the card goes back. Returns whether the session accepted the
     * move.
     */
    private boolean tryPlayCard(CardActor cardActor, boolean throwDrop, boolean beforeGrip, float baseDelay) {
        boolean mustThrow = board.isColumnFull();

        Move move;
        if (mustThrow) {
            boolean throwDrawCard = board.stock.contains(cardActor.card);
            // inDeck is true for a card on the discard.
            boolean inDeck = board.discard.contains(cardActor.card);
            if (throwDrawCard)
                move = new Move(Move.MoveType.CARD_GET_DECK, cardActor.card);
            else if (inDeck) move = new Move(Move.MoveType.CARD_GET_DRAWS, cardActor.card);
            else move = null;
        } else move = new Move(Move.MoveType.CARD_THROW, cardActor.card, throwDrop);

        // Check tutorial barriers
        boolean tutorialMode = false;
        if (gameState.mode == GameSession.GameMode.MODE_TUTORIAL) {
            // Tutorial checks apply only while board.current is 1. A rejected move returns the
            // card and is never applied.
            if (board.current == 1) {
                tutorialMode = true;
                if (!screen.getTutorial().canAccept(move)) {
                    sendCardBack(cardActor);
                    return false;
                }
            }
        }

        // Read before applyResult runs. It picks the short animation and skips the extra refresh
        // wait.
        boolean onlineCommand = isLocalTurn();

        // Verify move results in local game else card back
        boolean moveOK = gameState.applyResult(player, move);
        if (moveOK) {
            // Only moves the session accepted are queued.
            screen.queueMove(move);

            // Delay other moves
            float moveDelay = baseDelay + 0.1f;
            if (!mustThrow) {
                // Animate the thrown card onto its pile
                float cardDuration = onlineCommand ? unitSize * 0.15f : player.getProgress().moveDuration;     // Move duration
                cardActor.addAction(Actions.sequence(Actions.delay(moveDelay), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // A face-up throw becomes unselectable before it flies to the discard; a
                        // face-down throw keeps its state.
                        if (!throwDrop) cardActor.setSelectable(false);
                        cardActor.setZIndex(9999);
                        animateCardTo(cardActor, throwDrop, cardDuration);
                    }
                })));
            }

            float refreshDelay = 0f;
            // A non-local throw waits one extra moveDuration, so the screen refresh comes when its
            // moveDuration-long flight ends.
            if (!onlineCommand) {
                if (move.type == Move.MoveType.CARD_THROW) {
                    refreshDelay += 1f * player.getProgress().moveDuration;
                }
            }

            screen.refreshSchedule(false, refreshDelay + moveDelay);
            updateFountainVisibility();

            // Hide counters & show final hand result if round is over
            if (board.isRoundOver()) {
                // The round-end timeline chains: the controls hide and the stock and discard slide
                // off, the deal animator starts 0.1 after that, and the result panel appears 0.9
                // after the animator ends.
                releaseFocus();
                float delay = layoutCounts(moveDelay);
                updateCardInteractivity(false, moveDelay);
                animateSeats(false, moveDelay);
                // This local animationEnd hides the field, so the field keeps its value from
                // layout.
                float animationEnd = layoutHelper.animateDeal(false, delay + moveDelay + 0.1f);
                screen.showResultPanel(false, moveDelay + animationEnd + 0.9f);
            }
        } else sendCardBack(cardActor);

        // Continue tutorial
        if (moveOK && screen.getTutorial() != null) screen.getTutorial().refresh(tutorialMode);

        return moveOK;
    }

    /**
     * Returns the fallback pile when no seat has that id.
     */
    private PileLayout getPileForSeat(int playerSeat) {
        PlayerSeat seat = findSeat(playerSeat);
        return seat != null ? seat.pile : drawFallbackPileViewer();
    }

    private PileLayout getCurrentPile() {
        // board.current counts seats from 1, so it is shifted to a seat id. Unlike getActivePile,
        // this is the pile of the seat whose turn it is.
        return getPileForSeat(board.current - 1);
    }

    /**
     * Performs layout calculations based on current area dimensions and players count.
     * <p>
     * Compares the card size of the normal and the compact arrangement and picks the larger one.
     *
     * @return settings object with the card size and whether the compact arrangement is used
     */
    private Settings2 computeLayout() {
        // Settings2 carries the chosen card width in scrollSpeed and the compact flag in enabled.
        // A card takes 3.2 by 3.5 units in the normal arrangement and 5.0 by 2.85 in the compact
        // one, with the height raised 5% for three players and 10% for four. Whichever gives the
        // larger fitScale result wins, and a tie goes to normal.
        if (board == null || board.columns == null) return new Settings2();
        // Base card dimensions (without margin requirements)
        float baseWidth = 3.2f;
        float baseHeight = 3.5f;
        float screenScale = 1.f;

        // Per-player size adjustment
        if (board.columns.length == 3) screenScale = 1.05f;
        else if (board.columns.length == 4) screenScale = 1.10f;

        // Card size fitting the normal arrangement
        float widthForBase = Layout.fitScale(areaBounds.width, areaBounds.height, baseWidth, baseHeight * screenScale);

        // Card size fitting the compact arrangement
        baseWidth = 5.0f;
        baseHeight = 2.85f;
        float widthForFull = Layout.fitScale(areaBounds.width, areaBounds.height, baseWidth, baseHeight * screenScale);

        Settings2 settings2 = new Settings2();

        // Re-layout strategy based on screen-space possible card size
        if (widthForBase >= widthForFull) {
            settings2.scrollSpeed = widthForBase;
            settings2.enabled = false;
        } else {
            settings2.scrollSpeed = widthForFull;
            settings2.enabled = true;
        }
        return settings2;
    }

    private PileLayout getActivePile() {
        // Seat 0 is the local seat, so this is the player's own hand once seats exist; before that
        // it is the fallback pile.
        return seats != null && seats.length > 0 ? seats[0].pile : drawFallbackPileViewer();
    }

    /** Used when seat piles are not available yet. */
    private PileLayout drawFallbackPileViewer() {
        if (fallbackPile == null) {
            fallbackPile = new PileLayout(this, stage, table, 2);
        }
        return fallbackPile;
    }

    /**
     * Round-end cleanup. The count label and left fountain hide after unitSize plus a tenth, the
     * right fountain a tenth later, and both buttons a tenth after that. All stock cards, then all
     * discard cards, slide off to the left starting unitSize after baseDelay. The return adds
     * baseDelay to animateCardList's end time, which already includes it: with unitSize 0.5,
     * baseDelay 0.1 and no cards, the result is 0.6 + 0.165 + 0.1 = 0.865.
     */
    private float layoutCounts(float baseDelay) {
        float duration = unitSize;
        float subDelay = 0.1f * duration;
        float delay = duration + baseDelay;
        hideAfter(countLabel, delay + subDelay);
        hideAfter(leftFountain, delay + subDelay);
        hideAfter(rightFountain, delay + subDelay * 2f);
        hideAfter(updateButton, delay + subDelay * 3f);
        hideAfter(groupButton, delay + subDelay * 3f);
        ArrayList<Card> list = new ArrayList<>();
        list.addAll(board.stock);
        list.addAll(board.discard);
        float animationEnd = animateCardList(list, delay);
        return baseDelay + animationEnd;
    }

    /**
     * Queues a shrink only for a fountain not already at scale 1, so repeated drag updates do not
     * pile up scale actions.
     */
    private void resetFountainScale() {
        if (rightFountain != null && leftFountain != null) {
            if (leftFountain.getScaleX() != 1f) {
                leftFountain.addAction(Actions.scaleTo(1f, 1f, 0.05f));
            }
            if (rightFountain.getScaleX() != 1f) {
                rightFountain.addAction(Actions.scaleTo(1f, 1f, 0.05f));
            }
        }
    }

    /**
     * @param actor card being dragged
     * @return drop zone under the card: 0 none, 1 left fountain, 2 right fountain
     */
    private int getDropZone(CardActor actor) {
        // Measures the card's overlap with each fountain as a share of one card area. Above 40% on
        // either side, the larger share wins and a tie goes to zone 2. For a 100 by 200 card, 9000
        // units of overlap with the left fountain is 45%, which gives zone 1 unless the right
        // share is at least as large.
        if (actor == null) return 0;
        float areaInitial = cardWidth * cardHeight;

        float leftPercent = 0;
        float rightPercent = 0;

        float leftArea = RectUtils.overlapArea(leftBounds, actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
        float rightArea = RectUtils.overlapArea(rightBounds, actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
        if (leftArea > 0) leftPercent = leftArea / areaInitial;
        if (rightArea > 0) rightPercent = rightArea / areaInitial;

        if (leftPercent > 0.4f || rightPercent > 0.4f) {
            return leftPercent > rightPercent ? 1 : 2;
        }
        return 0;
    }

    @Override
    public void touchDown(CardActor cardActor, float x, float y, int dragPointer) {
        if (cardActor.isLocked()) return;

        focusedCard = cardActor;
        PileLayout pile = cardActor.getPile();
        if (pile == null) pile = getActivePile();
        // drop() reports whether the card was only touched rather than dragged; below, that choice
        // separates a tap from a drag.
        boolean notDragging = pile.drop(cardActor, x, y, dragPointer);

        if (dragPointer == 2) {
            boolean throwDrawCard = board.stock.contains(cardActor.card);
            int dropZone = 0;
            // Zones are checked only while the column is not full, the state in which tryPlayCard
            // throws.
            if (!board.isColumnFull()) {
                dropZone = getDropZone(cardActor);
            }


            // A zone the board accepts for this card enlarges its fountain. The card is marked
            // hidden for zone 2, the face-down throw, and not hidden for zone 1.
            if (isLocalTurn() && (dropZone > 0 && board.canAcceptCard(cardActor.card, dropZone == 2))) {
                pulseFountains(dropZone);
                cardActor.card.hidden = dropZone == 2;
                if (throwDrawCard) {
                    // markReturning is applied only to stock cards.
                    cardActor.markReturning();
                }
            } else {
                resetFountainScale();
                if (notDragging) {
                    cardActor.card.hidden = false;
                    if (throwDrawCard) {
                        cardActor.markReturning();
                    }
                }
            }

            // In online mode touchUp should be done immediately
            if (gameState.mode.isOnline() && cardActor.isFaceUp()) {
                cardActor.endDrag();
                touchDown(cardActor, x, y, 3);
            }
        } else if (dragPointer == 3) {
            focusedCard = null;
            resetFountainScale();
            // Zones count only on the local turn with the column not full; in any other state
            // every release counts as zone 0.
            int dropZone = isLocalTurn() && !board.isColumnFull()
                    ? getDropZone(cardActor) : 0;
            boolean throwDrawCard = board.stock.contains(cardActor.card);
            boolean throwDiscardCard = board.discard.contains(cardActor.card);
            boolean selectCard = throwDrawCard || throwDiscardCard;
            boolean moved = false;
            boolean throwFirst = dropZone == 2;
            // A hand card released outside the zones stays in the hand. A plain tap puts it back;
            // a drag inserts it at the pending position.
            if (!selectCard && dropZone == 0) {
                if (notDragging) pile.addCard(cardActor);                           // This card was only touched
                else {
                    pile.insertAtPending(cardActor);
                    player.playSound("tick.wav");
                }
            } else if (board.isColumnFull()) {
                if (notDragging || cardActor.isFaceUp()) {
                    moved = tryPlayCard(cardActor, false, false, 0f);
                    if (moved) {
                        float stageWidth = stage.getWidth();
                        if (throwDrawCard) {
                            cardActor.card.hidden = false;
                            cardActor.moveAside(stageWidth, 1);
                            cardActor.setStacked(true);
                            // A face-up stock card is appended to the hand; one still face down is
                            // added with addCard.
                            if (cardActor.isFaceUp()) pile.appendCard(cardActor);
                            else pile.addCard(cardActor);
                        } else if (throwDiscardCard) {
                            cardActor.moveAside(stageWidth, 1);
                            pile.addCard(cardActor);
                        }
                    }
                } else {
                    sendCardBack(cardActor);
                }
            } else {

                // Show an error message if the card is thrown face down too early
                if (throwFirst && board.hasDrawsLeft() && board.canPlayFromColumn(false)) {
                    screen.onResult(player.getString("msg_errfirstround"));
                }

                // A card the board refuses for this throw returns to the hand at its pending
                // position.
                if (board.canAcceptCard(cardActor.card, throwFirst))
                    moved = tryPlayCard(cardActor, throwFirst, false, 0f);
                else {
                    pile.insertAtPending(cardActor);
                }
            }
            // Runs after every release, moved or not.
            refreshAfterMove(moved);
        }
    }

    @Override
    public boolean touchUp(CardActor cardActor, float x, float y, int dragPointer) {
        if (cardActor.isLocked()) return false;

        if (!isLocalTurn()) return false;

        boolean selected = true;
        if (dragPointer == 3) {
            // An unplayable card only plays a click and reports unselected.
            if (!cardActor.isPlayable()) {
                player.playSound("button.wav");
                return false;
            }

            boolean throwDrawCard = board.stock.contains(cardActor.card);
            boolean throwDiscardCard = board.discard.contains(cardActor.card);
            boolean moved = false;
            boolean mustThrow = board.isColumnFull();
            if (mustThrow) {
                moved = tryPlayCard(cardActor, false, true, 0f);
                if (moved) {
                    if (mustThrow) {
                        player.playSound("CARD");
                        // The drawn card goes into the local pile and is appended there, whether
                        // it came from the stock or the discard.
                        PileLayout pile = getActivePile();
                        float stageWidth = stage.getWidth();
                        if (throwDrawCard) {
                            cardActor.setSelectable(false);
                            cardActor.moveAside(stageWidth, 1);
                            cardActor.setStacked(true);
                            pile.appendCard(cardActor);
                        } else if (throwDiscardCard) {
                            cardActor.moveAside(stageWidth, 1);
                            pile.appendCard(cardActor);
                        }
                    }
                }

                refreshAfterMove(moved);
            } else {
                // With the column not full a tap only plays the sound, and selected ends up false.
                player.playSound("button.wav");
            }
            selected = moved;
        }
        return selected;
    }

    @Override
    public void layout(GameScreen screen, Stage stage, Table table, Rectangle bounds) {
        this.screen = screen;
        this.player = screen.getGame();
        this.assets = player.getAssets();
        this.stage = stage;
        this.table = table;
        areaBounds = bounds;
        gameState = screen.getSession();
        board = (Match) gameState.round;
        rules = (ChinchonRules) gameState.rules;

        unitSize = screen.getGame().getProgress().animDuration;
        layoutHelper = new DealAnimator(this);
        animationEnd = 0f;

        boolean online = gameState.mode.isOnline();
        // An online match with an empty slot shows only a waiting message. Seats, stock and
        // controls are not built, so getActivePile uses the fallback pile and getCurrentSeat
        // returns -1.
        boolean preparing = online && gameState.match.hasEmptySlot();
        if (preparing) {
            // Online game not ready yet: show a message and stop
            String message = UiStrings.localize(player, UiStrings.preparingGameMessage);
            final Label prepMessage = new Label(message, player.getSkin(), "label_outline");
            prepMessage.setPosition(bounds.x + bounds.width / 2f, bounds.y + bounds.height / 2f, Align.center);
            table.addActor(prepMessage);
            return;
        } else {
            final float stageWidth = stage.getWidth(), stageHeight = stage.getHeight();
            Settings2 layout = computeLayout();

            // scrollSpeed holds the chosen card width. The user's size factor scales it, and the
            // height follows from the card ratio.
            cardWidth = layout.scrollSpeed;
            isCompact = layout.enabled;
            cardWidth *= player.getSettings().cardSizeFactor;
            // A zero or negative size collapses to 1 by 1, which keeps the card-area division in
            // getDropZone finite.
            cardHeight = cardWidth / Layout.cardWidthRatio;
            // Fall back to a unit size when the layout leaves no room
            if (cardWidth <= 0 || cardHeight <= 0) cardWidth = cardHeight = 1;

            float boundY = bounds.y;
            final float smallUnit = player.smallUnit;

            int players = rules.numPlayers;
            // gameState.getScore() is compared with seat ids throughout this class and serves here
            // as the local seat id.
            int self = gameState.getScore();

            // The deal plays only for a running round not yet dealt for this player. A finished
            // round locks the cards and reveals every hand.
            boolean needInitialAnimation = !gameState.round.isRoundOver() && !gameState.wasDealtBefore(player);
            final boolean isLocked = gameState.round.isRoundOver();
            float dealInitialDelay = 0f;

            seats = new PlayerSeat[players];
            for (int s = 0; s < seats.length; s++) {
                // label is 2 only for the local seat outside compact mode, the same case in which
                // hand cards are split into a second list below.
                int label = 1;
                if (s == 0 && !isCompact) {
                    label = 2;
                }

                // Seat ids rotate from the local one: with four players and local id 2, seats 0 to
                // 3 get ids 2, 3, 0 and 1.
                seats[s] = new PlayerSeat(self);
                self++;
                if (self >= seats.length) self = 0;

                // Seat 0 sits at the bottom, and with two players seat 1 sits at the top. With
                // three players seats 1 and 2 sit right and left; with four, seats 1, 2 and 3 sit
                // right, top and left.
                PileLayout.Side side;

                // Side seats when there are three or four players
                if (s != 0 && (s != 1 || players != 2)) {
                    if (seats.length == 3) {
                        side = s == 1 ? PileLayout.Side.RIGHT_SMALL : PileLayout.Side.LEFT_SMALL;
                        seats[s].pile.layout(side, players, label, 8, cardWidth, cardHeight);
                    } else if (seats.length == 4) {
                        side = s == 1 ? PileLayout.Side.RIGHT_SMALL : (s == 2 ? PileLayout.Side.TOP_SMALL : PileLayout.Side.LEFT_SMALL);
                        seats[s].pile.layout(side, players, label, 8, cardWidth, cardHeight);
                    }
                } else {
                    side = s == 0 ? PileLayout.Side.BOTTOM : PileLayout.Side.TOP;
                    seats[s].pile.layout(side, players, label, 8, cardWidth, cardHeight);
                }
            }

            // Deck position
            deckX = 0;
            // The deck is centred vertically at 55% of the area height. Compact mode moves it from
            // x 0 to a quarter of the stage width.
            deckY = bounds.y + bounds.height * 0.55f - cardHeight / 2f;
            if (isCompact) deckX = stageWidth / 4 - cardWidth / 2;

            int col = 0;
            float duration = unitSize * 0.33f;     // Duration of a single move
            // Deal start point: 2.1 card widths left of x 0, at deck height.
            float x0 = 0 - cardWidth * 2.1f;
            float y0 = deckY;
            final ArrayList<CardActor> dealtCard = new ArrayList<>();

            // Lay out playing piles & hand cards based on current player
            if (needInitialAnimation && board.current != 0) {
                // Deals one card to each seat in turn, starting from the column of the player to
                // move, with board.nextColumn giving the order, for seven rounds. Each card starts
                // 35% of a move after the one before.
                col = board.current;
                // Cards in columns
                for (int c = 0; c < 7; c++) {
                    for (int s = 0; s < players; s++) {
                        PlayerSeat seat = findSeat(col - 1);
                        Card card = board.columns[col - 1].cards.get(c);
                        if (card != null) {
                            // Every dealt card starts hidden; the task scheduled after the deal
                            // reveals the local ones.
                            card.hidden = true;
                        }

                        boolean visible = (gameState.getScore() == seat.playerId || gameState.mode == GameSession.GameMode.MODE_2PLAYERS);
                        // For a visible seat outside compact mode, cards at index size minus
                        // target and beyond go to the second pile. A column of 8 cards with target
                        // 7 puts index 0 in the first pile and every later index in the second.
                        int truePile = board.columns[col - 1].cards.size() - board.columns[col - 1].target;
                        int commonPile = visible && !isCompact && c >= truePile ? 1 : 0;
                        CardActor cardActor = seat.pile.createCardInPile(x0, y0, card, commonPile, dealInitialDelay, !visible && !isLocked);
                        if (visible) dealtCard.add(cardActor);
                        dealInitialDelay += duration * 0.35f;
                        col = board.nextColumn(col);
                    }
                }
            } else {
                // Show piles & hand if was already started
                for (PlayerSeat seat : seats) {
                    // Without a deal every seat gets its cards at once. They are hidden from this
                    // player unless the seat is local, the mode is two-player, or the round is
                    // over.
                    boolean visible = (gameState.getScore() == seat.playerId || gameState.mode == GameSession.GameMode.MODE_2PLAYERS);
                    if (board.columns == null) continue;
                    ArrayList<Card> cards = new ArrayList<Card>();
                    ArrayList<Card> pile2 = null;

                    for (int c = 0; c < board.columns[seat.playerId].cards.size(); c++) {
                        Card card = board.columns[seat.playerId].cards.get(c);
                        if (card == null) continue;

                        card.hidden = !visible && !isLocked;

                        int truePile = board.columns[seat.playerId].cards.size() - board.columns[seat.playerId].target;
                        // Same split as in the deal; the second list stays null when no card goes
                        // there.
                        int onTop = (visible && !isCompact && c >= truePile) ? 1 : 0;
                        if (onTop == 0) cards.add(card);
                        else if (onTop == 1) {
                            if (pile2 == null) pile2 = new ArrayList<>();
                            pile2.add(card);
                        }
                    }

                    // Fill the seat's pile rows
                    seat.pile.setPileCards(cards, pile2);
                }
            }

            // Deck, discard pile, fountains and buttons
            if (!isLocked) {
                // The stock, discard, fountains and buttons are built only while the round runs;
                // otherwise those fields stay null, and several users check for that.
                final float xStart = -cardWidth * 1.25f;
                final float yStart = bounds.y + bounds.height / 2 - cardHeight / 2;

                if (needInitialAnimation) {
                    // Runs when the last hand card has been dealt. It marks the mode dealt,
                    // refreshes the local pile and reveals the local cards.
                    screen.tasks.schedule(dealInitialDelay, new Runnable() {
                        @Override
                        public void run() {
                            gameState.markModeDealt(player);
                            getActivePile().refresh();

                            // Show cards to local player
                            for (CardActor cardActor : dealtCard) {
                                cardActor.setHeld(true);
                                cardActor.card.hidden = false;
                            }
                        }
                    });
                } else {
                    gameState.markModeDealt(player);
                }

                // For a card 100 wide, spacing is 0.35 × 0.4 = 0.14.
                spacing = 0.35f * (cardWidth * 0.004f);
                for (int i = 0; i < board.stock.size(); i++) {
                    Card card = board.stock.get(i);
                    CardActor cardActor = new CardActor(this, card, deckX - i * spacing, deckY + i * spacing, cardWidth, cardHeight);
                    // During a deal each stock card starts at the off-screen point and slides to
                    // its stacked home after all hand cards are dealt.
                    if (needInitialAnimation) {
                        float x1 = cardActor.getX(), y1 = cardActor.getY();
                        cardActor.setPosition(xStart, yStart);
                        cardActor.setHome(x1, y1);

                        cardActor.addAction(Actions.sequence(
                                Actions.delay(dealInitialDelay),
                                Actions.moveTo(x1, y1, duration, Interpolation.sine)));
                    }

                    if (i == 0) cardActor.setStacked(true);
                    cardActor.setOrigin(cardWidth / 2f, cardHeight / 2f);
                    table.addActor(cardActor);
                }

                if (needInitialAnimation) dealInitialDelay += duration;

                boolean visible = isDrawEnabled();
                String number = board.stock.size() > 0 ? "" + board.stock.size() : "";
                countX = deckX + cardWidth * 0.65f;
                // The label sits near the deck's upper right, higher in normal mode (85% of card
                // height) than in compact mode (55%).
                countY = deckY + cardHeight * (isCompact ? 0.55f : 0.85f);
                countLabel = new Label(number, player.getSkin(), "label_outline");
                countLabel.setFontScale(0.75f);
                countLabel.pack();
                countLabel.setPosition(countX, countY, Align.center);
                countLabel.setVisible(visible);
                countLabel.setTouchable(Touchable.disabled);
                table.addActor(countLabel);
                // During a deal the label appears only after the stock cards have landed.
                if (needInitialAnimation && visible) {
                    countLabel.setVisible(false);
                    countLabel.addAction(Actions.sequence(Actions.delay(dealInitialDelay), Actions.visible(true)));
                }
                // Baseline, so the next updateCountLabel does not re-lay the stock placed here.
                lastDeckSize = board.stock.size();

                boolean highlight = player.getSettings().hasDarkText();

                Image image = new Image(player.getAssets().uiControlsAtlas.findRegion("fountain1"));
                // Fountains are 80% of a card. The left one is centred on the stage centre; the
                // right one mirrors the deck's distance from the right edge.
                image.setSize(cardWidth * 0.8f, cardHeight * 0.8f);
                image.setPosition(stageWidth / 2f, deckY + cardHeight / 2f, Align.center);
                image.toBack();
                image.setColor(highlight ? highlightTint : hiddenTint);
                table.addActor(image);
                leftFountain = image;
                leftFountain.setOrigin(leftFountain.getWidth() / 2, leftFountain.getHeight() / 2);

                // Bounds are taken after positioning, for getDropZone.
                leftBounds = new Rectangle(leftFountain.getX(), leftFountain.getY(),
                        leftFountain.getWidth(), leftFountain.getHeight());

                image = new Image(player.getAssets().uiControlsAtlas.findRegion("fountain2"));
                image.setSize(cardWidth * 0.8f, cardHeight * 0.8f);
                image.setPosition(stageWidth - cardWidth / 2 - deckX, deckY + cardHeight / 2f, Align.center);
                image.toBack();
                image.setColor(highlight ? highlightTint : hiddenTint);
                table.addActor(image);
                rightFountain = image;
                rightFountain.setOrigin(rightFountain.getWidth() / 2, rightFountain.getHeight() / 2);


                rightBounds = new Rectangle(rightFountain.getX(), rightFountain.getY(),
                        rightFountain.getWidth(), rightFountain.getHeight());

                // Offsetting by a tenth of a card centres a full-size card over the 80% fountain:
                // for a card 100 wide the fountain is 80 wide, and the card starts 10 to its left.
                throwX = rightBounds.x - cardWidth * 0.19999999f / 2;
                throwY = rightBounds.y - cardHeight * 0.19999999f / 2;

                // Used by both buttons
                float y = (deckY + cardHeight / 2f + getActivePile().getAnchorY()) / 2f;
                float w = cardWidth * 0.3f;

                // The first button sits just left of the right fountain's centre; the second sits
                // one button width plus smallUnit further right.
                float dx = stageWidth - cardWidth / 2f - deckX - w * 0.75f;
                final ImageButton updateButton = new ImageButton(new TextureRegionDrawable(player.getAssets().getUiControlsRegion("butupdate")));
                updateButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Clicks are ignored until the session reports the deal done for this
                        // player.
                        if (gameState.wasDealtBefore(player)) {
                            player.playSound("change01.wav");
                            cycleSortMode();
                        }
                    }
                });
                updateButton.setSize(w, w);
                updateButton.setPosition(dx, y, Align.center);
                updateButton.toBack();
                updateButton.getImage().setColor(highlight ? highlightTint : hiddenTint);
                table.addActor(updateButton);
                this.updateButton = updateButton;

                String name = player.getSettings().chinchonAutoGroup == 0 ? "butautogroup0" : "butautogroup1";
                ImageButton groupButton = new ImageButton(new TextureRegionDrawable(player.getAssets().getUiControlsRegion(name)));
                groupButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if (gameState.wasDealtBefore(player)) {
                            player.playSound("button.wav");
                            toggleGroupMode();
                        }
                    }
                });

                dx += updateButton.getWidth() + smallUnit;
                groupButton.setSize(w, w);
                groupButton.setPosition(dx, y, Align.center);
                groupButton.toBack();
                groupButton.getImage().setColor(highlight ? highlightTint : hiddenTint);
                table.addActor(groupButton);
                this.groupButton = groupButton;

                // The group button is hidden in tutorial mode.
                if (gameState.mode == GameSession.GameMode.MODE_TUTORIAL) {
                    groupButton.setVisible(false);
                }

                // Discard
                drawX = leftBounds.x - cardWidth * 0.19999999f / 2;
                // Discard cards stack over the left fountain, offset by the same tenth of a card
                // that centres throws on the right.
                drawY = leftBounds.y - cardHeight * 0.19999999f / 2;
                float x1, y1;
                for (int i = 0; i < board.discard.size(); i++) {
                    Card card = board.discard.get(i);
                    CardActor cardActor = new CardActor(this, card, drawX - i * spacing, drawY + i * spacing, cardWidth, cardHeight);
                    if (i == 0) cardActor.setStacked(true);
                    cardActor.setOrigin(cardWidth / 2f, cardHeight / 2f);
                    table.addActor(cardActor);
                    // Animate the very first discard card
                    if (needInitialAnimation && board.discard.size() == 1) {
                        // A lone discard card during a deal gets its own animation. Starting one
                        // move earlier lines it up with the stock cards, and the loop adds that
                        // move back afterwards. It lands one step past the top stock card, pauses
                        // a quarter move, then slides to its discard home.
                        dealInitialDelay -= duration;

                        x1 = (deckX - spacing * (board.stock.size() + 1));
                        y1 = (deckY + spacing * (board.stock.size() + 1));
                        final float initialX2 = cardActor.getX(), initialY2 = cardActor.getY();

                        cardActor.setStacked(false);
                        cardActor.card.hidden = true;
                        cardActor.setPosition(xStart, yStart);
                        cardActor.setHome(initialX2, initialY2);

                        final CardActor temp = cardActor;

                        cardActor.addAction(
                                Actions.sequence(
                                        Actions.delay(dealInitialDelay),
                                        Actions.moveTo(x1, y1, duration, Interpolation.sine),
                                        Actions.delay(0.25f * duration),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                temp.setSelectable(false);
                                                // The card becomes stacked and unselectable, with a
                                                // sound, just before its final slide.
                                                temp.setStacked(true);
                                                player.playSound("CARD");
                                            }
                                        }),
                                        Actions.moveTo(initialX2, initialY2, duration, Interpolation.sine)
                                )
                        );
                    }
                }
                if (needInitialAnimation) dealInitialDelay += duration;

                // Deal end time, returned by getSpacing.
                animationEnd = dealInitialDelay;
            }

            // Stock and discard tops wait until the deal is over before they can be dragged.
            updateCardInteractivity(true, needInitialAnimation ? dealInitialDelay : 0f);
            updateFountainVisibility();

            // A round already over at layout shows the final sorted and tinted seats at once.
            if (board.isRoundOver()) {
                animateSeats(true, dealInitialDelay);
                layoutHelper.animateDeal(true, dealInitialDelay);
            }
        }
    }

    @Override
    public void buildContent(Table contentTable) {

    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public boolean handleKey(app.game.Move command, float baseDelay) {
        float unitTime = unitSize;
        Move key = (Move) command;
        boolean moved = false;
        if (key != null && key.payload != null) {
            final CardActor cardActor = findActorFor(key.payload);
            if (cardActor == null) return false;    // Do not play or register move for "stale" hand cards
            PileLayout activePile = getCurrentPile();
            // localTurn is true when the seat to move is the local one.
            boolean localTurn = gameState.getScore() == board.current - 1;

            // A card the local player is holding is sent back before the move animates.
            if (localTurn) releaseFocus();

            if (key.type == Move.MoveType.CARD_GET_DECK || key.type == Move.MoveType.CARD_GET_DRAWS) {
                // A raised card waits two unitSize before moving, any other card 0.1; for unitSize
                // 0.4 that is 0.8.
                float dx = cardActor.isRaised() ? unitTime * 2 : 0.1f;
                baseDelay += dx;
                boolean fromStock = board.stock.contains(cardActor.card);
                boolean fromDiscard = board.discard.contains(cardActor.card);

                moved = tryPlayCard(cardActor, key.closed, true, baseDelay);
                if (moved) {
                    player.playSound("CARD");
                    float stageWidth = stage.getWidth();
                    if (fromStock) {
                        if (localTurn) cardActor.setSelectable(false);
                        // moveAside gets 1 for the local seat and 2 for other seats.
                        cardActor.moveAside(stageWidth, localTurn ? 1 : 2);
                        cardActor.setStacked(true);
                        activePile.appendCardAnimated(cardActor, player.getProgress().moveDuration);
                    } else if (fromDiscard) {
                        cardActor.moveAside(stageWidth, localTurn ? 1 : 2);
                        activePile.addCard(cardActor);
                        activePile.appendCardAnimated(cardActor, player.getProgress().moveDuration);
                        // For another seat, a drawn discard card has its actions cleared and
                        // becomes selectable once the move time has passed.
                        if (!localTurn) {
                            cardActor.addAction(Actions.sequence(Actions.delay(player.getProgress().moveDuration), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    cardActor.clearActions();
                                    cardActor.setSelectable(true);
                                }
                            })));
                        }
                    }
                }
            } else if (key.type == Move.MoveType.CARD_THROW) {
                // Discard card as if touched
                float dx = cardActor.isRaised() ? unitTime * 2 : 0.1f;
                // tryPlayCard gets baseDelay; the raised-card wait only delays the interactivity
                // refresh below.
                float delay = baseDelay + dx;
                moved = tryPlayCard(cardActor, key.closed, true, baseDelay);
                if (moved) {
                    updateCountLabel();
                    updateFountainVisibility();
                    // The thrown card leaves the current seat's pile now. After delay plus
                    // moveDuration the interactivity is refreshed and the card drops to layer 0.
                    activePile.remove(cardActor);
                    // Refresh interactivity once the card has left the hand
                    cardActor.addAction(
                            Actions.sequence(
                                    Actions.delay(delay + player.getProgress().moveDuration),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateCardInteractivity(false, 0f);
                                            cardActor.setLayer(0);
                                        }
                                    })
                            )
                    );
                }
            }
        }
        return moved;
    }

    /**
     * Sends the card under the touch back, if there is one, and ends its drag.
     */
    public void releaseFocus() {
        if (focusedCard != null) {
            sendCardBack(focusedCard);
            focusedCard.endDrag();
        }
    }

    @Override
    public boolean isActive() {
        // Reports the compact flag chosen in layout.
        return isCompact;
    }

    // ========  HELPERS  ========

    public CardActor findActorFor(Card card) {
        // Scans the table's children in order and returns the first CardActor whose card matches
        // by sameAs. Returns null for a null card or no match.
        if (card == null) return null;

        Array<Actor> children = table.getChildren();
        CardActor result;
        if (children != null) for (Actor actor : children) {
            if (actor instanceof CardActor) {
                result = (CardActor) actor;
                if (result.card.sameAs(card)) return result;
            }
        }
        return null;
    }

    public int getCurrentSeat() {
        // The local seat's id, from seats[0], or -1 before seats exist.
        return seats != null && seats.length > 0 ? seats[0].playerId : -1;
    }

    @Override
    public GameContext getScreen() {
        return player;
    }

    @Override
    public float getSpacing() {
        // Returns animationEnd, the deal end time set in layout, which is 0 when no deal animation
        // ran.
        return (float) animationEnd;
    }

    private boolean isDrawEnabled() {
        // True only when showRemainingCards is 1.
        return rules.showRemainingCards == 0 ? false : rules.showRemainingCards == 1;
    }

    private boolean isLocalTurn() {
        // Local turn as reported by the session's canAdvance.
        return gameState.canAdvance();
    }

    private void hideAfter(Actor actor, float delay) {
        // Null actors are skipped, so round-end hiding also works when the controls were never
        // built.
        if (actor != null)
            actor.addAction(Actions.sequence(Actions.delay(delay), Actions.visible(false)));
    }

    private PlayerSeat findSeat(int seatIndex) {
        // Linear search; returns null when no seat has that id.
        for (PlayerSeat seat : seats) {
            if (seat.playerId == seatIndex) return seat;
        }
        return null;
    }

    public void startSortAnimation() {
        // Runs the group sort with its sound, 0.1 seconds plus half a unitSize from now.
        sortAllPiles(false, 0.1f);
    }

    /**
     * One seat per player. playerId is the board column the seat shows and the id that findSeat
     * matches.
     */
    public class PlayerSeat {
        final int playerId;
        PileLayout pile;

        PlayerSeat(int playerId) {
            this.playerId = playerId;
            // Reads seats.length, so the seats array must be allocated before any seat is built,
            // as layout does.
            pile = new PileLayout(TableActor.this, stage, table, seats.length);
        }
    }
}
