package app.poll;

import app.cipher.StringUtils;

import java.util.ArrayList;

/**
 * The room list as the server sends it (g01):
 * ";INGAME=<1 I have an open game>;READY=<1 a player joined my game>"
 * then, unless the request was a light poll (";ISPOLL=1;"), one "|" entry per open game:
 * ";I=<game id>;U=<creator uid>;N=<creator nick>;A=<avatar>;R=<rules>;V=<1 public, 2 friends, 3 private>;W=<seconds waiting>".
 */
public class PollStatus {
    // icons of the public, friends and private games
    private static final String[] ICONS = { "menu_online", "menu_player2", "menu_player1" };

    public boolean closed;          // a light poll: the list was not sent, keep the one shown
    public boolean inGame;
    public boolean setupRequired;
    public ArrayList<PlayerEntry> players = new ArrayList<>();

    public boolean isEmpty() {
        return players.isEmpty();
    }

    public static PollStatus parse(String requestFlag, String body, int myUid) {
        PollStatus status = new PollStatus();
        status.closed = !StringUtils.isEmpty(requestFlag);

        String[] parts = StringUtils.splitOn(body, '|');
        if (parts == null)
            return status;

        status.inGame = StringUtils.parseValueAfter(parts[0], ";INGAME=") == 1;
        status.setupRequired = StringUtils.parseValueAfter(parts[0], ";READY=") == 1;

        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            PlayerEntry entry = new PlayerEntry();
            entry.id = StringUtils.parseValueAfter(part, ";I=");
            entry.name = StringUtils.valueAfter(part, ";N=");
            entry.avatarId = StringUtils.valueAfter(part, ";A=");
            entry.note = StringUtils.valueAfter(part, ";R=");
            entry.isOwn = StringUtils.parseValueAfter(part, ";U=") == myUid;
            int visibility = StringUtils.parseValueAfter(part, ";V=");
            entry.isPrivate = visibility > 1;
            entry.iconName = ICONS[Math.max(0, Math.min(ICONS.length, visibility) - 1)];
            entry.waitTime = StringUtils.parseValueAfter(part, ";W=");

            if (entry.id > 0)
                status.players.add(entry);
        }
        return status;
    }

    public static class PlayerEntry {
        public int id;
        public String name;
        public boolean isOwn;
        public String note;
        public String avatarId;
        public boolean isPrivate;
        public int waitTime;
        public String iconName;
    }
}
