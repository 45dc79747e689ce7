/*
 * Turns a leaderboard payload into a ScoreBoard. The payload is split on "|": the first part
 * carries the head fields and each later part becomes a ScoreEntry. Only entries with a positive
 * player id and a non-empty nick are kept. While adding them, parse tracks the highest rank listed
 * and whether the caller's own uid appears, in which case that entry's rank replaces the head's
 * RANK. The query is copied into meta, so later changes to the caller's query do not alter this
 * board.
 */
package app.scoring;

import app.cipher.StringUtils;

import java.util.ArrayList;

/**
 * A leaderboard as the server sends it (w07):
 * ";TOTAL=<players>;MORE=<1 more than TOTAL>;FINISHED=<1 period over>;RANK=<my rank, 0 none>"
 * then one "|" entry per listed player: ";I=<uid>;N=<nick>;A=<avatar>;C=<country>;R=<rank>;P=<points>;G=<games>;W=<wins>".
 */
public class ScoreBoard {
    public HistoryQuery meta;
    public int total;
    public boolean finished;
    public int rank;
    public boolean ranked;      // I am among the listed entries
    public int bestRank;        // the last rank listed
    public boolean gained;
    public ArrayList<ScoreEntry> entries = new ArrayList<>();

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public static ScoreBoard parse(HistoryQuery query, String payload, int myUid) {
        ScoreBoard board = new ScoreBoard();
        board.meta = new HistoryQuery(query);

        String[] parts = StringUtils.splitOn(payload, '|');
        // When splitOn yields null the board still carries meta, but its counts are zero, its
        // flags false and its list empty.
        if (parts == null)
            return board;

        String head = parts[0];
        board.total = StringUtils.parseValueAfter(head, ";TOTAL=");
        board.gained = StringUtils.parseValueAfter(head, ";MORE=") == 1;
        board.finished = StringUtils.parseValueAfter(head, ";FINISHED=") == 1;
        board.rank = StringUtils.parseValueAfter(head, ";RANK=");

        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            ScoreEntry entry = new ScoreEntry();
            entry.playerId = StringUtils.parseValueAfter(part, ";I=");
            entry.nick = StringUtils.valueAfter(part, ";N=");
            entry.avatarId = StringUtils.valueAfter(part, ";A=");
            entry.flag = StringUtils.valueAfter(part, ";C=");
            entry.rank = StringUtils.parseValueAfter(part, ";R=");
            entry.points = StringUtils.parseValueAfter(part, ";P=");
            entry.games = StringUtils.parseValueAfter(part, ";G=");
            entry.wins = StringUtils.parseValueAfter(part, ";W=");
            // Only entries with games get a subtitle, so no share is computed over zero games.
            entry.hasSubtitle = entry.games > 0;

            if (entry.playerId > 0 && !StringUtils.isEmpty(entry.nick)) {
                board.entries.add(entry);
                // bestRank starts at 0 and keeps the largest rank kept so far: listed ranks 1, 2
                // and 3 give 3.
                if (entry.rank > board.bestRank)
                    board.bestRank = entry.rank;
                if (entry.playerId == myUid) {
                    board.ranked = true;
                    // The own entry's rank overrides the RANK value read from the head.
                    board.rank = entry.rank;
                }
            }
        }
        return board;
    }

    public static class ScoreEntry {
        public int playerId;
        public String nick;
        public String avatarId;
        public String flag;
        public int rank;
        public int points;
        public int games;
        int wins;
        public boolean hasSubtitle;

        // share of games won
        public String subtitle() {
            return StringUtils.percentText(games, wins, 0, true);
        }
    }
}
