/*
 * Keeps this card game's statistics and achievement counters on top of AchievementManager.
 * getAchievements first runs a one-time import of older per-opponent statistics into the shared
 * counters. It then returns the fixed, ordered catalogue of titles, statistics and achievements.
 * populate records each round start. refresh, called after a round, adds the round's outcome and
 * card counts to the counters. Once the match is finished under standard rules, refresh also
 * records the game outcome and the four-seat win achievements.
 */
package app.raltato;

import com.badlogic.gdx.Preferences;

import java.util.ArrayList;

import app.game.AchievementManager;
import app.game.AiPlayer;
import app.game.GameRules;
import app.ui2.GameContext;
import app.ui2.GameSession;
import app.ui2.PlayerStats;

public class AchievementTracker extends AchievementManager {
	public AchievementTracker(GameContext context) {
		super(context);
	}

	// One-time import of the per-opponent stats ("ia2".."ia5") into the shared counters
	private void migrateOldStats(){
		// libGDX getInteger returns 0 for a missing key, so a first run imports. The flag is set
		// to 1 and flushed only after every counter has been written, so a run stopped before the
		// flush leaves it at 0 and imports again next time.
		Preferences prefs = context.getPrefs();
		int check = prefs.getInteger("__CheckOldStats__");
		if (check == 0) {
			long nPlayed=0,nTotal=0,nWons=0,nTied=0,nLost=0,nPoints=0;
			// Sums the four stored profiles ia2 to ia5. played feeds roundsstarted, while total()
			// feeds both finished counters.
			for(int t = 2; t<=5; t++) {
				PlayerStats stats = new PlayerStats(context, "ia"+t);
				stats.load();
				nPlayed += stats.played;
				nTotal += stats.total();
				nWons += stats.won;
				nTied += stats.tied;
				nLost += stats.lost;
				nPoints += stats.points;
			}
			// Round counters get three times the game sums, while game counters take the sums
			// directly. For example, 7 games won across the four profiles give roundswin 21 and
			// gameswin 7.
			saveProgress(prefs, "roundsstarted", nPlayed * 3);
			saveProgress(prefs, "roundsfinished", nTotal * 3);
			saveProgress(prefs, "roundswin", nWons * 3);
			saveProgress(prefs, "roundstie", nTied * 3);
			saveProgress(prefs, "roundslost", nLost * 3);
            saveProgress(prefs, "gamesfinished", nTotal);
            saveProgress(prefs, "gameswin", nWons);
			saveProgress(prefs, "gamestie", nTied);
			saveProgress(prefs, "gameslost", nLost);
			saveProgress(prefs, "totalpoints", nPoints);

			prefs.putInteger("__CheckOldStats__", 1).flush();
		}
	}

