/*
 * Holds the user's settings as public fields and mirrors most of them in a libGDX Preferences
 * store under "config_" keys. The constructor reads nothing, so loadSettings must be called to
 * replace the built-in defaults with stored values. Each setter or toggle updates its field,
 * writes the key and flushes at once, so every change persists on its own. The rest are read-only
 * helpers. They derive theme colours, text darkness, AI level names, language ids, the valid
 * player count and a background image from the current field values.
 */
package app.ui2;

import cards.DeckType;
import app.game.AvatarNames;
import app.game.GameType;
import app.ui.ColorUtils;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class Settings2 {

    /**
     * Starting value of the custom background. In RGBA8888 form it is also the fallback
     * loadSettings uses for "config_colorbackCustom".
     */
    private static final Color DEFAULT_BACKGROUND = new Color(0x4200E9FF);
    /**
     * Card size choices that stepCardSizeFactor moves between. They must stay in ascending order,
     * because the search scans from either end and stops at the first crossing.
     */
    private static final float[] CARD_SIZE_STEPS = {0.50f, 0.60f, 0.70f, 0.80f, 0.90f, 0.95f, 1.00f, 1.05f, 1.10f, 1.15f, 1.20f, 1.25f};
    private static final DeckType BRISCA_DECK = DeckType.SPANISH48;
    private static final DeckType CHINCHON_DECK = DeckType.SPANISH48_SOL;
    /**
     * Raltato shares the Chinchon deck. DEFAULT_DECK covers any other game type.
     */
    private static final DeckType RALTATO_DECK = CHINCHON_DECK;
    private static final DeckType DEFAULT_DECK = BRISCA_DECK;

    /**
     * The colour numbers do not match theme numbers: getThemeColor uses colours 1 to 4 and
     * getThemeTextColor uses colours 5 to 21.
     */
    private static final Color THEME_COLOR_1 = new Color(0x2861AFFF);
    private static final Color THEME_COLOR_2 = new Color(0xF2F2F2FF);
    private static final Color THEME_COLOR_3 = new Color(0x202020FF);
    private static final Color THEME_COLOR_4 = new Color(0x034C03FF);
    private static final Color THEME_COLOR_5 = new Color(0xCDE7F2FF);
    private static final Color THEME_COLOR_6 = new Color(0x1A288AFF);
    private static final Color THEME_COLOR_7 = new Color(0x1E824CFF);
    private static final Color THEME_COLOR_8 = new Color(0xCCFFCCFF);
    private static final Color THEME_COLOR_9 = new Color(0xCCFFCCFF);
    private static final Color THEME_COLOR_10 = new Color(0xBBBBBBFF);
    private static final Color THEME_COLOR_11 = new Color(0x000000FF);
    private static final Color THEME_COLOR_12 = new Color(0xCCCCCCFF);
    private static final Color THEME_COLOR_13 = new Color(0xFFFFFFFF);
    private static final Color THEME_COLOR_14 = new Color(0xFFFFFFFF);
    private static final Color THEME_COLOR_15 = new Color(0x202080FF);
    private static final Color THEME_COLOR_16 = new Color(0x5C3566FF);
    private static final Color THEME_COLOR_17 = new Color(0x000000FF);
    private static final Color THEME_COLOR_18 = new Color(0xFFFFFFFF);
    private static final Color THEME_COLOR_19 = new Color(0xFFFFFFFF);
    private static final Color THEME_COLOR_20 = new Color(0x002000FF);
    private static final Color THEME_COLOR_21 = new Color(0xFFFFFFFF);

    /**
     * Stays empty until a language is stored. The language helpers below read the game's language
     * instead of this field.
     */
    public String language = "";
    public boolean soundsEnabled = true;
    public float soundVolume = 1f;
    public boolean enabledFlag = true;
    public int orientation = 0;
    public boolean notificationsEnabled = true;
    /**
     * 1 to 4 are plain colour themes, 10 to 98 draw a background image in addBackground, and 99
     * uses customBackgroundColor.
     */
    public int theme = 14;
    /**
     * AI levels are kept per player index 2, 3 and 4. getIaLevel maps an index to one of these
     * fields.
     */
    public int iaLevel2 = 3;
    public int iaLevel3 = 3;
    public int iaLevel4 = 3;
    public String player0Name = "";
    public String player0Avatar = "0";
    public String player1Name = "David";
    public String player1Avatar = "A04";
    public String player2Name = "Maria";
    public String player2Avatar = "FE04";
    /**
     * Valid values are 2, 3, 4 or 104. The value 104 marks team mode with four seats.
     */
    public int numPlayers = 2;
    public float uiScale = 1.0f;
    public int fontSize = 3;
    /**
     * Stored as 1 or 0 rather than a boolean, and flipped by toggleFullscreen.
     */
    public int fullscreen = 1;
    /**
     * A separate copy of the default. loadSettings and setCustomBackgroundColor change it in place
     * with set, leaving the constant untouched.
     */
    public Color customBackgroundColor = new Color(DEFAULT_BACKGROUND);
    public DeckType deckType;
    public String reverseCardName = "reverso2";
    public float cardSizeFactor = 0.95f;
    public int animationsSpeed = 100;
    public boolean onlineChatNotifications = true;
    public int chinchonAutoGroup = 0;
    private final GameContext game;
    private final Preferences preferences;

    /**
     * Only the deck gets a non-initializer default here. loadSettings later picks the default deck
     * by game type.
     */
    public Settings2(GameContext game, Preferences preferences) {
        this.deckType = DEFAULT_DECK;
        this.game = game;
        this.preferences = preferences;
    }

    public final GameContext getGame() {
        return this.game;
    }

    /**
     * Values are stored as given, with no range check.
     */
    public void setSoundVolume(float volume) {
        this.soundVolume = volume;
        this.preferences.putFloat("config_sounds_volume", this.soundVolume);
        this.preferences.flush();
    }

    public void setTheme(int theme) {
        this.theme = theme;
        this.preferences.putInteger("config_theme", this.theme);
        this.preferences.flush();
    }

    /**
     * Any value other than 0 becomes 0, so the field only ever holds 0 or 1 after a toggle.
     */
    public void toggleChinchonAutoGroup() {
        this.chinchonAutoGroup = this.chinchonAutoGroup == 0 ? 1 : 0;
        this.preferences.putInteger("config_chinchonAutoGroup", this.chinchonAutoGroup);
        this.preferences.flush();
    }

    public void toggleFullscreen() {
        this.fullscreen = this.fullscreen == 1 ? 0 : 1;
        // putInteger returns the same Preferences, so the flush can be chained.
        this.preferences.putInteger("config_fullscreen", this.fullscreen).flush();
    }

    /**
     * The platform is told only when notifications turn on. Turning them off just stores the flag.
     */
    public void toggleNotifications(GameContext game) {
        boolean val = !this.notificationsEnabled;
        this.notificationsEnabled = val;
        this.preferences.putBoolean("config_notifications", val);
        this.preferences.flush();
        if (this.notificationsEnabled) {
            game.getPlatform().enableNotifications();
        }
    }

    public void toggleSounds() {
        boolean val = !this.soundsEnabled;
        this.soundsEnabled = val;
        this.preferences.putBoolean("config_sounds", val);
        this.preferences.flush();
    }

    /**
     * Levels 1 to 10 map to an avatar name. Anything else yields the string "0". Example: an
     * unknown index falls back to level 3 in getIaLevel, which gives the name for 3.
     */
    public String getIaLevelName(int index) {
        int iaLevel = this.getIaLevel(index);
        if (iaLevel >= 1 && iaLevel <= 10) {
            return AvatarNames.avatarName(iaLevel);
        } else {
            iaLevel = 0;
            return String.valueOf(iaLevel);
        }
    }

    /**
     * Themes other than 1 to 4 and 99 fall back to THEME_COLOR_1, including every image theme. The
     * result is the shared static instance or the live custom colour, not a copy.
     */
    public Color getThemeColor() {
        Color res = THEME_COLOR_1;
        switch (this.theme) {
            case 1:
                res = THEME_COLOR_1;
                break;
            case 2:
                res = THEME_COLOR_2;
                break;
            case 3:
                res = THEME_COLOR_3;
                break;
            case 4:
                res = THEME_COLOR_4;
                break;
            case 99:
                res = this.customBackgroundColor;
        }

        return res;
    }


    /**
     * Themes 1 to 4 use colours 5 to 8, and themes 10 to 22 use colours 9 to 21. Theme 99 picks
     * dark gray or white through hasDarkText, and any other theme, for example 5, falls back to
     * THEME_COLOR_1.
     */
    public Color getThemeTextColor() {
        Color res = THEME_COLOR_1;
        switch (this.theme) {
            case 1:
                res = THEME_COLOR_5;
                break;
            case 2:
                res = THEME_COLOR_6;
                break;
            case 3:
                res = THEME_COLOR_7;
                break;
            case 4:
                res = THEME_COLOR_8;
                break;
            case 10:
                res = THEME_COLOR_9;
                break;
            case 11:
                res = THEME_COLOR_10;
                break;
            case 12:
                res = THEME_COLOR_11;
                break;
            case 13:
                res = THEME_COLOR_12;
                break;
            case 14:
                res = THEME_COLOR_13;
                break;
            case 15:
                res = THEME_COLOR_14;
                break;
            case 16:
                res = THEME_COLOR_15;
                break;
            case 17:
                res = THEME_COLOR_16;
                break;
            case 18:
                res = THEME_COLOR_17;
                break;
            case 19:
                res = THEME_COLOR_18;
                break;
            case 20:
                res = THEME_COLOR_19;
                break;
            case 21:
                res = THEME_COLOR_20;
                break;
            case 22:
                res = THEME_COLOR_21;
                break;
            case 99:
                res = this.hasDarkText() ? Color.DARK_GRAY : Color.WHITE;
        }

        return res;
    }

    /**
     * Any index other than 2, 3 or 4 returns the default level 3 without reading a field.
     */
    public int getIaLevel(int index) {
        int res;
        if (index != 2) {
            if (index != 3) {
                if (index != 4) {
                    res = 3;
                } else {
                    res = this.iaLevel4;
                }
            } else {
                res = this.iaLevel3;
            }
        } else {
            res = this.iaLevel2;
        }

        return res;
    }

    /**
     * The id comes from the game's current language, not the language field. "es" gives 2, "pt"
     * gives 3, and "en" or any other code gives 1. The language string must not be null.
     */
    public int getLanguageId() {
        String lang = this.game.getLanguage();
        int res;
        if (lang.equals("es")) {
            res = 2;
        } else if (lang.equals("en")) {
            res = 1;
        } else if (lang.equals("pt")) {
            res = 3;
        } else {
            res = 1;
        }

        return res;
    }

    /**
     * Limits the game language to "es", "en" or "pt". Anything else, for example "fr", becomes
     * "en".
     */
    public String getLanguageCode() {
        String lang = this.game.getLanguage();
        String res;
        if (lang.equals("es")) {
            res = "es";
        } else if (lang.equals("en")) {
            res = "en";
        } else if (lang.equals("pt")) {
            res = "pt";
        } else {
            res = "en";
        }

        return res;
    }

    /**
     * For the custom theme, dark text is chosen when the background is light. Among the fixed
     * themes, only 2, 12, 16, 17 and 20 use dark text.
     */
    public boolean hasDarkText() {
        boolean dark = false;
        if (this.isCustomTheme()) {
            dark = ColorUtils.isLight(this.customBackgroundColor);
        } else {
            switch (this.theme) {
                case 2:
                case 12:
                case 16:
                case 17:
                case 20:
                    dark = true;
            }
        }

        return dark;
    }

    /**
     * The default deck is chosen first because it is the fallback for the stored deck id. Every
     * other key falls back to the same value as its field initializer.
     */
    public void loadSettings() {
        DeckType defaultDeck;
        if (this.game.getGameType() == GameType.BRISCA) {
            defaultDeck = BRISCA_DECK;
        } else if (this.game.getGameType() == GameType.CHINCHON) {
            defaultDeck = CHINCHON_DECK;
        } else if (this.game.getGameType() == GameType.RALTATO) {
            defaultDeck = RALTATO_DECK;
        } else {
            defaultDeck = DEFAULT_DECK;
        }

        this.language = this.preferences.getString("config_langDefault", "");
        this.soundsEnabled = this.preferences.getBoolean("config_sounds", true);
        this.soundVolume = this.preferences.getFloat("config_sounds_volume", 1f);
        this.orientation = this.preferences.getInteger("config_orientation", 0);
        this.notificationsEnabled = this.preferences.getBoolean("config_notifications", true);
        this.theme = this.preferences.getInteger("config_theme", 14);
        // The colour is stored as an RGBA8888 int and written into the existing instance, so
        // references already held by callers see the loaded colour.
        this.customBackgroundColor.set(this.preferences.getInteger("config_colorbackCustom", Color.rgba8888(DEFAULT_BACKGROUND)));
        // Read without the check setNumPlayers applies. getValidNumPlayers handles stored values
        // outside 2 to 4 and 104.
        this.numPlayers = this.preferences.getInteger("config_game_numplayers", 2);
        this.iaLevel2 = this.preferences.getInteger("config_game_ialevel", 3);
        this.iaLevel3 = this.preferences.getInteger("config_game_ialevel3", 3);
        this.iaLevel4 = this.preferences.getInteger("config_game_ialevel4", 3);
        this.player0Name = this.preferences.getString("config_game_name0", "");
        this.player0Avatar = this.preferences.getString("config_game_avatar0", "0");
        this.player1Name = this.preferences.getString("config_game_name1", "David");
        this.player1Avatar = this.preferences.getString("config_game_avatar1", "A04");
        this.player2Name = this.preferences.getString("config_game_name2", "Maria");
        this.player2Avatar = this.preferences.getString("config_game_avatar2", "FE04");
        this.fullscreen = this.preferences.getInteger("config_fullscreen", 1);
        this.fontSize = this.preferences.getInteger("config_fontSize", 3);
        // An id with no matching DeckType gives null from fromId, and the check below replaces it
        // with the game type's default deck.
        this.deckType = DeckType.fromId(this.preferences.getInteger("config_deckType", defaultDeck.getId()));
        if (this.deckType == null) {
            this.deckType = defaultDeck;
        }

        this.reverseCardName = this.preferences.getString("config_reverseCardName", "reverso2");
        this.cardSizeFactor = this.preferences.getFloat("config_cardSizeFactor", 0.95f);
        this.animationsSpeed = this.preferences.getInteger("config_animationsSpeed", 100);
        this.onlineChatNotifications = this.preferences.getBoolean("config_onlineChatNotifications", true);
        this.chinchonAutoGroup = this.preferences.getInteger("config_chinchonAutoGroup", 0);
    }

    public void setAnimationsSpeed(int speed) {
        this.animationsSpeed = speed;
        this.preferences.putInteger("config_animationsSpeed", this.animationsSpeed);
        this.preferences.flush();
    }

    /**
     * A step of -1 moves down one entry; any other step moves up. Going down from 0.95, the scan
     * starts at 1.25 and passes the entries above 0.95. It marks 0.95 and takes the next one,
     * 0.90. At 0.50 nothing follows the mark, so the value stays at the first entry. A value
     * between entries moves past its nearest neighbour: going up, 0.93 marks 0.95 and becomes
     * 1.00.
     */
    public void stepCardSizeFactor(int step) {
        float f = this.cardSizeFactor;
        boolean selected = false;
        if (step == -1) {
            boolean before = false;

            int i;
            for(i = CARD_SIZE_STEPS.length - 1; i >= 0; --i) {
                float targetValue = CARD_SIZE_STEPS[i];
                if (!before) {
                    if (f >= targetValue) {
                        before = true;
                    }
                } else {
                    f = targetValue;
                    selected = true;
                    break;
                }
            }

            if (!selected) {
                f = CARD_SIZE_STEPS[0];
            }
        } else {
            boolean after = false;

            for (float v : CARD_SIZE_STEPS) {
                if (!after) {
                    if (f <= v) {
                        after = true;
                    }
                } else {
                    f = v;
                    selected = true;
                    break;
                }
            }

            if (!selected) {
                // Reached when the mark falls on the last entry or no entry is at least f, so the
                // value is held at 1.25.
                f = CARD_SIZE_STEPS[CARD_SIZE_STEPS.length - 1];
            }
        }

        this.cardSizeFactor = f;
        this.preferences.putFloat("config_cardSizeFactor", this.cardSizeFactor);
        this.preferences.flush();
    }

    /**
     * Copies the colour into the existing instance rather than keeping the caller's object.
     */
    public void setCustomBackgroundColor(Color color) {
        this.customBackgroundColor.set(color);
        this.preferences.putInteger("config_colorbackCustom", Color.rgba8888(this.customBackgroundColor));
        this.preferences.flush();
    }

    /**
     * deckType must not be null, because its id is written immediately.
     */
    public void setDeckType(DeckType deckType) {
        this.deckType = deckType;
        this.preferences.putInteger("config_deckType", deckType.getId());
        this.preferences.flush();
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        this.preferences.putInteger("config_fontSize", this.fontSize);
        this.preferences.flush();
    }

    /**
     * Only indices 0 to 2 are stored.
     */
    public void setPlayerAvatar(String avatar, int index) {
        if (index == 0) {
            this.player0Avatar = avatar;
            this.preferences.putString("config_game_avatar0", this.player0Avatar);
        } else if (index == 1) {
            this.player1Avatar = avatar;
            this.preferences.putString("config_game_avatar1", this.player1Avatar);
        } else if (index == 2) {
            this.player2Avatar = avatar;
            this.preferences.putString("config_game_avatar2", this.player2Avatar);
        }

        this.preferences.flush();
    }

    public void setIaLevel(int level, int index) {
        // Index 2 uses the base key, which loadSettings also reads into iaLevel2. Indices 3 and 4
        // add their number to the key.
        String key = "config_game_ialevel";
        if (index == 2) {
            this.iaLevel2 = level;
        } else if (index == 3) {
            this.iaLevel3 = level;
            key = "config_game_ialevel3";
        } else if (index == 4) {
            this.iaLevel4 = level;
            key = "config_game_ialevel4";
        }

        this.preferences.putInteger(key, level);
        this.preferences.flush();
    }

    public void setPlayerName(String name, int index) {
        if (index == 0) {
            this.player0Name = name;
            this.preferences.putString("config_game_name0", this.player0Name);
        } else if (index == 1) {
            this.player1Name = name;
            this.preferences.putString("config_game_name1", this.player1Name);
        } else if (index == 2) {
            this.player2Name = name;
            this.preferences.putString("config_game_name2", this.player2Name);
        }

        this.preferences.flush();
    }

    /**
     * Only image themes 10 to 98 add a background, and it goes straight onto mainContainer under
     * the name "IMA_background". A stage counts as portrait when it is narrower than tall. Because
     * isSpecialTheme returns false, landscape stages always take the rotated branch.
     */
    public void addBackground(Stage stage, Table mainContainer) {
        if (this.theme >= 10 && this.theme < 99) {
            boolean vertical = stage.getWidth() < stage.getHeight();
            boolean rotatedBackground = !vertical && !isSpecialTheme(this.theme);
            Image back = new Image();
            back.setName("IMA_background");
            if (rotatedBackground) {
                // The portrait image is sized with width and height swapped and turned 90 degrees
                // counter-clockwise around its origin. It is then placed at x equal to the stage
                // width so it swings back over the stage. Example: on an 800 by 480 stage it is
                // 480 by 800 at x 800 and covers 0 to 800 across.
                back.setDrawable(new TextureRegionDrawable(this.getGame().getAssets().loadBackground("back" + this.theme + "v")));
                back.setRotation(90.0F);
                back.setSize(stage.getHeight(), stage.getWidth());
                back.setPosition(stage.getWidth(), 0.0F);
            } else {
                if (vertical) {
                    back.setDrawable(new TextureRegionDrawable(this.getGame().getAssets().loadBackground("back" + this.theme + "v")));
                } else {
                    back.setDrawable(new TextureRegionDrawable(this.getGame().getAssets().loadBackground("back" + this.theme + "h")));
                }

                back.setSize(stage.getWidth(), stage.getHeight());
                back.setPosition(0.0F, 0.0F);
            }

            mainContainer.addActor(back);
        }

    }

    public void setLanguage(String lang) {
        this.language = lang;
        this.preferences.putString("config_langDefault", this.language);
        this.preferences.flush();
    }

    /**
     * Values other than 2, 3, 4 and 104 are stored as 2. For example, 5 becomes 2.
     */
    public void setNumPlayers(int numPlayers) {
        if (numPlayers != 2 && numPlayers != 3 && numPlayers != 4 && numPlayers != 104) {
            this.numPlayers = 2;
        } else {
            this.numPlayers = numPlayers;
        }

        this.preferences.putInteger("config_game_numplayers", this.numPlayers);
        this.preferences.flush();
    }

    public void setOnlineChatNotifications(boolean val) {
        this.onlineChatNotifications = val;
        this.preferences.putBoolean("config_onlineChatNotifications", this.onlineChatNotifications);
        this.preferences.flush();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        this.preferences.putInteger("config_orientation", this.orientation);
        this.preferences.flush();
    }

    public void setReverseCardName(String reverseCardName) {
        this.reverseCardName = reverseCardName;
        this.preferences.putString("config_reverseCardName", this.reverseCardName);
        this.preferences.flush();
    }

    /**
     * Turns the stored value into a seat count: 104 gives 4, 2 to 4 pass through, and anything
     * else gives 2.
     */
    public int getValidNumPlayers() {
        int respuesta;
        if (this.numPlayers == 104) {
            respuesta = 4;
        } else if (this.numPlayers >= 2 && this.numPlayers <= 4) {
            respuesta = this.numPlayers;
        } else {
            respuesta = 2;
        }

        return respuesta;
    }

    public static boolean isSpecialTheme(int theme) {
        return false;
    }

    /**
     * True only for the marker 104. getValidNumPlayers counts that case as four seats.
     */
    public boolean isTeamMode() {
        return this.numPlayers == 104;
    }

    /**
     * Theme 99 is the one that reads customBackgroundColor in the colour helpers and hasDarkText.
     */
    public boolean isCustomTheme() {
        return this.theme == 99;
    }
}
