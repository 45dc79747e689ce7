/*
 * Builds a localized store listing, meaning a title plus a description, for one of the games in
 * the GameId enum. forLanguage maps a language string to one of three internal codes. It then uses
 * that code to pick one title table and one description table, and each table is a switch over
 * GameId that returns a fixed string. The six tables are separate private lookups with no shared
 * state, and every call builds a fresh StoreListing. Three enum constants, asciitextart,
 * twinmonsters and wordsearch2, have no case in any of the six tables and fall through to an empty
 * string.
 */
package app.cipher;

/**
 * Holds only static members, so nothing here needs an instance; callers use the class name
 * directly, as in GameStoreText.forLanguage(GameId.sudoku, "es").
 */
public class GameStoreText {

    /**
     * Returns a new StoreListing whose title and description come from the same language, so the
     * two fields never mix languages within one call. The gameId must not be null, because every
     * table switches on it and a switch on a null enum throws NullPointerException. The language
     * may be null or any string, and anything not matched below gives English.
     */
    public static StoreListing forLanguage(GameId gameId, String language) {
        // 1 = English (default), 2 = Spanish, 3 = Portuguese
        int code;
        // Matching is exact apart from case: "es" and "ES" select Spanish, but a tagged form such
        // as "es-ES" or "pt_BR" passes neither test and ends in English. Each null check comes
        // before equalsIgnoreCase, so a null language reaches the else branch instead of throwing.
        if (language != null && language.equalsIgnoreCase("es")) {
            code = 2;
        } else if (language != null && language.equalsIgnoreCase("pt")) {
            code = 3;
        } else {
            code = 1;
        }

        // The listing starts with empty-string fields and both are overwritten below. Every table
        // returns a string literal, so neither field ends up null.
        StoreListing listing = new StoreListing();
        // In this nested ternary, code 1 calls the English table, code 2 the Spanish one and
        // anything else the Portuguese one. Only 1, 2 or 3 can reach here, so 3 is the only value
        // that takes the last branch. For example, forLanguage(GameId.fourinarow, "pt") yields
        // code 3 and the title "4 em linha".
        listing.title = code == 1 ? englishTitle(gameId) : code == 2 ? spanishTitle(gameId) : portugueseTitle(gameId);
        // The same three-way choice as the title is applied to the description tables, so both
        // fields come from one language. For GameId.sudoku with "es", code 2 selects the Spanish
        // table and the description begins "¿Te gustan los sudokus?".
        listing.description = code == 1 ? englishDescription(gameId) : code == 2
                ? spanishDescription(gameId)
                : portugueseDescription(gameId);
        // Nothing is cached, so repeated calls with the same arguments build equal but separate
        // objects.
        return listing;
    }

