/*
 * Gives UI code the running app's strings, language, player count, platform input, skin, save
 * name, assets, preferences and device id.
 */
package app.context;

import app.platform.PlatformInput;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public interface AppContext {
    public String getString(String key);
    public String getLanguage();
    public int getPlayers();
    public PlatformInput getPlatform();
    public Skin getSkin();
    public String getSaveName();
    public AtlasSkinSource getAssets();
    public Preferences getPrefs();
    public String getDeviceId();
}
