/*
 * Arranges card actors into one or more rows ("piles") whose slots lie on arcs of a large circle,
 * and tweens them between those slots as cards are dealt, added, dragged, dropped or removed.
 * layout() must run first: it reads the stage size, picks each arc's centre and radius for the
 * chosen Side, builds every pile's slot table and sets the drop area and anchor. Each Pile keeps
 * an ordered list of actors, and card i of a pile holding n cards belongs at slot i of the table
 * for count n. Most mutating methods edit those lists and then call updateLayout, which moves
 * every actor to its slot. width, height, cardWidth, cardHeight and speed are set in layout() and
 * read by every Pile.
 */
package app.ui2;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.game.GameType;
import cards.Card;

import java.util.AbstractList;
import java.util.ArrayList;

public class PileLayout {

    public enum Side {
        BOTTOM,
        TOP,
        RIGHT_SMALL,
        TOP_SMALL,
        LEFT_SMALL,
    }

    final PanelBase game;
    final Stage stage;
    final Table table;
    final int seat;

    /**
     * One row of cards. slots[n] holds the n centre points used when the row holds n cards, so a
     * list of size n is laid out with slots[n].
     */
    private class Pile {
        ArrayList<CardActor> cards;
        /**
         * Set by removeCard, cleared to -1 by setCards, addNewCard, dropIntoNearestPile and
         * insertAtPending; insertAtPending uses it to put a card back where it was.
         */
        int pendingIndex; // index of the last removed card, for reinsertion
        SlotPositions[] slots;

        Pile() {
            cards = new ArrayList<>();
        }

        // ------------------ Internal helper ------------------
        private void addCard(CardActor ca) {
            // Cards are matched with sameAs, so a second actor for an equal card is ignored and
            // the list never holds two of them.
            if (hasCard(ca.card)) return;
            ca.setLayout(PileLayout.this);
            cards.add(ca);
        }

        // ------------------ Internal helper ------------------
        private boolean hasCard(Card c) {
            if (cards == null || c == null) return false;
            for (CardActor actor : cards) {
                if (actor.card.sameAs(c)) return true;
            }
            return false;
        }

        private void layoutCards(float time) {
            // With n cards the table slots[n] is needed, so a row longer than the table allows is
            // left where it is.
            if (cards == null || cards.size() >= slots.length) return;
            if (time == 0) {
                // A zero duration means the default of a quarter of the speed factor.
                time = 0.25f * speed;
            }
            // Re-count after removals
            int nCards = cards.size();
            AbstractList<Vector2> pos = slots[nCards];
            // Move all cards to the slots for the current card count
            for (int j = 0; j < cards.size(); j++) {
                float x = pos.get(j).x;
                float y = pos.get(j).y;
                CardActor actor = cards.get(j);
                actor.addAction(Actions.moveTo(x - cardWidth / 2f, y - cardHeight / 2f, time, Interpolation.fastSlow));
            }
            // Bringing actors to the front in index order makes each card draw over the one before
            // it.
            for (int j = 0; j < cards.size(); j++) {
                cards.get(j).toFront();
            }
        }

        /**
         * Like layoutCards, but leaves the given card in place and, with updatePos set, also every
         * card whose tween is still running, so it does not cut short a card that is still flying
         * in.
         */
        private void shiftCards(CardActor currentLifted, boolean updatePos) {
            if (cards == null || cards.size() >= slots.length) return;
            float time = 0.25f * speed;
            // Re-count after removals
            int nCards = cards.size();
            AbstractList<Vector2> pos = slots[nCards];
            // Move all cards to the slots for the current card count
            for (int j = 0; j < cards.size(); j++) {
                CardActor actor = cards.get(j);
                if (updatePos && actor.hasActions()) continue; // we already moved those
                // The lifted card is matched by sameAs, not by reference.
                if ((actor.card.sameAs(currentLifted.card))) continue;
                float x = pos.get(j).x;
                float y = pos.get(j).y;
                actor.addAction(Actions.moveTo(x - cardWidth / 2f, y - cardHeight / 2f, time, Interpolation.fastSlow));
            }
            for (int j = 0; j < cards.size(); j++) {
                cards.get(j).toFront();
            }
        }

