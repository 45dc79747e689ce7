/*
 * Stores achievement progress counters in libGDX Preferences and builds Achievement records from
 * them for subclasses to list. Each counter lives under the key "achi__" plus its ID, as the text
 * id@total passed through StringUtils.checksumPrefix. readProgress reverses this, saveProgress
 * reads, adds and rewrites it, and the static unlock, addProgress, complete and recordProgress
 * calls all go through saveProgress.
 */
package app.game;

import com.badlogic.gdx.Preferences;

import java.util.ArrayList;
import java.util.Map;

import app.cipher.StringUtils;
import app.ui2.GameContext;
import app.ui2.GameSession;

/**
 * Base class for tracking achievements
 */
public abstract class AchievementManager {

    protected final GameContext context;

    public AchievementManager(GameContext context) {
        this.context = context;
    }

    /**
     * Returns 0 if the key is missing or empty, if the stripped text is empty, if no '@' comes
     * after the first character, or if the text before the last '@' is not achivementId. Otherwise
     * the text after that '@' goes to parseLongSafe.
     */
    protected static long readProgress(Preferences prefs, String achivementId) {
        String str = prefs.getString("achi__" + achivementId);
        if (StringUtils.isEmpty(str)) {
            return 0;
        }
        str = StringUtils.stripChecksum(str);
        if (StringUtils.isEmpty(str)) {
            return 0;
        }
        int p = str.lastIndexOf('@');
        if (p > 0) {
            if (str.substring(0, p).equals(achivementId)) {
                return StringUtils.parseLongSafe(str.substring(p + 1));
            }
        }
        return 0;
    }

    /**
     * The new total is old plus amount, whatever its sign, and it is flushed at once. Example: if
     * the text for "wins" holds wins@3, saveProgress(prefs, "wins", 2) writes wins@5.
     */
    protected static void saveProgress(Preferences prefs, String achivementId, long amount) {
        long totalProgress = readProgress(prefs, achivementId) + amount;
        String line = achivementId + "@" + totalProgress;
        line = StringUtils.checksumPrefix(line);
        prefs.putString("achi__" + achivementId, line).flush();
    }

    public static void clearAll(GameContext gt) {
        Preferences prefs = gt.getPrefs();
        Map<String, ?> map = prefs.get();
        // Matching keys are collected first, so nothing is removed while the map is being
        // iterated.
        ArrayList<String> lst = new ArrayList<>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            try {
                String key = entry.getKey();
                // This matches "achi__" anywhere in the key, not only at its start.
                if (key.indexOf("achi__") >= 0) {
                    lst.add(key);
                }
            } catch (Exception ex) {
                // skip
            }
        }
        for (String name : lst) {
            prefs.remove(name);
        }
        prefs.flush();
    }

    /**
     * TITLE gets no progress and STATS gets the stored counter. ACHIEVEMENT also gets target 1, so
     * it counts as completed once progress reaches 1. Any other type gets "ERR@" before its ID and
     * zero values.
     */
    protected Achievement createAchievement(AchievementType cat, String id) {
        if (cat == AchievementType.TITLE) {
            return new Achievement(cat, id);
        } else if (cat == AchievementType.STATS) {
            long value = readProgress(context.getPrefs(), id);
            return new Achievement(cat, id, value);
        } else if (cat == AchievementType.ACHIEVEMENT) {
            long value = readProgress(context.getPrefs(), id);
            return new Achievement(cat, id, value, 1);
        } else {
            return new Achievement(cat, "ERR@" + id);
        }
    }

    /**
     * The counter stored under idRef becomes the target, or extra for STATS_WITH_PERC.
     */
    protected Achievement createPair(AchievementType cat, String id, String idRef) {
        long value = readProgress(context.getPrefs(), id);
        long value2 = readProgress(context.getPrefs(), idRef);
        return new Achievement(cat, id, value, value2);
    }

    /**
     * Progress comes from the idTarget counter, while id stays the record's ID.
     */
    protected Achievement createWithTarget(AchievementType cat, String id, String idTarget,
                                           long target) {
        long value = readProgress(context.getPrefs(), idTarget);
        return new Achievement(cat, id, value, target);
    }

    public static class Achievement {
        public AchievementType type;
        public String id;
        public long value;
        public long target;
        public long extra;

        public Achievement(AchievementType t, String id) {
            this.type = t;
            this.id = id;
            // static text achievement
            value = 0;
            target = 0;
            extra = 0;
        }

        public Achievement(AchievementType t, String id, long value) {
            this.type = t;
            this.id = id;
            this.value = value;
            this.target = 0;
            this.extra = 0;
        }

        /**
         * For STATS_WITH_PERC the target argument goes to extra and target stays 0.
         */
        public Achievement(AchievementType t, String id, long value, long target) {
            this.type = t;
            this.id = id;
            this.value = value;
            if (t == AchievementType.STATS_WITH_PERC) {
                this.target = 0;
                this.extra = target;
            } else {
                this.target = target;
                this.extra = 0;
            }
        }

        public String loadDisplayText(GameContext gt) {
            return gt.getString("achi__" + id);
        }

        /**
         * With target 0, as TITLE and STATS records have, any non-negative value counts as
         * completed.
         */
        public boolean isCompleted() {
            return value >= target;
        }
    }

    public enum AchievementType {
        TITLE,
        STATS,
        STATS_WITH_PERC,    // the target value is kept in extra
        ACHIEVEMENT,
        ACHIEVEMENT_LVL
    }

    public abstract void refresh(GameSession t, boolean repeatPref);

    public abstract ArrayList<Achievement> getAchievements();

    /**
     * Adds one to the stored progress of the achievement
     *
     * @param gt lookup context
     * @param id the achievement ID
     */
    public static void unlock(GameContext gt, String id) {
        recordProgress(gt, id, 1);
    }

    public static void addProgress(GameContext gt, String id, long amount) {
        recordProgress(gt, id, amount);
    }

    /**
     * Same as unlock: both add exactly 1 to the counter.
     */
    public static void complete(GameContext gt, String id) {
        recordProgress(gt, id, 1);
    }

    /**
     * Adds the given amount to the stored progress of the achievement
     *
     * @param gt    lookup context
     * @param id    the achievement ID
     * @param value the amount to add
     */
    public static void recordProgress(GameContext gt, String id, long value) {
        Preferences prefs = gt.getPrefs();
        saveProgress(prefs, id, value);
    }

    public abstract void populate(GameSession t);
}
