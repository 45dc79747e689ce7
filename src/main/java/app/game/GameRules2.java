/*
 * Declares the abstract contract that a set of game rules fulfils: a name and enabled flag, two
 * lists of text records built from a game context, turn and player counts, per-record option lists
 * and results, setup hooks, and key parsing. Records and option lists are plain public holders
 * with no checks.
 */
package app.game;

import java.util.ArrayList;
import java.util.Random;

import app.ui2.GameContext;
import app.ui2.GameSession;
import app.ui2.Settings2;

public abstract class GameRules2 {
	public abstract String getName();
	public abstract boolean isEnabled();

	public abstract ArrayList<Record> getTrackA(GameContext game);
	public abstract ArrayList<Record> getTrackB(GameContext game);
	
	public abstract int getTurnCount();
	public abstract int playerCount();
	
	public abstract Choices buildOptions(GameContext game, Record record);
	public abstract int getResult(GameContext game, Record record);
	
	public abstract void setup(int playerCount, boolean deterministic);

	public abstract void randomizeSetup(Random r, Settings2 setup, GameSession.GameMode mode); 
	public abstract int parseCount(String key);
	
	
	public static class Record {
		public String icon;
		public String label;
		public String hint;
		public String text;
		public String extra;
	}	
	
	/**
	 * Pairs labels with numeric values by position, so names[i] goes with values[i]; the
	 * constructor stores the given arrays as they are, and any length match is left to the caller.
	 */
	public static class Choices {
		public String names[];
		public int values[];
		public boolean ordered;
		
		public Choices(String[] names, int[] values, boolean ordered) {		
			this.names = names;
			this.values = values;
			this.ordered = ordered;
		}
	}
	
	
}
