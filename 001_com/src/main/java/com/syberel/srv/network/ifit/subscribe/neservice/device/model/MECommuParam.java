/*
 * Binds one element of a device communication-parameter JSON reply, pairing a resource id with its
 * SSH settings. Unknown JSON properties are ignored.
 */
package com.syberel.srv.network.ifit.subscribe.neservice.device.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MECommuParam {

    /**
     * Mapped to the capitalised JSON names "SSH" and "ResourceID", which differ from the Java
     * field names.
     */
    @JsonProperty("SSH")
    private SSHCommParam sshCommParam;

    @JsonProperty("ResourceID")
    private String resourceID;

    public SSHCommParam getSshCommParam() {
        return sshCommParam;
    }

    public String getResourceID() {
        return resourceID;
    }

    @JsonProperty("SSH")
    public void setSshCommParam(SSHCommParam sshCommParam) {
        this.sshCommParam = sshCommParam;
    }

    @JsonProperty("ResourceID")
    public void setResourceID(String resourceID) {
        this.resourceID = resourceID;
    }
}
