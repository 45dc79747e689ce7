package app.game2;

import cards.Card;
import cards.CardCodec;
import cards.CardList;
import cards.CardSet;
import cards.DeckType;
import app.cipher.IntArrayCodec;
import app.cipher.StringUtils;
import app.game.GameRules;
import app.ui2.GameSession;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class Match extends GameRules {
	public final ChinchonRules settings;
	public Column[] columns = null;
	public int version = 0;
	public CardList stock = null;
	public CardList discard = null;
	public boolean pendingThrow = false;
	// Round Data
	public int dealer = 0; // Cached dealer number
	public int current = 0; // 1-based column whose turn it is; 0=None
	public int lockState = 0; // 0=Open; 1=Closed; 2=Stock exhausted; 3=Chinchon
	public int drawRounds = 0; // Times the discards were turned back into the stock
	public int subState = 0;
	public int variant = 0;
	public int score = 0;
	// Move History
	public MoveList moves = null;

	/**
	 * Cards held by one player
	 */
	public class Column {
		public CardList cards = new CardList(false);
		public int target = 3;
		public ArrayList<Meld> melds = null;
		private HashMap<Character, Integer> cache = null;

		Column() {
		}

		/**
		 * Compute Column Cache
		 * @return True if there is valid play
		 */
		public boolean hasPlayable() {
			for (Card card : cards) {
				if (meldCountFor(card) != 0) {
					return true;
				}
			}

			return false;
		}

		/**
		 * Evaluate the Column after discarding the given card; results are cached until invalidated
		 * @param s Discard to check against
		 * @return Melds count
		 */
		public int meldCountFor(Card s) {
			// Built once per hand: for every held card, the melds left after discarding it. Cards
			// not in the hand return 0. Callers must invalidateCache after the cards change.
			if (cache == null) {
				cache = new HashMap<>();

				// Populate cache
				HandSolver engine = new HandSolver(settings);
				for (Card sdisc : cards) {
					int count = engine.evaluateAfterDiscard(cards, sdisc);
					cache.put(CardCodec.encode(sdisc), Integer.valueOf(count));
				}
			}

			Integer act = cache.get(CardCodec.encode(s));
			return (act != null) ? act.intValue() : 0;
		}

		/**
		 * Replace Column Cards (Cache won't be recalculated)
		 * @param cards New cards
		 */
		public void replaceCards(ArrayList<Card> cards, int expose) {
			// All-or-nothing: the call does nothing unless the new list has the same size and
			// every card is already held. The cache is left as is.
			if (cards == null || cards.size() == 0 || this.cards == null ||
					this.cards.size() == 0 || this.cards.size() != cards.size()) {
				return;
			}

			// Check argument before destruction
			for (Card c : cards) {
				if (!this.cards.contains(c)) {
					return;
				}
			}
			// cards is argument, while this.cards is result
			this.cards.clear();
			for (Card c : cards) {
				this.cards.add(c);
			}

			// A negative expose keeps the current target.
			if (expose >= 0) {
				target = expose;
			}
		}

		/**
		 * Reset Column Cache
		 */
		public void invalidateCache() {
			cache = null;
		}
	}

	/**
	 * Meld of cards, each tagged with its column
	 */
	public class Meld extends ArrayList<TaggedCard> {
		/**
		 * Reinstate both cards and location from string
		 * @param code String of 2-character card-column Codes
		 * @return 0 on Success
		 */
		int parseCards(String code) {
			// Two characters per card: card key, then column code. Error codes: -1 odd length, -2
			// bad card key, -3 bad column code.
			clear();
			if (StringUtils.isEmpty(code)) {
				return 0;
			}

			if (code.length() % 2 != 0) {
				return -1;
			}

			for (int i = 0; i < code.length() / 2; i++) {
				char key = code.charAt(i * 2);
				char tag = code.charAt(i * 2 + 1);

				TaggedCard c = new TaggedCard();
				if (CardCodec.fromKey(key, c) != 0) {
					return -2;
				}
				c.column = IntArrayCodec.decodeChar(tag);
				if (c.column == -9999) {
					return -3;
				}

				add(c);
			}

			return 0;
		}

		/**
		 * Add card to meld if valid
		 * @param card Card to add to Consecutive or Parallel Meld
		 * @param column Column of Card (if successful)
		 * @param alpha 1 to extend a run; 2 to extend a group
		 * @return Success
		 */
		boolean tryAdd(ChinchonRules settings, Card card, int column, int alpha) {
			if (card == null || card.isEmpty() || size() < 3) {
				// Needs a card and a meld of at least three
				return false;
			}
			MeldRules rules = new MeldRules(settings);

			// Meld kind is judged from the first three cards only.
			boolean asGroup = rules.isGroupOfThree(get(0), get(1), get(2));
			boolean asSequence = rules.isSuitRunOfThree(get(0), get(1), get(2));

			if (alpha == 1) {
				// Same suit check against first three
				if (asSequence && rules.allSameSuit(card, get(0), get(1), get(2))) {
					int min = rules.lowerSequenceValue(get(0), get(1));
					// A wild card always goes to the front. Otherwise the card is prepended if it
					// is one rank below the run, or appended if it is one rank above.
					if (rules.isWild(card) || min == card.rank) {
						add(0, new TaggedCard(card, column));
						return true;
					}

					// Otherwise try extending the run upwards
					min = rules.upperSequenceValue(get(size() - 2), get(size() - 1));
					if (rules.isWild(card) || min == card.rank) {
						add(new TaggedCard(card, column));
						return true;
					}
				}
			}
			else if (alpha == 2) {
				// Same value (parallel) check
				if (asGroup && rules.allSameGroup(card, get(0), get(1), get(2))) {
					add(new TaggedCard(card, column));
					return true;
				}
			}

			return false;
		}

		/**
		 * Encode the contained Cards with their columns
		 * @return String of Cards and Column codes
		 */
		String encodeCards() {
			if (size() == 0) {
				return "";
			}

			StringBuilder temp = new StringBuilder(size());

			for (int i = 0; i < size(); i++) {
				// Same card-then-column pairs that parseCards reads back.
				temp.append(CardCodec.encode(get(i)));
				temp.append(IntArrayCodec.encodeInt(get(i).column));
			}
			return temp.toString();
		}

		Meld() {
		}

		boolean containsCard(Card card) {
			for (Card c : this) {
				if (c.sameAs(card)) {
					return true;
				}
			}
			return false;
		}

		private class MeldRules {
			final ChinchonRules settings;
			final DeckType rules;

			MeldRules(ChinchonRules settings) {
				this.settings = settings;
				this.rules = settings.use89deck == 1 ? DeckType.SPANISH48 : DeckType.SPANISH40;
			}

			private boolean sameGroupOrWild(Card first, Card second) {
				return isWild(first) || isWild(second) || first.rank == second.rank;
			}

			private boolean allSameGroup(Card first, Card second, Card third, Card fourth) {
				return sameGroupOrWild(first, second) && sameGroupOrWild(first, third) && sameGroupOrWild(first, fourth)
						&& sameGroupOrWild(second, third) && sameGroupOrWild(second, fourth) && sameGroupOrWild(third, fourth);
			}

			private boolean sameSuitOrWild(Card first, Card second) {
				return isWild(first) || isWild(second) || first.suit == second.suit;
			}

			private boolean allSameSuit(Card first, Card second, Card third, Card fourth) {
				return sameSuitOrWild(first, second) && sameSuitOrWild(first, third) && sameSuitOrWild(first, fourth)
						&& sameSuitOrWild(second, third) && sameSuitOrWild(second, fourth) && sameSuitOrWild(third, fourth);
			}

			private int lowerSequenceValue(Card first, Card second) {
				// A wild first card stands for the rank below the second, so the step down is
				// taken twice.
				if (isWild(first)) {
					int value = rules.rankBelowValue(second.rank);
					return rules.rankBelowValue(value);
				}
				return rules.rankBelowValue(first.rank);
			}

			private int upperSequenceValue(Card first, Card second) {
				if (isWild(second)) {
					int value = rules.rankAboveValue(first.rank);
					return rules.rankAboveValue(value);
				}
				return rules.rankAboveValue(second.rank);
			}

			private boolean isWild(Card card) {
				// useJokers 1 makes the card of suit 1, rank 1 wild; useJokers 2 uses the card's
				// own wildcard flag.
				return (settings.useJokers == 1 && card.suit == 1 && card.rank == 1)
						|| (settings.useJokers == 2 && card.isWildcard());
			}

			private boolean isGroupOfThree(Card first, Card second, Card third) {
				return sameGroupOrWild(first, second) && sameGroupOrWild(second, third) && sameGroupOrWild(first, third);
			}

			private boolean isSuitRunOfThree(Card first, Card second, Card third) {
				return sameSuitOrWild(first, second) && sameSuitOrWild(second, third) && sameSuitOrWild(first, third);
			}
		}
	}

	/**
	 * Card with column mark
	 */
	public class TaggedCard extends Card {
		public int column;

		TaggedCard(Card card, int column) {
			super(card);
			this.column = column;
		}

		TaggedCard(Card card) {
			super(card);
			this.column = -1;
		}

		TaggedCard() {
		}
	}

	public class MoveList extends ArrayList<Move> {
	}

	public Match(ChinchonRules settings) {
		this.settings = settings;
	}

	/**
	 * Find single Card that one of the existing Melds accepts
	 * @param cards Untagged Cards (Can be found from unmeldedCards(this))
	 * @param column Index of the column holding the cards
	 * @return Card reference for Meld
	 */
	private Card findPlacement(ArrayList<Card> cards, int column) {
		if (cards == null || cards.size() == 0) {
			return null;
		}

		for (int i = 1; i <= 2; i++) {
			// Try Consecutive (1), then Parallel (2) cards

			for (Card card : cards) {
				for (int col = 0; col < columns.length; col++) {
					if (columns[col].melds != null && columns[col].melds.size() > 0) {
						for (Meld m : columns[col].melds) {
							// tryAdd mutates the meld on success, so the first accepting meld
							// keeps the card. Runs are tried for every card before any group is
							// tried.
							if (m.tryAdd(settings, card, column, i)) {
								return card;
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Check validity of adding given card to current column
	 * @param s Card to check
	 * @return True when add accepted
	 */
	private boolean canPlaceOnCurrent(Card s) {
		// Check if column dealt
		if (isRoundOver()) {
			return false;
		}

		// Check column index
		if (current <= 0 || current > columns.length) {
			return false;
		}

		if (columns[current - 1].meldCountFor(s) != 0) {
			// Add to self, if possible
			return true;
		}

		return false;
	}

	/**
	 * Revert a move previously played
	 * @param move Move to revert
	 */
	private boolean applyMove(Move move) {
		boolean t = false;
		if (move == null) {
			return t;
		}

		if (settings.placeCardsAtEnd == 1) {
			clearMeldCaches();
		}

		// Undoing any move reopens the round; lock state and subState are cleared.
		setLockState(0);
		pendingThrow = false;

		if (move.type == Move.MoveType.CARD_GET_DECK) {
			// Mirrors playMove: an empty discard pile means the stock was refilled from it.
			// drawRounds - 1 is the count before that refill, checked against the same limit. The
			// refill is undone before the drawn card goes back, so that card lands on top of the
			// restored stock.
			if (discard.size() == 0 && (drawRounds - 1) < settings.lapsCountsMax) {
				// Undo the reshuffle of the discards into the stock
				drawRounds--;
				while (!stock.isEmpty()) {
					discard.add(stock.draw(false));
				}
			}

			Column c = columns[current - 1];
			Card card = c.cards.removeMatching(move.payload, true);
			if (!card.sameAs(move.payload)) {
				return false;
			}
			stock.add(card);
			c.invalidateCache();

		}
		else if (move.type == Move.MoveType.CARD_GET_DRAWS) {
			Column c = columns[current - 1];
			Card card = c.cards.removeMatching(move.payload, false);
			if (!card.sameAs(move.payload)) {
				return false;
			}
			discard.add(card);
			c.invalidateCache();

		}
		else if (move.type == Move.MoveType.CARD_THROW) {
			Card card = discard.takeTop();
			if (!card.sameAs(move.payload)) {
				return false;
			}
			// playMove already advanced current past the thrower, so the card goes back to the
			// previous column and the turn steps back with it.
			int prev = previousColumn(current);

			// Do move
			Column c = columns[prev - 1];
			c.cards.add(card);

			// Step back one column
			current = prev;
			c.invalidateCache();
		}

		return true;
	}

	/**
	 * Deals new pseudo-random deck
	 */
	private void dealGame(GameSession game, Random random) {
		reset();

		RoundState rules = (RoundState) game.scoring;
		dealer = rules.turn;

		// Add Stock
		if (game.mode == GameSession.GameMode.MODE_TUTORIAL) {
			// The tutorial uses a prepared deck instead of a shuffled one.
			stock = RuleUtils.createDeckContext();
		}
		else {
			stock = new CardList(true);
			stock.fill(settings.use89deck == 1 ? DeckType.SPANISH48 : DeckType.SPANISH40);
			if (settings.useJokers == 2) {
				stock.add(Card.JOKER);
			}
			stock.shuffle(random);
		}

		// Initialize columns
		this.columns = new Column[settings.numPlayers];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new Column();
		}

		version = 1;

		// Deal out the columns, one at a time
		int i = nextColumn(dealer);
		// Seven rounds, one card per column, starting left of the dealer. With 4 columns, 28 cards
		// are dealt and the next card starts the discard pile.
		for (int j = 0; j < 7; j++) // j is row number
		{
			for (int k = 0; k < columns.length; k++) {
				Card cd = stock.draw(false);
				columns[i - 1].cards.add(cd);
				i = nextColumn(i);
			}
		}
		current = nextColumn(dealer);

		discard = new CardList(false);
		discard.add(stock.draw(false));
		drawRounds = 0;
		moves = new MoveList();
	}

	/**
	 * Safely add to Column
	 * @param move Move to apply
	 * @return Move added to column
	 */
	private boolean playMove(Move move) {
		// Check valid move
		if (move == null) {
			return false;
		}

		if (current <= 0 || current > columns.length) {
			return false;
		}

		Column c = columns[current - 1];
		if (c == null) {
			return false;
		}

		CardList hand = c.cards;
		if (hand == null) {
			return false;
		}

		int handSize = hand.size();
		if (move.type == Move.MoveType.CARD_GET_DECK || move.type == Move.MoveType.CARD_GET_DRAWS) {
			// A player draws holding 7 cards and throws holding 8.
			if (handSize != 7) {
				return false;
			}
		}
		else if (move.type == Move.MoveType.CARD_THROW) {
			// Cannot throw until draw.
			if (handSize != 8) {
				return false;
			}
		}

		if (move.type == Move.MoveType.CARD_GET_DECK) {
			Card card = stock.takeTop();
			hand.add(card);

			// Refill happens right after the stock's last card is drawn, and at most lapsCountsMax
			// times per round.
			if (stock.isEmpty() && drawRounds < settings.lapsCountsMax) {
				// Turn the discards back into the stock
				drawRounds++;
				while (!discard.isEmpty())
				{
					stock.add(discard.draw(true));
				}
			}

			// The drawn card is recorded so applyMove can find and return it.
			move.payload = card;
		}
		else if (move.type == Move.MoveType.CARD_GET_DRAWS) {
			Card card = discard.takeTop();
			hand.add(card);
			move.payload = card;
		}
		else if (move.type == Move.MoveType.CARD_THROW) {
			// A closing throw must be allowed by the hand
			if (move.closed && !new HandSolver(settings).isUsefulDiscard(c.cards, move.payload)) {
				return false;
			}

			Card card = move.payload;
			hand.removeCard(card);
			discard.add(card);
			// current moves on before refreshMelds, which relies on previousColumn(current) being
			// the thrower.
			current = nextColumn(current);

			// Actions
			if (move.closed) {
				HandSolver engine = new HandSolver(settings);
				// With chinchonCloseMode 0, a closing hand that is a chinchon ends the round as
				// state 3; any other close is state 1.
				boolean knockAsIs = settings.chinchonCloseMode == 0
						&& engine.isChinchon(c.cards, move.payload);
				pendingThrow = true;
				setLockState(knockAsIs ? 3 : 1);
				refreshMelds(move);
			}
			else {
				// Stock empty with no refills left ends the round as state 2 even without a close.
				if (stock.isEmpty() && drawRounds >= settings.lapsCountsMax) {
					setLockState(2);
					refreshMelds(move);
				}
			}
		}
		// Any other move type changes no cards but still returns true and is recorded by beats.
		c.invalidateCache();
		return true;
	}

	/**
	 * Learn melds from play for each column
	 */
	private void refreshMelds(Move move) {
		for (int i = 0; i < columns.length; i++) {
			HandSolver.Arrangement eng = new HandSolver(settings).arrangeHand(columns[i].cards);
			// Only columns whose hand yields at least one group get their melds replaced; other
			// columns keep their earlier melds.
			if (eng.groups != null && eng.groups.size() > 0) {
				columns[i].melds = new ArrayList<>();
				for (CardSet g : eng.groups) {
					Meld m = new Meld();
					for (Card c : g) {
						m.add(new TaggedCard(c));
					}
					columns[i].melds.add(m);
				}
			}
		}

		if (settings.placeCardsAtEnd == 1) {
			HandSolver engine = new HandSolver(settings);
			int prev = previousColumn(current);
			// Laying off only happens when the thrower's hand evaluates as complete.
			if (engine.evaluateComplete(new CardSet(columns[prev - 1].cards)) < 1) {
				return;
			}

			// Keep laying off unmelded cards onto melds until no column can place one
			int col = current;
			while (true) {
				boolean found = false;
				// col keeps advancing across passes, so each pass starts one column further on
				// from the previous pass. Passes repeat until one places nothing; each placement
				// grows a meld, so that card drops out of unmeldedCards and the loop cannot place
				// it again.
				for (int act = 0; act < columns.length; act++, col = nextColumn(col)) {
					ArrayList<Card> hand = unmeldedCards(columns[col - 1]);
					// findPlacement tags the placed card with col - 1, a 0-based index, while col
					// itself is 1-based.
					if (findPlacement(hand, col - 1) != null) {
						found = true;
					}
				}

				if (!found) {
					return;
				}
			}
		}
	}

	/**
	 * Remove all melds (set to null)
	 */
	private void clearMeldCaches() {
		for (Column col : columns) {
			col.melds = null;
		}
	}

	/**
	 * Check whether the current column holds a card that could be melded
	 * @param checkDraw Refuse while draws are still left
	 */
	public boolean canPlayFromColumn(boolean checkDraw) {
		if (isRoundOver()) {
			return false;
		}

		// Check
		if (current <= 0 || current > columns.length) {
			return false;
		}

		if (checkDraw && hasDrawsLeft()) {
			return false;
		}

		return (columns[current - 1].hasPlayable());
	}

	/**
	 * Check whether the current column holds 7 cards
	 */
	public boolean isColumnFull() {
		if (isRoundOver()) {
			return false;
		}

		if (current <= 0 || current > columns.length) {
			return false;
		}

		return (columns[current - 1].cards.size() == 7);
	}

	/**
	 * Parse match play from string
	 * @param movesCode Match string
	 * @return 0 on success; else the error code of the failing move
	 */
	public int parseMoves(String movesCode) {
		// Parse moves and their assigned cards
		if (!StringUtils.isEmpty(movesCode)) {
			// Moves are appended to the existing list, which must be non-null. Parsing stops at
			// the first failing move; earlier moves stay added.
			String[] ss = StringUtils.splitOn(movesCode, '.');
			if (ss != null && ss.length > 0) {
				for (int mi = 0; mi < ss.length; mi++) {
					Move m = new Move();
					int track = m.parse(ss[mi]);
					if (track != 0) {
						return track;
					}

					moves.add(m);
				}
			}
		}
		return 0;
	}

	/**
	 * Encode move history
	 * @return Encoded moves
	 */
	public String encodeMoves() {
		if (moves == null || moves.size() == 0) {
			return "";
		}

		StringBuilder code = new StringBuilder();
		for (int i = 0; i < moves.size(); i++) {
			if (i > 0) {
				code.append('.');
			}
			code.append(moves.get(i).toKey());
		}
		return code.toString();
	}

	/**
	 * Parse open table hand state from string
	 * @param boardCode Formatted String
	 * @return 0 on Success
	 */
	public int parseColumns(String boardCode) {
		columns = null;
		if (StringUtils.isEmpty(boardCode)) {
			return -1;
		}
		String[] ss = StringUtils.splitOn(boardCode, ',');
		if (ss == null || ss.length == 0) {
			return -2;
		}

		// Parse Columns
		columns = new Column[ss.length];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new Column();

			// Parse columns
			String[] columnParts = StringUtils.splitOn(ss[i], '.');
			if (columnParts.length <= 0) {
				return -3;
			}

			columns[i].cards.decode(columnParts[0]);
			columns[i].target = StringUtils.parseIntSafe(columnParts[1]);

			int meldCount = columnParts.length - 2;
			if (meldCount > 0) {
				columns[i].melds = new ArrayList<>();
				for (int k = 0; k < meldCount; k++) {
					Meld meld = new Meld();
					if (meld.parseCards(columnParts[k + 2]) != 0) {
						return -4;
					}
					columns[i].melds.add(meld);
				}
			}
		}

		return 0;
	}

	/**
	 * Encode open table hand state to string
	 * @param okay Write a checksum of each column's cards instead of the cards
	 * @return Encoded columns
	 */
	public String encodeColumns(boolean okay) {
		if (columns == null || columns.length == 0) {
			return "";
		}

		StringBuilder temp = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			Column c = columns[i];
			if (i > 0) {
				temp.append(',');
			}

			// The checksum form replaces cards and target with "CHK" and the sum of suit*100+rank.
			// For example, suit 2 rank 5 plus suit 1 rank 12 gives CHK317. Melds are still written
			// after it.
			if (okay) {
				temp.append("CHK");
				int sum = 0;
				for (Card cd : c.cards) {
					sum += cd.suit * 100 + cd.rank;
				}
				temp.append(sum);
			}
			else {
				temp.append(c.cards.encode());
				temp.append('.');
				temp.append(c.target);
				temp.append('.');
			}

			if (c.melds != null) {
				for (Meld m : c.melds) {
					temp.append(m.encodeCards());
					temp.append('.');
				}
			}
		}

		return temp.toString();
	}

	@Override
	public void shuffle(GameSession game, Random random) {
		dealGame(game, random);
	}

	public boolean isMissingPiles() {
		return stock == null || discard == null;
	}

	/**
	 * Check if round has ended
	 * @return State
	 */
	@Override
	public boolean lacksState() {
		return isMissingPiles();
	}

	@Override
	public boolean isRoundOver() {
		return lockState != 0;
	}

	/**
	 * Reset card game round
	 */
	void reset() {
		columns = null;
		version = 0;
		stock = null;
		discard = null;
		pendingThrow = false;
		dealer = 0;
		current = 0;
		lockState = 0;
		drawRounds = 0;
		subState = 0;
		variant = 0;
		score = 0;
		moves = null;
	}

	/**
	 * Get untagged cards
	 * @param column Column with Melds
	 * @return Cards of the column that no meld contains
	 */
	public ArrayList<Card> unmeldedCards(Column column) {
		ArrayList<Card> list = new ArrayList<Card>(column.cards);
		// Walks backwards so removing by index skips nothing. Melds of every column are checked,
		// using sameAs.
		for (int i = list.size() - 1; i >= 0; i--) {
			Card c = list.get(i);
			boolean isMember = false;
			for (Column col : columns) {
				if (col.melds != null) {
					for (Meld m : col.melds) {
						if (m.containsCard(c)) {
							isMember = true;
							break;
						}
					}
				}
			}

			if (isMember) {
				list.remove(i);
			}
		}
		return list;
	}

	/**
	 * Next Column, looping last to first
	 * @param cur Current column (1-based index, not array index!)
	 * @return Column number (1-based index)
	 */
	public int nextColumn(int cur) {
		// For example, with 4 columns next(4) is 1 and previous(1) is 4.
		return cur == columns.length ? 1 : cur + 1;
	}

	/**
	 * Previous Column, looping first to last
	 * @param cur Current column (1-based index, not array index!)
	 * @return Column number (1-based index)
	 */
	public int previousColumn(int cur) {
		return cur == 1 ? columns.length : cur - 1;
	}

	/**
	 * Check validity of adding given card
	 * @param s Card to check
	 * @param checkTableau False if only concerned about legality within own Rack
	 * @return True when add accepted
	 */
	public boolean canAcceptCard(Card s, boolean checkTableau) {
		// Accept when the current column is full
		if (isColumnFull()) {
			return true;
		}

		if (checkTableau) {
			if (hasDrawsLeft()) {
				return false;
			}

			return canPlaceOnCurrent(s);
		}

		return true;
	}

	/**
	 * Check if there is any drawable card
	 */
	public boolean hasDrawsLeft() {
		if (isRoundOver()) {
			return false;
		}

		// No draws are left after any refill of the stock, or once two moves per column have been
		// played.
		if (drawRounds >= 1) {
			return false;
		}

		return moves.size() < columns.length * 2;
	}

	private int computeScore(int player) {
		return 0;
	}

	// RULE METHODS

	@Override
	public boolean isSingleRound() {
		// True once any move has been played.
		return moves != null && moves.size() > 0;
	}

	@Override
	public int getCurrentTurn() {
		return current;
	}

	@Override
	public int getTurn() {
		return moves.size();
	}

	@Override
	public int getScore(int player) {
		return computeScore(player);
	}

	@Override
	public Outcome evaluate(GameSession game, int pc) {
		return null;
	}

	@Override
	public String getTitle() {
		return encodeState(false);
	}

	@Override
	public String getDescription() {
		return encodeState(true);
	}

	// STATE ENCODING

	private String encodeState(boolean okay) {
		int[] intData = new int[9];
		intData[0] = this.version;
		intData[1] = this.pendingThrow ? 1 : 0;
		intData[2] = this.dealer;
		intData[3] = this.current;
		intData[4] = this.lockState;
		intData[5] = this.drawRounds;
		intData[6] = this.subState;
		intData[7] = this.variant;
		intData[8] = this.score;

		String cols = (this.columns == null) ? "" : encodeColumns(okay);
		String movesCode = (this.moves != null) ? encodeMoves() : "";

		// Field order must match cardValue: header C1, stock, discard, columns, moves, then the
		// nine ints in the order below.
		return "C1;" + ((stock != null) ? stock.encode() : "") + ";" + ((discard != null) ? discard.encode() : "") + ";" + cols + ";" + movesCode + ";" + IntArrayCodec.encode(intData) + ";";
	}

	@Override
	public int cardValue(String title) {
		// Everything is reset first, so an empty title leaves no piles and returns 0. Errors: -3
		// wrong header, -8/-9 bad or empty columns, -10 bad move, -11/-12 bad or missing ints.
		reset();
		if (StringUtils.isEmpty(title)) {
			return 0;
		}

		// Parse header
		final int pieceCount = 6;
		String[] ss = StringUtils.splitPadded(title, ';', pieceCount);
		if (ss == null) {
			return -2;
		}

		// Parse header columns
		int S = 0;
		this.stock = new CardList(true);
		this.discard = new CardList(false);
		if (!ss[S++].equals("C1")) {
			return -3;
		}
		this.stock.decode(ss[S++]);
		this.discard.decode(ss[S++]);
		String columnsCode = ss[S++];
		String movesCode = ss[S++];
		String intsCode = ss[S++];

		// Parse columns
		if (!StringUtils.isEmpty(columnsCode)) {
			if (parseColumns(columnsCode) != 0) {
				return -8;
			}
		}
		else {
			return -9;
		}

		// Parse moves and their assigned cards
		moves = new MoveList();
		if (!StringUtils.isEmpty(movesCode)) {
			if (parseMoves(movesCode) != 0) {
				return -10;
			}
		}

		// Parse micro-footer
		if (!StringUtils.isEmpty(intsCode)) {
			int[] ints = IntArrayCodec.decode(intsCode);
			if (ints == null || ints.length != 9) {
				return -11;
			}

			int Z = 0;
			this.version = ints[Z++];
			this.pendingThrow = ints[Z++] == 1;
			this.dealer = ints[Z++];
			this.current = ints[Z++];
			this.lockState = ints[Z++];
			this.drawRounds = ints[Z++];
			this.subState = ints[Z++];
			this.variant = ints[Z++];
			this.score = ints[Z++];
		}
		else {
			return -12;
		}

		return 0;
	}

	@Override
	public ArrayList<app.game.Move> getHands(int arcs) {
		// Returns the last arcs moves, oldest first, or null if fewer have been played.
		if (moves.size() < arcs) {
			return null;
		}

		ArrayList<app.game.Move> list = new ArrayList<app.game.Move>();
		for (int i = 0; i < arcs; i++) {
			list.add(moves.get(moves.size()  - arcs + i));
		}

		return list;
	}

	@Override
	public boolean beats(app.game.Move baseMove) {
		Move extMove = (Move)baseMove;

		// Only moves that playMove accepts are recorded.
		boolean enable = playMove(extMove);
		if (enable) {
			moves.add(extMove);
		}
		return enable;
	}

	@Override
	public boolean canPlay() {
		if (moves.size() > 0) {
			Move move = moves.get(moves.size() - 1);
			// The move is popped before it is reverted, so it is gone even when the revert fails.
			moves.remove(moves.size() - 1);
			return applyMove(move);
		}

		return false;
	}

	private void setLockState(int state) {
		lockState = state;
		// subState belongs to the lock state and restarts with it.
		subState = 0;
	}
}
