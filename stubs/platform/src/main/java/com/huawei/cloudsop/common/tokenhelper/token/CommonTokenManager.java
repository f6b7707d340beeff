/*
 * Stand-in for the platform's token reader (com.huawei.cloudsop.common.tokenhelper.token.CommonTokenManager): reads
 * the caller's token from the request header X-Auth-Token, written "<user id>" or "<user id>:<project id>".
 * No header gives null; an empty user id is refused with AuthServiceException.
 */
package com.huawei.cloudsop.common.tokenhelper.token;

import com.huawei.cloudsop.common.tokenhelper.exception.AuthServiceException;

import javax.servlet.http.HttpServletRequest;

public final class CommonTokenManager {
    /** The header holding the token. */
    public static final String TOKEN_HEADER = "X-Auth-Token";

    private static final CommonTokenManager INSTANCE = new CommonTokenManager();

    private CommonTokenManager() {
    }

    public static CommonTokenManager getInstanse() {
        return INSTANCE;
    }

    public static CommonTokenManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the caller's token.
     *
     * @param request the request
     * @return the token, or null when the request carries none
     * @throws AuthServiceException when the token has no user
     */
    public OMToken parserOMToken(HttpServletRequest request) throws AuthServiceException {
        String value = request == null ? null : request.getHeader(TOKEN_HEADER);
        if (value == null) {
            return null;
        }
        int colon = value.indexOf(':');
        String user = (colon < 0 ? value : value.substring(0, colon)).trim();
        String project = colon < 0 ? null : value.substring(colon + 1).trim();
        if (user.isEmpty()) {
            throw new AuthServiceException("token without user");
        }
        return new OMToken(user, project == null || project.isEmpty() ? null : project);
    }
}
