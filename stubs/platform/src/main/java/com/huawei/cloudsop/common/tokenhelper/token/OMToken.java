/*
 * Stand-in for the platform's user token (com.huawei.cloudsop.common.tokenhelper.token.OMToken): the user and the
 * project (region) of the caller.
 */
package com.huawei.cloudsop.common.tokenhelper.token;

public class OMToken {
    private final String userID;

    private final String projectId;

    public OMToken(String userID, String projectId) {
        this.userID = userID;
        this.projectId = projectId;
    }

    public String getUserID() {
        return userID;
    }

    public String getProjectId() {
        return projectId;
    }
}
