/*
 * Holds a list of integer ids plus counters and a flag that only the constructor sets here.
 * parseIds replaces the list from a comma-separated string, and addId appends ids without
 * duplicates, using containsId.
 */
package app.online;

import app.cipher.StringUtils;
import java.util.ArrayList;

public class IdList {
    public int count;               // GAMEID
    public int limit;               // GAME_TYPE
    public int index;               // TIME_TO_MOVE, seconds
    public int attempts;            // CHAT_MODE
    public ArrayList<Integer> ids;  // CHAT_BLOCKS
    public int total;               // RESIGN_MOVES
    public boolean loaded;          // CAN_REMATCH

    public IdList() {
        count = 0;
        limit = 0;
        index = 0;
        attempts = 0;
        ids = new ArrayList<>();
        total = 0;
        loaded = false;
    }

    /**
     * A fresh list is installed first, so a null or empty parse result leaves ids empty rather
     * than stale.
     */
    public void parseIds(String idsStr){
        ids = new ArrayList<>();
        int[] arrIds = StringUtils.splitToInts(idsStr, ',');
        if(arrIds != null && arrIds.length > 0) {
            for(int id : arrIds){
                ids.add(id);
            }
        }
    }

    /**
     * attempts is zeroed even when the id is already present.
     */
    public void addId(int id, boolean resetAttempts){
        if(resetAttempts){
            attempts = 0;
        }
        if(!containsId(id)){
            if(ids != null){
                ids.add(id);
            }
        }
    }

    /**
     * Linear scan, comparing id with each unboxed Integer.
     */
    public boolean containsId(int id){
        if(ids != null && ids.size() > 0) {
            for(Integer value : ids){
                if(id == value){
                    return true;
                }
            }
        }
        return false;
    }
}
