package app.debug;

import java.util.ArrayList;
import java.util.List;

/** An in-memory log that the user unlocks from the changelog dialog to read the device's debug lines. */
public class DebugLog {
    private static boolean enabled = false;
    private static final List<String> lines = new ArrayList<String>();

    public static boolean isEnabled() {
        return enabled;
    }

    public static void enable() {
        enabled = true;
    }

    public static void log(String line) {
        if (!enabled)
            return;
        lines.add(line);
    }

    public static List<String> getLines() {
        return lines;
    }
}
