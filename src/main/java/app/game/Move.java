/*
 * Base for game moves, compared through isEquivalent and keyed through toKey; encodeMoves joins
 * the turn and keys as "turn|k1|k2" (turn 3 with keys a and b gives "3|a|b") before encoding, and
 * returns null for a null or empty list.
 */
package app.game;

import java.util.ArrayList;

import app.cipher.StringUtils;

public abstract class Move {

    public abstract boolean isEquivalent(Move a);
    public abstract String toKey();


    public static String encodeMoves(int turn, ArrayList<Move> moves) {
        if (moves != null && moves.size() != 0) {
            StringBuilder line = new StringBuilder();
            line.append(turn);
            for (Move m : moves) {
                line.append('|').append(m.toKey());
            }
            return StringUtils.encodeText(line.toString());
        }
        return null;
    }
}
