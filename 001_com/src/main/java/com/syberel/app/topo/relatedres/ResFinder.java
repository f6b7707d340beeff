/*
 * Contract for turning a device path into related resource uuids; LOGGER is a shared static
 * constant for implementations.
 */
package com.syberel.app.topo.relatedres;

import com.syberel.sqmipranwebsite.model.Dev;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface ResFinder {
    public Logger LOGGER = LoggerFactory.getLogger(ResFinder.class);
    
    public List<String> getUuids(List<Dev> devList);
    
}
