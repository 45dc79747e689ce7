package app.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Loads texture atlases that are switched at run time (the decks) and keeps them, so each file is read once.
 */
public class Effects {

	final ObjectMap<String, TextureAtlas> atlases = new ObjectMap<String, TextureAtlas>();

	// null when there is no such file
	public TextureAtlas loadAtlas(String path) {
		TextureAtlas atlas = atlases.get(path);
		if (atlas == null) {
			FileHandle file = Gdx.files.internal(path);
			if (!file.exists())
				return null;
			atlas = new TextureAtlas(file);
			atlases.put(path, atlas);
		}
		return atlas;
	}
}
