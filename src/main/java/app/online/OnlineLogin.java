package app.online;

import app.cipher.StringUtils;
import com.badlogic.gdx.Preferences;

/**
 * Credenciales y datos del usuario online logado.
 */
public class OnlineLogin {
	public int playerId;
	public String username;
	public String token;
	public String password;

	public String country;
	public String email;
	public boolean remember;
	public int level;

	public boolean autoLogin;
	public boolean encrypted;

	public int retries;

	public OnlineLogin() {
		playerId = 0;
		username = "";
		token = "";
		password = "";
		country = "";
		email = "";
		remember = false;
		level = 0;
		autoLogin = false;
		encrypted = false;
		retries = 0;
	}

	/**
	 * Leaves remember and autoLogin unchanged, so callers that need them cleared must set them.
	 */
	public void reset() {
		playerId = 0;
		username = "";
		token = "";
		password = "";
		country = "";
		email = "";
		level = 0;
		encrypted = false;
		retries = 0;
	}

	public void clearSaved(Preferences p) {
		reset();
		p.putString("online_user", "");
		p.putString("online_pass", "");
		// Without flush, the emptied entries may not reach storage.
		p.flush();
	}

	public void load(Preferences p) {
		username = p.getString("online_user");
		String encodedPassword = p.getString("online_pass");
		// Decoding undoes save in reverse order: the dotted form first, then the text encoding.
		encodedPassword = StringUtils.decodeDotted(encodedPassword);
		password = StringUtils.decodeText(encodedPassword);
	}

	public void save(Preferences p) {
		p.putString("online_user", username);

		String encodedPassword = StringUtils.encodeText(password);
		encodedPassword= StringUtils.encodeDotted(encodedPassword);
		p.putString("online_pass", encodedPassword);

		p.flush();
	}

	//Devuelve true si falta el usuario o la contraseña.
	public boolean lacksCredentials(){
		return (StringUtils.isEmpty(username)
				|| StringUtils.isEmpty(password));
	}

	public boolean isPasswordHidden() {
		// The length check keeps charAt from throwing on an empty password, which counts as not
		// hidden.
		return password.length() > 0 && password.charAt(0) == '*';
	}

	public void setPassword(String s) {
		password = s;
	}

	// Drops the stored account so that the next login (u01 with an empty nick and password,
	// plus this device's DEVID) gets a new guest account from the server.
	public void createGuest(String deviceId) {
		reset();
		// reset leaves remember untouched, so it is cleared here.
		remember = false;
	}


}
