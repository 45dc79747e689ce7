/*
 * Holds one game's shared state (preferences, settings, animation scale, assets, UI skin, string
 * bundle, card-back region and random source) and wraps an optional platform bridge. start must
 * run before anything else, because it builds these objects in dependency order and most other
 * methods read them without null checks. Between steps it calls syncPlatform so an attached
 * platform can keep up during loading. Platform-facing methods return a default or do nothing when
 * no platform is set. cardRegion turns a card into an atlas region name from the current deck type
 * and the game type.
 */
package app.ui2;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import app.cipher.StringUtils;
import app.context.AppContext;
import app.context.ClientInfo;
import app.context.EmojiLoader;
import app.game.GameType;
import app.ui.Effects;
import app.ui.TextInputDialog;
import app.platform.Log;
import app.platform.PlatformInput;
import cards.Card;
import cards.DeckType;

public class GameContext implements AppContext {

    private final String gameName;
    /**
     * Computed once in the constructor from gameName via GameType.fromKey, so it can never
     * disagree with the name.
     */
    private final GameType gameType; // derived

    private Preferences prefs=null;
    private Assets assets=null;
    private Skin skin=null;

    private FileHandle languageFile=null;
    private I18NBundle bundle=null;
    private Settings2 settings=null;
    private AnimationScale progress=null;
    private PlatformInput platform = null;
    private TextureRegion backRegion = null;
    private Random random = null;

    /**
     * Placeholder sizes of 20 that initUi overwrites with the measured font metrics once assets
     * are loaded.
     */
    public float unitSize=20, largeUnit=20, smallUnit=20;
    public boolean hasSession = false, isIos = false, enabled = true;
    public Effects effects=new Effects();

    public GameContext(String gameName) {
        this.gameName=gameName;
        this.gameType= GameType.fromKey(gameName);
    }

    /**
     * Requires assets to be loaded already, since the skin takes regions from the UI atlas and the
     * unit sizes come from the effects' font measurements. buildSkin receives this context after
     * skin has been assigned, so it can reach the new skin through getSkin. When a translator
     * exists, both the asset skin's default font and this skin's "default-font" are registered
     * with it.
     */
    private void initUi() {

        skin = new Skin(Gdx.files.internal("images/uiskin.json"));
        skin.addRegions(assets.uiControlsAtlas);

        assets.effects.buildSkin(this);

        unitSize = assets.effects.charWidth;
        largeUnit = assets.effects.lineHeight;
        smallUnit = assets.effects.lineHeightRounded;

        EmojiLoader translator = getAssets().getSkin().translator;
        if (translator != null) {
            translator.addFont(getAssets().getSkin().defaultFont);
            translator.addFont(getSkin().getFont("default-font"));
        }
    }

    /**
     * The first syncPlatform runs before the platform field is set, so on a first start it does
     * nothing. After that the order is required: settings read prefs, the animation scale reads
     * settings, the back region needs both assets and settings, initUi needs assets, and
     * reloadBundle needs settings and languageFile.
     */
    public void start(PlatformInput in) {

        syncPlatform();

        platform = in;
        hasSession = (platform!=null && platform.active);
        isIos = (Gdx.app.getType() == Application.ApplicationType.iOS);
        // On iOS the RALTATO game turns the public enabled flag off, and other code can check that
        // flag.
        if (isIos && getGameType()==GameType.RALTATO) {
            enabled = false;
        }

        syncPlatform();
        prefs = Gdx.app.getPreferences(gameName + "_prefs");

        syncPlatform();
        settings = new Settings2(this, prefs);
        settings.loadSettings();
        progress = new AnimationScale();
        progress.applyAnimationSpeed(settings);

        syncPlatform();
        assets = new Assets(this);
        assets.loadAtlases();

        syncPlatform();
        backRegion = assets.getRevRegion(settings.reverseCardName);

        syncPlatform();
        initUi();

        syncPlatform();
        languageFile = Gdx.files.internal("languages/strings");
        reloadBundle();

        random = new Random();
        onStart();
    }

    /**
     * Stores the count through settings.setOrientation and then sends event 11 with the count as a
     * decimal string, for example 7 becomes "7".
     */
    public void setScore(int games) {
        settings.setOrientation(games);
        sendEvent(11, games+"");
    }

    /**
     * Call this after settings.reverseCardName changes so getBackRegion returns the new card back.
     */
    public void refreshBack() {
        backRegion = assets.getRevRegion(settings.reverseCardName);
    }

