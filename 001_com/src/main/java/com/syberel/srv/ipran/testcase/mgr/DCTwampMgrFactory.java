/*
 * Spring component that looks up a DCTwampAdaptor by urlCode; setMap merges entries into a
 * ConcurrentHashMap, so lookups can run while it is filled, and unknown codes return null.
 */
package com.syberel.srv.ipran.testcase.mgr;

import com.syberel.srv.ipran.testcase.adaptor.DCTwampAdaptor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class DCTwampMgrFactory {
    private final Map<String, DCTwampAdaptor> map;

    public DCTwampMgrFactory() {
        this.map = new ConcurrentHashMap<>(8);
    }

    public void setMap(Map<String, DCTwampAdaptor> map) {
        this.map.putAll(map);
    }

    public DCTwampAdaptor get(String urlCode) {
        return this.map.get(urlCode);
    }
}
