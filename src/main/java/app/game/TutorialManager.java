/*
 * Parses tutorial script lines into ordered main steps and trailing extra steps, and keeps the
 * player's position among them in preferences so a session can be rebuilt by replaying moves. The
 * constructor marks the tutorial as played and reads the saved step. buildState replays evaluated
 * moves up to that step, and advance and rewind save each change. Past the main steps, nextTask
 * deals hands and currentStep offers extra steps as round-end hints.
 */
package app.game;

import com.badlogic.gdx.Preferences;

import java.util.ArrayList;

import app.cipher.StringUtils;
import app.ui2.GameContext;
import app.ui2.GameSession;

public class TutorialManager {
	private final GameContext game;
	
	private final ArrayList<TutorialStep> steps;
	private final ArrayList<TutorialStep> extraSteps;
	
	private int step;
	private int hintIndex;
		
	public TutorialManager(GameContext game) {		
		this.game = game;
		
		Preferences prefs = game.getPrefs();
		
		prefs.putBoolean("played_tutorial", true).flush();		
		step = prefs.getInteger("tutorial_step", 0);
		hintIndex = 0;
		
		steps = new ArrayList<TutorialStep>();
		extraSteps = new ArrayList<TutorialStep>();
		ArrayList<String> lines = this.game.loadTutorialLines();
		
		if (lines == null || lines.size() <= 0) {
			return;
		}
		
		boolean intro = true;
		
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);			
			if (line.length() <= 0) {
				continue;
			}
	
			// Only lines containing "//" are cut and trimmed, and a line left empty by the cut is
			// skipped.
			if (line.contains("//")) {
				int pos = line.indexOf("//");
				if (pos >= 0) {
					line = line.substring(0, pos).trim();
					if (line.length() == 0) {
						continue;
					}
				}
			}
			
			if (line.charAt(0) == '#') {
				// A header goes to extraSteps if it is "#END" or comes after it, so all headers
				// from the first "#END" on are extras; index is the 1-based count of main steps.
				TutorialStep last = new TutorialStep(!intro || line.equals("#END"));
				last.index = steps.size() + 1;
				last.key = line.substring(1);				
				
				if (last.isExtra) {
					extraSteps.add(last);
					intro = false;
				}
				else {
					steps.add(last);					
				}
			}
			else {
				// Body lines join the latest header of the current section, separated by newlines.
				TutorialStep last = intro ? steps.get(steps.size() - 1) : extraSteps.get(extraSteps.size() - 1);
				if (last.text.length() > 0) {
					last.text += '\n';
				}
				last.text += line;
			}
		}
	}
	
	public GameSession buildState() {
		if (step >= steps.size()) {
			return null;
		}
		
		GameSession result = new GameSession();
		result.startTutorial(game);
		
		// For step 2, steps 0 and 1 each replay one evaluated move when keyed, and step 2 replays
		// too unless the session can already advance.
		for (int i = 0; i <= step; ++i) {
			if (i == step && result.canAdvance()) {
				break;
			}
			
			if (!StringUtils.isEmpty(steps.get(i).key)) {
				Move move = game.getGameType().evaluateScore(result);
				if (move != null) {
					result.applyResult(game, move);	
				}
			}
		}
		
		return result;
	}
	
	public Move nextTask(GameSession session) {
		// After the main steps, a session that can advance gets no task; otherwise a random hand
		// is dealt.
		if (isFinished()) {
			if (session.canAdvance()) {
				return null;
			}
			else {
				return game.getGameType().dealHand(game.getRandom(), session);
			}
		}
		
		return game.getGameType().evaluateScore(session);
	}
	
	public TutorialStep currentStep(GameSession session) {
		if (step >= 0 && step < steps.size()) {
			TutorialStep result = steps.get(step);
			
			// The formatted text replaces the stored text, so later calls see it already filled
			// in.
			if (result.text.contains("{{")) {
				result.text = game.getGameType().formatTitle(result.text, game, session);
			}
			
			return result;
		}
		else if (session.round.isRoundOver() && hintIndex >= 0 && hintIndex < extraSteps.size()) {
			return extraSteps.get(hintIndex);
		}
		else {
			return null;
		}
	}
	
	public void advance() {
		step += 1;
		game.getPrefs().putInteger("tutorial_step", step).flush();
	}
	
	public void rewind() {
		if (step > 0) {
			step -= 1;
			game.getPrefs().putInteger("tutorial_step", step).flush();
		}
	}
	
	public boolean isFinished() {
		return step < 0 || step >= steps.size();
	}
	
	public void advanceHint() {
		hintIndex += 1;
	}
	
	public static String textOrTutorial(GameContext game, String originalText) {
		// A saved step above zero swaps in the rebuilt tutorial session's encoding; building it
		// also sets played_tutorial.
		if (game.getPrefs().getInteger("tutorial_step") > 0) {
			GameSession state = new TutorialManager(game).buildState();
			if (state != null) {
				return state.encodeStateLocal();
			}
		}
		
		return originalText;
	}
	
	public static void reset(GameContext game) {
		game.getPrefs().putInteger("tutorial_step", 0).flush();
	}

	public static class TutorialStep {
		public int index;
		public String key = "";
		public String text = "";
		public boolean isExtra;
		
		TutorialStep(boolean isEnd) {
			isExtra = isEnd;
		}
		
	}
}
