/*
 * Holds the app's fixed interface text as shared static LocalizedText entries and turns an entry
 * into the string for the current language. Each entry carries English and Spanish, and some also
 * carry Portuguese or French. These are set once when the class initialises, and only the
 * constructors assign those slots. Callers pass an entry and an AppContext to localize. It reads
 * the context's language code, picks the matching slot and falls back to the English text when
 * StringUtils.isEmpty reports that slot empty.
 */
package app.context;

import app.cipher.StringUtils;

/**
 * Every member is static, so the class is used without creating an instance.
 */
public class UiStrings {

    /**
     * One phrase in up to four languages. Its constructors and fields are private, and Java lets
     * only code inside UiStrings reach the private members of a nested class. So entries are
     * created here, and in the shown code only localize reads their text.
     */
    public static class LocalizedText {
        /**
         * The reference text. localize returns an empty string when it is null. Otherwise it uses
         * this text for any language code other than "es", "pt" or "fr", and whenever the chosen
         * slot is empty. Every entry in this class passes a non-null English literal.
         */
        private String english;
        /**
         * Filled by every constructor, so each entry here has a Spanish value, which is picked
         * when the language is "es".
         */
        private String spanish;
        /**
         * Null in entries built with the two-argument constructor, so a "pt" context hands null to
         * the fallback check in localize.
         */
        private String portuguese;
        /**
         * Set only by the four-argument constructor; every other entry keeps null here.
         */
        private String french;

        /**
         * Two-language form, used by most entries below. portuguese and french end up null, so
         * under "pt" or "fr" these entries rely on the English fallback check in localize.
         */
        private LocalizedText(String english, String spanish) {
            this.english = english;
            this.spanish = spanish;
            portuguese = null;
            french = null;
        }

        /**
         * Three-language form for entries that also have Portuguese text; french stays null.
         */
        private LocalizedText(String english, String spanish, String portuguese) {
            this.english = english;
            this.spanish = spanish;
            this.portuguese = portuguese;
            french = null;
        }

        /**
         * Four-language form; only acceptAction and cancelAction use it.
         */
        private LocalizedText(String english, String spanish, String portuguese, String french) {
            this.english = english;
            this.spanish = spanish;
            this.portuguese = portuguese;
            this.french = french;
        }
    }

    /**
     * Consent and privacy texts start here. Like most entries they have only English and Spanish,
     * so under "pt" or "fr" localize picks a null slot and the result rests on its fallback check.
     */
    public static final LocalizedText consentTitle= new LocalizedText("User consent",
                                                                "Consentimiento del usuario");
    public static final LocalizedText privacyMessage= new LocalizedText("We take care about your privacy and data security. We keep this app FREE by showing ads.",
                                                                "Nos tomamos en serio su privacidad y seguridad de datos. Mantenemos esta app GRATIS mostrando anuncios.");
    /**
     * Bracketed parts such as [#03A9F4] and a closing [] are colour tags meant for a font with
     * markup enabled, not visible words. Both language versions open the tag before their link
     * phrase. If markup is off on the font that draws it, the tags appear as literal characters.
     */
    public static final LocalizedText relevantAdsInfo= new LocalizedText("In this app, anonymous identifiers are used to show relevant ads to the user. [#03A9F4](More information)[]",
                                                    "En esta app se utilizan identificadores anónimos para mostrar anuncios relevantes al usuario. [#03A9F4](Más información)");
    public static final LocalizedText adsInfo= new LocalizedText("In this app, anonymous identifiers are used to show ads to the user. For more information check the link below.",
                                                        "En esta app se utilizan identificadores anónimos para mostrar anuncios al usuario. Para más información consulta el enlace más abajo.");
    public static final LocalizedText acceptPolicyNotice= new LocalizedText("To use this app you must accept the privacy policy and the terms of service.",
            "Para utilizar nuestra app debe aceptar las condiciones de privacidad y los términos de servicio.");
    /**
     * The whole sentence sits inside a colour tag that opens with [#03A9F4] and closes with [], so
     * with markup on the entire line is drawn in that colour.
     */
    public static final LocalizedText readPolicyLink= new LocalizedText("[#03A9F4]Tap here to read the complete privacy policy and the terms of service[]",
            "[#03A9F4]Pulse aquí para leer todas las condiciones de privacidad y los términos de servicio.[]");

