/*
 * Loads and holds the app's texture atlases, a few named regions, the UI skin, the sound bank and
 * the emoji atlas, and hands out atlas regions by name. loadAtlases must run before any getter or
 * lookup, because every atlas field stays null until then. It calls the game context's
 * syncPlatform between load steps. The background is kept as a single cached texture keyed by file
 * name. The AtlasSkinSource getters expose four of the loaded atlases plus the skin.
 */
package app.ui2;

import app.cipher.StringUtils;
import app.context.AtlasSkinSource;
import app.context.EmojiLoader;
import cards.DeckType;
import app.ui.SoundBank;
import app.ui.UiSkin;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Assets implements AtlasSkinSource {
    public static final String[] CARD_SOUNDS = {
            "card01.wav", "card02.wav", "card03.wav", "card04.wav"
    };
    public static final String[] THROW_SOUNDS = {
            "throw01.wav", "throw02.wav", "throw03.wav", "throw04.wav"
    };

    public TextureAtlas uiControlsAtlas, uiMenuAtlas, langsAtlas, particlesAtlas, quarzoAppsAtlas;
    public TextureAtlas helpAtlas, avatarsAtlas, reactionsAtlas, flagsAtlas;
    public TextureAtlas backsAtlas, deckAtlas, revAtlas;
    public TextureRegion shadowRegion, colorBorderRegion, colorOverlayRegion;
    public UiSkin effects;
    public SoundBank soundLoader;
    public DeckType deckType;

    /**
     * File name behind backgroundTexture; together with backgroundRegion it decides in
     * loadBackground whether the cached texture can be reused.
     */
    private String backgroundName = "";
    private Pixmap backgroundPixmap = null;
    private Texture backgroundTexture;
    private TextureRegion backgroundRegion;
    /**
     * Supplies syncPlatform, the saved deck type and the atlas loader used by setDeckType.
     */
    private final GameContext game;

    public Assets(GameContext game) {
        this.game = game;
    }

    public TextureRegion getAvatarRegion(String symbol) {
        TextureAtlas.AtlasRegion foundRegion = avatarsAtlas.findRegion(symbol);
        // Unknown symbols fall back to the region named "0"; that fallback is looked up the same
        // way, so it is null if the atlas has no such region.
        return foundRegion == null ? avatarsAtlas.findRegion("0") : foundRegion;
    }

    private Texture loadTexture(String textureName) {
        return new Texture(Gdx.files.internal(textureName));
    }

    public TextureRegion loadBackground(String backgroundFile) {
        // A reload happens only when the name changes or no region exists yet. For example,
        // calling with "wood" twice loads once; switching to "felt" disposes the wood texture
        // first, so only one background texture is held at a time.
        if (backgroundName == null || !backgroundName.equals(backgroundFile) || backgroundRegion == null) {
            if (backgroundTexture != null) backgroundTexture.dispose();
            // The name becomes a path under images with a .jpg suffix, e.g. "wood" gives
            // images/wood.jpg.
            backgroundTexture = loadTexture("images/" + backgroundFile + ".jpg");
            backgroundName = backgroundFile;
            // Linear filtering smooths the image when it is drawn larger or smaller than its pixel
            // size.
            backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            backgroundRegion = new TextureRegion(backgroundTexture);
        }
        return backgroundRegion;
    }

    public TextureRegion getLanguageRegion(String language) {
        // Null or empty codes become "en", and codes with no region in the atlas also fall back to
        // the "en" region.
        if (StringUtils.isEmpty(language)) language = "en";
        TextureAtlas.AtlasRegion foundRegion = langsAtlas.findRegion(language);
        return foundRegion == null ? langsAtlas.findRegion("en") : foundRegion;
    }

    public TextureRegion getParticleRegion(int particleCode) {
        // Only code 0 selects the circle; every other value, negatives included, selects the star.
        String particleName = particleCode == 0 ?
                "particlecircle" : "particlestar";
        return particlesAtlas.findRegion(particleName);
    }

    /**
     * Steps must keep this order: the named regions read uiControlsAtlas, and the emoji loader is
     * attached to the skin created just before it.
     */
    public void loadAtlases() {
        // Load graphic resources
        game.syncPlatform();
        uiControlsAtlas = new TextureAtlas(Gdx.files.internal("images/uicontrols.atlas"));

        game.syncPlatform();
        uiMenuAtlas = new TextureAtlas(Gdx.files.internal("images/uimenu.atlas"));

        game.syncPlatform();
        langsAtlas = new TextureAtlas(Gdx.files.internal("images/langs.atlas"));

        game.syncPlatform();
        particlesAtlas = new TextureAtlas(Gdx.files.internal("images/particles.atlas"));

        game.syncPlatform();
        quarzoAppsAtlas = new TextureAtlas(Gdx.files.internal("images/quarzoapps.atlas"));

        game.syncPlatform();
        helpAtlas = new TextureAtlas(Gdx.files.internal("images/help.atlas"));

        game.syncPlatform();
        avatarsAtlas = new TextureAtlas(Gdx.files.internal("images/avatars.atlas"));

        game.syncPlatform();
        reactionsAtlas = new TextureAtlas(Gdx.files.internal("images/reactions.atlas"));

        game.syncPlatform();
        flagsAtlas = new TextureAtlas(Gdx.files.internal("images/flags.atlas"));

        game.syncPlatform();
        backsAtlas = new TextureAtlas(Gdx.files.internal("images/backs.atlas"));

        game.syncPlatform();
        // The deck atlas follows the saved deck type and goes through setDeckType, the same path
        // used when the deck changes later.
        setDeckType(game.getSettings().deckType);

        game.syncPlatform();
        revAtlas = new TextureAtlas(Gdx.files.internal("images/rev.atlas"));

        game.syncPlatform();

        // Named regions
        shadowRegion = uiControlsAtlas.findRegion("shadow");
        // Taken from the controls atlas, so they must follow its load; findRegion returns null for
        // names the atlas lacks.
        colorBorderRegion = uiControlsAtlas.findRegion("colorBorder");
        colorOverlayRegion = uiControlsAtlas.findRegion("colorOverLayer");

        // Load UI skin
        effects = new UiSkin();
        effects.init(game);

        game.syncPlatform();

        // Load sounds
        soundLoader = new SoundBank();
        soundLoader.loadFolder("sounds");

        game.syncPlatform();

        // Load emoji atlas
        effects.translator = new EmojiLoader();
        // Nearest filtering keeps the emoji pixels sharp instead of blending neighbouring pixels
        // when scaled.
        effects.translator.load(
                Gdx.files.internal("images/emojis25.atlas"), Texture.TextureFilter.Nearest);
    }

    /**
     * Records the type and loads images/deck<key>.atlas through the game context's loader rather
     * than constructing the atlas directly; the key comes from DeckType.getKey().
     */
    public void setDeckType(DeckType dt) {
        deckType = dt;
        String who = dt.getKey();
        deckAtlas = game.effects.loadAtlas("images/deck" + who + ".atlas");
    }

    /**
     * The AtlasSkinSource roles map onto atlases loaded here: UI to controls, game to avatars,
     * icon to flags, font to reactions; each returns null before loadAtlases.
     */
    @Override
    public TextureAtlas getUiAtlas() {
        return uiControlsAtlas;
    }

    @Override
    public TextureAtlas getGameAtlas() {
        return avatarsAtlas;
    }

    @Override
    public TextureAtlas getIconAtlas() {
        return flagsAtlas;
    }

    @Override
    public TextureAtlas getFontAtlas() {
        return reactionsAtlas;
    }

    @Override
    public UiSkin getSkin() {
        return effects;
    }

    /**
     * Unlike the avatar and language lookups, these name lookups have no fallback and return null
     * for unknown names.
     */
    public TextureRegion getRevRegion(String regionName) {
        return revAtlas.findRegion(regionName);
    }

    public TextureRegion getUiControlsRegion(String regionName) {
        return uiControlsAtlas.findRegion(regionName);
    }

    public TextureRegion getUiMenuRegion(String regionName) {
        return uiMenuAtlas.findRegion(regionName);
    }

    public TextureRegion getShadowRegion() {
        return shadowRegion;
    }
}
