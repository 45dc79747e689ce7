/*
 * Holds the numeric rule settings of a Chinchon game and moves them between preferences, a compact
 * encoded string and the rule-editing screens. randomizeSetup fills the fields from tutorial
 * defaults, fixed online values or per-mode preferences, and remembers the mode whose code
 * getResult later uses for the same preference keys. getName packs sixteen fields into an int
 * array for IntArrayCodec, and parseCount unpacks them in the same slot order, with pointsLimit
 * stored in tens. getTrackA builds one display record per rule key, getTrackB keeps only the
 * persisted keys, and buildOptions with getResult map a record's shown text back to a stored
 * value.
 */
package app.game2;

import app.cipher.IntArrayCodec;
import app.cipher.StringUtils;
import app.context.UiStrings;
import app.game.GameRules2;
import app.ui2.GameContext;
import app.ui2.GameSession;
import app.ui2.Settings2;

import com.badlogic.gdx.Preferences;

import java.util.ArrayList;
import java.util.Random;

/** The rule settings of a Chinchon game. */
public class ChinchonRules extends GameRules2 {

	/**
	 * This order sets the order of the records from getTrackA; "useJokers" is listed here but not
	 * in persistedRuleKeys, so getTrackB drops it.
	 */
	private static final String[] ruleKeys = new String[]{"roundsLimit", "pointsLimit", "showRemainingCards", 
		"use89deck", "chinchonCloseMode", "lapsCountsMax", "placeCardsAtEnd", "useJokers"};
	private static final String[] persistedRuleKeys = new String[]{"roundsLimit", "pointsLimit", 
		"showRemainingCards", "use89deck", "chinchonCloseMode", "lapsCountsMax", "placeCardsAtEnd"};
	/**
	 * Value lists offered by buildOptions; for rules that are not plain yes/no, each value also
	 * forms a label key, e.g. useJokers value 2 looks up "rule_useJokers_val2".
	 */
	private static final int[] playerCountChoices = new int[]{2, 3, 4};
	private static final int[] pointsLimitChoices = new int[]{50, 70, 100, 150, 200, 300};
	private static final int[] roundsLimitChoices = new int[]{1, 2, 3, 4, 6, 8, 10, 12, 16, 24, 30, 40};
	private static final int[] placeCardsChoices = new int[]{0, 1};
	private static final int[] jokerChoices = new int[]{0, 1, 2};
	private static final int[] closeModeChoices = new int[]{0, 1, 2, 3};
	private static final int[] lapsChoices = new int[]{0, 1, 2, 3, 4, 5, 6, 8, 10};
	private static final int[] binaryChoices = new int[]{0, 1};

	/** Game Rules */
	public int numPlayers = 2;
	public int pointsLimit = 100;
	public int roundsLimit = 10;
	public int use89deck = 0;
	public int showRemainingCards = 0;
	public int useJokers = 0;
	public int placeCardsAtEnd = 1;
	public int reconnectionsMax = 0;
	public int lapsCountsMax = 2;
	public int closePointsMax = 3;
	public int closeWithManyCards = 0;
	public int chinchonCloseMode = 0;
	public int extraSetting1 = 0;
	public int extraSetting2 = 0;
	public int extraSetting3 = 0;
	public int extraSetting4 = 0;

	/**
	 * Set by randomizeSetup; until that runs, getResult builds its preference key from EMPTY's
	 * code.
	 */
	private GameSession.GameMode mode = GameSession.GameMode.EMPTY;

