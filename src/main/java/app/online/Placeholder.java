package app.online;

/**
 * Parámetro de DialogProvider.show, sin contenido propio.
 */
public class Placeholder {
}
