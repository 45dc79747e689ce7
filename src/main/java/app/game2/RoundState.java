/*
 * Keeps the running state of a multi-round game (whose turn it is, how many rounds have been
 * played, and a list of per-round score entries for each player) and converts it to and from a
 * single text string. getName writes the string and parseCount reads it back. initialize seeds a
 * fresh game. updateScores adds or removes one entry per player after each round, according to the
 * Match's lockState. isFinished, evaluate and minScoreIndices read the totals to decide the end of
 * the game and who leads.
 */
package app.game2;

import app.game.AiPlayer;
import app.cipher.StringUtils;
import app.ui2.GameSession;

import java.util.ArrayList;
import java.util.Random;

// Game-level state: current turn, rounds played and each player's score history; serializable.

public class RoundState extends AiPlayer
{
	
	/**
	 * One player's score entries, one per round, oldest first. In text form each entry is its
	 * score, followed by "c" when closed, then a '.'.
	 */
	public static class PlayerScores
	{
		public static class ScoreEntry
		{
			int score;
			boolean closed;

			ScoreEntry(int s, boolean c)
			{
				score = s;
				closed = c;
			}
		}

		public ArrayList<ScoreEntry> entries = new ArrayList<ScoreEntry>();

		/**
		 * Replaces all entries with those decoded from the text, e.g. "12.-3c." gives (12, open)
		 * then (-3, closed). Empty input leaves no entries and returns 0; any exception while
		 * decoding returns -1.
		 */
		public int parse(String in)
		{
			clear();
			if (StringUtils.isEmpty(in)) return 0;
			try
			{
				int c;
				String sE[] = StringUtils.splitOn(in, '.');
				if (sE != null)
				{
					for (String s : sE)
					{
						if ((c = s.indexOf("c")) >= 0)
						{
							entries.add(new ScoreEntry(StringUtils.parseIntSafe(s.substring(0, c)), true));
						}
						else
						{
							entries.add(new ScoreEntry(StringUtils.parseIntSafe(s), false));
						}
					}
				}
			}
			catch (Exception e)
			{
				return -1;
			}
			return 0;
		}
		public int lastValue()
		{
			if (entries == null || entries.size() == 0) return 0;
			return entries.get(entries.size() - 1).score;
		}
		public int total()
		{
			if (entries == null || entries.size() == 0) return 0;
			int result = 0;
			// An entry of -101 adds nothing to the total, although lastValue still reports it as
			// -101.
			for (ScoreEntry e : entries) result += (e.score == -101 ? 0 : e.score);
			return result;
		}
		public int partialTotal(int rounds)
		{
			if (entries == null || entries.size() == 0) return 0;
			int result = 0;
			// Sums only the first rounds entries, e.g. scores 5, -101, 7, 4 with rounds 3 give 5 +
			// 0 + 7 = 12.
			for (int i = 0; i < Math.min(rounds, entries.size()); i++) result += (entries.get(i).score == -101 ? 0 : entries.get(i).score);
			return result;
		}
		public String serialize()
		{
			if (entries == null || entries.size() == 0) return "";
			StringBuilder s = new StringBuilder();
			for (ScoreEntry e:entries)
			{
				s.append(e.closed ? e.score + "c" : e.score + "").append('.');
			}
			return s.toString();
		}
		public void clear()
		{
			entries = new ArrayList<ScoreEntry>();
		}
	}

	public int turn = 0;
	public int rounds = 0;
	public PlayerScores[] players = null;

	public final ChinchonRules config;
	
	public RoundState(ChinchonRules config_)
	{
		config = config_;
	}

	private void reset()
	{
		turn = 0;
		rounds = 0;
		players = null;
	}
	
	/**
	 * Turn is 1-based: with startPlayer below 1 it is drawn at random from 1 to playerCount.
	 */
	@Override
	public void initialize(Random rg, GameSession.GameMode mode, int startPlayer)
	{
		int playerCount = config.numPlayers;
		players = new PlayerScores[playerCount];
		for (int c = 0; c < playerCount; c++) players[c] = new PlayerScores();
		turn = (startPlayer < 1 ? (1 + rg.nextInt(playerCount)) : startPlayer);
		rounds = 0;

		if (mode == GameSession.GameMode.MODE_TUTORIAL)
		{
			RuleUtils.initPlayers(this);
		}
	}

	/**
	 * Rebuilds all state from the getName format. Returns 0 on success or empty input, -2 if the
	 * fields cannot be split, and -3 if a player's entries fail to parse; an early return leaves
	 * the fields filled so far.
	 */
	@Override
	public int parseCount(String serialized_)
	{
		reset();
		if (StringUtils.isEmpty(serialized_)) return 0;
		
		int ss = 0;
		String tS[] = StringUtils.splitPadded(serialized_, ';', 2 + config.numPlayers);
		if (tS == null) return -2;
		
		turn = StringUtils.parseIntSafe(tS[ss++]);
		rounds = StringUtils.parseIntSafe(tS[ss++]);
		players = new PlayerScores[config.numPlayers];
		
		for (int p = 0; p < players.length; p++)
		{
			players[p] = new PlayerScores();
			if (players[p].parse(tS[ss++]) != 0) return -3;
		}
		return 0;
	}

