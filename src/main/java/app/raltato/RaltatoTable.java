/*
 * Drives the on-screen table for one card-game round: it lays out the player piles, the stock, the
 * table cards and a backdrop, animates dealing and every kind of move, and turns drags and taps on
 * card actors into moves. layout() must run first, because it fills the fields that every other
 * method reads: board, slots, card size, tableBounds and anchors. Player input arrives through
 * touchDown and touchUp, which colour the selection with selectionResult and pass a dropped card
 * to playCard; moves from elsewhere arrive through handleKey. Each move path calls
 * match.applyResult, then applyMove to queue the move and refresh the buttons, then builds delayed
 * actor actions on one running timeline, and ends in finishMove.
 */
package app.raltato;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import cards.Card;
import cards.CardList;
import cards.Layout;
import app.context.UiStrings;
import app.game.AchievementManager;
import app.ui.LayoutUtils;
import app.ui.RectUtils;
import app.ui2.Assets;
import app.ui2.CardActor;
import app.ui2.GameContext;
import app.ui2.GameScreen;
import app.ui2.GameSession;
import app.ui2.PanelBase;
import app.ui2.PileLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Panel that owns every card actor placed in cardTable, plus the selection and drag state for the
 * current round.
 */
public class RaltatoTable extends PanelBase {

	/**
	 * Passed to setZIndex so that an animating card or popup draws above its siblings; scene2d
	 * moves an actor to the end of the child list when the index is past the last child.
	 */
	private static final int Z_PRIORITY_1 = +9999;

	/**
	 * Popup kinds understood by showMessage.
	 */
	private static final int POPUP_NEW_RALTATO = 0;
	// 1 and 2 are the points reported by RaltatoGame.pendingPoints()
	private static final int POPUP_REPARTO = 1;
	private static final int POPUP_REPARTO_X2 = 2;
	/**
	 * The claim, hand and pass kinds start at 10, so they stay clear of the 1 and 2 that layout
	 * passes straight from pendingPoints as a popup kind.
	 */
	private static final int POPUP_RENUNCIO_CLAIM = 10;
	private static final int POPUP_MANO = 11;
	private static final int POPUP_PASS_TURN = 12;

	/**
	 * Backdrop colour in normal mode; GREEN_BG is used instead when the dark-text setting is on.
	 */
	private static final Color DIM_BG = new Color(0xFFFFFF80);
	private static final Color GREEN_BG = new Color(0x20202080);
	private static final Color SHADOW = new Color(0x00000070);
	/**
	 * Backdrop colour when no selection result applies.
	 */
	private static final Color DEFAULT_TINT = new Color(0xFFFFFF80);
	/**
	 * Tints and outlines for the three SelectResult outcomes, used on the dragged card, on the
	 * selected table cards and on the backdrop.
	 */
	private static final Color GET_TINT = new Color(0x20CC20FF);
	private static final Color THROW_TINT = new Color(0x2020CCFF);
	private static final Color INVALID_TINT = new Color(0xCC0000FF);
	private static final Color GET_OUTLINE = new Color(0x20CC2020);
	private static final Color THROW_OUTLINE = new Color(0x2020CC20);
	private static final Color INVALID_OUTLINE = new Color(0xCC000020);
	/**
	 * Tints for the captured-cards review: suit 1 rank 7, any other suit 1 card, and any other
	 * rank 7 card. Every remaining card gets only the PLAIN_TINT outline.
	 */
	private static final Color GOLDEN_SEVEN_TINT = new Color(0xA7FF3DFF);
	private static final Color SEVEN_TINT = new Color(0x007CFFFF);
	private static final Color RALTATO_TINT = new Color(0xEDD400FF);
	private static final Color PLAIN_TINT = new Color(0x00000090);

	/**
	 * Outcome of checking the dragged or played card against the current table selection.
	 */
	private static enum SelectResult {
		NO_INVALID_SELECTION, YES_THROW, YES_GET;
		/**
		 * True for both outcomes that let the card be played.
		 */
		boolean isYes () {
			return this == YES_THROW || this == YES_GET; }
	};

	GameScreen game;
	GameContext app;
	Assets style;
	Rectangle area; // provided by parent
	Stage stage;
	Table cardTable; // provided by parent
	Table overlay;
	GameSession match;
	RaltatoGame board;
	RaltatoRules rules;

	/**
	 * Buttons refreshed on every applied move; claimRenuncio marks scoreAnim used, and the hand
	 * and pass claims mark sweepAnim used.
	 */
	RenuncioButton scoreAnim;
	RaltatoManoButton sweepAnim;
	/**
	 * Chosen by computeCardSize; it changes the stock position, the table anchors and the count
	 * label position, and isModal reports it.
	 */
	private boolean wideLayout;
	/**
	 * Copied from the progress settings' animDuration in layout; every stagger and pause is a
	 * fraction or multiple of it.
	 */
	private float unit; // base duration for animations
	/**
	 * End of the deal timeline built by layout, reported through getSpacing. Each move method
	 * declares a local of the same name, so none of them change this field.
	 */
	float finishTime = 0;
	/**
	 * Set in layout from computeCardSize and the size setting, and forced to at least 1 so later
	 * divisions and area ratios stay finite.
	 */
	private float cardWidth = 0;
	private float cardHeight = 0;
	Slot[] slots; // slot 0 is the local player
	float stepDelay; // offset between stacked stock cards
	/**
	 * Lower-left position of the first stock card; later stock cards step away from it by
	 * stepDelay.
	 */
	float stackX = 0;
	float stackY = 0;
	/**
	 * Shows the remaining stock count at countX and countY; updateCountLabel rewrites it as cards
	 * are re-dealt.
	 */
	Label countLabel;
	float countX, countY;
	/**
	 * Table background image, hidden except while a card is being dragged.
	 */
	Image backdrop;
	Rectangle tableBounds; // play area on the table

	/**
	 * Table cards toggled by taps or by handleKey; their values are summed with the played card in
	 * selectionResult.
	 */
	ArrayList<CardActor> selected = new ArrayList<CardActor>();
	/**
	 * Created lazily by pileForSlot or firstPile when no slot matches, and shared by both.
	 */
	PileLayout fallbackPile = null;
	CardActor pressedCard = null; // card being picked and dragged
	Vector2[] anchors; // candidate spots for table cards
	Random random = null; // used where no candidate spot is given
	/**
	 * Actors created by showCapturedCards, which hideCapturedCards later slides away.
	 */
	private ArrayList<CardActor> dealtCards = null;
	/**
	 * Toggled by each isActive call: true while the captured cards are shown.
	 */
	private boolean dealing = false;

	/**
	 * Gates selection by tap, drag tinting, achievements and the longer turn pauses on
	 * match.canAdvance().
	 */
	private boolean isTutorialOff() {
		return match.canAdvance();
	}

	/**
	 * Ties one seat index to its pile of card actors and its off-screen anchor, where cards fly
	 * when that seat takes them.
	 */
	public class Slot {

		final int owner;
		Vector2 anchor; // target location (normally offscreen)
		PileLayout pile;

		Slot(int player) {
			owner = player;
			// The pile is sized by slots.length, so the slots array must be assigned before any
			// Slot is built, as layout does.
			pile = new PileLayout(RaltatoTable.this, stage, cardTable, slots.length);
		}
	}

	@Override
	public GameContext getScreen () {
		return app; }

	@Override
	public float getSpacing () {
		// Returns the end time of the deal animation computed in layout.
		return finishTime; }

	@Override
	public boolean isModal () {
		return wideLayout; }

	/**
	 * Seat index of the local player, because layout puts that seat in slot 0; -1 before layout
	 * has built the slots.
	 */
	public int getActiveSlot () {
		return slots != null && slots.length > 0 ? slots[0].owner : -1; }

	/**
	 * Linear search by seat index. It returns null when no slot owns that seat, and callers then
	 * fall back to a fixed off-screen point or to fallbackPile.
	 */
	private Slot slotForIndex (int player) {
		for (Slot slot : slots) {
			if (slot.owner == player) return slot;
		}
		return null;
	}

	/**
	 * Matches actors by Card.sameAs rather than by reference, so a Card taken from the model finds
	 * its on-screen actor. The first match wins; null when the card has no actor yet.
	 */
	public CardActor findCardView (Card card) {
		if (card == null) return null;
		Array<Actor> children = cardTable.getChildren();
		if (children != null) {
			Iterator<Actor> iter = children.iterator();
			while (iter.hasNext()) {
				Actor act = iter.next();
				if (act instanceof CardActor) {
					CardActor actor = (CardActor) act;
					if (actor.card.sameAs(card)) return actor;
				}
			}
		}
		return null;
	}

