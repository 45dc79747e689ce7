package app.online;

import app.cipher.StringUtils;
import java.util.ArrayList;

public class IdList {
    public int count;
    public int limit;
    public int index;
    public int attempts;
    public ArrayList<Integer> ids;
    public int total;
    public boolean loaded;

    public IdList() {
        count = 0;
        limit = 0;
        index = 0;
        attempts = 0;
        ids = new ArrayList<>();
        total = 0;
        loaded = false;
    }

    public void parseIds(String idsStr){
        ids = new ArrayList<>();
        int[] arrIds = StringUtils.splitToInts(idsStr, ',');
        if(arrIds != null && arrIds.length > 0) {
            for(int id : arrIds){
                ids.add(id);
            }
        }
    }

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
