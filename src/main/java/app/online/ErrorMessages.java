/*
 * Turns a numeric server error code into a message for the user and hands it to a callback.
 * showError is the public entry point. It ignores code -3, picks the Spanish or English table
 * through errorText, and then posts a Runnable to the libGDX application thread. That Runnable
 * adds the code and an optional url to the text and passes the result to ResultCallback.onResult.
 * The two tables are parallel switches over the same codes, and each falls back to a generic
 * "Err." string for codes it does not list.
 */
package app.online;

import app.cipher.StringUtils;
import app.context.AppContext;
import app.context.ResultCallback;
import com.badlogic.gdx.Gdx;

/**
 * Mensajes de error del servidor, por código y según el idioma.
 */
public class ErrorMessages {

	/**
	 * Picks the table by an exact match against "es". Any other language value, such as "en" or a
	 * regional tag like "es-MX", gets the English text.
	 */
	private static String errorText(AppContext context, int errorCode) {
		return context.getLanguage().equals("es") ? spanishError(errorCode) : englishError(errorCode);
	}

	/**
	 * Maps a code to its English message. Every path through the switch assigns error, including
	 * the default, so the result is never null. An unlisted code such as 999 becomes "Err.999".
	 */
	private static String englishError(int errorCode){
		String error = null;

		switch(errorCode){
			case -1:
				error = "Fatal error";
				break;
			case -2:
				error = "Error when connecting to game server. "
						+ "Please be patient and try again later. "
						+ "Check connectivity settings";
				break;
			case 1:
				error = "Bad request. Server Error";
				break;
			case 20:
				error = "The Server will be in maintenance mode for a few minutes. Try again later.";
				break;
			case 21:
				error = "The user has been disconnected. Login again.";
				break;
			case 30:
				error = "Server error. Please try again in a few minutes.";
				break;
			case 40:
				error = "No data found. Please try again later or change arguments.";
				break;
			case 101:
				error = "Game doesn't exists. Maybe has already started or has been cancelled";
				break;
			case 102:
				error = "No player Id";
				break;
			case 103:
				error = "The game already exists";
				break;
			case 104:
				error = "Error when creating a new game";
				break;
			case 105:
				error = "Error when joining the game";
				break;
			case 106:
				error = "Opponent gave up. Game won";
				break;
			case 107:
				error = "You disconnected. Game lost.";
				break;

			//Amigos    (108-112).
			case 108:
				error = "Friend nick or email not found";
				break;
			case 109:
				error = "Friend can't be the same as user";
				break;
			case 110:
				error = "Friends are limited to 100 max.";
				break;
			case 111:
				error = "Friend already exists";
				break;
			case 112:
				error = "You don't have any friends. "
						+ "Please, first add some friends to your account";
				break;

			case 120:
				error = "Blocked users are limited to 200 max.";
				break;
			case 121:
				error = "Blocked user already exists";
				break;


			// Both player error codes share one message, so the text alone does not tell them
			// apart; the code that showError appends still does.
			case 115:
			case 116:
				error = "Error in player";
				break;

			//Errores de sincronización.
			case 401:
				error = "Synchronizing...";
				break;
			case 402:
				error = "Invalid Move. Synchronizing...";
				break;
			case 403:
				error = "Game has finished. Synchronizing...";
				break;

			// Codes 11 to 17 are listed out of numeric order. Switch matching does not depend on
			// case order, so where they sit here has no effect.
			case 12:
				error = "Bad request response";
				break;
			case 14:
				error = "Bad request Check";
				break;
			case 15:
				error = "Bad request param";
				break;
			case 16:
				error = "Error in buffer";
				break;
			case 17:
				error = "Error in buffer token";
				break;
			case 11:
				error = "Bad request";
				break;

			//Errores de base de datos y de usuario (201-315).
			case 201:
				// Codes 201, 202 and 203 all give the same text. Only the number that showError
				// appends tells them apart.
				error = "DB error";
				break;
			case 202:
				error = "DB error";
				break;
			case 203:
				error = "DB error";
				break;
			case 301:
				error = "User E-mail not found";
				break;
			case 302:
				error = "User nick not found";
				break;
			case 303:
				error = "Error in login. Wrong user or password. "
						+ "Try again or request a new password";
				break;
			case 304:
				error = "User nick already exists. Try a different one, please.";
				break;
			case 305:
				error = "User email exists. Maybe you have already created an account. "
						+ "Use the recover account option.";
				break;
			case 306:
				error = "User password error";
				break;
			case 307:
				error = "Invalid username. May include inappropriate language";
				break;
			case 308:
				error = "Cache user error";
				break;
			case 309:
				error = "Cache user not found";
				break;
			case 310:
				error = "Your App version is not updated. "
						+ "You need the last version of the App.";
				break;
			case 311:
				error = "User is already playing a game";
				break;
			case 315:
				error = "License error. Please contact your manager.";
				break;

			//Error en el pin.
			case 320:
				error = "Pin error. Try again or request a new pin number to your email.";
				break;

			//Errores de acceso a una partida (130-134).
			case 130:
				error = "Incorrect game password.";
				break;
			case 131:
				error = "The game is starting. You cant join.";
				break;
			case 132:
				error = "The game has already started.";
				break;
			case 133:
				error = "This game is full.";
				break;
			case 134:
				error = "The game is not available.";
				break;

			// Unknown codes still get a short readable string, so callers never have to handle a
			// missing message.
			default:
				error = "Err." + errorCode;
				break;
		}

		return error;
	}

