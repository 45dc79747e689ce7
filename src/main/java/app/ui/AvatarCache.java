package app.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Looks regions up by name in one atlas (avatars, flags) and remembers them, for lists that ask for the same names often.
 */
public class AvatarCache {

	final TextureAtlas atlas;
	final ObjectMap<String, TextureRegion> regions = new ObjectMap<String, TextureRegion>();

	public AvatarCache(TextureAtlas atlas) {
		this.atlas = atlas;
	}

	public TextureRegion getRegion(String name) {
		TextureRegion region = regions.get(name);
		if (region == null) {
			region = atlas.findRegion(name);
			regions.put(name, region);
		}
		return region;
	}
}
