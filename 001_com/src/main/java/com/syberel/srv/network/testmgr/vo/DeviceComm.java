/*
 * Carries one device's connection settings to and from JSON: protocol and IDs, gateway address and
 * port, user name and password, SSL and SSH options, TP4 address and port, and gateway linkage.
 * Each field is bound to a fixed JSON key by its annotation, and the setters repeat that key, so
 * Jackson writes through them when reading input. A key missing from the input leaves a numeric
 * field at zero and a switch at false, but a string field at null. toString gives a text form that
 * leaves out or masks the credentials.
 */
package com.syberel.srv.network.testmgr.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;

public class DeviceComm {
    @Valid
    @JsonProperty("devProtocol")
    private long devProtocol;

    @Valid
    @JsonProperty("devID")
    private long devID;

    @Valid
    @JsonProperty("strGatewayIP")
    private String strGatewayIP;

    /**
     * Not printed by toString, unlike most other fields.
     */
    @Valid
    @JsonProperty("strPassword")
    private String strPassword;

    @Valid
    @JsonProperty("strUserName")
    private String strUserName;

    /**
     * Stored as a long with no range check in this class, so a value outside 0 to 65535 passes
     * through unchanged.
     */
    @Valid
    @JsonProperty("ipPort")
    private long ipPort;

    /**
     * Printed in full by toString, unlike the pass phrase password that follows.
     */
    @Valid
    @JsonProperty("strSSLPath")
    private String strSSLPath;

    @Valid
    @JsonProperty("strPassPhrasePassWord")
    private String strPassPhrasePassWord;

    @Valid
    @JsonProperty("charSet")
    private long charSet;

    @Valid
    @JsonProperty("usePassPhrase")
    private boolean usePassPhrase;

    @Valid
    @JsonProperty("neID")
    private long neID;

    @Valid
    @JsonProperty("gnePhyID")
    private long gnePhyID;

    @Valid
    @JsonProperty("useSSH")
    private boolean useSSH;

    /**
     * Kept as text, unlike the numeric ipPort, so it is passed on exactly as received, including
     * any characters that are not digits.
     */
    @Valid
    @JsonProperty("strTP4Port")
    private String strTP4Port;

    @Valid
    @JsonProperty("sshLoginMode")
    private long sshLoginMode;

    /**
     * The getter returns the key whole; only toString hides it.
     */
    @Valid
    @JsonProperty("strSSHLoginKey")
    private String strSSHLoginKey;

    /**
     * The JSON key is isGateway, but the Java accessors are isGWFlag and setGWFlag and carry no
     * annotation. The mapping to that key therefore comes only from this field annotation, and
     * renaming the field or dropping the annotation changes the JSON key.
     */
    @Valid
    @JsonProperty("isGateway")
    private boolean gatewayFlag;

    @Valid
    @JsonProperty("gatewayType")
    private long gatewayType;

    @Valid
    @JsonProperty("gatewayDevID")
    private long gatewayDevID;

    @Valid
    @JsonProperty("strNeName")
    private String strNeName;

    @Valid
    @JsonProperty("strTP4Address")
    private String strTP4Address;

    /**
     * The no-argument constructor lets Jackson create the object before calling the setters. Every
     * field starts at null, zero or false.
     */
    public DeviceComm() {
    }

    public boolean isGWFlag() {
        return this.gatewayFlag;
    }

    public void setGWFlag(boolean gatewayFlagParam) {
        this.gatewayFlag = gatewayFlagParam;
    }

    /**
     * Leaves out strPassword, strUserName, strPassPhrasePassWord, usePassPhrase and strNeName, and
     * prints strSSHLoginKey only as the word null or as four asterisks, so the key's content never
     * appears in this output. A null string field such as strGatewayIP prints as null.
     */
    public String toString() {
        return "DeviceComm(devProtocol=" + this.getDevProtocol() + ", devID=" + this.getDevID() + ", strGatewayIP=" + this.getStrGatewayIP() + ", ipPort=" + this.getIpPort() + ", strSSLPath=" + this.getStrSSLPath() + ", charSet=" + this.getCharSet() + ", neID=" + this.getNeID() + ", gnePhyID=" + this.getGnePhyID() + ", useSSH=" + this.isUseSSH() + ", strTP4Port=" + this.getStrTP4Port() + ", sshLoginMode=" + this.getSshLoginMode() + ", strSSHLoginKey=" + (this.getStrSSHLoginKey() == null ? "null" : "****") + ", gatewayFlag=" + this.gatewayFlag + ", gatewayType=" + this.getGatewayType() + ", gatewayDevID=" + this.getGatewayDevID() + ", strTP4Address=" + this.getStrTP4Address() + ")";
    }

