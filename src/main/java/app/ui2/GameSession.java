/*
 * Holds one game's state: a mode, a setup model (rules), a player engine (scoring), a roster
 * (match) and the current round. The start methods fill these in a fixed order: set the mode,
 * build and randomize the model, build the engine and the round from it, then build the roster.
 * After that they record stats, populate a controller and clear the mode's "dealt" preference. The
 * two encode methods write the state as pipe-separated text under a checksum, and restoreState
 * reads it back field by field in the same order. Questions about the current player go through
 * the round's turn number into the roster.
 */
package app.ui2;

import app.cipher.StringUtils;
import app.game.AiPlayer;
import app.game.GameRules;
import app.game.GameRules2;
import app.game.GameType;
import app.game.Move;
import app.game.PlayerRoster;
import app.game.PlayerRoster.PlayerSlot;
import app.online.ServerClient;

public class GameSession {

	/**
	 * The integer codes are what the encoders write, via getCode, and what restoreState reads
	 * back, via fromId.
	 */
	public enum GameMode {
		EMPTY(0),
		MODE_1PLAYER(1),
		MODE_2PLAYERS(2),
		MODE_TUTORIAL(3),
		MODE_ONLINE(4),
		MODE_ONLINE_CUS(5),
		MODE_AIPLAYERS(6);

		private final int code;

		GameMode(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Any id without a matching constant, including 0 or 7, maps to EMPTY.
		 */
		public static GameMode fromId(int id) {
			if (id == MODE_1PLAYER.code) return MODE_1PLAYER;
			if (id == MODE_2PLAYERS.code) return MODE_2PLAYERS;
			if (id == MODE_TUTORIAL.code) return MODE_TUTORIAL;
			if (id == MODE_ONLINE.code) return MODE_ONLINE;
			if (id == MODE_ONLINE_CUS.code) return MODE_ONLINE_CUS;
			if (id == MODE_AIPLAYERS.code) return MODE_AIPLAYERS;
			return EMPTY;
		}
		
		/**
		 * These keys are prefixed with "dealt_" for the preference flags and with "info_" for the
		 * info strings.
		 */
		public String getPrefKey() {
			if (this == MODE_1PLAYER) return "game_mode1pl";
			if (this == MODE_2PLAYERS) return "game_mode2pl";
			if (this == MODE_TUTORIAL) return "game_modeTutorial";
			if (this == MODE_ONLINE) return "game_modeOnline";
			if (this == MODE_ONLINE_CUS) return "game_modeOnlineCustom";
			if (this == MODE_AIPLAYERS) return "game_modeAIPlayers";
			return "";
		}

		public boolean isOnline() {
			return this == MODE_ONLINE || this == MODE_ONLINE_CUS;
		}
	}

	public GameMode mode;
	public GameRules2 rules;
	/**
	 * The engine comes from type.createPlayer, built on the current rules model.
	 */
	public AiPlayer scoring;
	public PlayerRoster match;
	/**
	 * The round is built from the rules model; its current turn is a one-based index into match.
	 */
	public GameRules round;

	public GameSession() {
		mode = GameMode.EMPTY;
		rules = null;
		scoring = null;
		round = null;
		match = null;
	}

	/**
	 * restoreState calls this first, and then assigns fields as it goes. A failing step leaves the
	 * earlier fields set: a bad roster string returns -7 with mode, rules and scoring already
	 * assigned.
	 */
	private void reset() {
		mode = GameMode.EMPTY;
		rules = null;
		scoring = null;
		round = null;
		match = null;
	}

	/**
	 * In one-player mode this returns the roster's leader index. In either online mode it returns
	 * the roster index of the ServerClient user id. All other modes return 0.
	 */
	public int getScore() {
		if (match == null) return 0;
		if (mode == GameMode.MODE_1PLAYER) {
			return match.indexOfLeader();
		} else if (mode == GameMode.MODE_2PLAYERS) {
			return 0;
		} else if (mode == GameMode.MODE_ONLINE || mode == GameMode.MODE_ONLINE_CUS) {
			ServerClient sc = ServerClient.getInstance();
			return match.indexOfId(sc.getUserId());
		}
		return 0;
	}

	/**
	 * round must be non-null, since it is used without a check.
	 */
	public final int getRoundScore() {
		return StringUtils.hashString(round.getDescription());
	}

