/*
 * Reads per-player scores for the current round and the match from a GameSession's scoring
 * records. Each per-player query reads the last CardRecord a team holds, so every team needs at
 * least one record first. getScore gives either raw round counts or the points they earn. The
 * leader and name methods compare totals across seats. ScoreBounds collects every player's score
 * after each record.
 */
package app.raltato;

import java.util.ArrayList;

import app.ui2.GameSession;

public class ScoreCalculator {
	public final GameSession state;
	public final RaltatoGame rules;
	public final ScopaPlay deck;
	public final RaltatoRules playerList;

	public ScoreCalculator(GameSession state) {
		this.state = state;
		rules = (RaltatoGame) state.round;
		deck = (ScopaPlay)state.scoring;
		playerList = (RaltatoRules)state.rules;
	}

	public enum ScoreCategory {
		ESCOBAS,
		SEVEN_OROS,
		SEVENS,
		OROS,
		CARDS
	}

	// desc == 1 gives the raw counts of the last round; any other value gives the points awarded
	public int getScore(int nplayer, ScoreCategory category, int desc) {
		// With an empty record list, index n - 1 is -1 and get throws.
		ArrayList<ScopaPlay.Team.CardRecord> events = deck.teams[nplayer].cards;
		int n = events.size();
		ScopaPlay.Team.CardRecord e = events.get(n - 1);
		if (desc == 1) {
			switch (category) {
				case ESCOBAS:
					return e.rawScore;
				case SEVEN_OROS:
					return e.primeCount;
				case SEVENS:
					return e.rank;
				case OROS:
					return e.suitCount;
				case CARDS:
					return e.cardCount;
			}
		} else {
			// With doubleWhenMonopoly 1, rank 4 doubles the sevens point and suitCount 10 doubles
			// the coins point. For example, bonusA 1 with rank 4 returns 2, but with rank 3 it
			// returns 1.
			boolean seven7 = (playerList.doubleWhenMonopoly == 1) && e.rank == 4;
			boolean coins7 = (playerList.doubleWhenMonopoly == 1) && e.suitCount == 10;
			switch (category) {
				case ESCOBAS:
					return e.rawScore;
				case SEVEN_OROS:
					return e.primeCount == 1 ? 1 : 0;
				case SEVENS:
					return e.bonusA == 1 ? (seven7 ? 2 : 1) : 0;
				case OROS:
					return e.bonusB == 1 ? (coins7 ? 2 : 1) : 0;
				case CARDS:
					return e.bonusC == 1 ? 1 : 0;
			}
		}
		return 0;
	}
	public boolean isLeader(int nplayer) {
		if (nplayer < 0 || nplayer >= deck.teams.length) {
			return false;
		}
		// bestScore starts at 0, so when every total is negative no player matches it. With totals
		// -2 and -5, both players get false.
		int score, bestScore = 0;
		for(int p = 0; p<rules.seats.length; p++) {
			score = deck.teams[p].totalScore();
			if (score > bestScore) {
				bestScore = score;
			}
		}
		return deck.teams[nplayer].totalScore() == bestScore;
	}

	public ArrayList<String> getRankedNames() {
		int nplayers = rules.seats.length;
		ArrayList<Integer> ranked = ((ScopaPlay) state.scoring).topTeams();
		// null also covers a full tie: if every seat is in topTeams, no names are returned.
		if (ranked ==null || ranked.size() == nplayers) {
			return null;
		}
		ArrayList<String> names = new ArrayList<>();
		for(Integer elem: ranked) {
			int i = elem;
			names.add(state.match.getByIndex(i).name);
		}
		// In a four-seat round with rules enabled, a single winner is paired with another seat:
		// winner 0 adds seat 2 and any other winner adds seat 3. So ranked [1] yields seats 1 and
		// 3.
		if (isTieBreakRound() && names.size()==1 && ranked.size()==1) {
			int winId = ranked.get(0);
			if (winId==0) {
				names.add(state.match.getByIndex(2).name);
			} else {
				names.add(state.match.getByIndex(3).name);
			}
		}
		return names;
	}


	public boolean isTopScorer(int nplayer) {
		// Same start at 0 as isLeader, so a negative total never counts as best.
		int best = 0;
		for(int p = 0; p<rules.seats.length; p++) {
			best = Math.max(best, getTotal(p));
		}
		return getTotal(nplayer)==best;
	}

	public ArrayList<String> getTopNames() {
		int nplayers = rules.seats.length;
		int best = 0;
		for(int p = 0; p<nplayers; p++) {
			best = Math.max(best, getTotal(p));
		}
		ArrayList<String> names = new ArrayList<>();
		for(int p = 0; p<nplayers; p++) {
			if (getTotal(p)==best) {
				names.add(state.match.getByIndex(p).name);
			}
		}
		// When everyone shares the best total, it returns null, matching getRankedNames.
		if (names.size()==nplayers) {
			return null;
		}
		return names;
	}

	public ArrayList<String> getWinnerNames() {
		// Ranked names apply once the match is finished; before that, the highest current totals
		// are used.
		return state.scoring.isFinished(state)? getRankedNames() : getTopNames();
	}

	private int computeTotal(int nplayer) {
		ArrayList<ScopaPlay.Team.CardRecord> events = deck.teams[nplayer].cards;
		ScopaPlay.Team.CardRecord e = events.get(events.size()-1);
		return e.total;
	}

	public boolean isTieBreakRound() {
		return state.rules.isEnabled() && rules.seats.length == 4;
	}

	public static class ScoreBounds {
		ArrayList<int[]> rows;
		ScoreBounds(GameSession state) {
			RaltatoGame r = (RaltatoGame) state.round;
			ScopaPlay deck = (ScopaPlay)state.scoring;

			int nplayers = r.seats.length;
			rows = new ArrayList<>();
			// Rows follow team 0's record count, and every other team is read for the same number
			// of records.
			for(int i=0, n=deck.teams[0].cards.size(); i < n; i++) {
				int[] gainPerPlayer = new int[nplayers];
				for(int p = 0; p<nplayers; p++) {
					gainPerPlayer[p] = deck.teams[p].scoreUpTo(i+1);
				}
				rows.add(gainPerPlayer);
			}
		}
		public int maxValue() {
			// Both bounds start at 0, so the range always includes zero: values from 3 to 12 give
			// minValue 0 and maxValue 12.
			int ret = 0;
			for(int[] row : rows) {
				for(int val : row) {
					ret = Math.max(ret, val);
				}
			}
			return ret;
		}
		public int minValue() {
			int ret = 0;
			for(int[] row : rows) {
				for(int val : row) {
					ret = Math.min(ret, val);
				}
			}
			return ret;
		}
	}
	public ScoreBounds createScoreBounds() {
		return new ScoreBounds(state);
	}
	public int getTotal(int nplayer) {
		return computeTotal(nplayer);
	}
}
