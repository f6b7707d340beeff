package com.syberel.srv.ipran.inventory;

import java.util.Map;

/**
 * One implementation per inventory class. Each method casts its Object argument to that class.
 */
public interface Adaptor {
    /**
     * Get inventory case Name
     */
    String getName(Object obj);

    /**
     * Get inventory case ID
     */
    String getResId(Object obj);

    /**
     * Get GP class Name
     */
    String getResType();

    /**
     * obj convert inventory params
     */
    Map<String, Object> convertObj2Map(Object obj);
}