    /**
     * Holds one web address per language instead of display text, resolved by the same localize
     * rules. "es" yields the Spanish page, and any code outside "es", "pt" and "fr" yields the
     * English page.
     */
    public static final LocalizedText privacyPolicyUrl= new LocalizedText("http://www.studio.example/privacy_en.html",
                                                                    "http://www.studio.example/privacy_es.html");
    /**
     * Close in wording to acceptPolicyNotice but a separate entry, so changing one leaves the
     * other as it is.
     */
    public static final LocalizedText acceptPolicyReminder= new LocalizedText("To use our app you must accept the privacy policy and the terms of service.",
                                                                        "Para utilizar nuestra App debes aceptar las condiciones de privacidad y los términos de servicio.");

    public static final LocalizedText showRelevantAds= new LocalizedText("Show relevant ads",
                                                                    "Mostrar anuncios relevantes");
    /**
     * The Spanish label is longer than the English one, so the button text length differs by
     * language.
     */
    public static final LocalizedText iAcceptButton= new LocalizedText("I Accept", "He leido y Acepto");
    public static final LocalizedText cancelButton= new LocalizedText("Cancel", "Cancelar");
    public static final LocalizedText exitAppButton= new LocalizedText("Exit app", "Salir de la app");

    public static final LocalizedText backButton= new LocalizedText("< Back",
                                                        "< Volver");

    /**
     * The + pieces join into one string per language. Each version keeps its \n after the first
     * sentence, so the heading sits on its own line. No French is passed, so a "fr" context
     * reaches the fallback check with null.
     */
    public static final LocalizedText updateThanks=new LocalizedText("Thank you for updating!\n" +
            "Highlights of this release:",
            "¡Gracias por actualizar!\n" +
                    "Estas son las novedades más destacables:",
            "Obrigado por atualizar!\n" +
                    "Destaques desta versão:");

    /**
     * Has Portuguese but no French, so of the three non-English codes only "fr" goes through the
     * fallback check.
     */
    public static final LocalizedText showChangeLog= new LocalizedText("Show all change log",
                                                                    "Ver todas las versiones",
                                                                    "Alterações de versão");

    /**
     * Four-language entry whose French slot holds "Ok", so a "fr" context gets that text directly
     * instead of going through the fallback.
     */
    public static final LocalizedText acceptAction= new LocalizedText("Accept", "Aceptar", "Aceitar", "Ok");
    /**
     * Has no French slot, unlike acceptAction and cancelAction next to it, so a "fr" context
     * resolves close, accept and cancel by different paths.
     */
    public static final LocalizedText closeButton= new LocalizedText("Close", "Cerrar", "Fechar");
    public static final LocalizedText cancelAction= new LocalizedText("Cancel", "Cancelar", "Cancelar", "Annuler");

    public static final LocalizedText noticeTitle= new LocalizedText("Notice", "Aviso");

    /**
     * These four carry Portuguese text, so a "pt" context gets a native label here, while
     * neighbouring two-language entries such as noticeTitle reach the fallback check.
     */
    public static final LocalizedText updateButton= new LocalizedText("Update", "Actualizar", "Atualizar");
    public static final LocalizedText selectButton= new LocalizedText("Select", "Seleccionar", "Selecionar");
    public static final LocalizedText yesButton= new LocalizedText("Yes", "Si", "Sim");
    public static final LocalizedText noButton= new LocalizedText("No", "No", "Não");

    /**
     * The Portuguese slot holds English wording. Because it is not empty, localize returns it as
     * given for "pt" rather than by fallback. backgroundTitle below is built the same way.
     */
    public static final LocalizedText avatarSelectorTitle= new LocalizedText("Avatar selector", "Selecciona un avatar", "Avatar selector");
    public static final LocalizedText colorPickerTitle= new LocalizedText("Color picker", "Selector de color");
    public static final LocalizedText backgroundTitle= new LocalizedText("Background", "Selecciona un fondo", "Background");

    /**
     * fontSizeLabel and countryLabel carry Portuguese, while the similar countryOptionalLabel
     * further down has only English and Spanish.
     */
    public static final LocalizedText fontSizeLabel= new LocalizedText("Font size", "Tamaño de letra", "Tamanho da fonte");
    public static final LocalizedText countryLabel= new LocalizedText("Country", "País", "País");