    /**
     * English description table, where each case returns a constant and the method does no work
     * beyond the switch. A new GameId constant needs a case here and in the five other tables, or
     * it gets an empty string in that language.
     */
    private static String englishDescription(GameId gameId) {
        // Switching on an enum uses the constant names without the GameId prefix. A null gameId
        // throws NullPointerException here, before any case is tried.
        switch (gameId) {
            case quarzoapps:    return "If you like this game you can find other games and apps that for sure you will love. Click here to view the Bluefern Studio catalog.";
            case brisca:        return "Play La Brisca (Briscola) cards game. You still don't know? Download La Brisca of Bluefern Studio and play offline or against others in the online mode.";
            case raltato:        return "Play La Raltato or Scopa (broom game) card game, from 2 up to 4 players. Play against the AI or against a friend via Bluetooth. With many possibilities and guaranteed fun. What are you waiting to play ?. Powered by Bluefern Studio.";
            case fortune2048:   return "Do you like puzzles and exercise your brain? Play our version of the numerical puzzle 2048. Of course the game is free and with very few ads.";
            case game55555:     return "Do you like puzzles and exercise your brain? Play our original game 55555. Of course the game is free and with very few ads.";
            case matchpairs:    return "Do you like puzzles and exercise your memory? Play the match pairs (memory) game. Suitable for all ages. Of course the game is free and with very few ads.";
            case paintmandalas: return "Relax coloring the most beautiful Mandalas designs. Includes a zen music and 200 templates for coloring. Completely free and with very few ads.";
            case puzzles:       return "Do you like puzzles and exercise your brain? We have a game that sure you'll like: Beautiful Puzzles. With many different images and suitable for all audiences.";
            case snakecraft:    return "The Snake game is a great classic that for sure you will love. Click to download. With very few ads.";
            case solitairepack: return "Download the most successful game of solitaire. With very few ads and many possibilities and a large collection of different games. It includes more than 30 different solitaires. Of course free.";
            case solitarios:    return "Download the Spanish Solitaire suite game. The only that contains many of the traditional spanish-deck solitaire. With very few ads and many different possibilities and games. It includes more than 30 different solitaires. Of course free.";
            case speedcard:     return "This is the cards game Speed or Spit!. You will love it. It has a fast pace and helps exercise your reflexes, concentration and visual acuity. Download it for free and start playing now.";
            case wordsearch:    return "Do you like word puzzles? With our Word Search game you'll never get bored. With plenty of game modes and options. You can even create your own word search puzzle. Download it for free and start playing now.";
            case wordsfind:     return "Will you find all the 1000 hidden words? New game to relax and exercise your memory with the hundreds of levels included. If you like Word Search games download it for free and start playing now.";
            case anagramwords:  return "Do you like word games? And word anagrams?. New game to relax and exercise your memory and learn new vocabulary. Download it for free and start playing now.";
            case hangmanwords:  return "Now you can play the classic Hangman game on your device. With thousands of words and dozens of categories. Also available for two players. Download it for free.";
            case crosswords:    return "Do you like CrossWords puzzles? Learning spanish? This is your game! Train your brain now. With thousands of words definitions. Download it for free now.";
            case fourinarow:    return "Who has not played the 4-in-a-row game in his childhood? The traditional strategy game for one or two players. With many game modes and challenges. Exercise your brain now!. Download it for free";
            case fidgetspinner: return "More than a game! A Fidget Spinner simulator! Move! Spin! Play! and collect all the Fidget Spinners. With a very complete workshop. Download it for free";
            case wordscreator:  return "Will you find all the hidden words? Did you know that WON and NOW use the same letters?. If you like Word Search games download it for free and start playing now.";
            case sudoku:        return "Do you like Sudoku? This is your game! With an infinite puzzle generator and 7 difficulty levels. Many options and settings. Train your brain now solving Sudokus.";
            case cardsbrisca:   return "Play La Brisca (new Briscola) cards game. You still don't know? Download La Brisca of Bluefern Studio and play offline or against others in the online mode.";
            case cardschinchon: return "Play Chinchon cards game. You still don't know? Download now and play offline or against others in the online mode.";
            case paintmandalas2:return "Relax coloring the most beautiful Mandalas designs. Includes a zen music and more than 200 templates for coloring. Completely free and with very few ads.";
            case cardsescoba:   return "Play La Raltato or Scopa (broom game) popular card game, from 2 up to 4 players. Play against the AI or Online. With many possibilities and guaranteed fun. What are you waiting to play ?.";
            // Reached for asciitextart, twinmonsters and wordsearch2, which have no case, so
            // callers receive "" rather than null, matching the StoreListing defaults.
            default:             return "";
        }
    }