	@Override public ArrayList<Achievement> getAchievements() {
		// Runs before the catalogue is built, so imported counters are present the first time
		// achievements are read; later calls only read the flag.
		migrateOldStats();

		// Entries keep insertion order, and each TITLE is followed by its own entries up to the
		// next TITLE. STATS_WITH_PERC pairs a counter with the counter it is a share of, such as
		// gameswin over gamesfinished.
		ArrayList<Achievement> achievements = new ArrayList<>();
		achievements.add(createAchievement(AchievementType.TITLE, "games_played"));
			achievements.add(createAchievement(AchievementType.STATS, "gamesfinished"));
			achievements.add(createPair(AchievementType.STATS_WITH_PERC, "gameswin", "gamesfinished"));
			achievements.add(createPair(AchievementType.STATS_WITH_PERC, "gamestie", "gamesfinished"));
			achievements.add(createPair(AchievementType.STATS_WITH_PERC, "gameslost", "gamesfinished"));
		achievements.add(createAchievement(AchievementType.TITLE, "rounds_played"));
			achievements.add(createAchievement(AchievementType.STATS, "roundsfinished"));
			achievements.add(createPair(AchievementType.STATS_WITH_PERC, "roundswin", "roundsfinished"));
			achievements.add(createPair(AchievementType.STATS_WITH_PERC, "roundstie", "roundsfinished"));
			achievements.add(createPair(AchievementType.STATS_WITH_PERC, "roundslost", "roundsfinished"));
		achievements.add(createAchievement(AchievementType.TITLE, "stats"));
			achievements.add(createAchievement(AchievementType.STATS, "totalescobas"));
            achievements.add(createAchievement(AchievementType.STATS, "total7coins"));
            achievements.add(createAchievement(AchievementType.STATS, "totalsevens"));
            achievements.add(createAchievement(AchievementType.STATS, "totalcoins"));
            achievements.add(createAchievement(AchievementType.STATS, "totalcards"));
            achievements.add(createAchievement(AchievementType.STATS, "totalpoints"));
		achievements.add(createAchievement(AchievementType.TITLE, "achievements"));

		// createWithTarget ties an entry to a counter and the value it must reach; start_a_game
		// completes once roundsstarted reaches 1. Entries from createAchievement carry no counter
		// and are completed by key, as refresh does for the win and escoba entries.
		achievements.add(createWithTarget(AchievementType.ACHIEVEMENT, "start_a_game", "roundsstarted", 1L));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "tutorial"));
		achievements.add(createWithTarget(AchievementType.ACHIEVEMENT, "finish_a_game", "gamesfinished", 1L));
		// The five win levels share gameswin with rising targets 1, 10, 25, 100 and 500, so one
		// counter drives all of them.
		achievements.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "win_lvl_1", "gameswin", 1L));
			achievements.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "win_lvl_2", "gameswin", 10L));
			achievements.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "win_lvl_3", "gameswin", 25L));
			achievements.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "win_lvl_4", "gameswin", 100L));
			achievements.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "win_lvl_5", "gameswin", 500L));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "win3opp"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "win3opphard"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "win3oppextr"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "win2vs2"));

		// totalescobas, added to by refresh, drives the three broom levels at 10, 100 and 1000.
		achievements.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "broom_lvl_1", "totalescobas", 10L));
			achievements.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "broom_lvl_2", "totalescobas", 100L));
			achievements.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "broom_lvl_3", "totalescobas", 1000L));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "escobas5"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "escobas6"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "escobas7"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "escobas8"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "escobas9"));

		// total7coins, added to by refresh, drives the three bello levels at 10, 50 and 250.
		achievements.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "bello_lvl_1", "total7coins", 10L));
			achievements.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "bello_lvl_2", "total7coins", 50L));
			achievements.add(createWithTarget(AchievementType.ACHIEVEMENT_LVL, "bello_lvl_3", "total7coins", 250L));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "help"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "watchstats"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "online"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "online2pl"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "get10coins"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "get4sevens"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "escobareparto"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "renuncio"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "escobaenmano"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "cnfcardfor"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "cnfcardrev"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "cnfbacktheme"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "cnffontsize"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "cnfshareapp"));
		achievements.add(createAchievement(AchievementType.ACHIEVEMENT, "cnfrateapp"));

		return achievements;
	}

	@Override public void populate(GameSession session) {
		// Every started round goes into roundsstarted, the counter behind start_a_game.
		unlock(context, "roundsstarted");
	}

	@Override public void refresh(GameSession session, boolean saved) {
		// The cast runs before the local-mode check, so the round must be a RaltatoGame even when
		// nothing gets recorded.
		final RaltatoGame r = (RaltatoGame) session.round;
		if (session.isLocalMode()){
			return;
		}

		// The value from getScore is used as the player index for every lookup below.
		int nplayer = session.getScore();
		unlock(context, "roundsfinished");
		// Only WON, TIE and LOST touch an outcome counter; any other result only counts the round
		// as finished.
		GameRules.Outcome result = session.round.evaluate(session, nplayer);
		if (result== GameRules.Outcome.WON){
			unlock(context, "roundswin");
		} else if (result== GameRules.Outcome.TIE){
			unlock(context, "roundstie");
		} else if (result== GameRules.Outcome.LOST){
			unlock(context, "roundslost");
		}
		ScoreCalculator scoreCalculator = new ScoreCalculator(session);
		// Passing 1 makes ScoreCalculator return raw counts from the player's latest round record
		// instead of awarded points. The totals therefore grow by the escobas, sevens, coins and
		// cards captured, while Points is that record's total field.
		long NumEscobas = scoreCalculator.getScore(nplayer, ScoreCalculator.ScoreCategory.ESCOBAS, 1);
		long NumBello = scoreCalculator.getScore(nplayer, ScoreCalculator.ScoreCategory.SEVEN_OROS, 1);
		long NumSeven = scoreCalculator.getScore(nplayer, ScoreCalculator.ScoreCategory.SEVENS, 1);
		long NumOros = scoreCalculator.getScore(nplayer, ScoreCalculator.ScoreCategory.OROS, 1);
		long NumCards = scoreCalculator.getScore(nplayer, ScoreCalculator.ScoreCategory.CARDS, 1);
		int Points = scoreCalculator.getTotal(nplayer);

		addProgress(context, "totalescobas", NumEscobas);
		addProgress(context, "total7coins", NumBello);
		addProgress(context, "totalsevens", NumSeven);
		addProgress(context, "totalcoins", NumOros);
		addProgress(context, "totalcards", NumCards);
		addProgress(context, "totalpoints", Points);

		// Thresholds are cumulative: a round with 7 escobas unlocks escobas5, escobas6 and
		// escobas7 in one call.
		if (NumEscobas >= 5){
			unlock(context, "escobas5");
		}
		if (NumEscobas >= 6){
			unlock(context, "escobas6");
		}
		if (NumEscobas >= 7){
			unlock(context, "escobas7");
		}
		if (NumEscobas >= 8){
			unlock(context, "escobas8");
		}
		if (NumEscobas >= 9){
			unlock(context, "escobas9");
		}
		// These two need exact counts in a single round: four sevens, or ten coins.
		if (NumSeven == 4){
			unlock(context, "get4sevens");
		}
		if (NumOros == 10){
			unlock(context, "get10coins");
		}

		// Game counters and win achievements are recorded only when scoring reports the match
		// finished and the rules are standard.
		if (session.scoring.isFinished(session) && r.rules.isStandardRules()) {
			unlock(context, "gamesfinished");
			AiPlayer.Result g = session.scoring.evaluate(session, nplayer);
			if (g== AiPlayer.Result.WON) {
				unlock(context, "gameswin");
			} else if (g== AiPlayer.Result.TIE){
				unlock(context, "gamestie");
			} else if (g== AiPlayer.Result.LOST){
				unlock(context, "gameslost");
			}
			// Every four-seat win completes win3opp. win2vs2 is completed when rules.isEnabled()
			// is true; otherwise the hard and extreme wins depend on match.allAtLeast with 4 and
			// 5.
			if (g== AiPlayer.Result.WON && r.seats.length==4) {
				complete(context, "win3opp");
				if (r.rules.isEnabled()){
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