	@Override public void randomizeSetup (Random randomPositions, Settings2 settings, GameSession.GameMode mode) {
		this.mode = mode;

		// The tutorial always gets the fixed defaults from RuleUtils.applyDefaultRules, whatever
		// is stored in preferences.
		if (mode == GameSession.GameMode.MODE_TUTORIAL) {
			RuleUtils.applyDefaultRules(this);

		} else if (mode == GameSession.GameMode.MODE_ONLINE && randomPositions == null && settings == null) {
			// An online game with neither a random source nor settings gets a fixed short game: 2
			// players, 50 points, 2 rounds.
			numPlayers = 2;
			pointsLimit = 50;
			roundsLimit = 2;
			use89deck = 0;
			showRemainingCards = 1;
			useJokers = 0;
			placeCardsAtEnd = 1;
			reconnectionsMax = 0;
			lapsCountsMax = 1;
			closePointsMax = 3;
			closeWithManyCards = 0;
			chinchonCloseMode = 0;

		} else if (!(settings == null)) {
			// Keys are "rule" + mode code + "_" + rule name, the scheme getResult writes with; a
			// missing key falls back to the field's initial value, and numPlayers comes from
			// settings instead of preferences. With null settings outside the two cases above,
			// every field keeps its current value.
			Preferences prefs = settings.getGame().getPrefs();
			String pref = "rule" + mode.getCode() + "_";
			numPlayers = settings.getValidNumPlayers();
			pointsLimit = prefs.getInteger(pref + "pointsLimit", 100);
			roundsLimit = prefs.getInteger(pref + "roundsLimit", 10);
			use89deck = prefs.getInteger(pref + "use89deck", 0);
			showRemainingCards = prefs.getInteger(pref + "showRemainingCards", 0);
			useJokers = prefs.getInteger(pref + "useJokers", 0);
			placeCardsAtEnd = prefs.getInteger(pref + "placeCardsAtEnd", 1);
			reconnectionsMax = prefs.getInteger(pref + "reconnectionsMax", 0);
			lapsCountsMax = prefs.getInteger(pref + "lapsCountsMax", 2);
			closePointsMax = prefs.getInteger(pref + "closePointsMax", 3);
			closeWithManyCards = prefs.getInteger(pref + "closeWithManyCards", 0);
			chinchonCloseMode = prefs.getInteger(pref + "chinchonCloseMode", 0);
		}
	}

	@Override public int parseCount (String encoded) {
		// Returns -1 for an empty string and -2 for one under 13 characters; only longer input is
		// decoded and copied into the fields, then 0 is returned.
		if (StringUtils.isEmpty(encoded)) return -1;
		if (encoded.length() < 13) return -2;

		int[] nums = IntArrayCodec.decode(encoded);

		numPlayers = nums[0];
		// Points travel divided by ten, so a stored 15 becomes 150; because getName divides with
		// integer division, a limit of 105 would come back as 100.
		pointsLimit = nums[1] * 10;
		roundsLimit = nums[2];
		use89deck = nums[3];
		showRemainingCards = nums[4];
		useJokers = nums[5];
		placeCardsAtEnd = nums[6];
		reconnectionsMax = nums[7];
		lapsCountsMax = nums[8];
		closePointsMax = nums[9];
		closeWithManyCards = nums[10];
		chinchonCloseMode = nums[11];
		extraSetting1 = nums[12];
		extraSetting2 = nums[13];
		extraSetting3 = nums[14];
		extraSetting4 = nums[15];
		return 0;
	}

	/**
	 * Both limits must be met, e.g. 100 points with 10 rounds gives true, while 50 points with 10
	 * rounds gives false.
	 */
	public boolean isExtendedGame () {
		return pointsLimit >= 70 && roundsLimit >= 4;
	}

	@Override public int playerCount () {
		return roundsLimit;
	}

	@Override public int getTurnCount () {
		return 0;
	}

	/**
	 * Only the player count is taken; the second argument does not affect any field.
	 */
	@Override public void setup (int originalPlayerCount, boolean originalPlayersFirst) {
		numPlayers = originalPlayerCount;
	}

	@Override public GameRules2.Choices buildOptions (GameContext context, GameRules2.Record rule) {
		int[] values;
		String labelPrefix;
		int pos;
		// Passed to Choices as its ordered flag, which makes getResult match by the number's text
		// instead of by the option label.
		boolean sorted = false;

		switch (rule.label) {
		case "numPlayers":
			values = playerCountChoices;
			sorted = true;
			break;
		case "pointsLimit":
			values = pointsLimitChoices;
			sorted = true;
			break;
		case "roundsLimit":
			values = roundsLimitChoices;
			sorted = true;
			break;
		case "use89deck":
			values = binaryChoices;
			break;
		case "showRemainingCards":
			values = binaryChoices;
			break;
		case "useJokers":
			values = jokerChoices;
			break;

		case "placeCardsAtEnd":
			values = placeCardsChoices;
			break;
		case "chinchonCloseMode":
			values = closeModeChoices;
			break;

		case "lapsCountsMax":
			values = lapsChoices;
			sorted = true;
			break;

		default:
			return null;
		}

		String[] options = new String[values.length];

		// Two-value lists get localized No/Yes for values 0 and 1, except placeCardsAtEnd, which
		// uses its own per-value labels even though it has two values.
		if (values.length == 2 && !rule.label.equals("placeCardsAtEnd")) {
			options[0] = UiStrings.localize(context, UiStrings.noButton);
			options[1] = UiStrings.localize(context, UiStrings.yesButton);
		} else {
			labelPrefix = "rule_" + rule.label + "_val";
			for (pos = 0; pos < values.length; pos++)
				options[pos] = context.getString(labelPrefix + values[pos]);
		}
		return new GameRules2.Choices(options, values, sorted);
	}