	@Override
	public void buildContent (Table table) {
		overlay = table;
		scoreAnim.updateButton(0.1f);
		sweepAnim.updateButton(0.1f);
		game.getScoreBar().setDeckHighlight(board.dealer, !board.isRoundOver());
	}

	@Override
	public boolean handleKey (app.game.Move base, float delay) {
		final Move move = (Move) base;
		boolean ok = false;
		if (move == null) return false;
		final CardActor actor = findCardView(move.card);
		final PileLayout pile = currentPile();
		// If the user is dragging a card this move touches, the drag is ended first so the move's
		// animation does not fight it.
		if (capturesSelection(move)) {
			clearPressed();
		}
		Move.MoveType type = move.type;
		if (type == Move.MoveType.PLAY_CARD) {
			// The move's captures are re-selected on screen, because playCard builds its own Move
			// from the live selection rather than from this move.
			clearSelection();
			if (move.captures != null && move.captures.size() > 0) {
				for (Card card : move.captures) {
					CardActor captured = findCardView(card);
					if (captured != null) {
						toggleSelection(captured);
					}
				}
			}
			// findEmptySpot returns a centre point, but setHome and moveTo take the lower-left
			// corner, hence the half-size shift.
			Vector2 spot = findEmptySpot();
			spot.x -= cardWidth / 2;
			spot.y -= cardHeight / 2;
			float duration = unit * 0.6f;
			actor.setSelectable(false);
			actor.setZIndex(Z_PRIORITY_1);
			actor.setHome(spot.x, spot.y);
			// The card waits out the caller's delay, then leaves its pile face up with a tint,
			// then slides to the free spot over 0.6 units.
			actor.addAction(Actions.sequence( //
					Actions.delay(delay), //
					Actions.run(new Runnable() {

						@Override
						public void run () {
							pile.removeCard(actor, true);
							actor.setZIndex(Z_PRIORITY_1);
							actor.setHeld(false);
							actor.flip(false, 1);
							getScreen().playSound("CARD");
							Color color = move.isDirectPlay() ? THROW_TINT : GET_TINT;
							actor.setTint(color);
						}

					}), Actions.moveTo(spot.x, spot.y, duration, Interpolation.sine)));
			// playCard starts 5% after this slide ends: with delay 0 and unit 1 the slide takes
			// 0.6 s, so playCard gets 0.63.
			ok = playCard(actor, delay + duration * 1.05f);
		} else if (type == Move.MoveType.CLAIM_RENUNCIO) {
			ok = claimRenuncio(move, delay);
		} else if (type == Move.MoveType.CLAIM_ESCOBAMANO) {
			ok = claimRaltatoMano(move, delay);
		} else if (type == Move.MoveType.PASS_TURN) {
			ok = passTurnMove(move, delay);
		}
		if (!ok) {
			game.rebuildStage();
		}
		return ok;
	}

	@Override
	public boolean isActive () {
		if (!dealing) {
			int player = match.getScore();
			CardList captured = board.seats[player].taken;
			ArrayList<Card> list = new ArrayList<Card>();
			for (int i = 0; i < captured.size(); i++) {
				list.add(captured.get(i));
			}
			showCapturedCards(list);
			dealing = true;
		} else {
			hideCapturedCards();
			dealing = false;
		}
		return dealing;
	}

	/**
	 * Slides the review cards, last one first, to a point below the screen, each starting step
	 * seconds after the previous one, and removes each actor when it arrives. A sound plays for
	 * every third card.
	 */
	private void hideCapturedCards () {
		float duration = 0.2f * unit;
		float step = unit * 0.04f;
		if (dealtCards != null && dealtCards.size() > 0) {
			float x = area.x + area.width * 0.25f;
			float y = 0 - cardHeight * 1.1f;
			for (int i = 0; i < dealtCards.size(); i++) {
				CardActor actor = dealtCards.get(dealtCards.size() - i - 1);
				actor.setHome(x, y);
				float wait = i * step;
				actor.addAction(Actions.sequence( //
						Actions.delay(wait), //
						Actions.moveTo(x, y, duration, Interpolation.sine), //
						Actions.removeActor()));
				if (i % 3 == 0) {
					app.playSoundAfter(actor, "CARD", wait + 0.5f * duration);
				}
			}
		}
	}

