/*
 * Keeps one user's chat log for one game. It holds two lists: messages that carry server indexes,
 * and texts typed locally that the server has not yet accepted. load reads a server payload and
 * appends any new messages from its CHAT field. It then moves as many queued texts as CHATSLENREC
 * reports into the log, numbering them so the last one gets the CHATLAST index. getPendingText
 * builds the encoded text to send, and getMessages joins both lists for display.
 */
package app.online;

import app.cipher.StringUtils;

import java.util.ArrayList;

public class ChatLog {
    private ArrayList<ChatMessage> messages = new ArrayList<>();
    /**
     * Texts queued by addPending, oldest first; load takes them from the front as the server
     * accepts them.
     */
    private ArrayList<String> pending = new ArrayList<>();
    private int gameId;
    /**
     * Index recorded by the last markSent call; hasUnsent compares it with the last logged index.
     */
    private int sentUpTo = 0;
    private int userId;

    public ChatLog(int userId, int gameId) {
        this.gameId = gameId;
        this.userId = userId;
    }

    /**
     * Returns null for empty content; otherwise it appends each well-formed line to the log and
     * also returns only the newly parsed messages.
     */
    private ArrayList<ChatMessage> parseMessages(String content) {
        ArrayList<ChatMessage> result;
        ServerClient client = ServerClient.getInstance();

        if (!StringUtils.isEmpty(content)) {
            result = new ArrayList<>();

            String[] list = StringUtils.splitOn(content, '\n');

            if (list != null && list.length > 0) {
                for (String entry : list) {
                    // each line is "index|authorId|text"
                    String[] parts = StringUtils.splitOn(entry, '|');
                    // A line without exactly three fields is dropped without notice.
                    if (parts != null && parts.length == 3) {
                        ChatMessage msg = new ChatMessage(
                            StringUtils.parseIntSafe(parts[0]),
                            StringUtils.parseIntSafe(parts[1]),
                            parts[2]);

                        // Messages from authors whose id is in the client's settings are flagged
                        // ignored but still kept in the log.
                        if (client.getSettings().containsId(msg.authorId))
                            msg.ignored = true;

                        this.messages.add(msg);
                        result.add(msg);
                    }
                }
            }
        }
        else
            result = null;

        return result;
    }

    public ArrayList<ChatMessage> load(String payload) {
        if (StringUtils.isEmpty(payload))
            return null;

        ArrayList<ChatMessage> parsed = null;

        String encoded = StringUtils.valueAfter(payload, ";CHAT=");
        if (!StringUtils.isEmpty(encoded))
            parsed = this.parseMessages(StringUtils.decodeDottedText(encoded));

        int count = StringUtils.parseValueAfter(payload, ";CHATSLENREC=");
        int endIndex = StringUtils.parseValueAfter(payload, ";CHATLAST=");

        if (count > 0 && endIndex > 0) {
            // Example: count 3 with CHATLAST 12 gives the accepted texts indexes 10, 11 and 12.
            int startIndex = endIndex - count + 1;

            // the server accepted this many pending messages; move them into the log
            for (int i = 0; i < count; i++) {
                // If fewer texts are queued than the server reports, the extra iterations do
                // nothing.
                if (this.pending.size() <= 0)
                    continue;

                ChatMessage msg = new ChatMessage(
                    startIndex,
                    userId,
                    this.pending.get(0));

                this.pending.remove(0);
                this.messages.add(msg);

                startIndex++;
            }

            // Once the accepted texts are logged, sentUpTo moves to the new last index, so
            // hasUnsent returns false.
            markSent();
        }

        return parsed;
    }

    public ArrayList<ChatMessage> getMessages() {
        ArrayList<ChatMessage> result = new ArrayList<>();

        for (ChatMessage msg : messages)
            result.add(msg);

        for (String pendingMsg : pending) {
            // Index 0 marks a text that the server has not yet confirmed.
            ChatMessage temp = new ChatMessage(0, userId, pendingMsg);
            result.add(temp);
        }

        return result;
    }

    public String getPendingText() {
        String encoded = null;
        if (this.pending != null && this.pending.size() > 0) {
            StringBuilder text = new StringBuilder();

            for (int i = 0; i < this.pending.size(); i++) {
                if (i > 0)
                    text.append('\n');

                text.append(this.pending.get(i));
            }

            // too long: send only the oldest pending message
            if (text.length() > 4000) {
                text = new StringBuilder();
                text.append(this.pending.get(0));
            }

            // Queued texts are joined with newlines before encoding; the method returns null when
            // nothing is queued.
            encoded = StringUtils.encodeDottedText(text.toString());
        }

        return encoded;
    }

    public void addPending(String message) {
        this.pending.add(message);
    }

    public boolean hasUnsent() {
        return this.sentUpTo < getLastIndex();
    }

    public int getGameId() {
        return gameId;
    }

    /**
     * Returns 0 for an empty log and otherwise the index of the last appended message, not the
     * largest index.
     */
    public int getLastIndex() {
        int lastIndex = 0;
        if (this.messages.size() > 0)
            lastIndex = this.messages.get(this.messages.size() - 1).index;
        return lastIndex;
    }

    /**
     * Gives the same result as getLastIndex.
     */
    public int getLastLine() {
        int index = 0;

        if (this.messages != null && this.messages.size() > 0)
            index = this.messages.get(this.messages.size() - 1).index;

        return index;
    }

    public void markSent() {
        this.sentUpTo = getLastIndex();
    }

    /**
     * An inner, non-static class, so each instance keeps a reference to its enclosing ChatLog.
     */
    public class ChatMessage {
        public int index;
        public int authorId;
        public String text;
        public boolean ignored;

        ChatMessage(int index, int authorId, String text) {
            this.index = index;
            this.authorId = authorId;
            this.text = text;
            this.ignored = false;
        }
    }
}