    public static final LocalizedText saveChanges= new LocalizedText("Save changes", "Guardar cambios");
    public static final LocalizedText avatarLabel= new LocalizedText("Avatar", "Avatar");
    public static final LocalizedText nickLabel= new LocalizedText("Name (nick)", "Nombre (nick)");
    public static final LocalizedText passwordLabel= new LocalizedText("Password", "Contraseña");
    /**
     * Both slots hold the same text, and an "es" context still receives the Spanish one, since
     * localize never compares a translation with the English.
     */
    public static final LocalizedText emailLabel= new LocalizedText("E-Mail", "E-Mail");
    public static final LocalizedText countryOptionalLabel= new LocalizedText("Country (optional)", "País (opcional)");

    public static final LocalizedText playerNameLabel= new LocalizedText("Player Name (nick)", "Nombre (Nickname)");
    /**
     * Same wording as passwordLabel but a separate object, so either can be reworded without
     * touching the other. allowedCharsHintPassword below repeats allowedCharsHintNick in the same
     * way.
     */
    public static final LocalizedText registerPasswordLabel= new LocalizedText("Password", "Contraseña");
    public static final LocalizedText validEmailMessage= new LocalizedText("E-Mail valid", "E-Mail válido");
    public static final LocalizedText pinNumberLabel= new LocalizedText("PIN number", "Número PIN");
    public static final LocalizedText allowedCharsHintNick= new LocalizedText("Allowed letters and numbers", "Permitidas letras y números");
    public static final LocalizedText allowedCharsHintPassword= new LocalizedText("Allowed letters and numbers", "Permitidas letras y números");
    public static final LocalizedText emailRequiredMessage= new LocalizedText("Enter an email to validate your account", "Introduce un correo electrónico para validar tu cuenta");
    public static final LocalizedText onlyNumbersError= new LocalizedText("Only allowed numbers", "Solo números permitidos");
    public static final LocalizedText invalidUsernameError= new LocalizedText("Invalid Username", "Nombre de usuario/a no válido");
    public static final LocalizedText invalidPasswordError= new LocalizedText("Invalid Password", "Contraseña no válida");
    public static final LocalizedText invalidEmailError= new LocalizedText("InvalidE-Mail", "E-Mail incorrecto");
    public static final LocalizedText invalidPinError= new LocalizedText("Invalid PIN", "PIN no válido");
    /**
     * The length limits and character sets in these four messages are plain text; nothing in this
     * class checks any input against them.
     */
    public static final LocalizedText usernameRulesError= new LocalizedText("Username must be 4-24 length. Allowed a-z, A-Z, 0-9 characters", "El Usuario debe tener una longitud de 4-24. Permitidos los caracteres a-z, A-Z, 0-9.");
    public static final LocalizedText passwordRulesError= new LocalizedText("Passwords must be 4-16 length. Allowed a-z, A-Z, 0-9 characters", "Las contraseñas deben tener una longitud de 4-16. Permitidos los caracteres a-z, A-Z, 0-9.");
    public static final LocalizedText emailRulesError= new LocalizedText("E-Mails must be valid.", "El E-Mail debe ser válido.");
    public static final LocalizedText pinRulesError= new LocalizedText("PIN number must be length 4 and only use 0-9 digits", "El PIN debe tener una longitud de 4 y contener solo dígitos del 0-9.");


    public static final LocalizedText playerEditTitle= new LocalizedText("Player edit", "Configurar jugador/a");
    /**
     * One long note per language with no \n in it, so how it breaks into lines depends on whatever
     * draws it.
     */
    public static final LocalizedText mandatoryFieldsNote= new LocalizedText("(*) All fields are mandatory. The e-mail address will never be shown to other users, and will only be used to verify your account or to recover your lost password.",
            "(*) Todos los campos son obligatorios. El e-mail nunca se mostrará a otros usuarios, solo se utilizará para verificar tu cuenta o recuperar tu contraseña.");


    public static final LocalizedText changePasswordTitle= new LocalizedText("Change password", "Cambiar contraseña");
    public static final LocalizedText oldPasswordLabel= new LocalizedText("Old password", "Contraseña antigua");
    public static final LocalizedText newPasswordLabel= new LocalizedText("New password", "Contraseña nueva");
    public static final LocalizedText repeatPasswordLabel= new LocalizedText("Repeat New password", "Repite la contraseña nueva");
    public static final LocalizedText savePasswordButton= new LocalizedText("Save New password", "Cambiar contraseña");
    public static final LocalizedText passwordMismatchError= new LocalizedText("The new passwords don't match", "La nueva contraseña no coincide.");