	/**
	 * Returns EMPTY_SLOT when the round or the roster is missing, so hasWon, settled and
	 * isPlayerAtSeat need no null checks of their own.
	 */
	public PlayerSlot getCurrentPlayer() {
		if (round != null && match != null) {
			return match.getByOneBasedIndex(round.getCurrentTurn());
		}
		return PlayerRoster.EMPTY_SLOT;
	}

	public boolean hasWon() {
		final int currentSeat = getCurrentPlayer().type;
		return (currentSeat >= 1);
	}

	/**
	 * MODE_2PLAYERS, for example, reads "dealt_game_mode2pl".
	 */
	public boolean wasDealtBefore(GameContext gc) {
		return gc.getPrefs().getBoolean("dealt_" + mode.getPrefKey());
	}

	/**
	 * With no round this returns true. With a finished round it returns false. Otherwise settled
	 * decides.
	 */
	public boolean canAdvance() {
		if(round != null) {
			if (round.isRoundOver()) {
				return false;
			}
			return settled();
		}
		return true;
	}

	private boolean settled() {
		if (round == null || match == null) return true;
		
		boolean stable = true;
		// Online, the state counts as stable only when the current seat's id equals the logged-in
		// user's id. Offline, it needs a slot of type 0.
		if (mode == GameMode.MODE_ONLINE || mode == GameMode.MODE_ONLINE_CUS) {
			int currentUserId = ServerClient.getInstance().getUserId();
			stable = isPlayerAtSeat(currentUserId);
		} else {
			PlayerSlot currentSlot = getCurrentPlayer();
			stable = currentSlot.type == 0;
		}
		return stable;
	}

	public boolean hasExtraFlag() {
		if (match != null) return match.hasExactlyOneLeader();
		return false;
	}

	public boolean isPlayerAtSeat(int id) {
		final PlayerSlot p = getCurrentPlayer();
		return p.id == id;
	}

	/**
	 * match is not null-checked here, so a roster must exist.
	 */
	public boolean isPlayerFinished(int playerOrder) {
		final PlayerSlot player = match.getByOneBasedIndex(playerOrder);
		
		return player.type == 0;
	}

	/**
	 * One-player mode counts as local only when the roster allows nothing but type 1.
	 */
	public boolean isLocalMode() {
		return mode == GameMode.MODE_TUTORIAL || mode == GameMode.MODE_2PLAYERS || 
		       (mode == GameMode.MODE_1PLAYER && hasPlayerFlag(1));
	}

	/**
	 * Writes the same key that markModeNotDealt writes under MODE_ONLINE_CUS, but needs no
	 * session.
	 */
	public static void resetOnlineCustomDealt(GameContext gc) {
		gc.getPrefs().putBoolean("dealt_game_modeOnlineCustom", false).flush();
	}

	public void markModeNotDealt(GameContext gc) {
		// flush writes the preference out at once instead of waiting.
		gc.getPrefs().putBoolean("dealt_" + mode.getPrefKey(), false).flush();
	}
	
	public void markModeDealt(GameContext gc) {
		gc.getPrefs().putBoolean("dealt_" + mode.getPrefKey(), true).flush();
	}

	public boolean hasPlayerFlag(int type) {
		if (match != null) return match.onlyAllowsType(type);
		return false;
	}

	public int getPlayerValue(int id) {
		if(match != null) return match.positionOfId(id);
		return 0;
	}

	/**
	 * Returns the id of the slot the roster gives as the partner of the given id, or 0 without a
	 * roster.
	 */
	public int getPlayerPoints(int id) {
		if(match != null) {
			PlayerSlot partner = match.findPartner(id);
			return partner.id;
		}
		return 0;
	}
	
	/**
	 * The argument is looked up as an id through findById, not as a position.
	 */
	public String getPlayerName(int playerIndex) {
		if(match != null) {
			PlayerSlot player = match.findById(playerIndex);
			return player.name;
		}
		return "";
	}

	/**
	 * Builds and shuffles a new round from the current rules, keeping mode, engine and roster.
	 * Stats are recorded only for the BRISCA game type.
	 */
	public void resumeRound(GameContext gc) {
		round = gc.getGameType().createRules(rules);
		round.shuffle(this, gc.getRandom());

		if (gc.getGameType() == GameType.BRISCA) {
			PlayerStats.recordGame(gc, modeKey(), this);
		}

		gc.getGameType().createController(gc)
				.populate(this);
		markModeNotDealt(gc);
	}