	@Override
	public Result evaluate(GameSession m, int forPlayer)
	{
		// Returns null until the game is finished. Among players for whom isLeastFilled is true,
		// forPlayer wins, ties only when every player qualifies, and otherwise loses.
		if (!isFinished(m)) return null;

		HintFinder hintFinder = new HintFinder(m);
		int c = 0, bw = 0;
		for (int p = 0; p < players.length; p++)
		{
			if (hintFinder.isLeastFilled(p))
			{
				c++;
				if (forPlayer == p) bw = 1;
			}
		}

		return (bw == 1 ? (c == players.length ? Result.TIE : Result.WON)  : Result.LOST);
	}

	@Override
	public ArrayList<String> getInfoLines(GameSession g)
	{
		return new HintFinder(g).getHints();		
	}

	/**
	 * Checks run in this order: lockState 4, then a last entry of -101 when chinchonCloseMode is
	 * 0, then any total reaching pointsLimit, then the round limit.
	 */
	@Override
	public boolean isFinished(GameSession g)
	{
		if (((Match)g.round).lockState == 4) return true;
		if (config.chinchonCloseMode == 0)
		{
			for (PlayerScores p : players)
			{
				if (p.lastValue() == -101) return true;
			}
		}
		for (PlayerScores p : players)
		{
			if (p.total() >= config.pointsLimit) return true;
		}
		return rounds >= config.roundsLimit;
	}
	
	/**
	 * Produces "turn;rounds;p0;p1;..." with a trailing ';', the format parseCount reads.
	 */
	@Override
	public String getName()
	{
		StringBuilder s = new StringBuilder();
		if (players == null) return "";
		
		s.append(turn).append(';');
		s.append(rounds).append(';');

		for (int p = 0; p < players.length; p++)
		{
			s.append(players[p].serialize()).append(';');
		}
		
		return s.toString();
	}

	/**
	 * Adds one entry per player, or removes the last one when isUndo. Nothing happens while
	 * lockState is 0.
	 */
	@Override
	public void updateScores(GameSession g, boolean isUndo)
	{
		Match m = ((Match)g.round);
		if (m.lockState == 0) return;
		int lockGameOver= (m.lockState == 4 ? 1 : 0);

		int lockWin = 0;
		// When lockState is 4, every past entry is zeroed and only the player at index subState -
		// 1 gets a closed -1 entry; all others get 0.
		if (lockGameOver == 1)
		{
			lockWin = m.subState - 1;
			for (int p = 0; p < players.length; p++)
			{
				for (PlayerScores.ScoreEntry e : players[p].entries)
				{
					e.score = 0;
					e.closed = false;
				}
			}
		}

		HintFinder h = new HintFinder(g);
		for (int p = 0; p < players.length; p++)
		{
			// Undo requires each player to have at least one entry.
			if (isUndo) players[p].entries.remove(players[p].entries.size() - 1);
			else
			{
				int s = h.score(p);
				boolean closed = h.isLastMove(p);
				
				if (lockGameOver == 1)
				{
					if (p == lockWin)
					{
						s = -1;
						closed = true;
					}
					else
					{
						s = 0;
						closed = false;
					}
				}
				
				players[p].entries.add(new PlayerScores.ScoreEntry(s, closed));
			}
		}
		
		// With lockState 3 the entries change, but turn and rounds stay where they are.
		if (m.lockState == 3) return;

		if (isUndo)
		{
			turn = m.previousColumn(turn);
			rounds--;
		}
		else
		{
			turn = m.nextColumn(turn);
			rounds++;
		}
	}

	/**
	 * Allowed only once the game is finished, and then for any index in minScoreIndices, or for
	 * anyone when that returns null.
	 */
	public boolean canChoose(GameSession g, int c)
	{
		if (!isFinished(g)) return false;
		ArrayList<Integer> m = minScoreIndices();
		if (m == null) return true;
		for (Integer ix : m)
		{
			if (ix == c) return true;
		}
		return false;
	}	
	
	/**
	 * Returns the indices of the leading players, or null when all counted players share the same
	 * total.
	 */
	public ArrayList<Integer> minScoreIndices()
	{
		int playersLeft = players.length;
		// With the config enabled and four players, only indices 0 and 1 are compared.
		if (config.isEnabled() && players.length == 4) playersLeft = 2;

		if (config.chinchonCloseMode == 0)
		{
			for (int p = 0; p < playersLeft; p++)
			{
				// In close mode 0 the first player whose last entry is -101 is returned alone,
				// whatever the totals.
				if (players[p].lastValue() == -101)
				{
					ArrayList<Integer> r = new ArrayList<Integer>();
					r.add(p);
					return r;
				}
			}
		}
		
		int MIN = 999999;
		for (int p = 0; p < playersLeft; p++) MIN = Math.min(MIN, players[p].total());
		ArrayList<Integer> r = new ArrayList<Integer>();
		for (int p = 0; p < playersLeft; p++)
		{
			if (players[p].total() == MIN) r.add(p);
		}
		// Totals 30, 12, 12 give [1, 2]; totals 5, 5 give null.
		return (r.size() == playersLeft ? null : r);
	}	
	
	@Override
	public int getRoundLimit() // rounds
	{
		return rounds;
	}
	
	@Override
	public int getScoreLimit() // next Players turn.
	{
		return turn;
	}
}