    public static final LocalizedText userLoginTitle= new LocalizedText("User Login", "Login del usuario");
    public static final LocalizedText loginNicknameLabel= new LocalizedText("Login (nickname)", "Login (nombre de usuario)");
    public static final LocalizedText loginButton= new LocalizedText("Login", "Login");
    public static final LocalizedText forgotPasswordButton= new LocalizedText("Forgot my password", "Olvidé mi contraseña");
    /**
     * Several + pieces join into one English sentence with no line breaks; the Spanish version is
     * a single literal.
     */
    public static final LocalizedText loginHelpText= new LocalizedText("Enter your login (user nickname) and password to " +
            "use that account. If you don't remember your login user name or password " +
            "press the <Forgot my passsword> button",
            "Introduce tu login (nombre de usuario) y contraseña para utilizar esa cuenta. Si no recuerdas tu usuario y/o contraseña utiliza la opción de <Olvidé mi contraseña>");

    public static final LocalizedText verifiedEmailTitle= new LocalizedText("Verified E-mail", "E-Mail verificado");
    public static final LocalizedText verifyEmailNow= new LocalizedText("Verify email now!", "¡Verificar email ahora!");
    public static final LocalizedText accountPendingMessage= new LocalizedText("Account pending validation.", "Cuenta pendiente de verificar.");
    /**
     * The English text is two literals joined with the space kept at the end of the first. Without
     * that space the two sentences would run together.
     */
    public static final LocalizedText verifyEmailHelp= new LocalizedText("Tap here to verify your e-mail. " +
            "You will receive a PIN number in your mailbox that you will have to enter to validate your account.",
            "Pulsa aquí para verificar tu e-mail. Recibirás un PIN en tu buzón de correo que tendrás que introducir para validar tu cuenta.");
    public static final LocalizedText verifyWithPinHint= new LocalizedText("(Account verify with PIN)", "(Verificar tu cuenta con PIN)");

    public static final LocalizedText verifyAccountTitle= new LocalizedText("Verify your account", "Verificar tu cuenta");
    public static final LocalizedText pinInputLabel= new LocalizedText("PIN number", "Número PIN");
    public static final LocalizedText verifyPinButton= new LocalizedText("Verify PIN", "Verificar PIN");
    public static final LocalizedText pinInputHelp= new LocalizedText("Input the PIN number you have received in your email inbox account", "Introduce el número PIN que has recibido en buzón de correo electrónico");
    /**
     * Both versions rely on the trailing space inside the first literal to separate their two
     * sentences.
     */
    public static final LocalizedText resendPinHelp= new LocalizedText("Tap here if you didn't receive a pin number and we'll send you an email with your pin code. " +
            "Check your inbox in a few minutes.",
            "Pulsa aquí si no has recibido el pin y te volveremos a enviar un e-mail con el código pin. " +
                    "Ten en cuenta que puede tardar unos minutos en llegarte.");
    public static final LocalizedText pinSentMessage= new LocalizedText("A PIN number has been sent to your e-mail inbox", "Se ha enviado un email con el PIN a tu buzón de entrada");
    public static final LocalizedText pinMismatchError= new LocalizedText("PIN doesn't match", "El PIN no coincide");
    public static final LocalizedText pinOkMessage= new LocalizedText("PIN Ok!", "¡PIN correcto!");

    public static final LocalizedText recoverAccountTitle= new LocalizedText("Recover player account", "Recuperar mi cuenta");

    public static final LocalizedText friendsTitle= new LocalizedText("Friends", "Amigos");
    public static final LocalizedText blockedUsersTitle= new LocalizedText("Blocked users", "Usuarios bloqueados");
    public static final LocalizedText nicknameOrEmailLabel= new LocalizedText("Nickname or E-Mail", "Nombre de usuario o E-Mail");
    public static final LocalizedText invalidNicknameOrEmailError= new LocalizedText("Invalid nickname or E-Mail", "Nombre de usuario o E-Mail inválido");
    public static final LocalizedText sendNewPasswordButton= new LocalizedText("Send me a new password", "Enviarme una nueva contraseña");
    public static final LocalizedText createGuestButton= new LocalizedText("Create Guest account", "Crear cuenta de invitado");
    public static final LocalizedText recoverPasswordHelp= new LocalizedText("Enter your E-Mail or user name (nick) and we'll send you a new password to your inbox e-mail.",
            "Introduce tu E-Mail o nombre de usuario (nickname) y te enviaremos una nueva contraseña a tu buzón de correo electrónico.");

