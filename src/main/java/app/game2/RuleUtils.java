/*
 * Supports the Chinchon tutorial: a fixed deck, a scripted list of moves, the tutorial's default
 * rules and expansion of card placeholders in text into colored card labels.
 */
package app.game2;

import cards.Card;
import cards.CardFormatter;
import cards.CardList;
import app.ui2.GameContext;
import app.ui2.GameSession;

public class RuleUtils {

	/**
	 * Read by index equal to the number of moves already made: "GetDeck" takes the stock's top
	 * card, "GetDraws" the discard pile's top, and any other entry is the value of a card to
	 * throw.
	 */
	private static final String[] scriptedMoves = new String[] {
		"GetDeck", "112",
		"GetDeck", "410",
		"GetDraws", "14",
		"GetDraws", "211",
		"GetDeck", "35",
	};

	private static String formatCardLabel (GameContext context, Card card) {
		// Null and hidden cards both render as the same grey "{}" label, so a hidden card's value
		// is never formatted into text.
		if (card == null)
			return "[#202020]{}[]";
		if (card.isHidden())
			return "[#202020]{}[]";
		return "[#0084D0]" + CardFormatter.format(context, card) + "[]";
	}

	public static CardList createDeckContext () {
		CardList deck = new CardList(true);
		// A fixed encoded order gives the tutorial the same deal every time.
		deck.decode("OlxKTkQyBdSYRJfgnjGbaAPqpWXcreEDCLFoNtws");
		return deck;
	}

	public static app.game.Move createScriptedMove (GameSession session) {

		Match match = (Match)session.round;
		int count = match.moves.size();

		// Once the move count reaches the script's ten entries, null is returned and scripted play
		// ends.
		if (count < 0 || count >= scriptedMoves.length)	return null;

		Move move = null;
		String value = scriptedMoves[count];

		if (value.equals("GetDeck")) {
			move = new Move(Move.MoveType.CARD_GET_DECK, match.stock.top());

		} else if (value.equals("GetDraws")) {
			move = new Move(Move.MoveType.CARD_GET_DRAWS, match.discard.top());

		} else {
			Card card = new Card();
			card.setValue(value);
			// Only the final entry, at index 9, creates a throw that may end the turn.
			boolean mayEndTurn = count == scriptedMoves.length - 1;
			move = new Move(Move.MoveType.CARD_THROW, card, mayEndTurn);
		}
		return move;
	}

	public static String exportStateString (GameContext context) {
		GameSession session = new GameSession();
		session.startTutorial(context);
		return session.encodeStateLocal();
	}

	public static void initPlayers (RoundState state) {
		state.turn = 2;
	}

	public static void applyDefaultRules (ChinchonRules rules) {
		rules.numPlayers = 2;
		rules.pointsLimit = 50;
		rules.roundsLimit = 1;
		rules.use89deck = 0;
		rules.showRemainingCards = 1;
		rules.useJokers = 0;
		rules.placeCardsAtEnd = 0;
		rules.reconnectionsMax = 0;
		rules.lapsCountsMax = 1;
		rules.closePointsMax = 3;
		rules.closeWithManyCards = 0;
		rules.chinchonCloseMode = 0;
	}

	/**
	 * {{CD}} becomes the discard pile's top card and {{CL}} the payload of the latest move (or the
	 * empty label when there are none); any other {{X}} is parsed as a card value. Each replace
	 * swaps every copy of a token, so the loop handles each distinct token once, and it stops when
	 * no "}}" follows the first "{{".
	 */
	public static String expandPlaceholders (String text, GameContext context, GameSession session) {
		Match match = (Match)session.round;

		// views
		if (text.contains("{{CD}}"))
			text = text.replace("{{CD}}", formatCardLabel(context, match.discard.top()));

		if (text.contains("{{CL}}")) {
			Card card = match.moves.size() > 0 ? match.moves.get(match.moves.size() - 1).payload: null;
			text = text.replace("{{CL}}", formatCardLabel(context, card));
		}

		// cards
		int pos1, pos2;
		while ((pos1 = text.indexOf("{{")) >= 0 && (pos2 = text.indexOf("}}")) > pos1) {
			String value = text.substring(pos1 + 2, pos2);
			Card card = new Card(value);
			text = text.replace("{{" + value + "}}", formatCardLabel(context, card));
		}
		return text;
	} 
}
