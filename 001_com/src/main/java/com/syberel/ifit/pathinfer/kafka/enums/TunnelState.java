/*
 * Maps UP and DOWN text to constants. Jackson builds it via getItem, which returns the first
 * constant whose stored string equals the input, or null when no constant matches.
 */
package com.syberel.ifit.pathinfer.kafka.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum TunnelState {
	
	UP("UP"),
	DOWN("DOWN");
	
	String tunnelState;

    TunnelState(String state) {
    	tunnelState = state;
    }

    @JsonCreator
    public static TunnelState getItem(String state) {
        for (TunnelState t : TunnelState.values()) {
            if (t.getTunnelState().equals(state)) {
                return t;
            }
        }
        return null;
    }

    public String getTunnelState() {
        return tunnelState;
    }
	

}
