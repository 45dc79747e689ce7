/*
 * Deals melded cards onto the table by moving and resizing each card actor to a computed slot in
 * its seat's pile. animateDeal first sizes the cards with computeCardSize. It then asks
 * buildLayout for per-meld slot centres and queues one delayed scene2d action sequence per card. A
 * final task rebalances every seat pile once the last sequence has had time to finish. The
 * returned delay lets callers chain later animations after the deal.
 */
package app.game2;

import cards.Layout;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import app.ui2.CardActor;
import app.ui2.GameContext;
import app.game2.Match.Column;
import app.game2.Match.Meld;
import app.game2.Match.TaggedCard;

import java.util.ArrayList;

public class DealAnimator {

    final TableActor screen;

    public DealAnimator(TableActor tableActor) {this.screen = tableActor;}

    private Vector2 computeCardSize() {
        TableActor scr = this.screen;
        Match layout = scr.board;
        Rectangle playRegion = scr.areaBounds;

        // A portrait area (taller than wide) shrinks the scale further below for three- or
        // four-column games.
        boolean vertical = playRegion.height > playRegion.width;
        int maxCards = 0;

        // maxCards ends as the most cards held by any one column across all its melds; melds of 3
        // and 4 give 7.
        for (Column pile : layout.columns) {
            if (pile.melds != null) {
                int tempMax = 0;
                for (Meld stack : pile.melds) {
                    tempMax += stack.size();
                }
                maxCards = Math.max(tempMax, maxCards);
            }
        }

        // Requested width is maxCards * 0.75 card units because neighbouring cards overlap; height
        // is 4 units, widened by 10% for four columns and 5% for three.
        float scale = Layout.fitScale(playRegion.width, playRegion.height,
                (maxCards * 0.75f), 4f * (layout.columns.length == 4 ? 1.10f : ((layout.columns.length == 3 ? 1.05f : 1f))));

        if (vertical) {
            if (layout.columns.length == 3) {
                float spacing = 0.92f;
                scale *= spacing;
            } else if (layout.columns.length == 4) {
                float spacing = 0.85f;
                scale *= spacing;
            }
        }

        scale *= scr.player.getSettings().cardSizeFactor;
        // Set the card size.
        float size = (scale / Layout.cardWidthRatio);
        // Width is the scale itself and height is scale divided by the card width ratio.
        float width  = scale, height = size;

        // No melded cards or an empty area would yield a non-positive size, so it falls back to
        // 1x1.
        if (width <= 0 || height <= 0) {width = 1f; height = 1f;}
        return new Vector2(width, height);
    }

