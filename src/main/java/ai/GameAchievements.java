/*
 * Keeps the player's statistics and achievements for the card game on top of AchievementManager. A
 * one-time migration folds stats saved per opponent profile into the shared counters, and
 * getAchievements runs it before building the display list. populate records a started round.
 * refresh, for a session not in local mode, records the round result, points and special wins,
 * then game results once the scoring reports the match finished in a long game.
 */
package ai;

import com.badlogic.gdx.Preferences;

import java.util.ArrayList;

import app.ui2.GameContext;
import app.ui2.GameSession;
import app.ui2.PlayerStats;
import app.game.AchievementManager;
import app.game.AiPlayer;
import app.game.GameRules.Outcome;

public class GameAchievements extends AchievementManager {

  public GameAchievements(GameContext context) {
    super(context);
  }

  @Override
  public void populate(GameSession session) {
    // Records a started round under roundsstarted, the counter that the start_a_game entry targets
    // with a goal of 1.
    unlock(context, "roundsstarted");
  }

  /**
   * The body runs at most once per preferences store: the __CheckOldStats__ flag reads 0 until it
   * is set, because libGDX returns 0 for a missing integer key.
   */
  private void updateOldStats() {
    Preferences prefs = context.getPrefs();
    boolean updated = prefs.getInteger("__CheckOldStats__") != 0;
    if (!updated) {
      long input = 0;
      long output = 0;
      long win = 0;
      long tie = 0;
      long lost = 0;
      long points = 0;
      // Sums the four stored profiles ia2 to ia5; played feeds roundsstarted while total() feeds
      // roundsfinished.
      for (int i = 2; i <= 5; i++) {
        PlayerStats stats = new PlayerStats(context, "ia" + i);
        stats.load();
        input += stats.played;
        output += stats.total();
        win += stats.won;
        tie += stats.tied;
        lost += stats.lost;
        points += stats.points;
      }
      saveProgress(prefs, "roundsstarted", input);
      saveProgress(prefs, "roundsfinished", output);
      saveProgress(prefs, "roundswin", win);
      saveProgress(prefs, "roundstie", tie);
      saveProgress(prefs, "roundslost", lost);
      // Game totals are taken as half the round totals with integer division, so 7 finished rounds
      // give 3 games and the odd round is dropped.
      saveProgress(prefs, "gamesfinished", output / 2);
      saveProgress(prefs, "gameswin", win / 2);
      saveProgress(prefs, "gamestie", tie / 2);
      saveProgress(prefs, "gameslost", lost / 2);
      saveProgress(prefs, "totalpoints", points);
      // Setting the flag and flushing at once persists it, so later calls skip the migration even
      // after a restart.
      prefs.putInteger("__CheckOldStats__", 1).flush();
    }
  }

