package app.context;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;

/**
 * Emoji in the fonts: each region of the emoji atlas is named by its code point in hex ("1f600"); it is added to a
 * font as the glyph of a spare character (from 0xB000 on), and translate() swaps each emoji of a text for that character.
 */
public class EmojiLoader {
    private static final char FIRST_CHAR = 0xB000;

    private TextureAtlas atlas;
    private final HashMap<Integer, Character> chars = new HashMap<Integer, Character>();
    private final Array<TextureAtlas.AtlasRegion> emojis = new Array<TextureAtlas.AtlasRegion>();

    public void load(FileHandle atlasFile, Texture.TextureFilter filter) {
        atlas = new TextureAtlas(atlasFile);
        for (Texture texture : atlas.getTextures())
            texture.setFilter(filter, filter);

        for (TextureAtlas.AtlasRegion region : atlas.getRegions()) {
            chars.put(Integer.parseInt(region.name, 16), (char) (FIRST_CHAR + emojis.size));
            emojis.add(region);
        }
    }

    /** Adds the emoji glyphs to the font, sized to its line height. */
    public void addFont(BitmapFont font) {
        BitmapFont.BitmapFontData data = font.getData();
        if (emojis.size == 0 || data.getGlyph(FIRST_CHAR) != null)
            return;

        Array<TextureRegion> pages = font.getRegions();
        int firstPage = pages.size;
        Array<Texture> textures = new Array<Texture>();
        for (Texture texture : atlas.getTextures()) {
            textures.add(texture);
            pages.add(new TextureRegion(texture));
        }

        int size = (int) (data.lineHeight / data.scaleY);
        for (int i = 0; i < emojis.size; i++) {
            TextureAtlas.AtlasRegion region = emojis.get(i);
            BitmapFont.Glyph glyph = new BitmapFont.Glyph();
            glyph.id = FIRST_CHAR + i;
            glyph.width = size;
            glyph.height = size;
            glyph.u = region.getU();
            glyph.v = region.getV2();
            glyph.u2 = region.getU2();
            glyph.v2 = region.getV();
            glyph.yoffset = -size;
            glyph.xadvance = size;
            glyph.fixedWidth = true;
            glyph.page = firstPage + textures.indexOf(region.getTexture(), true);
            data.setGlyph(glyph.id, glyph);
        }
    }

    /** The text with each emoji (one or two chars) replaced by its glyph's character; variation selectors are dropped. */
    public String translate(String text) {
        if (text == null || chars.isEmpty())
            return text;

        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            Character c = chars.get(codePoint);
            if (c != null)
                sb.append(c.charValue());
            else if (codePoint < 0xFE00 || codePoint > 0xFE0F)
                sb.appendCodePoint(codePoint);
            i += Character.charCount(codePoint);
        }
        return sb.toString();
    }
}