	public String getInfoText(GameContext gc) {
		// A tutorial session, for example, reads "info_game_modeTutorial".
		return gc.getString("info_" + mode.getPrefKey());
	}

	// True when there is no game state that can be saved.
	public boolean isValidState() {
		// The result is false only when the mode is set, the engine, rules and roster all exist,
		// and the round exists and does not report lacksState.
		if (mode == GameMode.EMPTY) return true;
		if (scoring == null || rules == null || match == null) return true;
		if (round != null && !round.lacksState()) return false;
		return true;
	}

	/**
	 * Writes the version, mode code, rules name, engine name, roster and round title, each ending
	 * in "|", then adds the checksum prefix. A two-player game gives "GSv1|2|...|" before the
	 * checksum.
	 */
	public String encodeStateLocal() {
		if (isValidState()) return "";
		String state = "";
		state += "GSv1|";
		state += mode.getCode() + "|";
		state += rules.getName() + "|";
		state += scoring.getName() + "|";
		state += match.serialize() + "|";
		state += round.getTitle() + "|";
		return StringUtils.checksumPrefix(state);
	}

	/**
	 * Identical to the local encoding except that the last field is the round description, the
	 * same field restoreState passes to round.cardValue.
	 */
	public String encodeStateRemote() {
		if (isValidState()) return "";
		String state = "";
		state += "GSv1|";
		state += mode.getCode() + "|";
		state += rules.getName() + "|";
		state += scoring.getName() + "|";
		state += match.serialize() + "|";
		state += round.getDescription() + "|";
		return StringUtils.checksumPrefix(state);
	}
	
	/**
	 * Returns 0 on success or empty input. The failures are -1 for a checksum, -2 for a split, -3
	 * for a version, -6 for setup, -5 for the engine, -7 for the roster and -8 for the round. Note
	 * that setup returns -6 before the engine step can return -5.
	 */
	public int restoreState(GameType type, String saveData) {
		reset();

		if (StringUtils.isEmpty(saveData)) {
			return 0;
		}

		String dataWithoutChecksum = StringUtils.stripChecksum(saveData);
		if (dataWithoutChecksum == null) return -1;

		// Expects the six fields the encoders write; a null result gives -2.
		String[] parts = StringUtils.splitPadded(dataWithoutChecksum, '|', 6);
		if (parts == null) return -2;

		final String gameVersion = parts[0];
		if (!gameVersion.equals("GSv1")) return -3;

		// An unknown mode code becomes EMPTY without an error return.
		mode = GameMode.fromId(StringUtils.parseIntSafe(parts[1]));
		final String setupString = parts[2];
		final String engineString = parts[3];
		final String rosterString = parts[4];
		final String roundDescription = parts[5];

		// The model must be parsed first, because both the engine and the round are created from
		// it.
		rules = type.createModel();
		final int setupOk = 
				rules.parseCount(setupString);
		if (setupOk != 0) return -6;

		scoring = type.createPlayer(rules);
		final int engineOk = 
				scoring.parseCount(engineString);
		if (engineOk != 0) return -5;

		match = new PlayerRoster();
		final int rosterOk = 
				match.parseRoster(rosterString);
		if (rosterOk != 0) return -7;

		round = type.createRules(rules);
		final int roundOk = 
				round.cardValue(roundDescription);
		if (roundOk != 0) return -8;

		return 0;
	}

	public void startOnePlayer(GameContext gc) {
		final Settings2 appSettings = gc.getSettings();
		final GameType type = gc.getGameType();

		mode = GameMode.MODE_1PLAYER;

		rules = type.createModel();
		rules.randomizeSetup(gc.getRandom(), appSettings, mode);

		scoring = type.createPlayer(rules);
		scoring.initialize(gc.getRandom(), mode, 0);

		round = type.createRules(rules);
		round.shuffle(this, gc.getRandom());

		match = new PlayerRoster();
		match.initFromSetup(gc, appSettings);

		// Runs after the roster is built, because modeKey reads the roster.
		PlayerStats.recordGame(gc, modeKey(), this);

		gc.getGameType().createController(gc)
				.populate(this);
		markModeNotDealt(gc);
	}

