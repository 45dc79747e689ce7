/*
 * Gives access to the UI, game, icon and font texture atlases and the UiSkin.
 */
package app.context;

import app.ui.UiSkin;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public interface AtlasSkinSource {
    public TextureAtlas getUiAtlas();
    public TextureAtlas getGameAtlas();
    public TextureAtlas getIconAtlas();
    public TextureAtlas getFontAtlas();
    public UiSkin getSkin();
}
