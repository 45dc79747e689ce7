/*
 * Loads every .wav and .ogg file from an internal folder, checking the extension without regard to
 * case, into a map keyed by bare file name, and hands the sounds out by that name; getSound
 * returns null for a name never loaded.
 */
package app.ui;

import app.platform.Log;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import java.util.HashMap;
import java.util.Map;

public class SoundBank {

	private Map<String, Sound> sounds = null;
	
	
	public SoundBank() {
		sounds = new HashMap<String, Sound>();
	}
	
	public void loadFolder(String folderPath) {
		
		// One try covers the whole loop, so an exception is logged and stops the rest of the
		// folder, while sounds already stored are kept.
		try {
			
			FileHandle folder = Gdx.files.internal(folderPath);
			
			for (FileHandle file : folder.list()) {
				
				String extension = file.extension();
				
				if (extension.toLowerCase().equals("wav") ||
						extension.toLowerCase().equals("ogg")) {
					
					String fileName = file.name();

					// The key is the file name alone, so a name loaded again from this or another
					// folder replaces the earlier entry.
					Sound foo = loadSound(folderPath +"/" + fileName);
					if (foo != null)
						sounds.put(fileName, foo);
				}
			}
		}
		catch (Exception e) {
			
			Log.error("@@@MAIN", "Error : " + e.getLocalizedMessage());
			
		}
		
		
		
	}
	
	
	private Sound loadSound(String filePath) {
		Sound sound = Gdx.audio.newSound(Gdx.files.internal(filePath));
		return sound;
	}
	
	public Sound getSound(String soundName) 
	{
		Sound soundRef = sounds.get(soundName);
		
		return soundRef;
	}
	
}
