/*
 * Keeps one player's cumulative counters in the game's Preferences under the key stats_ plus the
 * player id. The static helpers build an instance, load the stored record, adjust it and save it
 * back. recordGame counts a started game, while recordResult applies a finished game's outcome or,
 * with removeResult, takes it back.
 */
package app.ui2;

import app.cipher.StringUtils;
import app.game.AiPlayer;
import app.game.GameRules;
import app.game.GameType;
import app.game2.ChinchonStats;
import com.badlogic.gdx.Preferences;

public class PlayerStats {

    public int played;
    public int won;
    public int lost;
    public int tied;
    public int points;

    private final GameContext game;
    private final String playerId;

    public PlayerStats(GameContext game, String playerId) { reset(); this.game = game; this.playerId = playerId; }

    public static int recordResult(GameContext game, String playerId, GameSession session, boolean removeResult) {

        GameType gameType = game.getGameType();
        int index = session.getScore();

        PlayerStats stats = new PlayerStats(game, playerId);
        // A load error returns -1 before anything is saved, so the stored record is left as it
        // was.
        if (stats.load() != 0) return -1;

        // Removing runs the same steps with sign -1, so a result that is added and then removed
        // cancels out, for example +120 and then -120 points.
        int sign = (removeResult ? -1 : 1);

        if (gameType == GameType.BRISCA) {
            GameRules.Outcome result = session.round.evaluate(session, index);
            if (result != null) {
                if (result == GameRules.Outcome.WON) stats.won += sign;
                else if (result == GameRules.Outcome.LOST) stats.lost += sign;
                else if (result == GameRules.Outcome.TIE) stats.tied += sign;
            }
            int pointsPlayer = session.round.getScore(index);
            stats.points += sign * pointsPlayer;
            stats.save();
        }
        else if (gameType == GameType.CHINCHON) {

            // Chinchon counts an outcome only once scoring reports the game finished, and it
            // leaves points unchanged. ChinchonStats is updated either way, and its nonzero code
            // is returned. Other game types change nothing and return 0.
            if (session.scoring.isFinished(session)) {
                AiPlayer.Result result = session.scoring.evaluate(session, index);
                if (result != null) {
                    if (result == AiPlayer.Result.WON) stats.won += sign;
                    else if (result == AiPlayer.Result.LOST) stats.lost += sign;
                    else if (result == AiPlayer.Result.TIE) stats.tied += sign;
                }
                stats.save();
            }
            int errorCode = ChinchonStats.recordGame(game, playerId, session, removeResult);
            if (errorCode != 0) return errorCode;
        }
        return 0;
    }

    public static int recordGame(GameContext game, String playerId, GameSession session) {

        PlayerStats stats = new PlayerStats(game, playerId);
        if (stats.load() != 0) return -1;

        // played is counted apart from outcomes, so total() stays below played for games whose
        // result was never recorded.
        stats.played++;
        stats.save();
        game.sendEventSimple(8);
        return 0;
    }

    private void reset() { played = 0; won = 0; lost = 0; tied = 0; points = 0; }
    public int load() {

        reset();
        String key = "stats_" + playerId;
        // A missing key yields the empty default, which skips parsing and returns 0 with every
        // counter at zero.
        String stringList = game.getPrefs().getString(key, "");
        if (!StringUtils.isEmpty(stringList)) {
            stringList = StringUtils.stripChecksum(stringList);
            String[] strings = StringUtils.splitPadded(stringList, '|', 6);
            int index = 0;
            if (strings != null) {
                try {
                    int version = Integer.parseInt(strings[index++]);
                    // On a version mismatch this returns -1, with the counters still zero from the
                    // reset above.
                    if (version != 1) return -1;
                    played = Integer.parseInt(strings[index++]);
                    won = Integer.parseInt(strings[index++]);
                    lost = Integer.parseInt(strings[index++]);
                    tied = Integer.parseInt(strings[index++]);
                    points = Integer.parseInt(strings[index]);
                }
                catch (Exception e) {
                    // Any parse failure, including too few fields, discards partly read values and
                    // returns -2.
                    reset();
                    return -2;
                }
            }
        }
        return 0;
    }

    public void save() {

        // Played 3, won 2, lost 1, tied 0 and points 45 give 1|3|2|1|0|45|, the same field order
        // that load reads back.
        String stringList = "1|" + played + "|" + won + "|" + lost + "|" + tied + "|" + points + "|";
        stringList = StringUtils.checksumPrefix(stringList);
        Preferences prefs = game.getPrefs();
        String key = "stats_" + playerId;
        prefs.putString(key, stringList);
        prefs.flush();
    }

    public int total() {

        return won + lost + tied;
    }
}