	@Override public ArrayList<GameRules2.Record> getTrackA (GameContext context) {
		String value;
		GameRules2.Record rule;
		ArrayList<GameRules2.Record> list = new ArrayList<GameRules2.Record>();

		for (int i = 0; i < ruleKeys.length; i++) {
			rule = new GameRules2.Record();
			rule.label = ruleKeys[i];
			// Each record gets three localized strings, looked up with the suffixes _d, _s and _t.
			rule.text = context.getString("rule_" + rule.label + "_d");
			rule.hint = context.getString("rule_" + rule.label + "_s");
			rule.extra = context.getString("rule_" + rule.label + "_t");

			switch (rule.label) {
			case "numPlayers":
				value = StringUtils.intToString(numPlayers);
				break;
			case "pointsLimit":
				value = StringUtils.intToString(pointsLimit);
				break;
			case "roundsLimit":
				value = StringUtils.intToString(roundsLimit);
				break;
			case "use89deck":
				// Zero shows the localized No and any other value shows Yes.
				value = UiStrings.localize(context, use89deck == 0 ? UiStrings.noButton: UiStrings.yesButton);
				break;
			case "showRemainingCards":
				value = UiStrings.localize(context, showRemainingCards == 0 ? UiStrings.noButton: UiStrings.yesButton);
				break;
			case "useJokers":
				value = context.getString("rule_" + rule.label + "_val" + useJokers);
				break;

			case "placeCardsAtEnd":
				value = context.getString("rule_" + rule.label + "_val" + placeCardsAtEnd);
				break;
			case "chinchonCloseMode":
				value = context.getString("rule_" + rule.label + "_val" + chinchonCloseMode);
				break;

			case "lapsCountsMax":
				value = StringUtils.intToString(lapsCountsMax);
				break;

			default:
				value = "?";
				break;
			}
			// The icon holds the current value as shown text; getResult compares it against option
			// names or numbers to recover the value.
			rule.icon = value;

			list.add(rule);
		}
		return list;
	}

	@Override public ArrayList<GameRules2.Record> getTrackB (GameContext context) {
		boolean keep;
		ArrayList<GameRules2.Record> list = getTrackA(context);
		if (list == null) return null;

		// Walking backwards lets remove(i) run without shifting entries that have not been checked
		// yet.
		for (int i = list.size() - 1; i >= 0; i--) {
			GameRules2.Record rule = list.get(i);
			keep = false;

			for (int j = 0; j < persistedRuleKeys.length; j++)
				if (persistedRuleKeys[j].equals(rule.label)) {
					keep = true;
					break;
				}

			if (!keep) list.remove(i);
		}
		return list;
	}

	/**
	 * For ordered lists the icon is compared with each value's decimal text and the value itself
	 * is stored (roundsLimit "12" stores 12); otherwise it is compared with the localized label
	 * and the index is stored (use89deck showing Yes stores 1). No match returns -1 and writes
	 * nothing; a match is written and flushed under the mode's key and returns 0.
	 */
	@Override public int getResult (GameContext context, GameRules2.Record rule) {
		int value = -1;

		// Convert value names to actual numeric values
		Choices options = buildOptions(context, rule);

		for (int i = 0; i < options.names.length; i++) {
			int num = options.values[i];
			String name = options.ordered ? StringUtils.intToString(num) : options.names[i];
			if (name.equals(rule.icon)) {
				value = options.ordered ? num : i;
				break;
			}
		}
		if (value >= 0) {
			Preferences prefs = context.getPrefs();
			String pref = "rule" + mode.getCode() + "_";
			prefs.putInteger(pref + rule.label, value).flush();
		} else {
			return -1;
		}
		return 0;
	}

	/** Encodes the rule settings as a string. */
	@Override public String getName () {
		// Slot order must match parseCount exactly, since the decoder reads fields purely by
		// position.
		int[] nums = new int[16];

		nums[0] = numPlayers;
		nums[1] = pointsLimit / 10;
		nums[2] = roundsLimit;
		nums[3] = use89deck;
		nums[4] = showRemainingCards;
		nums[5] = useJokers;
		nums[6] = placeCardsAtEnd;
		nums[7] = reconnectionsMax;
		nums[8] = lapsCountsMax;
		nums[9] = closePointsMax;
		nums[10] = closeWithManyCards;
		nums[11] = chinchonCloseMode;
		nums[12] = extraSetting1;
		nums[13] = extraSetting2;
		nums[14] = extraSetting3;
		nums[15] = extraSetting4;

		return IntArrayCodec.encode(nums);
	}

	@Override public boolean isEnabled () { 
		return false;
	}

}
