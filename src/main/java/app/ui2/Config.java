package app.ui2;

/** Player counts offered by the player-count dialog; 104 is two teams of two. */
public class Config {
    public static final int[] briscaRaltatoPlayerCounts = {2, 3, 4, 104};
    public static final int[] defaultPlayerCounts = {2, 3, 4};
}