    /**
     * Spanish description table, used only when the language code is 2; it lists the same
     * constants as the English description table.
     */
    private static String spanishDescription(GameId gameId) {
        switch (gameId) {
            case quarzoapps:    return "Si te gusta este juego puedes encontrar otros juegos y aplicaciones que seguro que te encantarán. Pulsa aquí para ver el catálogo de Bluefern Studio.";
            case brisca:        return "El juego de cartas mas internacional del mundo. ¿Todavía no lo conoces? Descárgate La Brisca de Bluefern Studio y juega offline o contra otras personas en el modo Online.";
            case raltato:        return "Juego de cartas de 2 a 4 jugadores. Puedes jugar 1 vs IA o por Bluetooth contra un amigo. Con muchas posibilidades y diversión asegurada. ¿A que esperas para jugar?. Desarrollado por Bluefern Studio.";
            case fortune2048:   return "¿Te gustan los puzles y ejercitar tu cerebro? Juega a nuestra versión del puzle numérico 2048. Por supuesto el juego es gratuito y con muy pocos anuncios.";
            case game55555:     return "¿Te gustan los puzles y ejercitar tu cerebro? Juega a nuestro juego 55555. Por supuesto el juego es gratuito y con muy pocos anuncios.";
            case matchpairs:    return "¿Te gustan los puzles y ejercitar tu memoria? Juega al inolvidable juego de buscar las parejas. Apto para todas las edades. Por supuesto el juego es gratuito y con muy pocos anuncios.";
            case paintmandalas: return "Relájate coloreando los diseños de Mandalas más bonitos. Incluye una música zen y 200 plantillas para colorear. Totalmente gratuito y con muy pocos anuncios.";
            case puzzles:       return "¿Te gustan los puzles y ejercitar tu cerebro? Tenemos un juego que seguro que te gustará: Puzles Preciosos. Con muchas imágenes diferentes y apto para todos los públicos.";
            case snakecraft:    return "El Snake o juego de la serpiente es un gran clásico que seguro que te encantará. Pulsa para descargar gratis. Con muy pocos anuncios.";
            case solitairepack: return "Descarga el juego de solitarios más exitoso. Con muy poca publicidad y muchas posibilidades y una gran colección de juegos diferentes. Incluye más de 30 solitarios diferentes. Por supuesto gratis.";
            case solitarios:    return "Descarga el juego de solitarios españoles. El único que contiene solitarios de la baraja española. Con muy poca publicidad y muchas posibilidades y juegos diferentes. Incluye más de 30 solitarios diferentes. Por supuesto gratis.";
            case speedcard:     return "El juego de cartas de El rápido te encantará. Tiene un ritmo trepidante y ayuda a ejercitar los reflejos, concentración y agudeza visual. Descárgalo gratis y empieza a jugar ya.";
            case wordsearch:    return "¿Te gustan las sopas de letras? Con nuestro juego de sopas de letras nunca te aburrirás. Con infinidad de modos de juego y opciones. Puedes incluso crear tu propia sopa de letras. Descárgalo gratis y empieza a jugar ya.";
            case wordsfind:     return "¿Serás capaz de encontrar las 1000 palabras escondidas?. Nuevo juego para relajarse y ejercitar tu memoria y agudeza visual con los cientos de niveles. Si te gustan los juegos de palabras descárgalo gratis y empieza a jugar ya.";
            case anagramwords:  return "¿Te gustan los juegos de palabras? ¿Y los anagramas?. Nuevo juego para relajarse y ejercitar tu memoria y conocer nuevo vocabulario. Descárgalo gratis y empieza a jugar ya.";
            case hangmanwords:  return "Ya puedes jugar al clásico juego del Ahorcado el tu móvil. Con miles de palabras y decenas de categorías. También disponible para dos jugadores. Descárgalo gratis.";
            case crosswords:    return "¿Te gustan los crucigramas? Si es así éste es tu juego. Con infinitas posibilidades de juego y decenas de miles de palabras y definiciones. ¡Ejercita tu cerebro!. Descárgalo gratis.";
            case fourinarow:    return "¿Quien no ha jugado alguna vez al juego de las cuatro en raya? El tradicional juego de estrategia para uno o dos jugadores. Con muchos modos de juego y retos. ¡Ejercita tu cerebro!. Descárgalo gratis.";
            case fidgetspinner: return "Simulador de Spinners. ¡Gira! ¡Mueve! ¡Juega! y colecciona todos los spinners disponibles. Contiene también un taller de construcción de spinners. Descárgalo gratis.";
            case wordscreator:  return "¿Serás capaz de encontrar todas las palabras de cada puzle utilizando solo unas pocas letras?. ¿Sabías que AMOR y ROMA usan las mismas letras? Si te gustan los juegos de palabras descárgalo gratis y empieza a jugar ya.";
            case sudoku:        return "¿Te gustan los sudokus? Si es así éste es tu juego. Con generador infinito de puzzles repartidos en 7 niveles de dificultad. Muchas posibles configuraciones y ayudas. ¡Ejercita tu cerebro resolviendo Sudokus!.";
            case cardsbrisca:   return "El juego de cartas mas internacional del mundo. ¿Todavía no lo conoces? Descárgate La nueva Brisca de Bluefern Studio y juega offline o contra otras personas en el modo Online.";
            case cardschinchon: return "Forma tríos o escalera combinando tus cartas. ¿Todavía no lo conoces? Descárgate El Chinchón de Bluefern Studio y juega offline o contra otras personas en el modo Online.";
            case paintmandalas2:return "Relájate coloreando los diseños de Mandalas más bonitos. Incluye una música zen y más de 200 plantillas para colorear. Totalmente gratuito y con muy pocos anuncios.";
            case cardsescoba:   return "Juego popular de cartas, de 2 a 4 jugadores. Puedes jugar contra la IA u Online. Con muchas posibilidades y diversión asegurada. ¿A que esperas para jugar?.";
            // The same empty-string fallback covers the three unlisted constants in Spanish.
            default:             return "";
        }
    }