    /**
     * The \n after the capitalised first sentence puts that heading on a line of its own in both
     * languages.
     */
    public static final LocalizedText passwordSentMessage= new LocalizedText("PASSWORD SENT.\n" +
            "A new password has been sent to your e-mail. Please check your Inbox, or maybe Spam folder",
            "CONTRASEÑA ENVIADA.\n" +
                    "Una nueva contraseña se ha enviado a tu buzón de e-mail. Comprueba tu bandeja de entrada, o quizás tu buzón de Spam.");

    public static final LocalizedText userBlockTitle= new LocalizedText("User Block", "Bloquear usuario");
    public static final LocalizedText blockUserButton= new LocalizedText("Block User", "Bloquear usuario");
    public static final LocalizedText blockUserPrompt= new LocalizedText("You will block the user:", "Vas a bloquear al usuario:");
    /**
     * Four \n-separated lines in each language, the last two numbered 1) and 2). The Spanish
     * literals keep the same line order.
     */
    public static final LocalizedText blockUserHelp= new LocalizedText("When you block a user you wont be able to chat with him/her.\n" +
            "From your account options you can un-block users.\n" +
            "1) Users receiving several complaints from other players will be banned from the game.\n" +
            "2) Also, fake blocks (without a reason) will be checked and can result in banning your account.",
            "Si bloqueas a un usuario ya no podrás chatear con el/ella.\n" +
                    "Desde la opción de Mi cuenta puedes des-bloquear a un usuario.\n" +
                    "1) Los usuarios que reciban varias denuncias por parte de otros jugadores podrán ser expulsados del juego.\n" +
                    "2) Además, las denuncias falsas serán investigadas y tu cuenta podría ser cerrada."
    );

    public static final LocalizedText reportInappropriateNick = new LocalizedText("Inappropriate nick", "Nombre inapropiado");
    public static final LocalizedText reportOffensiveMessages = new LocalizedText("Ofensive messages", "Mensajes ofensivos");
    public static final LocalizedText reportCheating= new LocalizedText("Cheating", "Hacer trampas");
    public static final LocalizedText confirmBlockPrompt= new LocalizedText("Do you want to block the user?", "¿Quieres bloquear al usuario?");
    public static final LocalizedText reportSentMessage= new LocalizedText("Report Sent!", "¡Reporte enviado!");
    public static final LocalizedText blockDoneMessage= new LocalizedText("Block done!", "¡Bloqueo realizado!");

    public static final LocalizedText addFriendPrompt= new LocalizedText("You will add to your friends:", "Vas a añadir a tus amigos/as:");
    public static final LocalizedText friendsHelp= new LocalizedText("From your account options you can update your friends, add new ones or remove them.",
            "Desde la opción de Mi cuenta puedes administrar tus amigos/as, y añadir nuevos o borrarlos.");
    public static final LocalizedText addFriendButton= new LocalizedText("Add Friend", "Añadir amigo/a");
    public static final LocalizedText friendAddedMessage= new LocalizedText("Friend added!", "¡Amigo/a añadido!");

    /**
     * Progress texts; the trailing dots are part of each string in both languages.
     */
    public static final LocalizedText connectingToServer= new LocalizedText("Connecting to server...", "Conectando al servidor...");
    public static final LocalizedText sendingDataMessage= new LocalizedText("Sending data...", "Enviando datos...");
    public static final LocalizedText searchingGameMessage= new LocalizedText("Searching game...", "Buscando partida...");
    public static final LocalizedText preparingGameMessage= new LocalizedText("Preparing game...", "Preparando partida...");
    public static final LocalizedText cancellingGameMessage= new LocalizedText("Cancelling my game...", "Cancelando mi partida...");
    public static final LocalizedText joiningGameMessage= new LocalizedText("Joining game...", "Uniéndote a partida...");
    public static final LocalizedText waitingForPlayerMessage= new LocalizedText("Waiting for player...", "Esperando jugador...");
    public static final LocalizedText waitingForPlayersMessage= new LocalizedText("Waiting for players...", "Esperando a jugadores...");

