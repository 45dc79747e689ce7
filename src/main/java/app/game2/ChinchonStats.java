/*
 * Counts completed Chinchon games per player count for one rules id, kept in preferences under
 * "statsChinchon_" plus that id. recordGame loads the current counts, changes the bucket matching
 * the match's column count by one and saves. save writes "1|a|b|c|" through a checksum helper;
 * load strips it, requires version 1 and parses the three counts.
 */
package app.game2;

import app.cipher.StringUtils;
import app.ui2.GameContext;
import app.ui2.GameSession;

import com.badlogic.gdx.Preferences;

/** Game statistics for a particular set of game rules. It tracks a count of games for each
	number of players. */
public class ChinchonStats {

	public int games2Players;
	public int games3Players;
	public int games4Players;

	private final GameContext context;
	private final String rulesId;

	public ChinchonStats (GameContext context, String rulesId) {
		resetCounts();
		this.context = context;
		this.rulesId = rulesId;
	}

	/** Updates the stats with information about the given session.
		@param reverse When true, decrement instead of increment by one */
	public static int recordGame (GameContext context, String rulesId, GameSession session, boolean reverse) {
		// The score index picks a player in the round state; only when that player's last value is
		// -101 is the game counted, otherwise 0 is returned and storage is untouched.
		int pos = session.getScore();
		Match match = (Match)session.round;
		if (((RoundState)session.scoring).players[pos].lastValue() != -101) return 0;

		ChinchonStats stats = new ChinchonStats(context, rulesId);
		int error = stats.load();
		// A failed load returns -1 before saving, so unreadable stored data is not overwritten.
		if (error != 0) return -1;

		int incrementValue = reverse ? -1: 1;
		// Column counts other than 2, 3 or 4 change no counter, yet the unchanged counts are still
		// saved.
		if (match.columns.length == 2)
			stats.games2Players += incrementValue;
		else if (match.columns.length == 3)
			stats.games3Players += incrementValue;
		else if (match.columns.length == 4)
			stats.games4Players += incrementValue;

		stats.save();

		return 0;
	}

	private void resetCounts () {
		games2Players = games3Players = games4Players = 0;
	}

	public int load () {
		resetCounts();
		String key = "statsChinchon_" + rulesId;
		String data = context.getPrefs().getString(key, "");

		// Missing or empty data, or a split that returns null, leaves all counts at zero and still
		// returns 0.
		if (!StringUtils.isEmpty(data)) {
			String[] parts = StringUtils.splitPadded(StringUtils.stripChecksum(data), '|', 4);
			if (parts != null) {
				try {
					// A version other than 1 returns -1 with counts already zero; any parse
					// failure resets the counts and returns -2.
					if (Integer.parseInt(parts[0]) != 1) return -1; // version
					games2Players = Integer.parseInt(parts[1]);
					games3Players = Integer.parseInt(parts[2]);
					games4Players = Integer.parseInt(parts[3]);

				} catch (Exception e) {
					resetCounts();
					return -2; // corrupted
				}
			}
		}
		return 0;
	}

	public void save () {
		String key = "statsChinchon_" + rulesId;
		String data =  "1|" + games2Players + "|" + games3Players + "|" + games4Players + "|";

		data = StringUtils.checksumPrefix(data);

		Preferences prefs = context.getPrefs();
		prefs.putString(key, data);
		prefs.flush();
	}

}
