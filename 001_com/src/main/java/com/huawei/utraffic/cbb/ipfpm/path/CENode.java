/*
 * Holds one node's addressing data as plain mutable state: a service IP and MAC address as
 * strings, a BigInteger device ID, the name and IP of the connected interface, and a list of
 * name/value extension pairs. Nothing is validated, parsed or derived, and setters store whatever
 * they get, null included. equals and hashCode read all six fields through the getters.
 * EntryInfo's own equality and hash call into them, so any field change alters how the enclosing
 * entry compares.
 */
package com.huawei.utraffic.cbb.ipfpm.path;

import com.utraffic.cbb.common.ipfpmpathview.model.NameAndValueString;

import java.math.BigInteger;
import java.util.List;

import lombok.Data;

@Data
public class CENode
{
    private String            postrServiceIP;         // IPFPM的生命服务IP
    
    private String            postrServiceMacAddr;    // IPFPM的生命服务mac地址

    /**
     * BigInteger keeps the ID free of the long range. equals below uses BigInteger.equals, which
     * compares numeric value, so two separate instances holding the same number match.
     */
    private BigInteger        poiDevID;		

    private String            postrConnectIfName;     // 采集设备直连接口名

    private String            postrConnectIfIP;		
    
    private List<NameAndValueString>  polstExtentPara;         // 扩展属性


    public String getPostrServiceIP()
    {
        return postrServiceIP;
    }

    public String getPostrServiceMacAddr()
    {
        return postrServiceMacAddr;
    }

    public BigInteger getPoiDevID()
    {
        return poiDevID;
    }

    public String getPostrConnectIfName()
    {
        return postrConnectIfName;
    }

    public String getPostrConnectIfIP()
    {
        return postrConnectIfIP;
    }

    /**
     * The stored list is handed out directly, so a caller that adds to the returned list changes
     * this node's equality and hash code as well.
     */
    public List<NameAndValueString> getPolstExtentPara()
    {
        return polstExtentPara;
    }


    public void setPostrServiceIP(String postrServiceIP)
    {
        this.postrServiceIP = postrServiceIP;
    }

    public void setPostrServiceMacAddr(String postrServiceMacAddr)
    {
        this.postrServiceMacAddr = postrServiceMacAddr;
    }

    public void setPoiDevID(BigInteger poiDevID)
    {
        this.poiDevID = poiDevID;
    }

    public void setPostrConnectIfName(String postrConnectIfName)
    {
        this.postrConnectIfName = postrConnectIfName;
    }

    public void setPostrConnectIfIP(String postrConnectIfIP)
    {
        this.postrConnectIfIP = postrConnectIfIP;
    }

    /**
     * The list reference is kept as given, and null is allowed. Avoid mutating a node, or the list
     * passed here, while the node sits as a key in a hash-based collection, because its hash code
     * would change underneath the map.
     */
    public void setPolstExtentPara(List<NameAndValueString> polstExtentPara)
    {
        this.polstExtentPara = polstExtentPara;
    }


    /**
     * Two nodes are equal only when all six fields match pairwise. A pair of nulls counts as a
     * match, while null against non-null does not.
     */
    @Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof CENode)) return false;
		final CENode other = (CENode) o;
		// Asking the other object's canEqual keeps equality symmetric if a subclass overrides
		// canEqual to refuse plain CENode instances.
		if (!other.canEqual((Object) this)) return false;
		final Object this$postrServiceIP = this.getPostrServiceIP();
		final Object other$postrServiceIP = other.getPostrServiceIP();
		if (this$postrServiceIP == null ? other$postrServiceIP != null : !this$postrServiceIP.equals(other$postrServiceIP)) return false;
		final Object this$postrServiceMacAddr = this.getPostrServiceMacAddr();
		final Object other$postrServiceMacAddr = other.getPostrServiceMacAddr();
		if (this$postrServiceMacAddr == null ? other$postrServiceMacAddr != null : !this$postrServiceMacAddr.equals(other$postrServiceMacAddr)) return false;
		final Object this$poiDevID = this.getPoiDevID();
		final Object other$poiDevID = other.getPoiDevID();
		if (this$poiDevID == null ? other$poiDevID != null : !this$poiDevID.equals(other$poiDevID)) return false;
		final Object this$postrConnectIfName = this.getPostrConnectIfName();
		final Object other$postrConnectIfName = other.getPostrConnectIfName();
		if (this$postrConnectIfName == null ? other$postrConnectIfName != null : !this$postrConnectIfName.equals(other$postrConnectIfName)) return false;
		final Object this$postrConnectIfIP = this.getPostrConnectIfIP();
		final Object other$postrConnectIfIP = other.getPostrConnectIfIP();
		if (this$postrConnectIfIP == null ? other$postrConnectIfIP != null : !this$postrConnectIfIP.equals(other$postrConnectIfIP)) return false;
		final Object this$polstExtentPara = this.getPolstExtentPara();
		final Object other$polstExtentPara = other.getPolstExtentPara();
		// List equality compares elements in order, so the same extension pairs in a different
		// order make the nodes unequal.
		if (this$polstExtentPara == null ? other$polstExtentPara != null : !this$polstExtentPara.equals(other$polstExtentPara)) return false;
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof CENode;
	}

	@Override
	public int hashCode() {
		// Each field folds in as result*59 plus its hash, or 43 for null. With all fields null the
		// first steps are 1 -> 102 -> 6061 -> 357642. Int arithmetic wraps silently on overflow.
		final int PRIME = 59;
		int result = 1;
		final Object $postrServiceIP = this.getPostrServiceIP();
		result = result * PRIME + ($postrServiceIP == null ? 43 : $postrServiceIP.hashCode());
		final Object $postrServiceMacAddr = this.getPostrServiceMacAddr();
		result = result * PRIME + ($postrServiceMacAddr == null ? 43 : $postrServiceMacAddr.hashCode());
		final Object $poiDevID = this.getPoiDevID();
		result = result * PRIME + ($poiDevID == null ? 43 : $poiDevID.hashCode());
		final Object $postrConnectIfName = this.getPostrConnectIfName();
		result = result * PRIME + ($postrConnectIfName == null ? 43 : $postrConnectIfName.hashCode());
		final Object $postrConnectIfIP = this.getPostrConnectIfIP();
		result = result * PRIME + ($postrConnectIfIP == null ? 43 : $postrConnectIfIP.hashCode());
		final Object $polstExtentPara = this.getPolstExtentPara();
		result = result * PRIME + ($polstExtentPara == null ? 43 : $polstExtentPara.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Null fields print as "null". The extension list prints through its own toString, and the
		// IP and MAC values appear verbatim in the text.
		return "CENode(postrServiceIP=" + this.getPostrServiceIP() + ", postrServiceMacAddr=" + this.getPostrServiceMacAddr() + ", poiDevID=" + this.getPoiDevID() + ", postrConnectIfName=" + this.getPostrConnectIfName() + ", postrConnectIfIP=" + this.getPostrConnectIfIP() + ", polstExtentPara=" + this.getPolstExtentPara() + ")";
	}
}