    public static final LocalizedText welcomeOnlineTitle= new LocalizedText("Welcome to the Online game!", "¡Bienvenido al juego Online!");
    public static final LocalizedText accountOptionsTitle= new LocalizedText("Your account options", "Opciones de tu cuenta");
    /**
     * Same words as playersOnlineLabel below apart from capitalisation. The two are separate
     * entries, so each keeps its own case.
     */
    public static final LocalizedText playersOnlineLower= new LocalizedText("players online", "jugadores online");
    public static final LocalizedText gameInProgressLabel= new LocalizedText("GAME IN PROGRESS", "PARTIDA EN CURSO");
    public static final LocalizedText playersOnlineLabel= new LocalizedText("Players online", "Jugadores online");
    public static final LocalizedText averageWaitTime= new LocalizedText("Average waiting time", "Tiempo medio de espera");
    /**
     * The English label is one line while the Spanish one has a \n break, so the drawn label can
     * differ in height by language. customGamesButton has a break in both.
     */
    public static final LocalizedText playRankedButton= new LocalizedText("Play ranked game", "Jugar partida rápida\n(Clasificatoria)");
    public static final LocalizedText customGamesButton= new LocalizedText("Custom games\n(not ranked games)", "Partida personalizada\n(No clasificatoria)");
    public static final LocalizedText leaderboardsButton= new LocalizedText("Leaderboards", "Clasificaciones");

    public static final LocalizedText synchronizingMessage= new LocalizedText("Synchronizing with server...", "Sincronizando con el servidor...");

    /**
     * The \n splits each language's label into a main line and a parenthesised second line.
     */
    public static final LocalizedText autoMoveLabel= new LocalizedText("Auto move\n(Inactivity)", "Jugada automática\n(Por inactividad)");
    public static final LocalizedText onlyHostStartsRound= new LocalizedText("Only the host can start the next round", "Solo el creador puede iniciar la siguiente ronda");
    public static final LocalizedText newRoundTitle= new LocalizedText("New Round!", "¡Nueva Ronda!");
    public static final LocalizedText inactiveLabel= new LocalizedText("inactive", "inactivo");
    public static final LocalizedText pointsLabel= new LocalizedText("Points", "Puntos");
    public static final LocalizedText onlineLabel= new LocalizedText("online", "online");

    public static final LocalizedText pinToPlayLabel= new LocalizedText("PIN to play", "PIN para jugar");
    public static final LocalizedText connectingToLabel= new LocalizedText("Connecting to", "Conectando a");
    public static final LocalizedText playersReadyLabel= new LocalizedText("Players ready", "Jugadores preparados");
    public static final LocalizedText leaderboardTitle= new LocalizedText("Leaderboard", "Clasificación");
    public static final LocalizedText rankingTitle= new LocalizedText("Ranking", "Ranking");
    public static final LocalizedText dayLabel= new LocalizedText("Day", "Día");
    public static final LocalizedText weekLabel= new LocalizedText("Week", "Semana");
    public static final LocalizedText monthLabel= new LocalizedText("Month", "Mes");
    public static final LocalizedText yearLabel= new LocalizedText("Year", "Año");

    public static final LocalizedText pointsLeaderboardTitle= new LocalizedText("Points Leaderboard", "Ranking por puntos");
    public static final LocalizedText gamesLeaderboardTitle= new LocalizedText("Games Leaderboard", "Ranking por partidas");
    public static final LocalizedText finishedLabel= new LocalizedText("finished", "finalizado");
    public static final LocalizedText yourPositionLabel= new LocalizedText("Your Position", "Tu Posición");
    public static final LocalizedText ofLabel= new LocalizedText("of", "de");
    public static final LocalizedText notAvailableLabel= new LocalizedText("N/A", "N/D");
    public static final LocalizedText pointsUnit= new LocalizedText("points", "puntos");
    public static final LocalizedText gamesUnit= new LocalizedText("games", "partidas");
    public static final LocalizedText winsUnit= new LocalizedText("wins", "victorias");
    public static final LocalizedText globalLabel= new LocalizedText("Global", "Global");