    public long getDevProtocol() {
        return this.devProtocol;
    }

    @JsonProperty("devProtocol")
    public void setDevProtocol(long devProtocol) {
        this.devProtocol = devProtocol;
    }

    public long getDevID() {
        return this.devID;
    }

    @JsonProperty("devID")
    public void setDevID(long devID) {
        this.devID = devID;
    }

    public String getStrGatewayIP() {
        return this.strGatewayIP;
    }

    @JsonProperty("strGatewayIP")
    public void setStrGatewayIP(String strGatewayIP) {
        this.strGatewayIP = strGatewayIP;
    }

    public String getStrPassword() {
        return this.strPassword;
    }

    @JsonProperty("strPassword")
    public void setStrPassword(String strPassword) {
        this.strPassword = strPassword;
    }

    public String getStrUserName() {
        return this.strUserName;
    }

    @JsonProperty("strUserName")
    public void setStrUserName(String strUserName) {
        this.strUserName = strUserName;
    }

    public long getIpPort() {
        return this.ipPort;
    }

    @JsonProperty("ipPort")
    public void setIpPort(long ipPort) {
        this.ipPort = ipPort;
    }

    public String getStrSSLPath() {
        return this.strSSLPath;
    }

    @JsonProperty("strSSLPath")
    public void setStrSSLPath(String strSSLPath) {
        this.strSSLPath = strSSLPath;
    }

    public String getStrPassPhrasePassWord() {
        return this.strPassPhrasePassWord;
    }

    @JsonProperty("strPassPhrasePassWord")
    public void setStrPassPhrasePassWord(String strPassPhrasePassWord) {
        this.strPassPhrasePassWord = strPassPhrasePassWord;
    }

    public long getCharSet() {
        return this.charSet;
    }

    @JsonProperty("charSet")
    public void setCharSet(long charSet) {
        this.charSet = charSet;
    }

    public boolean isUsePassPhrase() {
        return this.usePassPhrase;
    }

    @JsonProperty("usePassPhrase")
    public void setUsePassPhrase(boolean usePassPhrase) {
        this.usePassPhrase = usePassPhrase;
    }

    public long getNeID() {
        return this.neID;
    }

    @JsonProperty("neID")
    public void setNeID(long neID) {
        this.neID = neID;
    }

    public long getGnePhyID() {
        return this.gnePhyID;
    }

    @JsonProperty("gnePhyID")
    public void setGnePhyID(long gnePhyID) {
        this.gnePhyID = gnePhyID;
    }

    public boolean isUseSSH() {
        return this.useSSH;
    }

    @JsonProperty("useSSH")
    public void setUseSSH(boolean useSSH) {
        this.useSSH = useSSH;
    }

    public String getStrTP4Port() {
        return this.strTP4Port;
    }

    @JsonProperty("strTP4Port")
    public void setStrTP4Port(String strTP4Port) {
        this.strTP4Port = strTP4Port;
    }

    public long getSshLoginMode() {
        return this.sshLoginMode;
    }

    @JsonProperty("sshLoginMode")
    public void setSshLoginMode(long sshLoginMode) {
        this.sshLoginMode = sshLoginMode;
    }

    public String getStrSSHLoginKey() {
        return this.strSSHLoginKey;
    }

    @JsonProperty("strSSHLoginKey")
    public void setStrSSHLoginKey(String strSSHLoginKey) {
        this.strSSHLoginKey = strSSHLoginKey;
    }

    public long getGatewayType() {
        return this.gatewayType;
    }

    @JsonProperty("gatewayType")
    public void setGatewayType(long gatewayType) {
        this.gatewayType = gatewayType;
    }

    public long getGatewayDevID() {
        return this.gatewayDevID;
    }

    @JsonProperty("gatewayDevID")
    public void setGatewayDevID(long gatewayDevID) {
        this.gatewayDevID = gatewayDevID;
    }

    public String getStrNeName() {
        return this.strNeName;
    }

    @JsonProperty("strNeName")
    public void setStrNeName(String strNeName) {
        this.strNeName = strNeName;
    }

    public String getStrTP4Address() {
        return this.strTP4Address;
    }

    @JsonProperty("strTP4Address")
    public void setStrTP4Address(String strTP4Address) {
        this.strTP4Address = strTP4Address;
    }
}
