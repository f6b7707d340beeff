/*
 * Static route path entry exchanged as JSON, holding a start node, a next-hop node, a preference
 * and two segment paths. compareTo sorts by route preference and then by first-segment preference,
 * while equals and hashCode compare the route preference alone.
 */
package com.syberel.app.topo.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

/**
 * Jackson reads and writes fields directly; undeclared fields use their own names, unannotated
 * getters and setters are not detected, and unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class QueryStaticRoutePath implements Comparable<QueryStaticRoutePath>{
	
    @Size(max = 36, min = 1)
    @Valid
    @JsonProperty("start-node")
    private String startNode;
    
    @Size(max = 36, min = 1)
    @Valid
    @JsonProperty("nexthop-node")
    private String nexthopNode;
    
    private String uuid;
    private String dsrcID;
    private String lsrID;
    private QueryStaticRoutePathByIpOutputBodySegmentPaths firstSegment;
    private QueryStaticRoutePathByIpOutputBodySegmentPaths secondSegment;
    
    /**
     * Bean Validation limits preference to 0 to 255; a null value passes these checks.
     */
    @Min(0L)
    @Max(255L)
    @Valid
    @JsonProperty("preference")
    private Integer preference;

    @JsonProperty("start-node")
    public String getStartNode(){
        return startNode;
    }

    @JsonProperty("nexthop-node")
    public String getNexthopNode(){
        return nexthopNode;
    }
    
    @JsonProperty("preference")
    public Integer getPreference(){
        return preference;
    }
	/**
	 * Orders ascending, so the lower preference sorts first.
	 */
	@Override
	public int compareTo(QueryStaticRoutePath o){
		// 优先选优先级小的
		if(null == preference || null == firstSegment){
			// This side's nulls are checked before the argument's, so two incomplete paths each
			// report themselves as smaller, even against themselves.
			return -1;
		}
		if(null == o.getPreference() || null == o.getFirstSegment()){
			return 1;
		}
		// Example: preferences 10 and 20 give -10, so this path sorts first; with both at 10 and
		// first-segment preferences 2 and 5, the result is -3.
		int sub = preference - o.getPreference();
		if(sub == 0){
			sub = firstSegment.getPreference() - o.getFirstSegment().getPreference();
		}
		return sub;
	}

    @JsonProperty("start-node")
    public void setStartNode(String startNode){
        this.startNode = startNode;
    }

    @JsonProperty("nexthop-node")
    public void setNexthopNode(String nexthopNode){
        this.nexthopNode = nexthopNode;
    }

    public void setUuid(String uuid){
        this.uuid = uuid;
    }

    public void setDsrcID(String dsrcID){
        this.dsrcID = dsrcID;
    }

    public void setLsrID(String lsrID){
        this.lsrID = lsrID;
    }

    public void setFirstSegment(QueryStaticRoutePathByIpOutputBodySegmentPaths firstSegment){
        this.firstSegment = firstSegment;
    }

    public void setSecondSegment(QueryStaticRoutePathByIpOutputBodySegmentPaths secondSegment){
        this.secondSegment = secondSegment;
    }

    @JsonProperty("preference")
    public void setPreference(Integer preference){
        this.preference = preference;
    }

    // equality and hash are based on preference only
    @Override
    public boolean equals(Object o){
        if (o == this) {
            return true;
        }
        if (!(o instanceof QueryStaticRoutePath)) {
            return false;
        }
        QueryStaticRoutePath other = (QueryStaticRoutePath) o;
        if (!other.canEqual(this)) {
            return false;
        }
        Object thisPreference = getPreference();
        Object otherPreference = other.getPreference();
        if (thisPreference == null ? otherPreference != null : !thisPreference.equals(otherPreference)) {
            return false;
        }
        return true;
    }

    /**
     * equals calls other.canEqual(this), so a subclass overriding this can refuse equality in both
     * directions.
     */
    protected boolean canEqual(Object other){
        return other instanceof QueryStaticRoutePath;
    }

    @Override
    public int hashCode(){
        int result = 1;
        Object pref = getPreference();
        // Example: preference 5 gives 1*59+5 = 64; a null preference gives 59+43 = 102.
        result = result * 59 + (pref == null ? 43 : pref.hashCode());
        return result;
    }

    public String getUuid(){
        return uuid;
    }

    public String getDsrcID(){
        return dsrcID;
    }

    public String getLsrID(){
        return lsrID;
    }

    public QueryStaticRoutePathByIpOutputBodySegmentPaths getFirstSegment(){
        return firstSegment;
    }

    public QueryStaticRoutePathByIpOutputBodySegmentPaths getSecondSegment(){
        return secondSegment;
    }
}
