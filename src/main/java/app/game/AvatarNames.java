package app.game;

import app.ui2.GameContext;

public class AvatarNames {
    /**
     * Returns the avatar name for the given index; index 0 maps to "0"
     */
    public static String avatarName(int idx) {
        return idx == 0 ? "0" : "avataria" + idx;
    }

    /**
     * Returns the localized name for the AI player with the given index
     */
    public static String loadAiName(GameContext gt, int idx) {
        return gt.getString("ainame" + idx);
    }

}