    /**
     * The keys "CARD" and "THROW" are placeholders, each replaced by a random entry from its sound
     * array, so repeated card sounds vary. A sound plays only when the loader returns one for the
     * final key, at the volume in the settings.
     */
    public void playSound(String key) {
        if (!settings.soundsEnabled)
            return;
        if (key.equals("CARD")) {
            String[] sounds = Assets.CARD_SOUNDS;
            key = sounds[random.nextInt(sounds.length)];
        }
        if (key.equals("THROW")) {
            String[] sounds = Assets.THROW_SOUNDS;
            key = sounds[random.nextInt(sounds.length)];
        }
        Sound sound = ( assets.soundLoader.getSound(key));
        if (sound!=null)
            sound.play(settings.soundVolume);
    }

    /**
     * The sound is tied to the actor's actions, so it plays only after that actor has been acted
     * on for pause seconds.
     */
    public void playSoundAfter(Actor actor, final String sound, float pause) {

        SequenceAction seq = sequence();
        seq.addAction(delay(pause));
        seq.addAction(run(new Runnable(){
            @Override
            public void run() {
                playSound(sound);
            }
        }));
        actor.addAction(seq);
    }

    /**
     * Desktop, or having no platform, uses the in-game dialog on the given stage. Every other case
     * hands the prompt to the platform's native input.
     */
    public void promptText(Input.TextInputListener listener, Stage stage, String title, String text, String textDefault){
        if (platform==null || Gdx.app.getType() == Application.ApplicationType.Desktop)
            TextInputDialog.show(listener, this, stage, title, text, textDefault);
        else
            platform.promptText(listener, title, text, textDefault);
    }

    /**
     * A key missing from the bundle, or a bundle that is not loaded yet, gives "@" plus the key
     * instead of an exception, which makes untranslated strings easy to spot on screen.
     */
    @Override
    public String getString(String key) {
        try {
        return bundle.get(key);
        } catch (Exception e) {
            return "@" + key ;
        }
    }

    /**
     * Returns 0 when there is no platform. Otherwise it returns the platform's own result.
     */
    public int sendEvent(int eventCode, String data) {
        return (platform==null) ? 0 : platform.send(eventCode, data);
    }

    public int sendEventSimple(int eventCode) {
        return sendEvent(eventCode, null);
    }

    /**
     * A null card gives the shadow region. If the settings' deck type differs from the loaded one,
     * the deck is switched first. Spanish and Italian decks number cards 12 per suit, so suit 2
     * rank 5 gives index 17, and a hidden card always uses index 99. Each family adds its own
     * one-letter prefix to the two-digit index.
     */
    TextureRegion cardRegion(Card card) {

        DeckType deckType = settings.deckType;

        if (card==null) {
            return assets.getShadowRegion();
        }

        if (deckType!=assets.deckType)
            assets.setDeckType(deckType);

        String code = "";
        int index;

        if (deckType == DeckType.SPANISH40 || deckType == DeckType.SPANISH48 ||
                deckType == DeckType.SPANISH40_SOL || deckType == DeckType.SPANISH48_SOL) {
            index = (card.suit - 1) * 12 + card.rank;
            if (card.isHidden())
                index = 99;
            code = StringUtils.formatInt("s%02d", index);
        }

        else if (deckType == DeckType.SPANISH40_OLD || deckType == DeckType.SPANISH48_OLD) {
            index = (card.suit - 1) * 12 + card.rank;
            if (card.isHidden())
                index = 99;
            code = StringUtils.formatInt("a%02d", index);
        }

        else if (deckType == DeckType.ITALIAN_NAP) {
            index = (card.suit - 1) * 12 + card.rank;
            if (card.isHidden())
                index = 99;
            code = StringUtils.formatInt("i%02d", index);
        }

        else if (deckType.isFrench()) {
            // French decks use 13 slots per suit. RALTATO maps ranks 10, 11 and 12 down to 8, 9
            // and 10. Other games shift ranks of 10 and above up by one, so suit 3 rank 11 becomes
            // rank 12 and index 2*13+12=38.
            int rank = card.rank;
            if (gameType== GameType.RALTATO) {
                if (rank==10)
                    rank = 8;
                else if (rank==11)
                    rank = 9;
                else if (rank==12)
                    rank = 10;
            }
            else {
                if (rank>=10)
                    rank++;
            }
            index = (card.suit-1) * 13 + rank;
            if (card.isHidden())
                index = 99;
            code = StringUtils.formatInt("p%02d", index);
        }

        // If the atlas has no region for the code, the shadow region is returned instead of null.
        TextureRegion region = assets.deckAtlas.findRegion(code);
        if (region == null)
            region = assets.getShadowRegion();

        return region;
    }

