/*
 * Keeps Chinchón achievement and statistics counters on top of AchievementManager. getAchievements
 * first folds the legacy per-AI-level statistics into the shared counters once, guarded by a flag
 * stored in the preferences. It then lists titles, statistic rows, percentage rows and tiered
 * achievements that read those counters. refresh is driven by a GameSession: outside local mode it
 * counts closes, minus-ten hands and chinchóns from the tracked player's last score entry while a
 * throw is pending. Once an extended game is finished, it records the result, the three-opponent
 * wins and the all-closed achievement, while populate only touches the game-start counter.
 */
package app.game2;

import com.badlogic.gdx.Preferences;

import java.util.ArrayList;

import app.game.AchievementManager;
import app.game.AiPlayer;
import app.game2.RoundState.PlayerScores.ScoreEntry;
import app.ui2.GameContext;
import app.ui2.GameSession;
import app.ui2.PlayerStats;

public class ChinchonAchievements extends AchievementManager {

  public ChinchonAchievements(GameContext context) {
    super(context);
  }

  @Override
  public void populate(GameSession session) {
    // Each new session touches the roundstarted counter, the same key that start_a_game targets
    // with a threshold of 1 and that the migration seeds with the old played count.
    unlock(context, "roundstarted");
  }

  /**
   * Runs at most once per preference store: a nonzero __CheckOldStats__ marks the migration as
   * done, and a missing key reads as 0 in libGDX Preferences, so a fresh store migrates too.
   */
  private void migrateOldStats() {
    Preferences prefs = context.getPrefs();
    boolean migrated = prefs.getInteger("__CheckOldStats__") != 0;

    if (!migrated) {

      // populate with old iastats
      long games = 0;
      long gamesFininished = 0;
      long wins = 0;
      long ties = 0;
      long losses = 0;
      long chinchons = 0;

      // Sums the legacy stats kept under the keys ia2 through ia5, loading one PlayerStats and one
      // ChinchonStats per level; no ia1 key is read.
      for (int level = 2; level <= 5; ++level) {
        PlayerStats iastat = new PlayerStats(context, "ia" + level);
        iastat.load();

        games += iastat.played;
        // Finished games come from total(), while played counts every started game, so the two
        // feed different counters.
        gamesFininished += iastat.total();
        wins += iastat.won;
        ties += iastat.tied;
        losses += iastat.lost;

        ChinchonStats stats = new ChinchonStats(context, "ia" + level);
        stats.load();

        // Adds the three per-player-count fields of each level, e.g. 1+0+2 at ia2 and 3+0+0 at ia3
        // give 6 before ia4 and ia5 are added.
        chinchons += stats.games2Players + stats.games3Players + stats.games4Players;
      }

      // These are the same counter keys the achievement list below reads, so migrated totals show
      // up in the statistics rows and tiers.
      saveProgress(prefs, "roundstarted", games);
      saveProgress(prefs, "gamesfinished", gamesFininished);
      saveProgress(prefs, "gameswin", wins);
      saveProgress(prefs, "gamestie", ties);
      saveProgress(prefs, "gameslost", losses);
      saveProgress(prefs, "totalchinchons", chinchons);

      // The flag is written and flushed only after all six counters are saved, so a run that stops
      // earlier repeats on the next call.
      prefs.putInteger("__CheckOldStats__", 1).flush();
    }
  }