    public static final LocalizedText availableGamesTitle= new LocalizedText("Available Games", "Partidas disponibles");
    public static final LocalizedText createGameButton= new LocalizedText("Create game", "Crear partida");
    public static final LocalizedText cancelGameButton= new LocalizedText("Cancel my game", "Cancelar mi partida");
    public static final LocalizedText selectGameHelp= new LocalizedText("Select a game to play from the list or create your own new game.",
            "Pulsa sobre una partida para jugar o crea una nueva partida.");
    public static final LocalizedText cannotJoinOwnGame= new LocalizedText("You can't join your own game", "No te puedes unir a tu propia partida.");
    public static final LocalizedText createGameTitle= new LocalizedText("Create game", "Crear partida");
    public static final LocalizedText publicGameLabel= new LocalizedText("Public game", "Partida pública");
    public static final LocalizedText publicGameHelp= new LocalizedText("Anyone can join your game.", "Cualquier persona podrá unirse a tu partida.");
    public static final LocalizedText friendsGameLabel= new LocalizedText("Friends game", "Partida de amigos");
    public static final LocalizedText friendsGameHelp= new LocalizedText("Only your friends can join your game.", "Solo tus amigos pueden unirse a la partida.");
    public static final LocalizedText privateGameLabel= new LocalizedText("Private game", "Partida privada");
    public static final LocalizedText privateGameHelp= new LocalizedText("Only the selected user will be able to join your game.",
            "Solo el jugador que indiques podrá entrar en la partida.");
    public static final LocalizedText playerNameHint= new LocalizedText("Tap to input the player name", "Pulsa para indicar un nombre de jugador");
    public static final LocalizedText timePerMoveLabel= new LocalizedText("Time per move", "Tiempo por jugada");
    public static final LocalizedText timeLabel= new LocalizedText("Time", "Tiempo");
    public static final LocalizedText secondsLabel= new LocalizedText("seconds", "segundos");
    /**
     * Abbreviations kept short in both languages; secondsShort has identical text in each slot.
     */
    public static final LocalizedText secondsShort= new LocalizedText("s.", "s.");
    public static final LocalizedText releaseToUpdateHint= new LocalizedText("release to update", "suelta para actualizar");
    public static final LocalizedText publicLabel= new LocalizedText("PUBLIC", "PÚBLICA");
    public static final LocalizedText privateLabel= new LocalizedText("PRIVATE", "PRIVADA");
    public static final LocalizedText playersLabel= new LocalizedText("Players", "Jugadores");
    public static final LocalizedText playersShort= new LocalizedText("pla.", "jug.");
    public static final LocalizedText aiLabel= new LocalizedText("AI", "IA");
    public static final LocalizedText aisLabel= new LocalizedText("AIs", "IAs");
    public static final LocalizedText createGameError= new LocalizedText("Unable to create game. At least TWO human players are required.",
            "No se puede crear la partida. Son necesarios al menos DOS jugadores humanos.");

    public static final LocalizedText loadingDataMessage= new LocalizedText("Loading data ...", "Cargando datos ...");
    public static final LocalizedText noDataMessage= new LocalizedText("No data", "Sin datos");

    public static final LocalizedText chatTitle= new LocalizedText("Chat", "Chat");
    public static final LocalizedText messageToSendLabel= new LocalizedText("Message to send", "Mensaje a enviar");
    public static final LocalizedText sendButton= new LocalizedText("Send", "Enviar");
    public static final LocalizedText reportButton= new LocalizedText("Report", "Reportar");
    public static final LocalizedText optionsButton= new LocalizedText("Options ...", "Opciones ...");
    public static final LocalizedText addToFriendsButton= new LocalizedText("Add to friends", "Añadir a amigos");
    public static final LocalizedText reportOpponentButton= new LocalizedText("Report opponent", "Reportar oponente");
    public static final LocalizedText chatDisabledMessage= new LocalizedText("Chat disabled.", "Chat deshabilitado.");
    /**
     * Both messages begin in lower case with no subject in either language, unlike most other
     * messages here.
     */
    public static final LocalizedText quitGameMessage= new LocalizedText("quit the game.", "ha salido de la partida.");
    public static final LocalizedText returnedGameMessage= new LocalizedText("returned the game.", "ha vuelto a la partida.");
    /**
     * The indentation before the continuation literals lies outside the quotes, so only the \n
     * inside the text adds a line break.
     */
    public static final LocalizedText chatVerifyRequired= new LocalizedText("Only validated accounts can send custom messages.\n" +
                    "Verify your user from the My account options.",
                "Solo usuarios validados pueden envíar mensajes manuales.\n" +
                        "Verifica tu cuenta desde las opciones de tu cuenta.");