        // ------------------ Internal helper ------------------
        private boolean removeCard(Card c) {
            // Only the first match is removed, and its index is kept for insertAtPending.
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).card.sameAs(c)) {
                    cards.remove(i);
                    this.pendingIndex = i;
                    return true;
                }
            }
            return false;
        }

        // ------------------ Hard refresh (no animation) ------------------
        public void setCards(ArrayList<Card> ps) {
            // Builds new actors placed straight on their slots with no tween; the old list is
            // dropped, not emptied.
            cards = new ArrayList<>();
            pendingIndex = -1;
            int idx = 0;
            int nCards = ps.size();
            AbstractList<Vector2> pos = slots[nCards];
            for (Card c : ps) {
                float x = pos.get(idx).x;
                float y = pos.get(idx).y;
                // Slots in the lowest third of the stage pick side 1 for moveAside, all others
                // side 2.
                boolean top = y < height * 0.33f;
                CardActor act = new CardActor(game, c, x - cardWidth / 2f, y - cardHeight / 2f, cardWidth, cardHeight);
                act.setLayout(PileLayout.this);
                act.setLocked(true);
                act.setOrigin(cardWidth / 2f, cardHeight / 2f);
                act.moveAside(width, top ? 1 : 2);
                act.toFront();
                act.layer = 1;
                act.depth = 1;
                table.addActor(act);
                cards.add(act);
                idx++;
            }
        }

        // ------------------ Layout rebuild (no tween) ------------------
        public void computeSlots(final Side pos, int slotCount, final float circleRadius, final float psX, final float psY) {
            // The card count k runs from 0 to slotCount + 1, and each slots[k] gets k points
            // centred on the Side's base angle.
            float ratio = height > 0 ? width / height : 1;
            boolean isLandscape = width > height;
            this.slots = new SlotPositions[slotCount + 2];
            for (int k = 0; k <= slotCount + 1; k++) {
                this.slots[k] = new SlotPositions();
                float circle;
                float arc;
                if (pos == Side.BOTTOM) {
                    // The circle centre is placed below the stage for BOTTOM, so the angle pi/2
                    // points straight up at the middle of the row.
                    circle = (float) Math.PI / 2;
                    arc = 1f;
                } else if (pos == Side.TOP) {
                    circle = (float) (3 * Math.PI / 2f);
                    arc = 1f;
                } else if (pos == Side.RIGHT_SMALL) {
                    circle = (float) (5 * Math.PI / 4f);
                    arc = 0.33f;
                } else if (pos == Side.TOP_SMALL) {
                    circle = (float) (3 * Math.PI / 2f);
                    arc = 0.33f;
                } else if (pos == Side.LEFT_SMALL) {
                    circle = (float) (7 * Math.PI / 4f);
                    arc = 0.33f;
                } else {
                    circle = 0;
                    arc = 1f;
                }
                // On screens wider than 1.1 times their height the spread is cut to three
                // quarters.
                if (ratio > 1.1f) {
                    arc = arc * 0.75f;
                }
                // The angle the stage width, less a third of a card, subtends at this radius,
                // doubled so it spans both sides of the centre.
                float arcInGrades = (float) Math.atan2(width / 2 - cardWidth * 0.33f, circleRadius) * 2;
                if (isLandscape) {
                    // In landscape, short rows are pulled closer: up to 2 cards use 40% of the
                    // spread, up to 4 use 60%, up to 6 use 80%.
                    arcInGrades *= k <= 2 ? 0.4f : k <= 4 ? 0.6f : k <= 6 ? 0.8f : 1f;
                }
                // Dividing by at least 4 keeps one, two or three cards from spreading as wide as a
                // full row.
                float arcPerCard = arc * (arcInGrades / Math.max(4, k));
                // Compute centered start angle
                if (pos == Side.LEFT_SMALL) arcPerCard = -arcPerCard;
                // Integer division: k = 5 gives 2, so the first angle is base + 2 steps and the
                // points fall at +2, +1, 0, -1, -2 steps.
                float arcCenter = k / 2;
                float radianAngle = circle + (arcCenter * arcPerCard);
                // For even k the start goes back half a step: k = 2 gives base + 0.5 and base -
                // 0.5 steps, which centres the pair.
                if (k % 2 == 0) radianAngle -= arcPerCard / 2;
                // Place cards in a circular arc
                for (int i = 0; i < k; i++) {
                    double angle = radianAngle;
                    float x = psX + (float) Math.cos(angle) * circleRadius;
                    float y = psY + (float) Math.sin(angle) * circleRadius;
                    // Angles fall as the index rises; for BOTTOM, index 0 is therefore the
                    // leftmost card.
                    radianAngle -= arcPerCard;
                    slots[k].add(new Vector2(x, y));
                }
            }
        }

        // ------------------ Append one card with animation ------------------
        public CardActor addNewCard(final Card card, final float dealerX, final float dealerY,
                                    final float delay, final boolean play) {
            // Tween times scale with the speed factor set in layout().
            float speed1 = 0.33f * speed;
            if (this.cards == null) this.cards = new ArrayList<>();
            this.pendingIndex = -1;
            int nCards = this.cards.size();
            // Targets the last slot of the table for one card more than the row holds now, i.e.
            // where the new card lands once added.
            AbstractList<Vector2> slotPositions = slots[nCards + 1];
            // Worked out before the add, so the first, third and fifth dealt cards play the sound.
            final boolean even = nCards % 2 == 0;
            final float x = slotPositions.get(nCards).x;
            final float y = slotPositions.get(nCards).y;
            final boolean top = y < height * 0.33f;
            final CardActor actor = new CardActor(game, card, dealerX, dealerY, cardWidth, cardHeight);
            actor.setLayout(PileLayout.this);
            actor.setDraggable(false);
            actor.setLocked(true);
            actor.setOrigin(cardWidth / 2f, cardHeight / 2f);
            actor.moveAside(width, top ? 1 : 2);
            actor.toFront();
            actor.layer = 1;
            actor.depth = 1;
            table.addActor(actor);
            float moveTime = 0.8f * speed1;
            final float homeX = x - cardWidth / 2f;
            final float homeY = y - cardHeight / 2f;
            actor.setHome(homeX, homeY);
            // After the delay the card flies from the dealer point to its slot; only on arrival is
            // it revealed and are the other cards shifted to make room.
            actor.addAction(Actions.sequence(Actions.delay(delay),
                            Actions.moveTo(homeX, homeY, moveTime, Interpolation.sine),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    actor.reveal(!play);
                                    // Passing true leaves cards that are still moving alone, so
                                    // cards dealt in quick succession do not stop each other's
                                    // flight.
                                    shiftCards(actor, true);
                                    if(even) game.getScreen().playSound("CARD");
                                }
                            })
                    )
            );
            actor.flip(play, delay + speed1 * 2);
            // Added to the list at once, before its tween ends, so later deals already count it.
            cards.add(actor);
            return actor;
        }

        private void relayout() {
            layoutCards(0);
        }
    }


    // ------------------ Data ------------------
    private Pile[] piles;
    /**
     * Stage and card sizes copied in layout(); each Pile reads them.
     */
    float width, height, cardWidth, cardHeight;
    int pileCount;
    /**
     * Animation time factor, read from the screen's progress in layout(); stays 0 until layout()
     * runs.
     */
    float speed = 0f;
    /**
     * Region of the stage, set in layout(), that callers read through getArea.
     */
    Rectangle area;
    /**
     * Slot of the first pile's one-card layout.
     */
    Vector2 anchor;

    public PileLayout(PanelBase device, Stage stage, Table table, int seat) {
        this.game = device;
        this.stage = stage;
        this.table = table;
        this.seat = seat;
    }

    // ------------------ Internal helper ------------------
    private CardActor findActor(Card c) {
        if (c == null) return null;
        // Searches the table's children, not the pile lists, and skips actors that are still
        // moving, so an actor in mid-flight is not found.
        Array<Actor> actors = table.getChildren();
        if (actors == null) return null;
        for (Actor actor : actors) {
            if (actor instanceof CardActor) {
                CardActor ca = (CardActor) actor;
                if (ca.card.sameAs(c) && !ca.isMoving()) return ca;
            }
        }
        return null;
    }

    // ------------------ Internal helper ------------------
    class NearestResult {
        int index;
        float distance;
    }

    class SlotPositions extends ArrayList<Vector2> {

        /**
         * Compares squared distances, so no square root is taken; the first point seeds the
         * minimum. An empty list gives index 0 and distance 0.
         */
        public int findNearest(float x, float y, NearestResult nres) {
            float minWt = 0f;
            int minWi = 0;
            for (int i = 0; i < this.size(); i++) {
                float dst = this.get(i).dst2(x, y);
                if (i == 0 || dst < minWt) {
                    minWi = i;
                    minWt = dst;
                }
            }
            nres.index = minWi;
            nres.distance = minWt;
            return minWi;
        }
    }

    // ------------------ Internal helper ------------------
    private void dropIntoNearestPile(CardActor ca, float x, float y) {
        // Find nearest pile
        NearestResult best = new NearestResult();
        int bestPile = 0;
        for (int k = 0; k < piles.length; k++) {
            Pile p = piles[k];
            NearestResult mine = new NearestResult();
            // Each pile is tested against the table for one card more than it holds, since the
            // dropped card will join it.
            p.slots[p.cards.size() + 1].findNearest(x, y, mine);
            if (k == 0 || mine.distance < best.distance) {
                best.distance = mine.distance;
                best.index = mine.index;
                bestPile = k;
            }
        }
        // The card is inserted at the nearest slot index, pushing later cards one place right.
        piles[bestPile].cards.add(best.index, ca);
        for (Pile p : piles) {
            // Clearing every pendingIndex keeps a later insertAtPending from adding the card a
            // second time.
            p.pendingIndex = -1;
        }
    }


    /**
     * Rebuilds the lists from actors on the table: the first pile takes ps and every other pile
     * takes pd. Cards with no idle actor on the table are skipped.
     */
    public void refill(final ArrayList<Card> ps, final ArrayList<Card> pd) {
        if (piles == null) return;
        for (Pile p : piles) p.cards.clear();
        for (int k = 0; k < piles.length; ++k) {
            Pile p = piles[k];
            ArrayList<Card> hh = (k == 0) ? ps : pd;
            if (hh != null)
                for (Card c : hh) {
                    CardActor actor = findActor(c);
                    if (actor != null) p.cards.add(actor);
                }
        }
        updateLayout();
    }

    public void setCardsState(final boolean reveal, final boolean draggable) {
        if (piles == null) return;
        for (Pile p : piles) {
            if (p == null) continue;
            for (CardActor wc : p.cards) {
                if (wc == null) continue;
                wc.setFaceUp(reveal);
                wc.setDraggable(draggable);
                wc.setLocked(!draggable);
                wc.layer = 1;
                wc.depth = 1;
            }
        }
    }

    /**
     * Adds only when no idle actor for this card is already among the table's children, so an
     * actor already on the table and at rest is not added to the pile.
     */
    public void addCard(CardActor ca) {
        ca.setLayout(this);
        if (findActor(ca.card) == null) {
            if (piles != null && piles.length >= 1)
                piles[0].addCard(ca);
        }
        updateLayout();
    }

    public void appendCard(CardActor ca) {
        if (piles == null || piles.length < 1) return;
        piles[0].addCard(ca);
        updateLayout();
    }

    public void appendCardAnimated(CardActor ca, float duration) {
        if (piles == null || piles.length < 1) return;
        piles[0].addCard(ca);
        animateLayout(duration);
    }

    // ------------------ Hard refresh (no animation) ------------------
    public void setPileCards(ArrayList<Card> ps, ArrayList<Card> pd) {
        // Unlike other callers, neither list is null-checked against piles, so layout() must have
        // run and built two piles when pd is given.
        if (ps != null) piles[0].setCards(ps);
        if (pd != null) piles[1].setCards(pd);
    }

    /**
     * Cards whose bottom edge is above the lower third leave every pile and the call returns
     * false; otherwise the card goes to the nearest slot of the nearest pile and true is returned.
     */
    public boolean drop(final CardActor ca, final float scrx, final float scry, final int pointer) {
        if (piles == null) return false;
        float maxDepth = height * 0.33f;
        // Dropped above the lower third: detach from all piles
        if (ca.getY() > maxDepth) {
            boolean changed = false;
            for (Pile p : piles) {
                if (p.hasCard(ca.card)) {
                    p.removeCard(ca.card);
                    changed = true;
                }
            }
            if (changed) updateLayout();
            return false;
        }
        // The nearest-slot search uses the card's centre, while the cut-off above uses its bottom
        // edge.
        float x = ca.getX() + cardWidth / 2f;
        float y = ca.getY() + cardHeight / 2f;
        for (Pile p : piles) {
            if (p.hasCard(ca.card)) {
                p.removeCard(ca.card);
            }
        }
        dropIntoNearestPile(ca, x, y);
        animateRelayoutExcept(ca, false);
        return true;
    }

    /**
     * Pile order, then slot order within each pile.
     */
    public ArrayList<Card> getCards() {
        ArrayList<Card> cards = new ArrayList<>();
        for (Pile p : piles) {
            if (p == null) continue;
            for (CardActor ca : p.cards) {
                cards.add(ca.card);
            }
        }
        return cards;
    }

    public int getPileSize(final int pile) {
        if (piles == null) return 0;
        // The pile number is 1-based; anything out of range gives 0.
        int idx = pile - 1;
        if (idx < 0 || idx >= piles.length) return 0;
        ArrayList<CardActor> s = piles[idx].cards;
        return (s == null) ? 0 : s.size();
    }

    public float getAnchorY() {
        if ((piles == null) || (piles.length < 1)) return 0;
        // The y of the single slot used when the first pile holds one card.
        return piles[0].slots[1].get(0).y;
    }

    public void layout(final Side sandboxSide, final int max_in_region, int nPiles, int slots, float pWidth, float pHeight) {
        this.pileCount = nPiles;
        this.cardWidth = pWidth;
        this.cardHeight = pHeight;
        this.width = stage.getWidth();
        this.height = stage.getHeight();
        boolean landscape = width > height;
        boolean portrait = !landscape;
        float ratio = height > 0 ? width / height : 1;
        speed = game.getScreen().getProgress().animDuration;
        // Defaults, centring the circle on the stage, used when no branch below matches.
        float pileRadius = width / 2;
        float psX = width / 2;
        float psY = height / 2;
        // Wide screens use a 2.5 times larger circle, which flattens the arc.
        float pileScale = (ratio > 1.1f) ? 2.5f : 1f;
        float yAdjust = 0.25f;
        float zWidth = 0.5f;
        if (game.getScreen().getGameType() == GameType.RALTATO) {
            yAdjust = portrait ? 0.17f : 0.25f;
            zWidth = 0.55f;
        }
        // ---- Positioning per side ----
        if (sandboxSide == Side.BOTTOM) {
            // Example for BOTTOM: on a 1000 by 1000 stage the radius is 1500 and the centre y is
            // 250 - 1500, so the top of the arc sits at a quarter of the height.
            pileRadius = 1.5f * width * pileScale;
            psX = width * zWidth;
            psY = (height * yAdjust - pileRadius);
            if (ratio > 1.1f) psY -= cardHeight * 0.33f;
            if (max_in_region >= 3 && portrait) {
                // Fractions of the stage: x from 1% to 99%, y from 15% to 45% of the height.
                area = createArea(width, height, 0.01f, 0.99f, 0.15f, 0.45f);
            } else {
                area = createArea(width, height, 0.01f, 0.99f, 0.2f, 0.55f);
            }
        } else if (sandboxSide == Side.TOP) {
            pileRadius = 1.5f * width * pileScale;
            psX = width * zWidth;
            psY = height + pileRadius - height * 0.15f;
            if (ratio > 0.55f) psY += cardHeight * 0.33f;
            else if (ratio > 0.8f) psY += cardHeight * 0.43f;
            if (landscape) {
                area = createArea(width, height, 0.01f, 0.99f, 0.59f, 0.79f);
            } else {
                area = createArea(width, height, 0.01f, 0.99f, 0.50f, 0.75f);
            }
        } else if (sandboxSide == Side.RIGHT_SMALL) {
            pileRadius = Math.min(width, height) * 0.5f;
            // The centre sits right of and above the stage, so only the lower-left part of the
            // circle shows; max_in_region == 4 pulls it a quarter card in instead of three
            // quarters.
            psX = width + pileRadius - pWidth * (max_in_region == 4 ? 0.25f : 0.75f);
            psY = height + pileRadius - pWidth * 1.2f;
            if (landscape) {
                area = createArea(width, height, 0.51f, 0.99f, 0.56f, 0.79f);
            } else {
                area = createArea(width, height, 0.2f, 0.99f, 0.39f, 0.61f);
            }
        } else if (sandboxSide == Side.TOP_SMALL) {
            pileRadius = Math.min(width, height) * 0.5f;
            psX = width / 2;
            psY = height + pileRadius;
            if (landscape) {
                area = createArea(width, height, 0.01f, 0.99f, 0.56f, 0.92f);
            } else {
                area = createArea(width, height, 0.01f, 0.99f, 0.66f, 0.95f);
            }
        } else if (sandboxSide == Side.LEFT_SMALL) {
            pileRadius = Math.min(width, height) * 0.5f;
            psX = 0 - pileRadius + pWidth * (max_in_region == 4 ? 0.25f : 0.75f);
            psY = height + pileRadius - pWidth * 1.2f;
            if (landscape) {
                area = createArea(width, height, 0.01f, 0.5f, 0.56f, 0.79f);
            } else {
                if (max_in_region == 4) {
                    area = createArea(width, height, 0.01f, 0.80f, 0.55f, 0.75f);
                } else {
                    area = createArea(width, height, 0.01f, 0.80f, 0.60f, 0.80f);
                }
            }
        }
        // Each next pile's centre drops three quarters of a card height, so later piles are drawn
        // lower than the first.
        this.piles = new Pile[nPiles];
        for (int k = 0; k < piles.length; k++) {
            piles[k] = new Pile();
            piles[k].computeSlots(sandboxSide, slots, pileRadius, psX, psY);
            psY -= pHeight * 0.75f;
        }
        anchor = piles[0].slots[1].get(0);
    }

    public void insertAtPending(final CardActor ca) {
        if (piles == null) return;
        for (Pile p : piles) {
            // Any pile with a recorded index that still fits its list gets the card there; every
            // index is then cleared so it is used once.
            if (p.pendingIndex >= 0 && p.pendingIndex <= p.cards.size()) {
                p.cards.add(p.pendingIndex, ca);
            }
            p.pendingIndex = -1;
        }
        updateLayout();
    }

    public void rebalance() {
        // Assumes layout() has built the piles.
        if (piles.length >= 2) {
            int j = this.piles[0].cards.size() + this.piles[1].cards.size();
            // With four or fewer cards in the first two piles and any in the first, all cards move
            // to the other piles: for 2 + 1 the second pile ends with all three. getCards runs
            // before refill clears the lists.
            if (j <= 4 && this.piles[0].cards.size() > 0) {
                this.refill(new ArrayList<Card>(), this.getCards());
            }
        }
        updateLayout();
    }

    public void removeCard(final CardActor ca, boolean update) {
        // The actor is detached and unlocked even when no pile holds it.
        ca.setLayout(null);
        ca.setLocked(false);
        for (Pile p : piles) {
            if (p.hasCard(ca.card)) {
                p.removeCard(ca.card);
            }
        }
        if (update) updateLayout();
    }

    // ------------------ Full clear ------------------
    public void clearCards() {
        // Lists are emptied with no relayout, and actors stay on the table.
        for (Pile p : piles) {
            if (p == null) continue;
            for (CardActor ca : p.cards) {
                if (ca != null) ca.setLayout(null);
            }
            p.cards.clear();
        }
    }

    // ------------------ Internal helper ------------------
    private Rectangle createArea(float width, float height, float zone_xmin, float zone_xmax, float zone_ymin, float zone_ymax) {
        // Fractions become absolute: for x from 0.2 to 0.99 on a 1000 wide stage the rectangle
        // starts at 200 and is 790 wide.
        return new Rectangle(width * zone_xmin, height * zone_ymin, width * (zone_xmax - zone_xmin), height * (zone_ymax - zone_ymin));
    }

    /**
     * Every pile moves to its slots using the default tween time.
     */
    private void updateLayout() {
        for (Pile p : piles) {
            p.relayout();
        }
    }

    private void animateLayout(float duration) {
        for (Pile p : piles) {
            p.layoutCards(duration);
        }
    }

    /**
     * Each pile shifts its cards around the given one, which keeps the position it was dropped at
     * until a later layout.
     */
    private void animateRelayoutExcept(CardActor ca, boolean exceptLocked) {
        for (Pile p : piles) {
            p.shiftCards(ca, false);
        }
    }

    public CardActor createCardInPile(float x, float y, Card c, int pileIndex, float delay, boolean reveal) {
        // The pile index here is 0-based, unlike getPileSize; the reveal flag becomes addNewCard's
        // play flag.
        return piles[pileIndex].addNewCard(c, x, y, delay, reveal);
    }

    /** The card beside the given one in its pile row (step -1 left, 1 right), or null. */
    CardActor neighbourOf(CardActor ca, int step) {
        for (Pile p : piles) {
            int i = p.cards.indexOf(ca);
            if (i >= 0) {
                int j = i + step;
                return j >= 0 && j < p.cards.size() ? p.cards.get(j) : null;
            }
        }
        return null;
    }

    public boolean containsCard(Card c) {
        for (Pile p : piles) {
            if (p.hasCard(c)) return true;
        }
        return false;
    }

    public Vector2 getAnchor() {
        return anchor;
    }

    public int getPileCount() {
        return pileCount;
    }

    public Rectangle getArea() {
        return area;
    }

    public void refresh() {
        updateLayout();
    }

    public void remove(CardActor fromCard) {
        removeCard(fromCard, true);
    }

}