	/**
	 * Spanish counterpart of englishError, covering the same set of codes. Changing or adding a
	 * code means editing both switches, or one language will fall back to the "Err." text for it.
	 */
	private static String spanishError(int errorCode){
		String error = null;

		switch(errorCode){
			case -1:
				error = "Error fatal";
				break;
			case -2:
				error = "Error conectando con el servidor del juego. "
						+ "Por favor ten paciencia y vuelve a probar pasado un tiempo. "
						+ "Comprueba tu conexión a Internet.";
				break;
			case 1:
				error = "Petición incorrecta. Error de Servidor";
				break;
			case 20:
				error = "El servidor estará en modo mantenimiento durante unos minutos. "
						+ "Vuelve a probar pasado un rato.";
				break;
			case 21:
				error = "El usuario ha sido desconectado del servidor. "
						+ "Tienes que validarte de nuevo.";
				break;
			case 30:
				error = "Error de servidor. Prueba de nuevo pasados unos minutos";
				break;
			case 40:
				error = "No hay datos. Por favor, prueba más tarde o prueba con otros argumentos.";
				break;
			case 101:
				error = "La partida no existe. Posiblemente ya ha empezado o ha sido cancelada";
				break;
			case 102:
				error = "El jugador no existe";
				break;
			case 103:
				error = "La partida ya existe";
				break;
			case 104:
				error = "Error al crear una nueva partida";
				break;
			case 105:
				error = "Error al unirse a una partida";
				break;
			case 106:
				error = "El oponente se rindió/desconectó. Ganas la partida";
				break;
			case 107:
				error = "Te has desconectado o perdido por tiempo. Partida perdida.";
				break;

			//Amigos    (108-112).
			case 108:
				error = "Nombre de usuario amigo o e-mail de amigo no encontrado";
				break;
			case 109:
				error = "El amigo no puede ser el mismo usuario";
				break;
			case 110:
				error = "El número de amigos está limitado a 100 como máximo";
				break;
			case 111:
				error = "Ese amigo ya existe actualmente";
				break;
			case 112:
				error = "No existen amigos actualmente. "
						+ "Por favor, añade amigos desde la opción de tu cuenta";
				break;

			case 120:
				error = "El número de usuarios bloqueados está limitado a 200 como máximo";
				break;
			case 121:
				error = "Ese usuario ya está bloqueado actualmente";
				break;

			case 115:
			case 116:
				error = "Error en jugador";
				break;

			//Errores de sincronización.
			case 401:
				error = "Sincronizando...";
				break;
			case 402:
				error = "Jugada inválida. Sincronizando...";
				break;
			case 403:
				error = "Partida finalizada. Sincronizando...";
				break;

			case 12:
				error = "Petición incorrecta respuesta";
				break;
			case 14:
				error = "Petición incorrecta chequeo";
				break;
			case 15:
				error = "Petición incorrecta param";
				break;
			case 16:
				error = "Error en buffer";
				break;
			case 17:
				error = "Error en buffer token";
				break;
			case 11:
				error = "Petición incorrecta";
				break;

			//Errores de base de datos y de usuario (201-315).
			case 201:
				error = "DB error";
				break;
			case 202:
				error = "DB error";
				break;
			case 203:
				error = "DB error";
				break;
			case 301:
				error = "E-mail de usuario no encontrado";
				break;
			case 302:
				error = "Nombre de usuario no encontrado";
				break;
			case 303:
				error = "Error en validación. Usuario o contraseña incorrecta. "
						+ "Prueba de nuevo o solicita nueva contraseña";
				break;
			case 304:
				error = "El nombre de usuario ya existe. Por favor, prueba otro nombre de usuario.";
				break;
			case 305:
				error = "El e-mail ya existe. Es posible que la cuenta ya exista anteriormente. "
						+ "Utiliza la opción de recuperar cuenta";
				break;
			case 306:
				error = "Error en contraseña del usuario";
				break;
			case 307:
				error = "Nombre de usuario inválido. Es posible que contenga lenguaje inapropiado";
				break;
			case 308:
				error = "Error de cache de usuario";
				break;
			case 309:
				error = "No encontrado en cache de usuario";
				break;
			case 310:
				error = "Versión de la aplicación incorrecta. "
						+ "Necesitas actualizarte a la última versión de la App.";
				break;
			case 311:
				error = "Ya estás jugando otra partida actualmente";
				break;
			case 315:
				error = "Error de licencia. Por favor contacta con un supervisor.";
				break;

			//Error en el pin.
			case 320:
				error = "Error en el pin. Vuelve a intentarlo o solicita un nuevo número pin "
						+ "que será enviado a tu email.";
				break;

			//Errores de acceso a una partida (130-134).
			case 130:
				error = "Contraseña del juego incorrecta.";
				break;
			case 131:
				error = "La partida está empezando. No puedes unirte.";
				break;
			case 132:
				error = "La partida ya ha empezado.";
				break;
			case 133:
				error = "Esta partida está llena.";
				break;
			case 134:
				error = "Partida no disponible.";
				break;

			default:
				// Same fallback format as the English table, so an unknown code looks the same in
				// both languages.
				error = "Err." + errorCode;
				break;
		}

		return error;
	}

