/*
 * Converts the JSON strings PRIMARY and BACKUP to constants. getItem, used by Jackson as the
 * creator, does a linear exact match and returns null for anything it does not recognise.
 */
package com.syberel.ifit.pathinfer.kafka.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum LspRole {
	PRIMARY("PRIMARY"),
	BACKUP("BACKUP");
	
	
	String lspRole;

    LspRole(String role) {
        lspRole = role;
    }

    @JsonCreator
    public static LspRole getItem(String role) {
        for (LspRole r : LspRole.values()) {
            if (r.getLspRole().equals(role)) {
                return r;
            }
        }
        return null;
    }

    public String getLspRole() {
        return lspRole;
    }

}
