/*
 * Enum for the strings UP and DOWN. Jackson calls getItem, which walks values() comparing the
 * stored text case-sensitively and returns null when nothing matches, including for null input.
 */
package com.syberel.ifit.pathinfer.kafka.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum LspState {
	UP("UP"),
	DOWN("DOWN");
	
	String lspState;

    LspState(String state) {
        lspState = state;
    }

    @JsonCreator
    public static LspState getItem(String state) {
        for (LspState t : LspState.values()) {
            if (t.getLspState().equals(state)) {
                return t;
            }
        }
        return null;
    }

    public String getLspState() {
        return lspState;
    }
}
