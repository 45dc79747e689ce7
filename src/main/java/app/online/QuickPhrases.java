package app.online;

import app.cipher.StringUtils;
import app.context.AppContext;

/**
 * Frases predefinidas del chat online y sus códigos.
 *
 * Cada frase tiene un código único; se envía como [código], ejemplo "[2]",
 * y al recibirla se expande con el texto del idioma.
 *
 * Las frases ES/PT faltantes caen al texto en inglés.
 */
public class QuickPhrases {

	/** Una frase rápida, con su código y sus traducciones. */
	public static class Phrase {
		public int id;          //código que viaja por el servidor, ejemplo [2]
		public String text;     //texto en inglés (idioma base)
		public String textEs;   //traducción español, si existe
		public String textPt;   //traducción portugués, si existe

		public Phrase(int id, String text) {
			this.id = id;
			this.text = text;
			this.textEs = null;
			this.textPt = null;
		}

		public Phrase(int id, String text, String textEs) {
			this.id = id;
			this.text = text;
			this.textEs = textEs;
			this.textPt = null;
		}
	}

	/** Lista ordenada de frases. */
	private static final Phrase[] phrases = {
		new Phrase(1, "Hi!", "¡Hola!"),
		new Phrase(2, "Good Luck!", "¡Buena suerte!"),
		new Phrase(3, "Well played!", "¡Bien jugado!"),
		new Phrase(4, "Good game!", "¡Buena partida!"),
		new Phrase(5, "Thank you!", "¡Gracias!"),
		new Phrase(6, "Wow!", "¡Ohhh!"),
		new Phrase(7, "Oops :(", "Vaya :("),
		new Phrase(8, "See you soon.", "Hasta pronto."),
	};

	/**
	 * Expande un texto recibido del servidor.
	 * Si viene como [codigo], se reemplaza por su frase en el idioma actual.
	 * Si es un texto normal (mensaje escrito por el usuario) se deja tal cual.
	 */
	public static String expandCode(AppContext context, String incoming) {
		if(!StringUtils.isEmpty(incoming) && incoming.length() >= 3
				&& incoming.charAt(0) == '[' && incoming.charAt(incoming.length() - 1) == ']'){
			int id = StringUtils.parseIntSafe(incoming.substring(1, incoming.length() - 1));
			if(id > 0){
				return phraseText(context, id);
			}
		}
		//No era un código (mensaje normal) o el código no es válido.
		return incoming;
	}

	/** Emoticonos, con su código y su nombre. */
	public static final Phrase[] emoticons = {
			new Phrase(101, "emo01"),
			new Phrase(102, "emo02"),
			new Phrase(103, "emo03"),
			new Phrase(104, "emo04"),
			new Phrase(109, "emo09"),
			new Phrase(106, "emo06"),
			new Phrase(107, "emo07"),
			new Phrase(108, "emo08"),
	};

	/**
	 * Si 'text' es un codigo "[code]" de los emoticonos conocidos, devuelve su
	 * nombre; si es un codigo desconocido, devuelve "". Si no es un codigo,
	 * devuelve el text tal cual.
	 */
	public static String lookupEmoticon(String text) {
		if(!StringUtils.isEmpty(text) && text.length() >= 3
				&& text.charAt(0) == '[' && text.charAt(text.length() - 1) == ']'){
			int id = StringUtils.parseIntSafe(text.substring(1, text.length() - 1));
			for(Phrase p : emoticons){
				if(p.id == id){
					return p.text;
				}
			}
			text = "";
		}
		return text;
	}

	/** Número total de frases. */
	public static int phraseCount() {
		return phrases.length;
	}

	/**
	 * Código asociado al índice de la frase (0..count-1).
	 * Ejemplo: phraseIdAt(0) = 1, phraseIdAt(1) = 2...
	 */
	public static int phraseIdAt(int index) {
		if(index >= 0 && index < phrases.length){
			return phrases[index].id;
		}
		return 0;
	}

	/** Texto de la frase con ese código, en el idioma dado. */
	public static String phraseText(AppContext context, int id) {
		return phraseForLanguage(context.getLanguage(), id);
	}

	/** Texto de la frase con ese código, en un idioma concreto. */
	public static String phraseForLanguage(String lang, int id) {
		for(int i = 0; i < phrases.length; i++){
			Phrase p = phrases[i];
			if(p.id == id){
				String translated = p.text;
				if(lang.equals("es")){
					translated = p.textEs;
				}else if(lang.equals("pt")){
					translated = p.textPt;
				}
				//Si la traducción no existe, usar el texto en inglés.
				if(StringUtils.isEmpty(translated)){
					translated = p.text;
				}
				return translated;
			}
		}
		return "";
	}

	/**
	 * Devuelve el código de una frase como se envía por el servidor: "[codigo]".
	 * Ejemplo: toCode(2) = "[2]".
	 */
	public static String toCode(int id) {
		return "[" + id + "]";
	}
}
