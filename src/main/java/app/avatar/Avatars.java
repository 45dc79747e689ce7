package app.avatar;

/** The avatars a player can pick (regions of images/avatars.atlas); "0" is the default one, "avataria<n>" the AI's. */
public class Avatars {
    public static final String[] names = {
            "A01", "A02", "A03", "A04", "A05", "A06", "A07", "A08", "A09", "A10",
            "A11", "A12", "A13", "A14", "A15", "A16", "A17", "A18", "A19", "A20",
            "FE01", "FE02", "FE03", "FE04", "FE05", "FE06", "FE07", "FE08", "FE09", "FE10",
            "FE11", "FE12", "FE13", "FE14", "FE15", "FE16", "FE17", "FE18", "FE19", "FE20"
    };
}