    /**
     * Portuguese description table, chosen when the language is "pt" in any letter case; it covers
     * the same constants as the other two description tables.
     */
    private static String portugueseDescription(GameId gameId) {
        switch (gameId) {
            case quarzoapps:    return "Se você gosta deste jogo você pode encontrar outros jogos e aplicativos que com certeza você vai adorar, Clique aqui para ver o catálogo Bluefern Studio.";
            case brisca:        return "Jogar o Jogo de Brisca (Briscola) cartões Você ainda não sabe Download O Brisca de Bluefern Studio e jogar offline ou contra os outros no modo online.";
            case raltato:        return "Jogar vassoura ou Scopa (jogo de vassoura) jogo de cartas, de 2 até 4 jogadores. Jogar contra o AI ou contra um amigo via Bluetooth. Com muitas possibilidades e diversão garantida. O que você está esperando para jogar? Powered by Bluefern Studio.";
            case fortune2048:   return "Você gosta de quebra-cabeças e exercitar o cérebro Jogar a nossa versão do quebra-cabeça numérico 2048. Claro que o jogo é gratuito e com muito poucos anúncios.";
            case game55555:     return "Você gosta de quebra-cabeças e exercitar o cérebro Jogar o nosso 55555. É claro que o jogo original do jogo é gratuito e com muito poucos anúncios.";
            case matchpairs:    return "Você gosta de quebra-cabeças e exercer a sua memória Jogo da Memória jogo satisfatório para todas as idades Claro que o jogo é gratuito e com muito poucos anúncios.";
            case paintmandalas: return "Relaxe as mais belas Mandalas colorir desenhos. Inclui uma música zen e 200 modelos para colorir. Completamente livre e com muito poucos anúncios.";
            case puzzles:       return "Você gosta de quebra-cabeças e exercitar o cérebro. Nós temos um jogo que certeza que você vai gostar: Puzzles bonita com muitas imagens diferentes e adequado para todas as audiências.";
            case snakecraft:    return "O jogo Snake (Cobra) é um grande clássico que com certeza você vai adorar. Clique para baixar. Com muito poucos anúncios.";
            case solitairepack: return "Baixar o jogo mais bem sucedido de paciência. Com muito poucos anúncios e muitas possibilidades e uma grande coleção de jogos diferentes. Ele inclui mais de 30 diferentes solitários, naturalmente, livre.";
            case solitarios:    return "Baixe o Solitaire Espanhol. A suíte jogo contém somente então muitos dos tradicionais paciência spanish-deck com muito poucos anúncios e muitas possibilidades diferentes e jogos mais de 30 Inclui diferentes solitários, naturalmente, livre.";
            case speedcard:     return "Este é os cartões de velocidade do jogo ou Spit Você vai adorar Ele tem um ritmo rápido e os seus reflexos. Ajuda exercício, concentração e acuidade visual. Download gratuito e começar a jogar agora!";
            case wordsearch:    return "Caça Palavras definitivo. Treine seu cérebro agora! Completo em Portugues (BR). Resolva os todos os desafios disponíveis ou jogue partidas customizáveis com infinitas combinações.";
            case wordsfind:     return "Você vai encontrar todas as palavras escondidas <1000 Palavras>. Novo jogo para relaxar e exercitar sua memória com as centenas de níveis incluídos Se você gosta de jogos de palavras da pesquisa baixá-lo gratuitamente e começar a jogar agora.";
            case anagramwords:  return "Você gosta de jogos de palavras e anagramas palavras. Novo jogo para relaxar e exercitar sua memória e aprender vocabulário novo. Download gratuito e começar a jogar agora.";
            case hangmanwords:  return "Agora você pode jogar o jogo <Jogo do faca> clássico no seu dispositivo com milhares de palavras e dezenas de categorias. Também disponível para dois jogadores. Download gratuito.";
            case crosswords:    return "¿Te gustan los crucigramas? Si es así éste es tu juego. Con infinitas posibilidades de juego y decenas de miles de palabras y definiciones. ¡Ejercita tu cerebro!. Descárgalo gratis.";
            case fourinarow:    return "Quem não jogou o jogo de 4 em linha? O jogo de estratégia tradicional para um ou dois jogadores. Com muitos modos de jogo e desafios. Exercise seu cérebro! Download gratuitamente.";
            case fidgetspinner: return "Simulador Fidget Spinner + Oficina. Mover! Girar! Toque! E colete todos os Spinners! Agora Oficina de spinners! Download gratuitamente.";
            case wordscreator:  return "Will you find all the hidden words? Did you know that WON and NOW use the same letters?. If you like Word Search games download it for free and start playing now.";
            case sudoku:        return "Você gosta de Sudoku? Este é o seu jogo! Com um gerador de sudoku infinito e 7 níveis de dificuldade. Muitas opções e configurações. Treine seu cérebro agora resolvendo Sudokus.";
            case cardsbrisca:   return "Jogar o Jogo de Brisca (new Briscola) cartões Você ainda não sabe Download O Brisca de Bluefern Studio e jogar offline ou contra os outros no modo online.";
            case cardschinchon: return "Jogar o Jogo de Chinchon cartões Você ainda não sabe Download e jogar offline ou contra os outros no modo online.";
            case paintmandalas2:return "Relaxe as mais belas Mandalas colorir desenhos. Inclui uma música zen e +200 modelos para colorir. Completamente livre e com muito poucos anúncios.";
            case cardsescoba:   return "Jogar vassoura ou Scopa (jogo de vassoura) jogo de cartas, de 2 até 4 jogadores. Jogar contra o AI ou Online Com muitas possibilidades e diversão garantida. O que você está esperando para jogar?";
            // Returns an empty string for the constants left out of every table, so a Portuguese
            // listing for them has no description.
            default:             return "";
        }
    }

