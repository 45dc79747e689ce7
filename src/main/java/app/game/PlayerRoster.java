/*
 * Keeps the ordered list of player slots for one game mode and moves it to and from preferences as
 * text. Each slot is written as dot-separated fields (id, name, key, type, rank), and slots are
 * joined with commas under a key built from the mode code. load parses that text and falls back to
 * two fresh slots, then forces slot 0 to the supplied name and key with type 0. The other methods
 * fill the roster from setup settings, resize it, or query it by index, id and type, where type 0
 * marks the slot counted as leader and a positive type counts as active.
 */
package app.game;

import com.badlogic.gdx.Preferences;

import app.cipher.StringUtils;
import app.online.Placeholder;
import app.ui2.GameContext;
import app.ui2.GameSession;
import app.ui2.Settings2;

public class PlayerRoster extends Placeholder {
	public static final PlayerSlot EMPTY_SLOT = new PlayerSlot();
	private PlayerSlot[] players = null;  

	public static PlayerRoster load(Preferences prefs, GameSession.GameMode mode, String imageKey, String loadedName) {
		String key = "playersData" + mode.getCode() + "_all";
		
		PlayerRoster roster = new PlayerRoster();		
		
		String str = prefs.getString(key);
		
		// A failed parse, an empty string or a single stored slot all give way to a fresh two-slot
		// roster, so what follows always has slot 0 available.
		if (StringUtils.isEmpty(str) || roster.parseRoster(str) != 0 || roster.size() <= 1) {
			roster = new PlayerRoster();
			roster.resizeKeeping(2, false);
		}
		
		
		// first player 
		if (roster.size() >= 1) {
			// Clears the slot's id and sets type 0, so slot 0 becomes the leader whatever was
			// stored for it.
			roster.setSlotName(0, imageKey, loadedName);
		}
		return roster;
	}
	
	public static void save(Preferences prefs, GameSession.GameMode mode, PlayerRoster roster) {
		String key = "playersData" + mode.getCode() + "_all";
		if (roster != null) {
			prefs.putString(key, roster.serialize()).flush();
		}
	}
	
	/**
	 * Gives an empty string for no slots, which load treats as nothing stored on the next read.
	 */
	public String serialize() {
		if (players == null || players.length == 0) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();		
		for (int i = 0; i < players.length; i++) {
			StringUtils.appendSeparated(sb, players[i].serialize(), ',');
		}
		return sb.toString();
	}
	
