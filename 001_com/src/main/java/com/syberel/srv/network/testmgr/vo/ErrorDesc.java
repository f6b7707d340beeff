/*
 * Describes one error entry in JSON form: an operation description, a numeric error code, a list
 * of integer object IDs and an object name, each bound to a fixed key by the field and setter
 * annotations. ErrorResult holds a list of these entries.
 */
package com.syberel.srv.network.testmgr.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.validation.Valid;

public class ErrorDesc {
    @Valid
    @JsonProperty("strOperDesc")
    private String strOperDesc;

    @Valid
    @JsonProperty("errCode")
    private int errCode;

    /**
     * The elements are boxed Integers, so the list may hold null entries, and the list itself is
     * null when the key is absent.
     */
    @Valid
    @JsonProperty("objID")
    private List<Integer> objID;

    @Valid
    @JsonProperty("objName")
    private String objName;

    public ErrorDesc() {
    }

    public String getStrOperDesc() {
        return this.strOperDesc;
    }

    public int getErrCode() {
        return this.errCode;
    }

    public List<Integer> getObjID() {
        return this.objID;
    }

    public String getObjName() {
        return this.objName;
    }

    @JsonProperty("strOperDesc")
    public void setStrOperDesc(String strOperDesc) {
        this.strOperDesc = strOperDesc;
    }

    @JsonProperty("errCode")
    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    @JsonProperty("objID")
    public void setObjID(List<Integer> objID) {
        this.objID = objID;
    }

    @JsonProperty("objName")
    public void setObjName(String objName) {
        this.objName = objName;
    }
}