  @Override
  public ArrayList<Achievement> getAchievements() {
    // The migration runs on every call but does work only the first time, so its totals are saved
    // before any entry below is created.
    updateOldStats();
    ArrayList<Achievement> list = new ArrayList<>();
    // The order of adds is the display order: each TITLE entry heads the entries after it, and
    // STATS_WITH_PERC pairs a counter with the total it is measured against, e.g. gameswin over
    // gamesfinished.
    list.add(createAchievement(AchievementType.TITLE, "games_played"));
    list.add(createAchievement(AchievementType.STATS, "gamesfinished"));
    list.add(createPair(AchievementType.STATS_WITH_PERC, "gameswin", "gamesfinished"));
    list.add(createPair(AchievementType.STATS_WITH_PERC, "gamestie", "gamesfinished"));
    list.add(createPair(AchievementType.STATS_WITH_PERC, "gameslost", "gamesfinished"));

    list.add(createAchievement(AchievementType.TITLE, "rounds_played"));
    list.add(createAchievement(AchievementType.STATS, "roundsfinished"));
    list.add(createPair(AchievementType.STATS_WITH_PERC, "roundswin", "roundsfinished"));
    list.add(createPair(AchievementType.STATS_WITH_PERC, "roundstie", "roundsfinished"));
    list.add(createPair(AchievementType.STATS_WITH_PERC, "roundslost", "roundsfinished"));

    list.add(createAchievement(AchievementType.TITLE, "stats"));
    list.add(createAchievement(AchievementType.STATS, "totalpoints"));


    list.add(createAchievement(AchievementType.TITLE, "achievements"));
    list.add(createWithTarget(AchievementType.ACHIEVEMENT, "start_a_game", "roundsstarted", 1L));
    list.add(createAchievement(AchievementType.ACHIEVEMENT, "tutorial"));
    list.add(createWithTarget(AchievementType.ACHIEVEMENT, "finish_a_game", "gamesfinished", 1L));

    // Tiered goals on the single gameswin counter at 1, 10, 25, 100 and 500 games, so one tally
    // drives all five levels.
    list.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "win_lvl_1", "gameswin", 1L));
    list.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "win_lvl_2", "gameswin", 10L));
    list.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "win_lvl_3", "gameswin", 25L));
    list.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "win_lvl_4", "gameswin", 100L));
    list.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "win_lvl_5", "gameswin", 500L));
    // Entries without a target key are completed by name, as refresh does for winkill3, winbrisca
    // and the win3opp group.
    list.add(createAchievement(AchievementType.ACHIEVEMENT, "win3opp"));
    list.add(createAchievement(AchievementType.ACHIEVEMENT, "win3opphard"));
    list.add(createAchievement(AchievementType.ACHIEVEMENT, "win3oppextr"));
    list.add(createAchievement(AchievementType.ACHIEVEMENT, "win2vs2"));

    list.add(createAchievement(AchievementType.ACHIEVEMENT, "help"));
    list.add(createAchievement(AchievementType.ACHIEVEMENT, "watchstats"));
    list.add(createAchievement(AchievementType.ACHIEVEMENT, "online"));
    list.add(createAchievement(AchievementType.ACHIEVEMENT, "online2pl"));
    list.add(createAchievement(AchievementType.ACHIEVEMENT, "winkill3"));
    list.add(createAchievement(AchievementType.ACHIEVEMENT, "winbrisca"));
    list.add(createAchievement(AchievementType.ACHIEVEMENT, "change7"));
    list.add(createAchievement(AchievementType.ACHIEVEMENT, "change2"));

    list.add(createAchievement(AchievementType.ACHIEVEMENT, "cnfcardfor"));
    list.add(createAchievement(AchievementType.ACHIEVEMENT, "cnfcardrev"));
    list.add(createAchievement(AchievementType.ACHIEVEMENT, "cnfbacktheme"));
    list.add(createAchievement(AchievementType.ACHIEVEMENT, "cnffontsize"));
    list.add(createAchievement(AchievementType.ACHIEVEMENT, "cnfshareapp"));
    list.add(createAchievement(AchievementType.ACHIEVEMENT, "cnfrateapp"));
    return list;
  }

  @Override
  public void refresh(GameSession session, boolean online) {
    // The cast assumes the round is a Solitaire; any other round type throws ClassCastException
    // here, before any stat is written.
    Solitaire state = (Solitaire) session.round;
    // Sessions in local mode record nothing at all.
    if (!session.isLocalMode()) {
      int playerScore = session.getScore();
      unlock(context, "roundsfinished");
      // The round result comes from the player's score; one of the three counters is touched, or
      // none if the outcome is some other value.
      Outcome outcome = session.round.evaluate(session, playerScore);
      if (outcome == Outcome.WON) unlock(context, "roundswin");
      else if (outcome == Outcome.TIE) unlock(context, "roundstie");
      else if (outcome == Outcome.LOST) unlock(context, "roundslost");

      // The points credited are the round's own conversion of the player's score, not the raw
      // score.
      int added = session.round.getScore(playerScore);
      addProgress(context, "totalpoints", added);
      // Phase-based wins count only on a won round: phase 3 completes winkill3, phase 2 completes
      // winbrisca, and other phases complete neither.
      if (outcome == Outcome.WON) {
        if (state.phase == 3) {
          complete(context, "winkill3");
        } else if (state.phase == 2) {
          complete(context, "winbrisca");
        }
      }

      // The games counters move only when the scoring marks the match finished and the options
      // select a long game; otherwise they stay untouched.
      if (session.scoring.isFinished(session) && state.options.isLongGame()) {
        unlock(context, "gamesfinished");
        AiPlayer.Result final_result = session.scoring.evaluate(session, playerScore);
        if (final_result == AiPlayer.Result.WON) unlock(context, "gameswin");
        else if (final_result == AiPlayer.Result.TIE) unlock(context, "gamestie");
        else if (final_result == AiPlayer.Result.LOST) unlock(context, "gameslost");
        // Needs a won game with four columns. When options.isEnabled() is true only win2vs2 is
        // added; otherwise allAtLeast(4) and allAtLeast(5) are checked on their own, so a match
        // passing 5 also completes win3opphard.
        if (final_result == AiPlayer.Result.WON && state.columns.length == 4) {
          complete(context, "win3opp");
          if (state.options.isEnabled()) {
            complete(context, "win2vs2");
          } else {
            if (session.match.allAtLeast(4)) {
              complete(context, "win3opphard");
            }
            if (session.match.allAtLeast(5)) {
              complete(context, "win3oppextr");
            }
          }
        }
      }
    }
  }
}
