package app.game;

import app.cipher.StringUtils;
import com.badlogic.gdx.Preferences;

/**
 * Settings of an online game to create (g02): who may join, the time per move, the rules,
 * and for a PIN game the players and the starting state.
 */
public class GameSettings {
    // seconds per move the player can choose
    public static final int[] TIME_OPTIONS = { 10, 15, 20, 30, 45, 60, 90 };

    public enum Visibility {
        PUBLIC(1), FRIENDS(2), PRIVATE(3), CUSTOM2PL(4);

        private final int index;

        Visibility(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    public Visibility visibility;
    public String opponent;
    public int moveTime;
    public String postData = null;

    private String rules = "";
    private int playerCount = 0;
    private int humanCount = 0;

    public GameSettings(Preferences prefs) {
        visibility = Visibility.values()[prefs.getInteger("online_visibility", 1) - 1];
        opponent = prefs.getString("online_opponent", "");
        moveTime = prefs.getInteger("online_movetime", 30);
    }

    public void saveVisibility(Preferences prefs) {
        prefs.putInteger("online_visibility", visibility.getIndex()).flush();
    }

    public void saveOpponent(Preferences prefs) {
        prefs.putString("online_opponent", opponent).flush();
    }

    public void saveTime(Preferences prefs) {
        prefs.putInteger("online_movetime", moveTime).flush();
    }

    // the rules setup string (GameRules2.getName)
    public void setRules(String rules) {
        this.rules = rules;
    }

    // the starting state (B64 of a GSv1 state), sent as the POST body
    public void setData(String data) {
        postData = data;
    }

    public void setPlayerCounts(int total, int humans) {
        playerCount = total;
        humanCount = humans;
    }

    public String toParams() {
        String params = ";VISIBILITY=" + visibility.getIndex() + ";TIME=" + moveTime;

        if (visibility == Visibility.PRIVATE)
            params += ";OPPONENT=" + opponent;

        if (!StringUtils.isEmpty(rules))
            params += ";RULES=" + rules;

        if (playerCount > 0)
            params += ";NUMPLA=" + playerCount + ";NUMHUM=" + humanCount;

        return params;
    }
}