    /**
     * English title table. Several games share a title here: brisca and cardsbrisca both return
     * "Briscola - La Brisca", and raltato and cardsescoba both return "La Raltato - Broom game",
     * so a title alone does not identify the GameId.
     */
    private static String englishTitle(GameId gameId) {
        switch (gameId) {
            case quarzoapps:    return "Bluefern Studio";
            case brisca:        return "Briscola - La Brisca";
            case raltato:        return "La Raltato - Broom game";
            case fortune2048:   return "Fortune 2048";
            case game55555:     return "55555 - Puzzle game";
            case matchpairs:    return "Match pairs";
            case paintmandalas: return "Mandalas coloring pages";
            case puzzles:       return "Puzzles game";
            case snakecraft:    return "Snake Game";
            case solitairepack: return "Solitaire suit";
            case solitarios:    return "Solitaire spanish pack";
            case speedcard:     return "Speed card - Spit!";
            case wordsearch:    return "Word search game";
            case wordsfind:     return "1000 Words";
            case anagramwords:  return "AnagramApp";
            case hangmanwords:  return "Hangman classic";
            case crosswords:    return "Crosswords (Spanish)";
            case fourinarow:    return "4 in a row";
            case fidgetspinner: return "Fidget Spinner";
            case wordscreator:  return "Word Architect";
            case sudoku:        return "Sudoku";
            case cardsbrisca:   return "Briscola - La Brisca";
            case cardschinchon: return "Chinchon";
            case paintmandalas2:return "Mandalas coloring pages2";
            case cardsescoba:   return "La Raltato - Broom game";
            // Default for the unlisted constants, which get both an empty title and an empty
            // description in every language.
            default:             return "";
        }
    }

    /**
     * Spanish title table. Some titles are shared by more than one constant: "La Brisca" for
     * brisca and cardsbrisca, "La Raltato" for raltato and cardsescoba, and "Mandalas para
     * colorear" for paintmandalas and paintmandalas2.
     */
    private static String spanishTitle(GameId gameId) {
        switch (gameId) {
            case quarzoapps:    return "Bluefern Studio";
            case brisca:        return "La Brisca";
            case raltato:        return "La Raltato";
            case fortune2048:   return "Fortune 2048";
            case game55555:     return "55555 - puzle";
            case matchpairs:    return "Empareja (Juego de memoria)";
            case paintmandalas: return "Mandalas para colorear";
            case puzzles:       return "Puzzles bonitos";
            case snakecraft:    return "Juego de la serpiente";
            case solitairepack: return "Solitarios";
            case solitarios:    return "Solitarios españoles";
            case speedcard:     return "El rápido";
            case wordsearch:    return "Sopa de letras - en español";
            case wordsfind:     return "1000 Palabras";
            case anagramwords:  return "AnagramApp";
            case hangmanwords:  return "El ahorcado - en español";
            case crosswords:    return "Crucigramas - en español";
            case fourinarow:    return "4 en raya";
            case fidgetspinner: return "Fidget Spinner";
            case wordscreator:  return "Arquitecto de palabras";
            case sudoku:        return "Sudoku";
            case cardsbrisca:   return "La Brisca";
            case cardschinchon: return "Chinchón";
            case paintmandalas2:return "Mandalas para colorear";
            case cardsescoba:   return "La Raltato";
            // Returns an empty string for constants without a case, the same as the English title
            // table.
            default:             return "";
        }
    }