    public float animateDeal(boolean first, float totalDelay) {
        GameContext pl = this.screen.player;
        // Deal animation: fly all melded cards to their positions.
        float base = (this.screen.screen.getGame().getProgress().animDuration) * 0.33f;
        float ofs = base * 0.05f;
        TableActor scr = this.screen;
        Match layout = scr.board;
        boolean allGo = scr.gameState.round.isRoundOver();
        int roundIdx = scr.gameState.scoring.getRoundLimit();

        float cardW, cardH;
        // The first deal starts after half a second; later deals start half a second after the
        // caller's delay.
        if (first) totalDelay = 0.5f; else totalDelay += 0.5f;
        Vector2 size = computeCardSize();
        cardW = size.x;
        cardH = size.y;

        for (TableActor.PlayerSeat s : scr.seats) {
            // The seat's playerId doubles as its column index.
            Column pile = layout.columns[s.playerId];
            if (pile.melds == null) {continue;}
            // An empty meld list makes buildLayout return null, but then the meld loop never runs,
            // so positions is not read.
            PileLayout positions = buildLayout(pile, s.pile.getArea(), size);

            for (int mIdx = 0; mIdx < pile.melds.size(); mIdx++) {
                Meld meld = pile.melds.get(mIdx);
                for (int cIdx = 0; cIdx < meld.size(); cIdx++) {
                    TaggedCard tc = meld.get(cIdx);
                    CardActor ca = scr.findActorFor(tc);
                    if (ca == null) {continue;}

                    Vector2 target = positions.getPosition(mIdx, cIdx);
                    // Cards without a computed slot keep their current place.
                    if (target == null) {continue;}

                    final CardActor cardActor = ca;
                    // Slots are card centres, so half the card size is subtracted to get the
                    // actor's lower-left origin.
                    final float startX = target.x - cardW / 2f;
                    final float startY = target.y - cardH / 2f;
                    final int roundIdx1 = roundIdx;
                    final boolean allGo1 = allGo;
                    // The delay grows per card, so cards fly in one after another; with base 0.3,
                    // successive cards start 0.015 apart.
                    totalDelay += ofs;
                    cardActor.addAction(Actions.sequence(
                            Actions.delay(totalDelay),
                            Actions.moveTo(startX, startY, base, Interpolation.sine),
                            Actions.sizeTo(cardW, cardH, base, Interpolation.sine),
                            Actions.run(new Runnable() {
                                @Override public void run() {
                                    // The card is brought to the front once it has arrived.
                                    cardActor.setZIndex(9999);
                                    cardActor.setLayer(0);
                                    cardActor.setFaceUp(true);
                                    pl.playSound("CARD");
                                    // Detach the card from the pile that currently holds it
                                    app.ui2.PileLayout pile = cardActor.getPile();
                                    if (pile != null) pile.removeCard(cardActor, false);
                                    // A negative column on the tagged card leaves its colour
                                    // unchanged.
                                    if (tc.column >= 0)
                                        cardActor.setColor(FinishPanel.pickColor(allGo1, roundIdx1, tc.column));
                                }
                            })));
                }
                // Adds a double gap between melds, on top of the per-card stagger.
                totalDelay += ofs * 2f;
            }
        }
        // Padding of three base durations covers the last card's move plus resize, two base
        // durations, before rebalancing.
        totalDelay += base * 3.0f;

        scr.screen.tasks.schedule(totalDelay, new Runnable() {
            @Override public void run() {
                for (TableActor.PlayerSeat s : scr.seats) s.pile.rebalance();
            }
        });
        // Returns the time when the rebalance runs.
        return totalDelay;
    }

    class CardPositions extends ArrayList<Vector2> {
        CardPositions(Rectangle area, float sectionStart, int count, Vector2 cardSize) {
            float cardW = cardSize.x;
            float areaW = area.width * sectionStart;
            float weaveSpacing = 0.25f * cardW;
            // The row of count cards is centred on the point sectionStart of the way across the
            // area. Each card takes 0.75 card widths, and the first centre sits half a card in.
            // With cardW 100, spacing is 25 and each next card sits 53.75 to the right.
            float curX = area.x + areaW + weaveSpacing / 2f - count * cardW * 0.75f / 2f + cardW / 2f;
            float cy = area.y + area.height / 2f;
            for (int i = 0; i < count; i++) {
                add(new Vector2(curX, cy));
                curX += cardW - 1.85f * weaveSpacing;
            }
        }
    }

    class PileLayout extends ArrayList<CardPositions> {
        public PileLayout() {}
        public Vector2 getPosition(int meldIndex, int cardIndex) {
            // Indexes outside the built layout yield null rather than throwing.
            if (meldIndex < 0 || meldIndex >= size()) return null;
            CardPositions pp = get(meldIndex);
            if (pp == null) return null;
            if (cardIndex < 0 || cardIndex >= pp.size()) return null;
            return pp.get(cardIndex);
        }
    }

    /** Builds the positions of all cards in the pile, indexed [meldIndex][cardIndex];
     *  returns null if the pile has no melds. */
    public PileLayout buildLayout(Column pile, Rectangle area, Vector2 cardSize) {
        if (pile.melds == null || pile.melds.size() == 0) return null;
        int n1 = pile.melds.size();
        PileLayout out = new PileLayout();
        if (n1 == 1) {
            int s0 = pile.melds.get(0).size();
            // A single meld is centred at 45% of the area width.
            out.add(new CardPositions(area, 0.45f, s0, cardSize));
        } else if (n1 == 2) {
            int s0 = pile.melds.get(0).size();
            int s1 = pile.melds.get(1).size();
            float total = s0 + s1;
            // Two melds split the width in proportion to their card counts and each is centred in
            // its share; melds of 3 and 5 centre at 0.1875 and 0.6875 of the width.
            float f0 = s0 / total;
            float f1 = s1 / total;
            out.add(new CardPositions(area, f0 / 2f, s0, cardSize));
            out.add(new CardPositions(area, f0 + f1 / 2f, s1, cardSize));
        }
        return out;
    }

}