    public static final LocalizedText chatNotificationsLabel= new LocalizedText("Chat notifications", "Notificaciones de chat");
    public static final LocalizedText showChatNotifications= new LocalizedText("Show visual notification when you have new messages", "Mostrar aviso visual cuando tengas nuevos mensajes");
    public static final LocalizedText blockPlayerHelp= new LocalizedText("You can block a player from the chat window while playing a game or from here. " +
            "When you block a user you will not be able to chat again with him/her.",
            "El bloqueo de usuarios se hace desde la ventana de chat al jugar una partida o desde aquí. " +
                    "Al bloquear a un jugador no podrás usar el chat con el/ella.");
    /**
     * The first line is the list heading, and the \n puts the parenthesised tap instruction on its
     * own line. myFriendsHint follows the same pattern.
     */
    public static final LocalizedText myBlockedUsersHint= new LocalizedText("My blocked users\n" +
            "(Tap user name to unblock)", "Mis usuarios bloqueados\n" +
            "(Pulsa sobre el nombre de un usuario para desbloquearlo)");
    public static final LocalizedText unblockPlayerButton= new LocalizedText("Unblock player", "Desbloquear jugador");
    public static final LocalizedText confirmUnblockPrompt= new LocalizedText("Do you want to unblock the user?\n" +
            "When you remove a blocked player you will be able to chat again with him/her.",
            "¿Quieres desbloquear al usuario?\n" +
                    "Una vez eliminado el bloqueo ya podrás volver a usar el chat con el/ella.");
    public static final LocalizedText blockByNicknameButton= new LocalizedText("Block user by nickname", "Bloquear usuario por nick");
    public static final LocalizedText addFriendsHelp= new LocalizedText("You can add friends from this whindow (knowing the user nickname), or from the Chat window while playing a game.",
            "Puedes añadir amigos/as desde esta ventana (conociendo su nick), o desde la ventana de Chat mientras juegas una partida.");
    public static final LocalizedText myFriendsHint= new LocalizedText("My friends\n" +
            "(Tap user name to remove as friend)", "Mis amigos/as\n" +
            "(Pulsa sobre el nombre de un usuario para quitarlo)");
    public static final LocalizedText removeFriendButton= new LocalizedText("Remove as friend", "Quitar amigo/a");
    public static final LocalizedText confirmRemoveFriendPrompt= new LocalizedText("Do you want to remove the friend?\n" +
            "You can add it again later at any time.",
            "¿Quieres quitar el usuario como amigo/a?\n" +
                    "Puedes volver a añadirlo en cualquier momento.");
    public static final LocalizedText addFriendLabel= new LocalizedText("Add friend", "Añadir amigo/a");

    /**
     * The dashes are part of the text in both languages.
     */
    public static final LocalizedText unspecifiedLabel= new LocalizedText("-UNSPECIFIED-", "-SIN ESPECIFICAR-");
    /**
     * pointsHeading and pointsCountLabel repeat the text of pointsLabel and pointsUnit. Each is
     * its own entry, so rewording one pair does not change the other.
     */
    public static final LocalizedText pointsHeading= new LocalizedText("Points", "Puntos");
    public static final LocalizedText pointsCountLabel= new LocalizedText("points", "puntos");




    /**
     * Resolves an entry to display text for the context's current language, using only the
     * context's language code. With text present, the result is the slot for "es", "pt" or "fr",
     * or English for any other code. It is English again whenever StringUtils.isEmpty reports the
     * chosen slot empty.
     */
    public static String localize(AppContext context, LocalizedText text) {
        // Guards both a missing entry and an entry without English, returning an empty string
        // rather than null, because English is the fallback for every other branch.
        if (text==null || text.english==null) return "";
        // The code is read from the context on every call; this class keeps no copy of it.
        String language= context.getLanguage();
        String result;
        // Matching uses String.equals, so it is exact and case-sensitive: "es" picks spanish,
        // while "ES" or "es-ES" falls through to English. Because equals is called on the language
        // itself, a null code from the context throws instead of reaching the English branch.
        if (language.equals("es")) result= text.spanish;
        else if (language.equals("pt")) result= text.portuguese;
        else if (language.equals("fr")) result= text.french;
        else result= text.english;
        // Example: closeButton with "fr" leaves result null, because that entry has no French, and
        // the isEmpty check then decides between that null and "Close". noButton with "pt" returns
        // "Não" as written, and yesButton with "de" gets "Yes" straight from the else branch.
        return StringUtils.isEmpty(result)?text.english:result;
    }

}