  @Override
  public ArrayList<Achievement> getAchievements() {
    // Migration runs before the list is built so that the first listing already reflects the
    // legacy totals.
    migrateOldStats();
    ArrayList<Achievement> result = new ArrayList<>();

    // INIT sections
    result.add(createAchievement(AchievementType.TITLE, "games_played"));
    result.add(createAchievement(AchievementType.STATS, "gamesfinished"));
    // Percentage rows pair a counter with a second key; all three result rows use gamesfinished as
    // that second key.
    result.add(createPair(AchievementType.STATS_WITH_PERC, "gameswin", "gamesfinished"));
    result.add(createPair(AchievementType.STATS_WITH_PERC, "gamestie", "gamesfinished"));
    result.add(createPair(AchievementType.STATS_WITH_PERC, "gameslost", "gamesfinished"));

    result.add(createAchievement(AchievementType.TITLE, "stats"));
    result.add(createAchievement(AchievementType.STATS, "totalcloses"));
    result.add(createAchievement(AchievementType.STATS, "totalminusten"));
    result.add(createAchievement(AchievementType.STATS, "totalchinchons"));

    result.add(createAchievement(AchievementType.TITLE, "achievements"));
    // createWithTarget ties an achievement to a counter and a threshold; start_a_game needs
    // roundstarted to reach 1.
    result.add(createWithTarget(AchievementType.ACHIEVEMENT, "start_a_game", "roundstarted", 1));

    result.add(createAchievement(AchievementType.ACHIEVEMENT, "tutorial"));

    result.add(createWithTarget(AchievementType.ACHIEVEMENT, "finish_a_game", "gamesfinished", 1));

    // The five win tiers share the gameswin counter with rising thresholds 1, 10, 25, 100 and 500,
    // so a single counter drives all of them.
    result.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "win_lvl_1", "gameswin", 1));
    result.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "win_lvl_2", "gameswin", 10));
    result.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "win_lvl_3", "gameswin", 25));
    result.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "win_lvl_4", "gameswin", 100));
    result.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "win_lvl_5", "gameswin", 500));

    // These entries carry no counter or target here; refresh unlocks win3opp, win3opphard,
    // win3oppextr and closedall directly by key.
    result.add(createAchievement(AchievementType.ACHIEVEMENT, "win3opp"));
    result.add(createAchievement(AchievementType.ACHIEVEMENT, "win3opphard"));
    result.add(createAchievement(AchievementType.ACHIEVEMENT, "win3oppextr"));

    result.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "minustener_lvl_1", "totalminusten", 10));
    result.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "minustener_lvl_2", "totalminusten", 50));
    result.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "minustener_lvl_3", "totalminusten", 200));

    result.add(createAchievement(AchievementType.ACHIEVEMENT, "closedall"));

    result.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "chinchoner_lvl_1", "totalchinchons", 5));
    result.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "chinchoner_lvl_2", "totalchinchons", 20));
    result.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "chinchoner_lvl_3", "totalchinchons", 100));

    result.add(createAchievement(AchievementType.ACHIEVEMENT, "help"));
    result.add(createAchievement(AchievementType.ACHIEVEMENT, "watchstats"));
    result.add(createAchievement(AchievementType.ACHIEVEMENT, "online"));
    result.add(createAchievement(AchievementType.ACHIEVEMENT, "online2pl"));

    result.add(createAchievement(AchievementType.ACHIEVEMENT, "cnfcardfor"));
    result.add(createAchievement(AchievementType.ACHIEVEMENT, "cnfcardrev"));
    result.add(createAchievement(AchievementType.ACHIEVEMENT, "cnfbacktheme"));
    result.add(createAchievement(AchievementType.ACHIEVEMENT, "cnffontsize"));
    result.add(createAchievement(AchievementType.ACHIEVEMENT, "cnfshareapp"));
    result.add(createAchievement(AchievementType.ACHIEVEMENT, "cnfrateapp"));

    return result;
  }

  @Override
  public void refresh(GameSession session, boolean isApp) {
    // The casts require the session to belong to this game: round must be a Match and scoring a
    // RoundState.
    Match round = (Match) session.round;
    RoundState game = (RoundState) session.scoring;

    if (!session.isLocalMode()) {
      // The value from getScore is used as the index into game.players for every check below.
      int player = session.getScore();

      // closes, minus ten and chinchón of the player's last hand
      if (round.pendingThrow && player >= 0 && player < game.players.length) {
        ArrayList<ScoreEntry> turns = game.players[player].entries;
        if (turns != null && turns.size() > 0) {
          ScoreEntry last = turns.get(turns.size() - 1);
          boolean closed = last.closed;
          int score = last.score;

          if (closed) addProgress(context, "totalcloses", 1L);
          // A score of exactly -10 is the minus-ten close, and anything lower is a chinchón,
          // matching HandSolver.evaluateComplete, which returns -10 for several groups and -25 to
          // -101 for a single group.
          if (score == -10) addProgress(context, "totalminusten", 1L);
          if (score < -10) addProgress(context, "totalchinchons", 1L);
        }
      }

      // results once the game is over
      if (game.isFinished(session) && round.settings.isExtendedGame()) {
        unlock(context, "gamesfinished");

        // evaluate classifies the tracked player's outcome; a value other than WON, TIE or LOST
        // unlocks none of the three.
        AiPlayer.Result result = session.scoring.evaluate(session, player);
        if (result == AiPlayer.Result.WON) unlock(context, "gameswin");
        else if (result == AiPlayer.Result.TIE) unlock(context, "gamestie");
        else if (result == AiPlayer.Result.LOST) unlock(context, "gameslost");

        // Four columns means the player faced three opponents; the allAtLeast checks stack on top,
        // so one qualifying win can unlock up to three keys.
        if (result == AiPlayer.Result.WON && round.columns.length == 4) {
          unlock(context, "win3opp");
          if (session.match.allAtLeast(4))
            unlock(context, "win3opphard");
          if (session.match.allAtLeast(5))
            unlock(context, "win3oppextr");
        }

        // closedall requires every score entry of the player to be marked closed, e.g. 5 of 5, and
        // an empty or null list unlocks nothing.
        ArrayList<ScoreEntry> turns = game.players[player].entries;
        if (turns != null && turns.size() > 0) {
          int closes = 0;
          for (ScoreEntry tr: turns) {
            if (tr.closed) ++closes;
          }
          if (closes == turns.size())
            unlock(context, "closedall");
        }
      }
    }
  }
}