    @Override
    public String getLanguage() {
        // An English setting loads the root locale, whose toString is empty, so callers then look
        // for files without a language suffix.
        return bundle.getLocale().toString();
    }

    @Override
    public int getPlayers() {
        return settings.fontSize;
    }

    @Override
    public PlatformInput getPlatform() {
        return platform;
    }

    @Override
    public final Skin getSkin() {
        return skin;
    }

    @Override
    public String getSaveName() {
        return settings.getLanguageCode();
    }

    @Override
    public Preferences getPrefs() {
        return prefs;
    }

    @Override
    public String getDeviceId() {
        // The id comes from ClientInfo, which reads it from the game's preferences.
        return ClientInfo.fromPrefs(prefs);
    }

    public void reportError() {
        Log.error("@@@MAIN", "ERROR: the board and the game state differ");
    }

    /**
     * Looks for languages/help_<lang>.txt, or languages/help.txt when the language is empty. A
     * missing file gives an empty string.
     */
    public String getHelpText() {

        String path = "languages/help";
        String lang = getLanguage();
        if (!StringUtils.isEmpty(lang))
            path += "_" + lang;
        path += ".txt";

        FileHandle file = Gdx.files.internal(path);
        if (file.exists())
            return file.readString("UTF-8");

        else
            return "";
    }

    public void pause() {
        if (platform != null)
            platform.pause();
    }

    /**
     * Returns false when there is no platform.
     */
    public boolean isConnected() { // via platform
        return (platform==null ) ? false: platform.isConnected();
    }

    /**
     * Shares a one-element list holding the game name. It does nothing without a platform.
     */
    public void shareResult() {
        if (platform != null) {
            ArrayList<String> res = new ArrayList<String>();
            res.add(getGameName());
            platform.share(res);
        }
    }

    /**
     * Reads languages/tutorial_<game code>[_<lang>].txt and keeps each line trimmed, skipping
     * blank lines. Any exception, such as a missing file, is logged and the method returns null,
     * so callers must handle null as well as an empty list.
     */
    public ArrayList<String> loadTutorialLines() {

        try {
            String path = "languages/tutorial_" + getGameType().getCode();
            String lang = getLanguage();
            if (!StringUtils.isEmpty(lang))
                path += "_" + lang;

            path += ".txt";
            FileHandle file = Gdx.files.internal(path);

            if (file == null)
                return null;

            ArrayList<String> list = new ArrayList<String>();
            BufferedReader reader = new BufferedReader(file.reader("UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty()) {
                    list.add(line);
                }
            }
            return list;

        } catch (Exception e) {
            Log.error("@@@MAIN", "ERROR:"+ e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Saves the language in settings first, because reloadBundle reads settings.language.
     */
    public void setLanguage(String lang) {
        settings.setLanguage(lang);
        reloadBundle();
    }

    /**
     * An empty language uses the default locale lookup, while "en" forces the root locale so the
     * base strings file is used even when the device locale differs.
     */
    public void reloadBundle() {
        if (StringUtils.isEmpty(settings.language))
            bundle = I18NBundle.createBundle(languageFile);
        else if (settings.language.equals("en"))
            bundle = I18NBundle.createBundle(languageFile, new Locale(""));
        else
            bundle = I18NBundle.createBundle(languageFile, new Locale(settings.language));
    }

    public void onStart() {
        if (platform != null)
            platform.onStart();
    }

    /**
     * Does nothing until start has assigned a platform.
     */
    public void syncPlatform() {
        if (platform != null)
            platform.sync();
    }

    public boolean isOnline() {
        return platform != null && platform.online;
    }

    public final String getGameName() {
        return gameName;
    }

    @Override
    public final Assets getAssets() {
        return assets;
    }

    public TextureRegion getBackRegion() {
        return backRegion;
    }

    public Settings2 getSettings() {
        return settings;
    }

    public AnimationScale getProgress() {
        return progress;
    }

    public final GameType getGameType() {
        return gameType;
    }

    public final Random getRandom() {
        return random;
    }
}