	/**
	 * Slots of type 0 are skipped, so a roster made only of type 0 slots passes for any type; a
	 * null roster gives false.
	 */
	public boolean onlyAllowsType(int type) {		
		if (players == null) {
			return false;
		}
		
		for (PlayerSlot slot : players) {
			if (slot.type > 0 && slot.type != type) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Like onlyAllowsType, it skips type 0 slots but fails on any positive type below the limit;
	 * for example, types 0, 3, 2 against limit 3 give false because of the 2.
	 */
	public boolean allAtLeast(int type) {
		if (players == null) {
			return false;
		}
		
		for (PlayerSlot slot : players) {
			if (slot.type > 0 && slot.type < type) {
				return false;
			}
		}
		
		return true;
	}
	
	public void clearAll() {
		if (players == null || players.length == 0) {
			return;
		}
		
		for (PlayerSlot slot : players) {
			if (slot != null) {
				slot.reset();
			}
		}
	}
	
	/**
	 * Throws away the current slots and builds exactly getValidNumPlayers entries, with the setup
	 * player as the type 0 slot at index 0.
	 */
	public void initFromSetup(GameContext game, Settings2 setup) {
		int len = setup.getValidNumPlayers();
		players = new PlayerSlot[len];
		
		players[0] = new PlayerSlot();
		players[0].type = 0;
		players[0].name = setup.player0Name;
		players[0].key = setup.player0Avatar;
		
		if (StringUtils.isEmpty(players[0].name)) {
			players[0].name = game.getString("setplayers_player");
		}
		
		// With four players in team mode, slots 1 to 3 take setup positions 3, 2 and 4 in that
		// order, not 2, 3 and 4.
		if (len == 4 && setup.isTeamMode()) {
			int[] playersOrder = new int[] { 3, 2, 4 };
		
			for (int i = 1; i < 4; i++) {
				int type = setup.getIaLevel(playersOrder[i-1]);
				players[i] = new PlayerSlot();
				players[i].type = type;
				players[i].name = AvatarNames.loadAiName(game, type);
				players[i].key = setup.getIaLevelName(playersOrder[i-1]);
			}
		}
		else {		
			// setup positions are one-based
			for (int i = 1; i < len; i++) {
				int type = setup.getIaLevel(i + 1);
				players[i] = new PlayerSlot();
				players[i].type = type;
				players[i].name = AvatarNames.loadAiName(game, type);
				players[i].key = setup.getIaLevelName(i + 1);
			}
		}
		
		// no duplicates
		for (int i = 0; i < len; i++) {
			String name = players[i].name;
			boolean duplicate = false;
			
			for (int j = i+1; j < len; j++) {
				if (players[j].name.equals(name)) {
					duplicate = true;
				}
			}
			
			if (duplicate) {
				int counter = 1;
				
				for (int j = 0; j < len; j++) {
					if (players[j].name.equals(name)) {
						players[j].name += " (" + counter + ")";
						counter++;
					}
				}
				
			}
		}
		
	}
	
	public void initDefault(GameContext game, Settings2 setup) {
		players = new PlayerSlot[2];
		
		players[0] = new PlayerSlot();
		players[0].type = 0;
		players[0].name = setup.player1Name;
		players[0].key = setup.player1Avatar;
		
		players[1] = new PlayerSlot();
		players[1].type = 0;
		players[1].name = setup.player2Name;
		players[1].key = setup.player2Avatar;
	}

	public void allocate(int len) {
		players = new PlayerSlot[len];
		
		for (int i = 0; i < len; ++i) {
			players[i] = new PlayerSlot();
		}
	}
	
	public void initTutorial(GameContext game, Settings2 setup) {
		players = new PlayerSlot[2];
		
		players[0] = new PlayerSlot();
		players[0].type = 0;
		players[0].name = setup.player0Name;
		players[0].key = setup.player0Avatar;
		
		if (StringUtils.isEmpty(players[0].name)) {
			players[0].name = game.getString("setplayers_player");
		}
		
		players[1] = new PlayerSlot();
		players[1].type = 1;
		players[1].name = game.getString("label_tutorial");
		players[1].key = "tutorial";
	}

	/**
	 * Non-empty slots with a positive rank give true; only resizeKeeping in two-team mode sets
	 * ranks above zero here, apart from stored data.
	 */
	public boolean hasPendingSlot() {
		if (players == null || players.length == 0) {
			return false;
		}
		
		for (PlayerSlot slot : players) {
			if (slot != null && !slot.isEmpty()) {
				if (slot.rank > 0) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Clears the roster before parsing, so an empty string leaves it null with size 0 and still
	 * returns 0.
	 */
	public int parseRoster(String str) {
		players = null;
		
		if (StringUtils.isEmpty(str)) {
			return 0;
		}
		
		String[] entries = StringUtils.splitOn(str, ',');
		
		if (entries == null || entries.length <= 0) {
			return 0;
		}
		
		players = new PlayerSlot[entries.length];		
		for (int i = 0; i < players.length; ++i) {
			players[i] = new PlayerSlot();
			
			// Stops at the first bad entry with -1; the slots after it remain null.
			if (players[i].parseFrom(entries[i]) != 0) {
				return -1;
			}
		}
		
		return 0;
	}
	
	public int maxType() {
		if (players == null) {
			return 0;
		}
		
		int result = 0;
		
		for (PlayerSlot slot : players) {
			if (slot.type != 0) {
				result = Math.max(result, slot.type);
			}
		}
		
		return result;
	}
	
	/**
	 * Works only for a roster of exactly two slots and returns the slot not holding the given id,
	 * or EMPTY_SLOT if neither matches.
	 */
	public PlayerSlot findPartner(int playerId) {
		if (players == null || players.length != 2) {
			return EMPTY_SLOT;
		}
		
		if (players[0].id == playerId) {
			return players[1];
		}
		
		if (players[1].id == playerId) {
			return players[0];
		}
		
		return EMPTY_SLOT;
	}
	
	public PlayerSlot getByIndex(int i) {
		if (i < 0 || i >= this.size()) {
			return EMPTY_SLOT;
		}
		
		return players[i];
	}
	
	/**
	 * Maps 1 to size onto the array, so 1 gives players[0]; 0 or anything above size gives
	 * EMPTY_SLOT.
	 */
	public PlayerSlot getByOneBasedIndex(int i) {		
		if (i < 1 || i > this.size()) {
			return EMPTY_SLOT;
		}
		
		return players[i - 1];
	}
	
	public PlayerSlot findById(int id) {
		if (players == null) {
			return EMPTY_SLOT;
		}
		
		for (PlayerSlot slot : players) {
			if (slot.id == id) {
				return slot;
			}
		}
		
		return EMPTY_SLOT;
	}

	public boolean hasEmptySlot() {
		if (players == null || players.length == 0) {
			return true;
		}
		
		for (PlayerSlot slot : players) {
			if (slot == null || slot.isEmpty()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * True only with two or more slots of which exactly one has type 0.
	 */
	public boolean hasExactlyOneLeader() {
		if (players == null || players.length < 2) {
			return false;
		}
		
		int count = 0;
		
		for (PlayerSlot slot : players) {
			if (slot.type == 0) {
				count++;
			}
		}
		
		return count == 1;
	}
	
	/**
	 * Sizes outside 2 to 4 change nothing. New slots are created first, then the old ones are
	 * copied over up to the shorter length, so growing from 2 to 4 keeps the first two.
	 */
	public void resizeKeeping(int len, boolean twoTeams) {
		if (len < 2 || len > 4) {
			return;
		}
		
		PlayerSlot[] prev = this.players;
		
		players = new PlayerSlot[len];
		for (int i = 0; i < players.length; ++i) {
			players[i] = new PlayerSlot();
		}
		
		if (prev != null && prev.length > 0) {
			for (int i = 0; i < Math.min(prev.length, len); ++i) {
				players[i].copyFrom(prev[i]);				
			}
		}
		
		// Ranks are always rewritten here: 1, 1, 2, 2 for two teams of four players, otherwise 0
		// for every slot, whatever ranks were copied over.
		if (len == 4 && twoTeams) {
			players[0].rank = 1;
			players[1].rank = 1;
			players[2].rank = 2;
			players[3].rank = 2;
		}
		else {
			for (int i = 0; i < players.length; ++i) {
				players[i].rank = 0;
			}
		}
	}
	
	public void setSlot(int pos, int type, String key, String name) {
		if (pos < 0 || pos >= players.length) {
			return;
		}
		
		players[pos].id = 0;
		players[pos].type = type;
		players[pos].key = key;
		players[pos].name = name;
	}
	
	public void setSlotName(int pos, String key, String name) {
		if (pos < 0 || pos >= players.length) {
			return;
		}
		
		players[pos].id = 0;
		players[pos].type = 0;
		players[pos].key = key;
		players[pos].name = name;
	}
	
	public int size() {
		return (players == null) ? 0 : players.length;
	}
	
	public int countActive() {
		int count = 0;
		
		for (int i = 0; i < players.length; ++i) {
			if (players[i].type > 0) {
				count += 1;
			}
		}
		
		return count;
	}
	
	public int countInactive() {
		return players.length - countActive();
	}
	
	/**
	 * Returns the first type 0 slot, and 0 when there is none.
	 */
	public int indexOfLeader() {
		for (int i = 0; i < players.length; ++i) {
			if (players[i].type == 0) {
				return i;
			}
		}
		
		return 0;
	}

	/**
	 * One-based like getByOneBasedIndex, so 0 means that no slot has the id.
	 */
	public int positionOfId(int id) {
		for (int i = 0; i < players.length; ++i) {
			if (players[i].id == id) {
				return i+1;
			}
		}
		
		return 0;
	}
	
	/**
	 * Zero-based, with 0 also returned when no slot has the id.
	 */
	public int indexOfId(int id) {
		for (int i = 0; i < players.length; ++i) {
			if (players[i].id == id) {
				return i;
			}
		}
		
		return 0;
	}
		
	public static class PlayerSlot {		
		public int id = 0;
		public String name = "";
		public String key = "";
		public int type = 0;
		public int rank = 0;
		
		/**
		 * Resets first, so any return leaves the slot either freshly parsed or fully cleared. Text
		 * without a rank field keeps rank 0.
		 */
		public int parseFrom(String str) {
			this.reset();
			
			if (StringUtils.isEmpty(str)) {
				return 0;
			}
			
			try {
				String[] parts = StringUtils.splitPadded(str, '.', 4);
				id = StringUtils.parseIntSafe(parts[0]);
				name = parts[1];
				key = parts[2];
				type = StringUtils.parseIntSafe(parts[3]);
				if (parts.length >= 5) {
					rank = StringUtils.parseIntSafe(parts[4]);
				}
			}
			catch (Exception e) {
				this.reset();
				return -99;
			}
			
			return 0;
		}
		
		public void copyFrom(PlayerSlot other) {
			this.reset();
			id = other.id;
			name = other.name;
			key = other.key;
			type = other.type;
			rank = other.type;
		}
		
		public String serialize() {
			return id + "." + StringUtils.withTrailing(name, '.') + StringUtils.withTrailing(key, '.') + type + "." + rank + ".";
		}
		
		/**
		 * Rank is left out, so a slot that has only a rank still counts as empty.
		 */
		boolean isEmpty() {
			return id == 0 && StringUtils.isEmpty(name) && StringUtils.isEmpty(key) && type == 0;					
		}
		
		void reset() {
			id = 0;
			name = "";
			key = "";
			type = 0;
			rank = 0;
		}
	}
	
}
