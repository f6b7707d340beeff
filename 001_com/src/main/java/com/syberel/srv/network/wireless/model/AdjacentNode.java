package com.syberel.srv.network.wireless.model;

/**
 * The poor coverage adjacency relationship
 */
@SuppressWarnings("unused")
public class AdjacentNode {
    /**
     * rnc name
     */
    private String rnc;
    /**
     * adjacency eNodeB id
     */
    private String adjcentNodeId;
    /**
     * adjacency eNodeB name
     */
    private String adjcentNodeName;

    /**
     * set rnc name
     *
     * @param rnc rnc name
     */
    public void setRnc(String rnc) {
        // No check is made here, so null or empty values are stored as given and the getters
        // return them unchanged.
        this.rnc = rnc;
    }

    /**
     * set the adjacency eNodeB ID
     *
     * @param adjcentNodeId the adjacency eNodeB ID
     */
    public void setAdjcentNodeId(String adjcentNodeId) {
        // The id is kept as a String, so leading zeros or non-digit characters survive as they
        // are.
        this.adjcentNodeId = adjcentNodeId;
    }

    /**
     * set the adjacency eNodeB name
     *
     * @param adjcentNodeName the adjacency eNodeB name
     */
    public void setAdjcentNodeName(String adjcentNodeName) {
        this.adjcentNodeName = adjcentNodeName;
    }

    /**
     * get rnc name
     *
     * @return rnc name
     */
    public String getRnc() {
        return rnc;
    }

    /**
     * get the adjacency eNodeB ID
     *
     * @return the adjacency eNodeB ID
     */
    public String getAdjcentNodeId() {
        return adjcentNodeId;
    }

    /**
     * get the adjacency eNodeB name
     *
     * @return the adjacency eNodeB name
     */
    public String getAdjcentNodeName() {
        return adjcentNodeName;
    }
}
