/*
 * Maps an Rnc to an inventory record of type RNC that holds only its name.
 */
package com.syberel.srv.ipran.inventory;

import com.huawei.sqm.ipran.Rnc;

import java.util.HashMap;
import java.util.Map;

public class RncAdaptor implements Adaptor {
    @Override
    public String getName(Object obj) {
        return ((Rnc) obj).getName();
    }

    @Override
    public String getResId(Object obj) {
        // The name also serves as the key, so renaming an RNC makes a sync delete the old record
        // and add a new one instead of updating it.
        return ((Rnc) obj).getName();
    }

    @Override
    public String getResType() {
        return "RNC";
    }

    @Override
    public Map<String, Object> convertObj2Map(Object obj) {
        Rnc rnc = (Rnc) obj;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("dsrcID", "SQM");
        map.put("dsrcResID", rnc.getName());
        map.put("showName", rnc.getName());
        return map;
    }
}