	/**
	 * Unlike the other start methods, this records no stats and populates no controller.
	 */
	public void startTutorial(GameContext gc) {
		final Settings2 appSettings = gc.getSettings();
		final GameType type = gc.getGameType();

		mode = GameMode.MODE_TUTORIAL;

		rules = type.createModel();
		rules.randomizeSetup(gc.getRandom(), appSettings, mode);

		scoring = type.createPlayer(rules);
		scoring.initialize(gc.getRandom(), mode, 0);

		round = type.createRules(rules);
		round.shuffle(this, gc.getRandom());

		match = new PlayerRoster();
		match.initTutorial(gc, appSettings);

		markModeNotDealt(gc);
	}

	public void startTwoPlayers(GameContext gc) {
		startTwoPlayers(gc, gc.getSettings());
	}

	public void startTwoPlayers(GameContext gc, Settings2 appSettings) {
		final GameType type = gc.getGameType();

		mode = GameMode.MODE_2PLAYERS;

		rules = type.createModel();
		rules.randomizeSetup(gc.getRandom(), appSettings, mode);

		scoring = type.createPlayer(rules);
		scoring.initialize(gc.getRandom(), mode, 0);

		round = type.createRules(rules);
		round.shuffle(this, gc.getRandom());

		match = new PlayerRoster();
		match.initDefault(gc, appSettings);

		PlayerStats.recordGame(gc, modeKey(), this);

		gc.getGameType().createController(gc)
				.populate(this);
		markModeNotDealt(gc);
	}

	public void startOnline(GameContext context, boolean custom) {
		final GameType type = context.getGameType();

		mode = custom ? GameMode.MODE_ONLINE_CUS : GameMode.MODE_ONLINE;

		rules = type.createModel();
		rules.randomizeSetup(context.getRandom(), context.getSettings(), mode);

		// A custom game loads its roster from preferences and sizes the rules from it. A standard
		// game allocates two seats. Here the roster exists before the engine, unlike in the other
		// start methods.
		if (custom) {
			match = PlayerRoster.load(context.getPrefs(), mode, "", "");
			rules.setup(match.size(), match.hasPendingSlot());
		} else {
			final int plc = 2;
			match = new PlayerRoster();
			match.allocate(plc);
			rules.setup(plc, false);
		}

		scoring = type.createPlayer(rules);
		scoring.initialize(context.getRandom(), mode, 0);

		round = type.createRules(rules);
		round.shuffle(this, context.getRandom());

		PlayerStats.recordGame(context, modeKey(), this);

		context.getGameType().createController(context)
				.populate(this);
		markModeNotDealt(context);
	}

	/**
	 * With no roster this returns "def". Without exactly one leader it returns "2pl". A two-seat
	 * roster with maxType 3 gives "ia3", and four seats with maxType 2 give "4ias2".
	 */
	private String modeKey() {
		if (match == null) return "def";
		if (!hasExtraFlag()) return "2pl";
		return match.size() == 2 ? ("ia" + match.maxType()) : (match.size() + "ias" + match.maxType());
	}

	/**
	 * Returns false for a null move, a missing round or a move that round.beats rejects. It
	 * returns true even when the round continues; only a finished round updates scores and, given
	 * a context, records stats and refreshes the controller.
	 */
	public boolean applyResult(GameContext gc, Move localMove) {
		if (localMove == null) return false;
		if (round == null) return false;
		if (!round.beats(localMove)) return false;

		if (round.isRoundOver()) {
			scoring.updateScores(this, false);
			if(gc != null) {
				PlayerStats.recordResult(gc, modeKey(), this, false);
				gc.getGameType().createController(gc)
						.refresh(this, false);
			}
		}

		return true;
	}

	public void finishRound(GameContext gc) {
		if (round != null) {
			// Here stats and the controller refresh come before scoring.updateScores, the reverse
			// of the order in applyResult.
			if (round.isRoundOver()) {
				if (gc != null) {
					PlayerStats.recordResult(gc, modeKey(), this, true);
					gc.getGameType().createController(gc)
						.refresh(this, true);
				}
				scoring.updateScores(this, true);
			}

			// canPlay runs whether or not the round is over.
			round.canPlay();
		}
	}
}