    /**
     * Portuguese title table, used only when the language code is 3. Unlike the Spanish table, it
     * gives paintmandalas and paintmandalas2 distinct titles, "Mandalas Colorir" and "Mandalas
     * Colorir 2", as the English table also does.
     */
    private static String portugueseTitle(GameId gameId) {
        switch (gameId) {
            case quarzoapps:    return "Bluefern Studio";
            case brisca:        return "Briscola - La Brisca";
            case raltato:        return "Vassoura - Broom game";
            case fortune2048:   return "Fortune 2048";
            case game55555:     return "55555 - Puzzle";
            case matchpairs:    return "Jogo de memória";
            case paintmandalas: return "Mandalas Colorir";
            case puzzles:       return "Puzzles preciosos";
            case snakecraft:    return "Snake - jogo de Cobra";
            case solitairepack: return "Solitaire";
            case solitarios:    return "Solitaire español";
            case speedcard:     return "Cartões rápidos - Spit!";
            case wordsearch:    return "Caça palavras";
            case wordsfind:     return "1000 Palavras";
            case anagramwords:  return "AnagramApp";
            case hangmanwords:  return "Jogo da forca";
            case crosswords:    return "Crucigramas - en español";
            case fourinarow:    return "4 em linha";
            case fidgetspinner: return "Fidget Spinner";
            case wordscreator:  return "Word Architect";
            case sudoku:        return "Sudoku";
            case cardsbrisca:   return "Briscola- La Brisca";
            case cardschinchon: return "Chinchon";
            case paintmandalas2:return "Mandalas Colorir 2";
            case cardsescoba:   return "Raltato - Vassoura game";
            // The same empty-string fallback applies as in the other five tables.
            default:             return "";
        }
    }

    /**
     * Each game carries a number passed to its constructor, and that number is not the same as
     * ordinal(). Numbering starts at 1 and skips some values: wordsearch is 13 while the next
     * constant, wordsfind, is 16, and no constant holds 25. The position of a constant in this
     * list therefore cannot stand in for its stored number.
     */
    public enum GameId {
        quarzoapps(1),
        brisca(2),
        raltato(3),
        fortune2048(4),
        game55555(5),
        matchpairs(6),
        paintmandalas(7),
        puzzles(8),
        snakecraft(9),
        solitairepack(10),
        solitarios(11),
        speedcard(12),
        wordsearch(13),
        wordsfind(16),
        anagramwords(18),
        hangmanwords(19),
        /**
         * asciitextart, like twinmonsters and wordsearch2, has no case in any text table, so
         * forLanguage gives it an empty title and an empty description.
         */
        asciitextart(20),
        crosswords(21),
        fidgetspinner(22),
        fourinarow(23),
        wordscreator(24),
        sudoku(26),
        twinmonsters(27),
        wordsearch2(28),
        cardsbrisca(29),
        cardschinchon(30),
        paintmandalas2(31),
        cardsescoba(32);

        /**
         * Set once in the constructor and never changed afterwards. It is private, but the
         * enclosing GameStoreText can still read it because the enum is nested inside it.
         */
        private final int value;

        /**
         * An enum constructor runs once per constant when the enum class is initialized, so each
         * constant keeps the number written beside it; for example, sudoku holds 26.
         */
        GameId(int value) {
            this.value = value;
        }
    }

    /**
     * Plain holder for one game's store text. Its fields are public and mutable, so a caller can
     * change them after forLanguage returns. Each call builds a new instance, so such a change
     * does not affect other results.
     */
    public static class StoreListing {
        /**
         * Both fields start as "", so a listing created directly, without forLanguage, has empty
         * text rather than null.
         */
        public String title = "";
        public String description = "";
    }
}