	/**
	 * Lays the given cards out in rows over the area for review, each flying in from below the
	 * screen. The column count grows with the area's aspect ratio: for 1000x800 the ratio is 1.25,
	 * so 9 columns, and with pad 10 and card width 80 the spacing is (1000 - 20 - 80) / 8 = 112.5.
	 */
	private void showCapturedCards (ArrayList<Card> cards) {
		float duration = unit * 0.4f;
		float step = unit * 0.1f;
		float width = area.width;
		float height = area.height;
		double ratio = width / height;
		float columns;
		if (ratio <= 0.5) {
			columns = 5;
		} else if (ratio <= 0.7) {
			columns = 6;
		} else if (ratio <= 1.0) {
			columns = 8;
		} else if (ratio <= 1.5) {
			columns = 9;
		} else if (ratio <= 1.8) {
			columns = 12;
		} else {
			columns = 13;
		}
		float startX = area.x + 0.25f * width;
		float startY = 0 - 1.1f * cardHeight;
		float pad = app.smallUnit;
		// Columns are at least 5, so the divisor is at least 4 and the last column ends pad away
		// from the right edge.
		float spacing = (width - pad - pad - cardWidth) / (columns - 1);
		// Each card sits a little lower than the one before it, and a finished row drops a further
		// quarter card height, so the rows overlap like a fanned stack.
		float drop = cardHeight / 40;
		float y = area.y + height * 0.9f - cardHeight;
		dealtCards = new ArrayList<CardActor>();
		float x = area.x + pad;
		int column = 0;
		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			// Clears the model card's hidden flag so the actor is drawn face up.
			card.hidden = false;
			CardActor actor = new CardActor(this, card, startX, startY, cardWidth, cardHeight);
			actor.setSelectable(true);
			actor.setFaceUp(true);
			actor.resetState();
			Color color;
			if (card.suit == 1 && card.rank == 7) {
				color = GOLDEN_SEVEN_TINT;
			} else if (card.suit == 1) {
				color = RALTATO_TINT;
			} else if (card.rank == 7) {
				color = SEVEN_TINT;
			} else {
				color = null;
			}
			if (color != null) {
				actor.setTint(color);
			} else {
				actor.setOutline(PLAIN_TINT);
			}
			cardTable.addActor(actor);
			dealtCards.add(actor);
			float wait = i * step;
			actor.setHome(x, y);
			actor.addAction(Actions.sequence( //
					Actions.delay(wait), //
					Actions.moveTo(x, y, duration, Interpolation.sine)));
			// Sound on even indices and on the last card keeps the clatter short on long piles.
			if (i % 2 == 0 || i == cards.size() - 1) {
				app.playSoundAfter(actor, "CARD", wait + 0.5f * duration);
			}
			x += spacing;
			y -= drop;
			column++;
			if (column == columns) {
				y -= cardHeight / 4;
				x = area.x + pad;
				column = 0;
			}
		}
	}

	/**
	 * Applies a pass and shows the pass popup near the current seat's pile, clamped into the
	 * stage, or at a fixed point when that seat has no slot. Nothing moves on the table; only the
	 * timing and the round-end check follow.
	 */
	public boolean passTurnMove (Move move, float delay) {
		boolean tutorial = isTutorialOff();
		// board.turn is 1-based, so the seat is board.turn - 1. Slot and hand are read before
		// applyResult, so they describe the seat that made the move.
		Slot slot = slotForIndex(board.turn - 1);
		CardList hand = board.seats[board.turn - 1].hand;
		CardList hand2 = new CardList(hand);
		boolean ok = match.applyResult(app, move);
		float finishTime;
		if (ok) {
			sweepAnim.markUsed();
			applyMove(move, delay);
			finishTime = 0.1f + delay;
			Vector2 vec = (slot != null) ? new Vector2(slot.pile.getAnchor())
					: new Vector2(500f, 500f);
			LayoutUtils.clampToStage(stage, 0.25f, 0.25f, vec);
			showMessage(delay, vec, POPUP_PASS_TURN);
		} else {
			game.rebuildStage();
			finishTime = 0f;
		}
		// The turn pause grows by 2 turnDelay when isTutorialOff() is true and by 1.1 otherwise;
		// for a turnDelay of 1 and a delay of 0.5 the schedule refresh comes at 0.6 + 2 = 2.6 s.
		finishTime += app.getProgress().turnDelay * (tutorial ? 2 : 1.1f);
		game.refreshSchedule(false, finishTime);

		finishMove(move, finishTime);
		return ok;
	}

	/**
	 * Applies a claim on the whole hand: after the popup, every card of the claiming seat's hand,
	 * copied before the move is applied, flies to that seat's off-screen anchor.
	 */
	public boolean claimRaltatoMano (Move move, float delay) {
		boolean tutorial = isTutorialOff();
		Slot slot = slotForIndex(board.turn - 1);
		CardList hand = board.seats[board.turn - 1].hand;
		CardList hand2 = new CardList(hand);
		boolean ok = match.applyResult(app, move);
		float finishTime = 0f;
		if (ok) {
			if (tutorial) {
				AchievementManager.complete(app, "escobaenmano"); }
			sweepAnim.markUsed();
			applyMove(move, delay);
			float start = delay + 0.1f;

			Vector2 vec;
			if (slot != null) {
				vec = slot.anchor;
			}
			else {
				vec = new Vector2(-1000, 500);
			}
			showMessage(delay, vec, POPUP_MANO);

			if (capturesSelection(move)) {
				clearPressed();
			}
			float delta = unit * 0.1f;
			for (Card card : hand2) {
				final CardActor actor = findCardView(card);
				// A card without an actor means the view is out of step with the model; the stage
				// is rebuilt and the method returns at once, skipping finishMove.
				if (actor == null) {
					game.rebuildStage();
					return false;
				}
				// Card k (counting from 1) waits delay + k·delta, pauses one unit after leaving
				// its pile, then moves for k·delta seconds, so later cards start later and travel
				// more slowly. For unit 1 and delay 0 the third card starts at 0.3 s and moves for
				// 0.3 s.
				finishTime += delta;
				actor.setSelectable(false);
				actor.resetState();
				if (isCapture(actor)) {
					getScreen().playSoundAfter(actor, "coinadd.wav", delay);
				}
				actor.setHome(vec.x, vec.y); // don't actually use actor.tween
				actor.addAction(Actions.sequence( //
						Actions.delay(delay + finishTime), //
						Actions.run(new Runnable() {

							@Override
							public void run () {
								actor.setTint(GET_TINT);
								slot.pile.removeCard(actor, false);
								actor.setZIndex(Z_PRIORITY_1);
								actor.setHeld(false);
								actor.flip(false, 1);
								getScreen().playSound("CARD");
							}

						}), Actions.delay(unit), //
						Actions.moveTo(vec.x, vec.y, finishTime, Interpolation.sine), //
						Actions.run(new Runnable() {

							@Override
							public void run () {
								scoreAnim.hide();
							}
						})));
			}
			// The staggered card timings do not lengthen the turn: the end time restarts from
			// delay + 0.1.
			finishTime = start;
		} else {
			game.rebuildStage();
		}
		finishTime += app.getProgress().turnDelay * (tutorial ? 2 : 1.1f);
		// When the move is flagged as claimed, the hands are re-dealt with revealOpponentCards,
		// and the end is pushed back by one animDuration.
		if (move.claimed) {
			revealOpponentCards(finishTime);
			finishTime += app.getProgress().animDuration;
		}
		game.refreshSchedule(false, finishTime);
		finishMove(move, finishTime);
		return ok;
	}

	/**
	 * Applies a claim that carries a list of captured cards: the claim popup shows, plus the extra
	 * popup when trait3 is at least 1, and each captured card flies to the claiming seat's anchor
	 * with the same growing stagger as the hand claim, but without the one-unit pause.
	 */
	public boolean claimRenuncio (Move move, float delay) {
		boolean tutorial = isTutorialOff();
		Slot slot = slotForIndex(board.turn - 1);
		boolean ok = match.applyResult(app, move);
		float finishTime = 0f;
		if (ok) {
			if (tutorial) {
				AchievementManager.complete(app, "renuncio"); }
			scoreAnim.markUsed();
			applyMove(move, delay);
			float start = delay + 0.1f;

			boolean take = move.trait3 >= 1;
			Vector2 vec;
			if (slot != null) {
				vec = slot.anchor;
			}
			else {
				vec = new Vector2(-1000, 500);
			}

			showMessage(delay, vec, POPUP_RENUNCIO_CLAIM);

			if (capturesSelection(move)) {
				clearPressed();
			}

			float delta = unit * 0.1f;
			if (take) {
				showMessage(start, vec, POPUP_NEW_RALTATO);
			}
			// As in claimRaltatoMano, a capture without an actor rebuilds the stage and returns
			// false before finishMove.
			for (Card card : move.captures) {
				final CardActor actor = findCardView(card);
				if (actor == null) {
					game.rebuildStage();
					return false;
				}
				finishTime += delta;
				actor.setSelectable(false);
				actor.resetState();
				if (isCapture(actor)) {
					getScreen().playSoundAfter(actor, "coinadd.wav", delay);
				}
				actor.setHome(vec.x, vec.y); // don't actually use actor.tween
				actor.addAction(Actions.sequence( //
						Actions.delay(delay + finishTime), //
						Actions.run(new Runnable() {

							@Override
							public void run () {
								slot.pile.removeCard(actor, false);
								actor.setZIndex(Z_PRIORITY_1);
								actor.setHeld(false);
								actor.flip(false, 1);
								getScreen().playSound("CARD");
							}

						}), Actions.moveTo(vec.x, vec.y, finishTime, Interpolation.sine), //
						Actions.run(new Runnable() {

							@Override
							public void run () {
								scoreAnim.hide();
							}
						})));
			}
			finishTime = start;
		} else {
			game.rebuildStage();
		}
		// Unlike the other claims, the pause here is 1.1 turnDelay whatever isTutorialOff()
		// returns.
		finishTime += app.getProgress().turnDelay * 1.1f;
		game.refreshSchedule(false, finishTime);
		finishMove(move, finishTime);
		return ok;
	}

	/**
	 * Plays a card against the current selection. An empty selection with a card not on the table
	 * throws it onto the table; a selection whose sum with the card passes isFifteen takes the
	 * selected cards with it. The move is checked by the tutorial on turn 1 in tutorial mode,
	 * applied, animated and timed, and a refused move sends the card back to its pile.
	 */
	private boolean playCard (final CardActor actor, float delay) {
		SelectResult result = selectionResult(actor);
		if (!result.isYes()) { return false; }
		// Captures are sent only for a take; a throw carries null captures.
		Move move = new Move(Move.MoveType.PLAY_CARD, actor.card, //
				(result == SelectResult.YES_GET) ? selectedCardsList() : null);

		boolean tutPassed = false;
		if (match.mode == GameSession.GameMode.MODE_TUTORIAL && board.turn == 1) {
			if (!this.game.getTutorial().canAccept(move)) {
				returnCard(actor);
				return false;
			}
			tutPassed = true;
		}

		boolean tutorial = isTutorialOff();
		final Slot slot = slotForIndex(board.turn - 1);
		boolean ok = match.applyResult(app, move);
		float finishTime;
		if (ok) {
			applyMove(move, delay);
			float start = delay + 0.1f;

			if (result == SelectResult.YES_THROW) {
				// The thrown card leaves the pile, becomes a selectable face-up table card at the
				// home set before this call, and clears the selection. It waits only 0.01 s when
				// isTutorialOff() is true.
				actor.addAction(Actions.sequence( //
						Actions.delay(tutorial ? .01f : delay), //
						Actions.run(new Runnable() {

							@Override
							public void run () {
								slot.pile.removeCard(actor, false);
								actor.setSelectable(true);
								actor.moveState = 0;
								actor.pendingState = 0;
								actor.flag = 1;
								actor.setFaceUp(true);
								actor.setLayer(0);
								actor.snapToHome();
								deselect(actor);
								if (isCapture(actor)) {
									getScreen().playSound("coinadd.wav");
								}
							}

						})));
			} else if (result == SelectResult.YES_GET) {
				boolean take = move.trait3 >= 1;
				Vector2 vec;
				if (slot != null) {
					vec = slot.anchor;
				}
				else {
					vec = new Vector2(-1000, 500);
				}
				// The taken cards are the selected table cards plus the played card; each flies to
				// the seat anchor with the same growing stagger, and the selection is cleared when
				// each arrives.
				ArrayList<CardActor> array = new ArrayList<CardActor>();
				array.addAll(selected);
				array.add(actor);

				if (capturesSelection(move)) {
					clearPressed();
				}
				float delta = unit * 0.1f;
				if (take) {
					showMessage(start, vec, POPUP_NEW_RALTATO);
				}
				float offset = 0;
				for (CardActor a : array) {
					offset += delta;
					a.setSelectable(false);
					a.resetState();
					if (isCapture(a)) {
						getScreen().playSoundAfter(a, "coinadd.wav", delay);
					}
					a.setHome(vec.x, vec.y); // don't actually use the tween
					a.addAction(Actions.sequence( //
							Actions.delay(delay + offset), //
							Actions.run(new Runnable() {

								@Override
								public void run () {
									slot.pile.removeCard(a, false);
									a.setZIndex(Z_PRIORITY_1);
									a.setHeld(false);
									a.flip(false, 1);
									getScreen().playSound("CARD");
								}

							}), Actions.moveTo(vec.x, vec.y, offset, Interpolation.sine), //
							Actions.run(new Runnable() {

								@Override
								public void run () {
									deselect(actor);
								}
							})));
				}
			}
			// A direct play pauses half a turnDelay, a take 1.1 turnDelay; with turnDelay 1 and
			// delay 0 a throw ends at 0.1 + 0.5 = 0.6 s.
			float totalDelay = 0;
			if (move.type == Move.MoveType.PLAY_CARD) {
				float roundDelay;
				if (move.isDirectPlay()) {
					roundDelay = app.getProgress().turnDelay * 0.5f;
				} else {
					roundDelay = app.getProgress().turnDelay * 1.1f;
				}
				totalDelay = roundDelay;
			}
			finishTime = start + totalDelay;
			if (move.claimed) {
				revealOpponentCards(finishTime);
				finishTime += app.getProgress().animDuration;
			}
			game.refreshSchedule(false, finishTime);
		} else {
			returnCard(actor);
			finishTime = 0;
		}
		// The tutorial is told only about applied moves, with tutPassed saying whether it checked
		// this one.
		if (ok && game.getTutorial() != null) {
			game.getTutorial().refresh(tutPassed);
		}

		finishMove(move, finishTime);
		return ok;
	}

	/**
	 * Does nothing until the model reports the round over. Then it ends any drag, gathers the
	 * leftover cards a quarter unit after finishTime, and opens the result panel later still: with
	 * unit 0.5 and finishTime 1, leftovers start at 1.125 s and the panel at 2.275 s.
	 */
	private void finishMove (Move move, float finishTime) {
		if (board.isRoundOver()) {
			clearPressed();
			collectLeftovers(move, unit * 0.25f + finishTime);
			game.showResultPanel(false, finishTime + unit * 0.75f + 0.9f);
		}
	}

	// moves the last cards of the capturing player's pile to that player's slot
	private void collectLeftovers (Move move, float delay) {
		if (move != null) {
			// trait4 holds a 1-based seat number, and 0 or less means nobody collects; trait5
			// counts the cards to move from the end of that seat's taken pile.
			int collector = move.trait4;
			if (collector > 0) {
				RaltatoGame.Seat seat = board.seats[collector - 1];
				collector--;
				Slot slot = slotForIndex(collector);
				Vector2 vec;
				if (slot != null) {
					vec = slot.anchor;
				} else {
					vec = new Vector2(-1000, 500);
				}
				ArrayList<CardActor> array = new ArrayList<CardActor>();
				for (int i = 0; i < move.trait5; i++) {
					CardList captured = seat.taken;
					// Walks the taken pile from its last card backwards and skips cards that have
					// no actor.
					CardActor actor = findCardView(captured.get(captured.size() - 1 - i));
					if (actor != null) {
						array.add(actor);
					}
				}
				float delta = unit * 0.1f;
				float offset = 0;
				for (final CardActor actor : array) {
					offset += delta;
					actor.setSelectable(false);
					actor.setZIndex(Z_PRIORITY_1);
					actor.setHome(vec.x, vec.y);
					actor.addAction(Actions.sequence( //
							Actions.delay(delay + offset), //
							Actions.run(new Runnable() {

								@Override
								public void run () {
									actor.setZIndex(Z_PRIORITY_1);
									actor.setHeld(false);
									actor.flip(false, 1);
									getScreen().playSound("CARD");
								}

							}), Actions.moveTo(vec.x, vec.y, offset, Interpolation.sine)));
				}
			}
		}
	}

	/**
	 * Puts the dragged card back in its pile before ending the drag; pressedCard itself is cleared
	 * only in touchDown's drop branch.
	 */
	private void clearPressed () {
		if (pressedCard != null) {
			returnCard(pressedCard);
			pressedCard.endDrag();
		}
	}

	/**
	 * Hides the backdrop and re-tints the selection as it stands alone.
	 */
	private void hideBackdrop () {
		if (backdrop == null) return;
		backdrop.setVisible(false);
		clearTint();
	}

	/**
	 * True when the card under the pointer is the move's card or one of its captures.
	 */
	private boolean capturesSelection (Move move) {
		if (pressedCard == null) return false;
		boolean is = false;
		if (pressedCard.card.sameAs(move.card)) {
			is = true;
		} else if (move.captures != null) {
			for (Card card : move.captures) {
				if (pressedCard.card.sameAs(card)) {
					is = true;
				}
			}
		}
		return is;
	}

	/**
	 * Decides whether actor plus the selection makes a legal play. Empty selection: valid only as
	 * a throw of a card not on the table. With a card, the values of the card and the selected
	 * cards must pass isFifteen, for example 7 + 5 + 3 = 15. With no card (tint preview), a
	 * selection summing to 8 is YES_GET and one summing to 15 is invalid.
	 */
	private SelectResult selectionResult (CardActor actor) {
		if (selected.size() == 0) {
			// select single card to be played, but not on table
			if (actor != null && !board.table.contains(actor.card)) {
				return SelectResult.YES_THROW;
			} else {
				return SelectResult.NO_INVALID_SELECTION;
			}
		} else {
			if (actor != null) {
				// selection mode: must add up to 15
				int total = RaltatoGame.cardValue(actor.card);
				for (CardActor a : selected) {
					total += RaltatoGame.cardValue(a.card);
				}
				return RaltatoGame.isFifteen(total) ? SelectResult.YES_GET
						: SelectResult.NO_INVALID_SELECTION;
			} else {
				// selection alone must stay below 15
				int total = 0;
				for (CardActor a : selected) {
					total += RaltatoGame.cardValue(a.card);
				}
				return total < 15 ? SelectResult.YES_GET : SelectResult.NO_INVALID_SELECTION;
			}
		}
	}

	/**
	 * Queues the move on the screen, then refreshes both buttons and the dealer highlight. A
	 * claimed move delays the button refresh by 1.5 units, for example 0.6 s when unit is 0.4.
	 */
	private void applyMove (Move move, float finishTime) {
		game.queueMove(move);
		if (move.claimed) {
			finishTime += unit * 1.5;
		}
		scoreAnim.updateButton(finishTime);
		sweepAnim.updateButton(finishTime);
		game.getScoreBar().setDeckHighlight(board.dealer,!board.isRoundOver());
	}

	/**
	 * Builds a popup label for one of the POPUP_ kinds and keeps it hidden until delay. It then
	 * plays a sound, shows the label for one unit, slides it to vec in a quarter unit, and removes
	 * it.
	 */
	private void showMessage (float delay, final Vector2 vec, final int type) {
		String text = "";
		if (type == POPUP_NEW_RALTATO) {
			text = app.getString("game_label_winRaltato");
		} else if (type == POPUP_REPARTO) {
			text = app.getString("game_label_winRaltatoReparto");
		} else if (type == POPUP_REPARTO_X2) {
			text = app.getString("game_label_winRaltatoRepartoX2");
		} else if (type == POPUP_RENUNCIO_CLAIM) {
			text = app.getString("game_label_renuncio");
		} else if (type == POPUP_MANO) {
			text = app.getString("game_label_raltatoEnMano");
		} else if (type == POPUP_PASS_TURN) {
			text = app.getString("game_label_passTurn");
		}
		final Label label = new Label(text, app.getSkin(), "label_outline");
		if (type == POPUP_NEW_RALTATO) {
			label.setFontScale(1.5f);
		}
		// Claim popups sit at two thirds of the table height, all others at its middle, centred on
		// the stage width.
		float y = tableBounds.y
				+ tableBounds.height * (type == POPUP_RENUNCIO_CLAIM ? 0.66f : 0.5f);
		label.pack();
		label.setPosition(stage.getWidth() / 2, y, Align.center);
		label.setColor(type == POPUP_RENUNCIO_CLAIM?Color.VIOLET:Color.GOLD);
		label.setVisible(false);
		// The overlay from buildContent is used when it exists, so popups draw above the card
		// table.
		if (overlay != null) {
			overlay.addActor(label);
		} else {
			cardTable.addActor(label);
		}
		// The pass popup starts at its target point, so its final slide is only the wait before
		// removal.
		if (type == POPUP_PASS_TURN) {
			label.setPosition(vec.x, vec.y, Align.center);
		}
		float unit = this.unit;
		label.addAction(Actions.sequence( //
				Actions.delay(delay), //
				Actions.run(new Runnable() {

					@Override
					public void run () {
						app.playSound((type==POPUP_RENUNCIO_CLAIM || type==POPUP_PASS_TURN)?"bad2.wav":"applause.wav");
						label.setVisible(true);
						label.setZIndex(Z_PRIORITY_1);
					}

				}), //
				Actions.delay(unit), //
				Actions.moveToAligned(vec.x, vec.y, Align.center, unit / 4, Interpolation.sine), //
				Actions.removeActor()));
	}

	private void deselect (final CardActor actor) {
		actor.setTint(null);
		clearSelection();
	}

	/**
	 * True when any card actor other than except and the cards of pile still has actions running.
	 * touchDown uses it to refuse a drop-play while another card is still animating.
	 */
	private boolean hasPendingActions (CardActor except, PileLayout pile) {
		Array<Actor> children = cardTable.getChildren();
		if (children != null) {
			// look for other cards that are still animating
			Iterator<Actor> iter = children.iterator();
			while (iter.hasNext()) {
				Actor act = iter.next();
				if (act instanceof CardActor) {
					CardActor c = (CardActor) act;
					boolean is = except != null && except.card.sameAs(c.card);
					if (!is && pile != null) {
						is = pile.containsCard(c.card);
					}
					if (!is && c.hasActions()) { return true; }
				}
			}
		}
		return false;
	}

	/**
	 * Cards that belong to a pile go back to their pending place in it; any other card slides home
	 * over a third of a unit.
	 */
	private void returnCard (CardActor actor) {
		app.playSound("tick.wav");

		if (actor.getPile() != null) {
			PileLayout pile = actor.getPile();
			if (pile == null) {
				pile = firstPile();
			}
			pile.insertAtPending(actor);
		} else {
			actor.animateToHome(unit * 0.33f, Interpolation.sine);
		}
	}

	/**
	 * Pile of a seat, or the shared fallback pile when no slot matches.
	 */
	private PileLayout pileForSlot (int player) {

		Slot slot = slotForIndex(player);
		if (slot != null) { return slot.pile; }
		if (fallbackPile == null) {
			fallbackPile = new PileLayout(this, stage, cardTable, 2);
		}
		return fallbackPile;
	}

	private PileLayout currentPile () {
		return pileForSlot(board.turn - 1);
	}

	/**
	 * Checks the local seat's hand, the seat held by slot 0; false before layout or for an
	 * out-of-range seat.
	 */
	private boolean isInHand (Card card) {
		int turn = getActiveSlot();
		if (turn >= 0 && turn < board.seats.length) { return board.seats[turn].hand.contains(card); }
		return false;
	}

	/**
	 * Marks suit 1 rank 7, the card that triggers the coin sound wherever it is moved.
	 */
	private boolean isCapture (CardActor actor) {
		return actor.card.suit == 1 && actor.card.rank == 7;
	}

	/**
	 * Chooses where a new table card goes: for each of the 20 anchor entries (a null entry draws a
	 * random point inside tableBounds), it sums the card's overlap with every table card actor.
	 * The result is a centre point and is never null, since anchors is never empty.
	 */
	private Vector2 findEmptySpot () {
		float cardWidth = this.cardWidth;
		float cardHeight = this.cardHeight;
		float hw = cardWidth / 2;
		float hh = cardHeight / 2;
		Rectangle bounds = new Rectangle();
		bounds.width = cardWidth;
		bounds.height = cardHeight;
		float leastFootprint = 0;
		Vector2 bestAnchor = null;
		for (Vector2 a : anchors) {
			float tx, ty;
			if (a != null) { // by default just use the candidate location
				tx = a.x;
				ty = a.y;
			} else {
				if (random == null) {
					random = new Random();
				}
				float pad1 = tableBounds.width - cardWidth;
				float pad2 = tableBounds.height - cardHeight;
				tx = tableBounds.x + random.nextFloat() * pad1 + hw;
				ty = tableBounds.y + random.nextFloat() * pad2 + hh;
			}
			bounds.x = tx - hw;
			bounds.y = ty - hh;

			float footprint = 0;
			for (Card card : board.table) {
				CardActor cardView = findCardView(card);
				if (cardView == null) {
					continue;
				}
				footprint += RectUtils.overlapWithActor(bounds, cardView);
			}
			// a new candidate must cover clearly less of the table cards
			if (bestAnchor == null || 1.1f * footprint < leastFootprint) {
				bestAnchor = new Vector2();
				bestAnchor.x = tx;
				bestAnchor.y = ty;
				leastFootprint = footprint;
			}
		}

		return bestAnchor;
	}

	/**
	 * Tries two card sizes, from Layout.fitScale with different proportions stretched for 3 or 4
	 * players, and keeps the wider. The returned scrollSpeed carries the card width and enabled
	 * says whether the second, wide layout won; layout reads them that way. A model without seats
	 * gives a default Settings2.
	 */
	private Settings2 computeCardSize () {
		if (board == null || board.seats == null) { return new Settings2(); }

		int numPlayers = board.seats.length;
		float stretch;
		if (numPlayers == 3) {
			stretch = 1.05f;
		} else if (numPlayers == 4) {
			stretch = 1.1f;
		} else {
			stretch = 1.0f;
		}
		float width1 = Layout.fitScale(area.width, area.height, 3.7f, stretch * 3.7f);
		float width2 = Layout.fitScale(area.width, area.height, 7.0f, stretch * 2.6f);

		Settings2 best = new Settings2();
		if (width1 >= width2) {
			best.scrollSpeed = width1;
			best.enabled = false;
		} else {
			best.scrollSpeed = width2;
			best.enabled = true;
		}

		return best;
	}

	/**
	 * Local player's pile, or the shared fallback pile before any slot exists.
	 */
	private PileLayout firstPile () {
		if (slots != null && slots.length > 0) { return slots[0].pile; }
		if (fallbackPile == null) {
			fallbackPile = new PileLayout(this, stage, cardTable, 2);
		}
		return fallbackPile;
	}

	/**
	 * Null for an empty selection, so a throw's Move gets null captures.
	 */
	private CardList selectedCardsList () {
		if (selected == null || selected.size() == 0) return null;
		CardList temp = new CardList(false);
		for (CardActor actor : selected) {
			temp.add(actor.card);
		}
		return temp;
	}

	public void clearSelection () {
		for (CardActor c : selected) {
			c.setTint(null);
			c.setOutline(null);
		}
		selected.clear();
	}

	/**
	 * True when more than 90% of the card's area lies inside tableBounds. A 100x150 card with
	 * 14000 of its 15000 units inside gives 0.93 and counts as over the table.
	 */
	private boolean isCardOverBounds (CardActor c) {
		if (c == null) return false;
		float mincol = 0.9f;
		float totarea = cardWidth * cardHeight;
		float inarea = RectUtils.overlapArea(tableBounds,
				c.getX(), c.getY(), c.getWidth(), c.getHeight());
		return inarea / totarea > mincol;
	}

	// pointer 2: the card is being dragged, pointer 3: the card was dropped
	@Override
	public void touchDown (CardActor actor, float x, float y, int pointer) {
		// Locked cards ignore input; any other press records the card as the one being dragged.
		if (actor.isLocked()) return;
		pressedCard = actor;
		boolean ownCard = isInHand(actor.card);
		if (pointer == 2) {
			// A card from the local hand follows the pointer in its pile; with isTutorialOff()
			// true, the card, backdrop and selection are tinted by whether dropping now would be a
			// legal play.
			if (ownCard) {
				// drag a card from hand to somewhere
				PileLayout pile = actor.getPile();
				if (pile == null) {
					pile = firstPile();
				}
				pile.drop(actor, x, y, pointer);
				final boolean over = isCardOverBounds(actor);
				if (isTutorialOff()) {
					tintCard(over, actor);
					updateBackdrop(over, actor);
					if (over) {
						tintSelection(actor);
					}
				}
			} else {
				final boolean over = isCardOverBounds(actor);
				updateBackdrop(over, null);
				actor.setZIndex(Z_PRIORITY_1);
			}
		} else if (pointer == 3) {
			// Drop: the drag ends here, so pressedCard and the backdrop are cleared before the
			// outcome is decided.
			pressedCard = null;
			hideBackdrop();

			final boolean over = isCardOverBounds(actor);
			if (ownCard) {
				PileLayout pile = actor.getPile();
				if (pile == null) {
					pile = firstPile();
				}
				boolean ok = pile.drop(actor, x, y, pointer);
				// A drop the pile accepts outside the table reorders the hand; anything else tries
				// a play when over the table and no other card is animating, and otherwise returns
				// the card to its pile.
				if (ok && !over) {
					pile.addCard(actor);
					// drag a card from hand to another place in hand
				} else {
					if (over && !hasPendingActions(actor, pile)) {
						if (playCard(actor, 0)) {
							pile.removeCard(actor, true);
							return;
						}
					}
					actor.setTint(null);
					pile.insertAtPending(actor);
					app.playSound("tick.wav");
				}
			} else {
				// A non-hand card dropped on the table snaps to its home; dropped elsewhere it
				// slides home.
				if (over) {
					actor.snapToHome();
				} else {
					actor.animateToHome(unit * 0.33f, Interpolation.sine);
					app.playSound("tick.wav");
				}
			}
		}
	}

	@Override
	public boolean touchUp (CardActor actor, float x, float y, int pointer) {

		if (actor.isLocked()){
			return false;
		}

		if (isTutorialOff()) {
			if (board.table.contains(actor.card)) {
				if (pointer == 3) {
					toggleSelection(actor);
				}
			}
		}
		if (pointer == 3) {
			hideBackdrop();
		}
		return true;
	}

	/**
	 * Removes the card from the selection when an equal card is already there, otherwise adds it,
	 * then re-tints the whole selection. The break right after remove stops the iterator before it
	 * can see the changed list.
	 */
	private void toggleSelection (CardActor actor) {
		if (actor == null) return;
		app.playSound("button.wav");

		Iterator<CardActor> iter = selected.iterator();
		boolean removed = false;
		while (iter.hasNext()) {
			CardActor a = iter.next();
			if (a.card.sameAs(actor.card)) {
				actor.setTint(null);
				actor.setOutline(null);
				selected.remove(a);
				removed = true;
				break;
			}
		}
		if (!removed) {
			selected.add(actor);
		}
		clearTint();
	}

	/**
	 * Re-tints the selection by its sum alone: below 15 it is green, otherwise red.
	 */
	private void clearTint () {
		tintSelection(null);
	}

	private void tintCard (boolean over, CardActor actor) {
		if (!over) {
			actor.setTint(null);
		} else {
			SelectResult result = selectionResult(actor);
			final Color tint;
			if (result == SelectResult.NO_INVALID_SELECTION) {
				tint = INVALID_TINT;
			} else if (result == SelectResult.YES_THROW) {
				tint = THROW_TINT;
			} else if (result == SelectResult.YES_GET) {
				tint = GET_TINT;
			} else {
				tint = null;
			}
			actor.setTint(tint);
		}
	}

	/**
	 * Colours every selected card by the outcome with actor included; any valid outcome uses the
	 * take colours. With an empty selection the loop has nothing to paint.
	 */
	private void tintSelection (CardActor actor) {
		final Color tint;
		final Color outline;

		SelectResult result = selectionResult(actor);
		if (result == SelectResult.NO_INVALID_SELECTION) {
			tint = INVALID_TINT;
			outline = INVALID_OUTLINE;
		} else {
			tint = GET_TINT;
			outline = GET_OUTLINE;
		}
		for (CardActor c : selected) {
			c.setTint(tint);
			c.setOutline(outline);
		}
	}

	/**
	 * The backdrop colour follows selectionResult when isTutorialOff() is false or something is
	 * selected; otherwise it stays at the default tint. Visibility follows over.
	 */
	private void updateBackdrop (boolean over, CardActor actor) {
		if (backdrop == null) return;
		Color tint;
		if (!isTutorialOff() || selected.size() > 0) {
			SelectResult result = selectionResult(actor);
			if (result == SelectResult.NO_INVALID_SELECTION) {
				tint = INVALID_TINT;
			} else if (result == SelectResult.YES_THROW) {
				tint = THROW_TINT;
			} else if (result == SelectResult.YES_GET) {
				tint = GET_TINT;
			} else {
				tint = DEFAULT_TINT;
			}
		} else {
			tint = DEFAULT_TINT;
		}
		backdrop.setColor(tint);
		backdrop.setVisible(over);
	}

	@Override
	public void layout (GameScreen screen, Stage _stage, Table _table, Rectangle _area) {
		game = screen;
		app = screen.getGame();
		style = app.getAssets();
		stage = _stage;
		cardTable = _table;
		this.area = _area;
		match = screen.getSession();
		board = (RaltatoGame) match.round;
		rules = (RaltatoRules) match.rules;

		unit = screen.getGame().getProgress().animDuration;
		scoreAnim = new RenuncioButton(this);
		sweepAnim = new RaltatoManoButton(this);
		finishTime = 0;

		// wait for server to complete preparations
		if (match.mode.isOnline() && match.match.hasEmptySlot()) {
			String message = UiStrings.localize(app, UiStrings.preparingGameMessage);
			Label prep = new Label(message, app.getSkin(), "label_outline");
			prep.setPosition(_area.x + _area.width / 2, _area.y + _area.height / 2,
					Align.center);
			_table.addActor(prep);
			// Returning here leaves slots, tableBounds and anchors unset; every other method reads
			// them, so they need a later layout to run.
			return;
		}

		float stageWidth = stage.getWidth();
		float stageHeight = stage.getHeight();
		int floatingCard = 1;
		int countPeeps = 3;

		Settings2 best = computeCardSize();
		cardWidth = best.scrollSpeed;
		wideLayout = best.enabled;

		float scale = app.getSettings().cardSizeFactor;
		cardWidth *= scale;
		// Height follows from the shared card aspect ratio.
		cardHeight = cardWidth / Layout.cardWidthRatio;

		// prevent errors with 0 height
		if (cardWidth <= 0 || cardHeight <= 0) {
			cardHeight = 1;
			cardWidth = 1;
		}

		float smallestUnit = app.smallUnit;

		final int numPlayers = rules.numPlayers;

		// dealAll turns on the deal animation; discardReparto, true when the round is already
		// over, keeps opponents' cards face up.
		boolean dealAll = !match.round.isSingleRound()
				&& !match.wasDealtBefore(app);
		boolean discardReparto = match.round.isRoundOver();

		slots = new Slot[numPlayers];
		// Slots start at the local seat and wrap round, so slot 0 is the local player: with 3
		// players and seat 2, the owners are 2, 0, 1.
		int index = match.getScore();
		for (int i = 0; i < slots.length; i++) {

			slots[i] = new Slot(index);
			index = index + 1;
			if (index >= slots.length) {
				index = 0;
			}

			// Slot 0 is at the bottom and a lone opponent at the top; 3 players put slots 1 and 2
			// right and left; 4 players put slots 1, 2 and 3 right, top and left.
			if (i == 0 || (i == 1 && numPlayers == 2)) {
				PileLayout.Side side = (i == 0) ? PileLayout.Side.BOTTOM : PileLayout.Side.TOP;
				slots[i].pile.layout(side, numPlayers,
						floatingCard, countPeeps, cardWidth, cardHeight);
			} else if (slots.length == 3) {
				PileLayout.Side side = (i == 1) ? PileLayout.Side.RIGHT_SMALL : PileLayout.Side.LEFT_SMALL;
				slots[i].pile.layout(side, numPlayers,
						floatingCard, countPeeps, cardWidth, cardHeight);
			} else if (slots.length == 4) {
				PileLayout.Side side = (i == 1) ? PileLayout.Side.RIGHT_SMALL
						: (i == 2) ? PileLayout.Side.TOP_SMALL : PileLayout.Side.LEFT_SMALL;
				slots[i].pile.layout(side, numPlayers,
						floatingCard, countPeeps, cardWidth, cardHeight);
			}
		}

		// slot anchors lie off-screen
		for (int i = 0; i < numPlayers; i++) {
			float x, y;
			if (i == 0) {
				// The local anchor is below the screen and every other anchor is above it, pushed
				// past the right or left edge for side seats.
				y = 0 - cardHeight * 1.5f;
				x = stageWidth / 2;
			} else {
				y = stageHeight + cardHeight * 1.5f;
				x = 0;
				if (numPlayers == 2) {
					if (i == 1) {
						x = stageWidth / 2;
					}
				} else if (numPlayers == 3) {
					if (i == 1) {
						x = stageWidth + cardHeight * 1.5f;
					} else if (i == 2) {
						x = 0 - cardHeight * 1.5f;
					}
				} else if (numPlayers == 4) {
					if (i == 1) {
						x = stageWidth + cardHeight * 1.5f;
					} else if (i == 2) {
						x = stageWidth / 2;
					} else if (i == 3) {
						x = 0 - cardHeight * 1.5f;
					}
				}
			}
			slots[i].anchor = new Vector2(x, y);
		}

		// The stock normally hangs partly off the left edge; the wide layout moves it to a sixth
		// of the stage width.
		this.stackX = -cardWidth * 0.3f;
		this.stackY = area.y + area.height * 0.5f - cardHeight / 2;

		if (this.wideLayout) {
			stackX = stageWidth / 6 - cardWidth / 2;
		}
		// delay is the running deal timeline; each dealt card adds 0.35 delta to it.
		float delay = 0, delta = unit * 0.33f;
		float animSpan = unit / 2f;

		final ArrayList<CardActor> dealt = new ArrayList<CardActor>();
		// Deals three rounds of one card per seat, starting at board.turn and following nextSeat,
		// flying in from past the left edge. Cards are hidden while travelling; face-up ones
		// (local seat, or any seat in 2-player mode) are collected to be revealed when the deal
		// ends.
		if (dealAll && board.turn != 0) {

			float startX = 0 - cardWidth * 2.1f;
			float startY = stackY;
			delay = 0f;
			for (int counter = 0; counter < 3; counter++) {
				int slotNo = board.turn;
				for (int i = 0; i < rules.numPlayers; i++) {

					Slot slot = slotForIndex(slotNo - 1);
					Card card = board.seats[slotNo - 1].hand.get(counter);
					if (card != null) {
						card.hidden = true;
					}
					boolean faceUp = match.getScore() == slot.owner
							|| match.mode == GameSession.GameMode.MODE_2PLAYERS;
					boolean deselected = faceUp
							&& !wideLayout && counter >= board.seats[slotNo - 1].hand.size();
					CardActor cardView = slot.pile.createCardInPile(
							startX, startY, card, deselected ? 1 : 0, delay,
							!faceUp && !discardReparto);
					if (faceUp) {
						dealt.add(cardView);
					}
					delay += delta * 0.35f;
					slotNo = board.nextSeat(slotNo);
				}
			}
		} else {
			// Without a deal, the current hands are placed in their piles at once, hidden for
			// opponents unless the round is over.
			for (Slot slot : slots) {
				boolean faceUp = match.getScore() == slot.owner
						|| match.mode == GameSession.GameMode.MODE_2PLAYERS;
				if (board.seats == null) {
					continue;
				}
				ArrayList<Card> active = new ArrayList<Card>();
				ArrayList<Card> dimmed = null;
				for (int i = 0; i < board.seats[slot.owner].hand.size(); i++) {
					Card card = board.seats[slot.owner].hand.get(i);
					if (card == null) {
						continue;
					}
					card.hidden = !faceUp && !discardReparto;
					boolean deselected = faceUp
							&& !wideLayout && i >= board.seats[slot.owner].hand.size();
					if (!deselected) {
						active.add(card);
					} else {
						if (dimmed == null) {
							dimmed = new ArrayList<Card>();
						}
						dimmed.add(card);
					}
				}
				slot.pile.setPileCards(active, dimmed);
			}
		}

		float startX = -cardWidth * 1.25f;
		float startY = area.y + area.height / 2 - cardHeight / 2;

		// The table area spans between the local pile and slot 1's pile and runs from right of the
		// stock to the stage edge, so at least two slots must exist.
		float footerTop = slots[0].pile.getAnchorY() + cardHeight / 2f + app.smallUnit;
		float footerBottom = slots[1].pile.getAnchorY() - cardHeight / 2f - app.smallUnit;
		float areaPad = smallestUnit / 4;
		float left = stackX + cardWidth + areaPad;
		float right = stageWidth - areaPad;
		tableBounds = new Rectangle(left, footerTop, right - left, footerBottom - footerTop);

		// the wide layout needs room for at least a row of cards
		if (wideLayout && tableBounds.height < cardHeight * 1.75f) {
			RectUtils.setHeightCentered(tableBounds, cardHeight * 1.75f);
		}

		// Must follow tableBounds, because the anchors are derived from it and findEmptySpot and
		// the table deal read them.
		layoutSlots();

		if (dealAll) {
			// deal the four table cards
			ArrayList<Card> copy = board.selectableCards();
			// Only an initial table of exactly four cards is animated, each to anchors[0..3] in
			// order, flipping one second after its start.
			if (copy.size() == 4) {
				int postfix = board.pendingPoints();
				for (int i = 0; i < copy.size(); i++) {

					delay += 0.75f * animSpan;
					final Card card = copy.get(i);
					card.hidden = true;
					Vector2 tween = anchors[i];
					CardActor actor = new CardActor(this, card,
							tween.x - cardWidth / 2, tween.y - cardHeight / 2,
							cardWidth, cardHeight);
					float cx = actor.getX(), cy = actor.getY();
					actor.setPosition(startX, startY);
					actor.setHome(cx, cy);
					actor.addAction(Actions.sequence( //
							Actions.delay(delay), //
							Actions.moveTo(cx, cy, animSpan, Interpolation.sine), //
							Actions.run(new Runnable() {

								@Override
								public void run () {
									if (isCapture(actor)) {
										getScreen().playSound("coinadd.wav");
									}
									actor.setHeld(false);
									getScreen().playSound("CARD");
								}

							})));
					actor.setFaceUp(true);
					actor.setOrigin(cardWidth / 2, cardHeight / 2);

					actor.flip(false, delay + 1);

					actor.toFront();
					actor.flag = 1;
					if (postfix > 0) {
						actor.resetState();
					}
					_table.addActor(actor);

					// When pendingPoints is positive, the dealer's slot takes the four table cards
					// 3.5 units after each landed, and the popup of kind 1 or 2 follows.
					if (postfix > 0) {

						// the dealer takes the table cards right away
						Slot slot = slotForIndex(board.dealer - 1);
						actor.addAction(Actions.sequence( //
								Actions.delay(unit * 3.5f + delay), //
								Actions.run(new Runnable() {

									@Override
									public void run () {
										actor.toFront();
									}

								}), Actions.moveTo(slot.anchor.x, slot.anchor.y, //
										animSpan, Interpolation.sine), //
								Actions.run(new Runnable() {

									@Override
									public void run () {
										getScreen().playSound("CARD");
									}

								})));
					}
				}
				if (postfix > 0) {
					delay += unit; // short pause
					Slot slot = slotForIndex(board.dealer - 1);
					showMessage(delay, slot.anchor, postfix);
					getScreen().playSoundAfter(_table, "applause.wav", delay);
					delay += unit;
					if (match.isPlayerFinished(board.dealer)) {
						AchievementManager.complete(app, "escobareparto");
					}
				}
			}
		} else {
			// Each existing table card is given an actor before the next search, so findEmptySpot
			// steers later cards away from the ones already placed.
			for (int i = 0; i < board.table.size(); i++) {
				final Card card = board.table.get(i);
				card.hidden = false;
				Vector2 anchor = findEmptySpot();
				CardActor actor = new CardActor(this, card, anchor.x - cardWidth / 2,
						anchor.y - cardHeight / 2, cardWidth, cardHeight);
				actor.snapToHome();
				actor.setFaceUp(true);
				actor.setOrigin(cardWidth / 2, cardHeight / 2);

				actor.toFront();
				actor.flag = 1;
				_table.addActor(actor);
			}
		}

		// Stock, count label and backdrop exist only while the round is running.
		if (!discardReparto) {

			if (dealAll) {
				// At the end of the deal the mode is marked dealt and the collected face-up cards
				// are revealed; without a deal it is marked at once.
				screen.tasks.schedule(delay, new Runnable() {

					@Override
					public void run () {
						match.markModeDealt(app);
						for (CardActor actor : dealt) {
							actor.reveal(true);
							actor.card.hidden = false;
						}
					}

				});
			} else {
				match.markModeDealt(app);
			}

			// Each stock card is offset by i·stepDelay to the left and upwards; a card width of
			// 100 gives 0.14 px per card, a faint stacked edge. Only the first one is face up.
			stepDelay = cardWidth * 0.004f * 0.35f;
			for (int i = 0; i < board.stock.size(); i++) {

				Card card = board.stock.get(i);
				CardActor actor = new CardActor(this, card, stackX - stepDelay * i,
						stackY + stepDelay * i, cardWidth, cardHeight);

				if (dealAll) {
					float cx = actor.getX(), cy = actor.getY();
					actor.setPosition(startX, startY);
					actor.setHome(cx, cy);

					// animate toward stock, with some space between the cards
					actor.addAction(Actions.sequence( //
							Actions.delay(delay), //
							Actions.moveTo(cx, cy, delta, Interpolation.sine)));
				}
				if (i == 0) {
					actor.setFaceUp(true);
				}
				actor.setOrigin(cardWidth / 2, cardHeight / 2);
				_table.addActor(actor);
			}
			if (dealAll) {
				delay += delta;
			}
			// The count shows only when rules.showRemainingCards is 1, and it is blank for an
			// empty stock; during a deal it appears when the stock arrives.
			boolean visible = isCardsShown();
			String text = "";
			if (board.stock.size() > 0) {
				text += board.stock.size();
			}
			countX = stackX + cardWidth * 0.65f;
			countY = stackY + cardHeight * (wideLayout ? 0.55f : 0.85f);

			countLabel = new Label(text, app.getSkin(), "label_outline");
			countLabel.setFontScale(0.75f);
			countLabel.pack();
			countLabel.setPosition(countX, countY, Align.center);
			countLabel.setVisible(visible);
			countLabel.setTouchable(Touchable.disabled);
			_table.addActor(countLabel);
			if (dealAll && visible) {
				countLabel.setVisible(false);
				countLabel.addAction(Actions.sequence( //
						Actions.delay(delay), //
						Actions.visible(true)));
			}

			// background
			boolean darkMode = app.getSettings().hasDarkText();
			// Nine-patch with 30 px borders stretched over tableBounds; it starts hidden, and
			// drags show and tint it.
			NinePatch patch = new NinePatch(app.getAssets().getUiAtlas().findRegion("table4"), 30, 30, 30, 30);
			Image table = new Image(new NinePatchDrawable(patch));
			table.setSize(tableBounds.width, tableBounds.height);
			table.setPosition(tableBounds.x, tableBounds.y);
			table.toBack();
			table.setColor(darkMode ? GREEN_BG : DIM_BG);
			table.setTouchable(Touchable.disabled);
			_table.addActor(table);
			backdrop = table;
			backdrop.setVisible(false);

			if (dealAll) {
				delay += delta;
			}
			finishTime = delay;
		}

		refreshCards(true, dealAll ? delay : 0);
	}

	private void refreshCards (boolean selectable, float delay) {
		// Turns the local pile face up and active, or every pile down once the round is over, then
		// makes the table cards selectable, after delay when one is given so a dealing card cannot
		// be picked mid-flight.
		boolean started = board.isRoundOver();
		int slotNo = getActiveSlot();
		for (Slot slot : slots) {
			boolean faceUp = slot.owner == slotNo && !started;
			slot.pile.setCardsState(faceUp, faceUp);
		}
		ArrayList<CardActor> array = new ArrayList<CardActor>();
		for (Card card : board.table) {
			CardActor actor = findCardView(card);
			if (actor != null) {
				array.add(actor);
			}
		}
		for (final CardActor actor1 : array) {
			if (delay > 0) {
				actor1.addAction(Actions.sequence( //
						Actions.delay(delay), //
						Actions.run(new Runnable() {

							@Override
							public void run () {
								actor1.setSelectable(true);
							}
						})));
			} else {
				actor1.setSelectable(true);
			}
		}
	}

	// returns end time
	private float revealOpponentCards (float animSpan) {

		for (Slot slot : slots) {
			slot.pile.clearCards();
		}

		final ArrayList<CardActor> array = new ArrayList<CardActor>();
		float delta = unit * 0.33f;
		float destinationX = stage.getWidth();

		int counter = 0;
		int index = board.turn;
		int max = board.stock.size() + rules.numPlayers * 3;
		for (int i = 0; i < 3; i++) {
			for (int k = 0; k < rules.numPlayers; k++) {
				final Slot slot = slotForIndex(index - 1);
				CardActor actor = findCardView(board.seats[index - 1].hand.get(i));
				boolean visible = match.getScore() == slot.owner
						|| match.mode == GameSession.GameMode.MODE_2PLAYERS;
				if (actor != null) {
					counter++;
					actor.card.hidden = true;
					final CardActor view = actor;
					final int count = counter;
					final boolean visible1 = visible;
					final float destinationX1 = destinationX;
					actor.addAction(Actions.sequence( //
							Actions.delay(animSpan), //
							Actions.run(new Runnable() {

								@Override
								public void run () {
									if (visible1) {
										view.setHeld(false);
									}
									view.setSelectable(false);
									view.setFaceUp(true);
									view.setOrigin(cardWidth / 2, cardHeight / 2);
									view.moveAside(destinationX1, visible1 ? 1 : 2);
									view.toFront();

									view.moveState = 1;
									view.pendingState = 1;
									slot.pile.appendCard(view);
									getScreen().playSound("CARD");
									updateCountLabel(max - count);
								}

							})));
				}
				if (visible && actor != null) {
					array.add(actor);
				}
				// Each card starts 0.35 delta after the previous one, the same spacing as the
				// opening deal.
				animSpan += delta * 0.35f;
				index = board.nextSeat(index);
			}
		}

		game.tasks.schedule(animSpan, new Runnable() {

			@Override
			public void run () {
				match.markModeDealt(app);
				for (CardActor actor : array) {
					actor.reveal(true);
					actor.card.hidden = false;
				}
			}

		});

		return animSpan;
	}

	/**
	 * Writes the new count, blank for 0, and re-centres it at countX, countY; the final visibility
	 * comes from isCardsShown. The large z index keeps it above the stock.
	 */
	private void updateCountLabel (int size) {
		if (countLabel == null) return;
		if (match.round.isRoundOver()) {
			countLabel.setVisible(false);
		}
		String text = "";
		if (size != 0) {
			text = "" + size;
		}
		countLabel.setText(text);
		countLabel.pack();
		countLabel.setPosition(countX, countY, Align.center);
		countLabel.setVisible(isCardsShown());
		countLabel.setZIndex(99999);
	}

	private boolean isCardsShown () {
		// Any value other than 1 hides the count.
		if (rules.showRemainingCards == 0) {
			return false;
		}
		return rules.showRemainingCards == 1;
	}

	/**
	 * Fills the candidate spots for table cards from tableBounds; findEmptySpot prefers earlier
	 * entries on near ties, and the opening deal uses entries 0 to 3 directly. The wide layout
	 * places 11 spots along the centre row, the normal one 13 spots around the centre, edges and
	 * corners; the rest stay null and become random spots.
	 */
	private void layoutSlots () {
		float padX = app.smallUnit / 4, padY = padX;
		float stackSize = cardWidth;
		float discardSize = cardWidth;
		float halfHeight = cardHeight / 2;
		float halfDiscard = discardSize / 2;

		Vector2 center = new Vector2();
		tableBounds.getCenter(center);
		Rectangle footer = tableBounds;
		this.anchors = new Vector2[20];
		if (wideLayout) {
			// Neighbouring wide spots keep a 2·padX gap: with centre x 500, padX 2 and width 80,
			// entries 0 and 1 are centred at 458 and 542, leaving 498 to 502 free.
			anchors[0] = new Vector2(center.x - padX - halfDiscard, center.y);
			anchors[1] = new Vector2(center.x + padX + halfDiscard, center.y);
			anchors[2] = new Vector2(center.x - padX * 3 - (stackSize + halfDiscard), center.y);
			anchors[3] = new Vector2(center.x + padX * 3 + (stackSize + halfDiscard), center.y);
			anchors[4] = new Vector2(footer.x - padX + halfDiscard, center.y);
			anchors[5] = new Vector2(footer.x + footer.width + padX - halfDiscard, center.y);
			anchors[6] = new Vector2(center.x, center.y);
			anchors[7] = new Vector2(center.x - padX * 2 - discardSize, center.y);
			anchors[8] = new Vector2(center.x + padX * 2 + discardSize, center.y);
			anchors[9] = new Vector2(center.x - padX * 3 - (stackSize + discardSize), center.y);
			anchors[10] = new Vector2(center.x + padX * 3 + (stackSize + discardSize), center.y);
		} else {
			// four spots around the center
			anchors[0] = new Vector2(center.x - padX - halfDiscard, center.y + padY + halfHeight);
			anchors[1] = new Vector2(center.x + padX + halfDiscard, center.y + padY + halfHeight);
			anchors[2] = new Vector2(center.x - padX - halfDiscard, center.y - padY - halfHeight);
			anchors[3] = new Vector2(center.x + padX + halfDiscard, center.y - padY - halfHeight);

			anchors[4] = new Vector2(footer.x - padX + halfDiscard, center.y);
			anchors[5] = new Vector2(footer.x + footer.width + padX - halfDiscard, center.y);
			anchors[6] = new Vector2(center.x, center.y);
			anchors[7] = new Vector2(center.x, footer.y + footer.height + padY - halfHeight);
			anchors[8] = new Vector2(center.x, footer.y - padY + halfHeight);
			anchors[9] = new Vector2(footer.x - padX + halfDiscard, footer.y + footer.height + padY - halfHeight);
			anchors[10] = new Vector2(footer.x + footer.width + padX - halfDiscard,
					footer.y + footer.height + padY - halfHeight);
			anchors[11] = new Vector2(footer.x - padX + halfDiscard, footer.y - padY + halfHeight);
			anchors[12] = new Vector2(footer.x + footer.width + padX - halfDiscard, footer.y - padY + halfHeight);
		}
	}

}