	/**
	 * Reports the message for errorCode to callback asynchronously. The method returns before the
	 * callback runs, and the callback is not invoked at all for code -3. Nothing is appended for
	 * the url when StringUtils.isEmpty reports it empty.
	 */
	public static void showError(final ResultCallback callback, AppContext context,
			final int errorCode, final String url) {
		//Con el código -3 no se muestra ningún error.
		if(errorCode == -3){
			// Returning here means the callback never fires, so a caller must not wait on it for
			// this code.
			return;
		}

		// The language is read from context on the calling thread before posting. The Runnable
		// then captures only the finished string and the int code.
		final String errorText = errorText(context, errorCode);

		// postRunnable queues the work for the libGDX application thread, where it runs later. So
		// onResult executes there rather than on the thread that got the server error, which lets
		// the callback update UI state.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				String msgError = "";
				if(errorText != null) {
					// Example: English, code 133 and an empty url give "This game is full.
					// (Error:133)". With a url, the text also ends with " (" + url + ")".
					msgError = "" + errorText + " (Error:" + errorCode + ")";
				}else{
					msgError = "ERROR " + errorCode + ".";
				}

				//Añadimos la url al mensaje, si la hay.
				msgError += StringUtils.isEmpty(url)? "" : " (" + url + ")";

				// The callback receives only the formatted text, not the numeric code.
				callback.onResult(msgError);
			}
		});
	}
}
