/*
 * Holds the matching criteria for one traffic flow: protocol, DSCP, source and destination address
 * with mask lengths, and begin/end port bounds for both source and destination. Every numeric
 * field is a boxed Integer, so null can stand for "not set", separately from zero. The setters
 * store values as given, with no range, ordering or format checks. Equality and hashing span all
 * ten fields, so two descriptions match only when every criterion, including which ones are unset,
 * is identical.
 */
package com.huawei.utraffic.cbb.ipfpm.path;

import lombok.Data;

/**
 * 子对象: IPFPMFlowFeatureInfo(流特征信息)
 */
@Data
public class IPFPMFlowFeatureInfo
{
    /**
     * Boxed so the field can be left null. Compare it through equals rather than ==, since == on
     * Integer compares object identity.
     */
    private Integer poiFlowProtocol;     //UINT32(协议类型)
    private Integer poiFlowDscp;    //UINT32(服务等级)
    /**
     * Kept as a plain string with no parsing, so two textual forms of the same address compare as
     * different.
     */
    private String  strFlowSrcAddr; //IP地址(源IP地址)
    private Integer poiFlowSrcMaskLen;  //UINT32(源IP地址的掩码长度)
    private String  strFlowDstAddr; //IP地址(目的IP地址)
    private Integer poiFlowDstMaskLen;  //UINT32(目的IP地址的掩码长度)
    /**
     * Nothing here enforces begin <= end, and nothing ties the port fields to the protocol value.
     * Any such rule has to be applied by whoever fills the object.
     */
    private Integer poiFlowSrcPortBgn;  //UINT32(源端口号起始值，protocol为tcp/udp是才有意义)
    private Integer poiFlowSrcPortEnd;  //UINT32(源端口号终止值，protocol为tcp/udp是才有意义)
    private Integer poiFlowDstPortBgn;  //UINT32(目的端口号起始值，protocol为tcp/udp是才有意义)
    private Integer poiFlowDstPortEnd;  //UINT32(目的端口号终止值，protocol为tcp/udp是才有意义)


    public Integer getPoiFlowProtocol()         { return poiFlowProtocol;       }
    public Integer getPoiFlowDscp()             { return poiFlowDscp;           }
    public String  getStrFlowSrcAddr()          { return strFlowSrcAddr;        }
    public Integer getPoiFlowSrcMaskLen()       { return poiFlowSrcMaskLen;     }
    public String  getStrFlowDstAddr()          { return strFlowDstAddr;        }
    public Integer getPoiFlowDstMaskLen()       { return poiFlowDstMaskLen;     }
    public Integer getPoiFlowSrcPortBgn()       { return poiFlowSrcPortBgn;     }
    public Integer getPoiFlowSrcPortEnd()       { return poiFlowSrcPortEnd;     }
    public Integer getPoiFlowDstPortBgn()       { return poiFlowDstPortBgn;     }
    public Integer getPoiFlowDstPortEnd()       { return poiFlowDstPortEnd;     }

    /**
     * Every setter accepts null and overwrites the previous value. Unboxing a null field into an
     * int elsewhere would throw NullPointerException.
     */
    public void setPoiFlowProtocol(Integer poiFlowProtocol)     {this.poiFlowProtocol = poiFlowProtocol;    }
    public void setPoiFlowDscp(Integer poiFlowDscp)             {this.poiFlowDscp = poiFlowDscp;        }
    public void setStrFlowSrcAddr(String strFlowSrcAddr)        {this.strFlowSrcAddr = strFlowSrcAddr;      }
    public void setPoiFlowSrcMaskLen(Integer poiFlowSrcMaskLen) {this.poiFlowSrcMaskLen = poiFlowSrcMaskLen;}
    public void setStrFlowDstAddr(String strFlowDstAddr)        {this.strFlowDstAddr = strFlowDstAddr;      }
    public void setPoiFlowDstMaskLen(Integer poiFlowDstMaskLen) {this.poiFlowDstMaskLen = poiFlowDstMaskLen;}
    public void setPoiFlowSrcPortBgn(Integer poiFlowSrcPortBgn) {this.poiFlowSrcPortBgn = poiFlowSrcPortBgn;}
    public void setPoiFlowSrcPortEnd(Integer poiFlowSrcPortEnd) {this.poiFlowSrcPortEnd = poiFlowSrcPortEnd;}
    public void setPoiFlowDstPortBgn(Integer poiFlowDstPortBgn) {this.poiFlowDstPortBgn = poiFlowDstPortBgn;}
    public void setPoiFlowDstPortEnd(Integer poiFlowDstPortEnd) {this.poiFlowDstPortEnd = poiFlowDstPortEnd;}


    /**
     * Each field is compared null-safely with equals, so an unset field matches only another unset
     * field, and 0 differs from null.
     */
    @Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof IPFPMFlowFeatureInfo)) return false;
		final IPFPMFlowFeatureInfo other = (IPFPMFlowFeatureInfo) o;
		// Asking the other object's canEqual keeps the relation symmetric if a subclass restricts
		// what it considers comparable.
		if (!other.canEqual((Object) this)) return false;
		final Object this$poiFlowProtocol = this.getPoiFlowProtocol();
		final Object other$poiFlowProtocol = other.getPoiFlowProtocol();
		if (this$poiFlowProtocol == null ? other$poiFlowProtocol != null : !this$poiFlowProtocol.equals(other$poiFlowProtocol)) return false;
		final Object this$poiFlowDscp = this.getPoiFlowDscp();
		final Object other$poiFlowDscp = other.getPoiFlowDscp();
		if (this$poiFlowDscp == null ? other$poiFlowDscp != null : !this$poiFlowDscp.equals(other$poiFlowDscp)) return false;
		final Object this$strFlowSrcAddr = this.getStrFlowSrcAddr();
		final Object other$strFlowSrcAddr = other.getStrFlowSrcAddr();
		if (this$strFlowSrcAddr == null ? other$strFlowSrcAddr != null : !this$strFlowSrcAddr.equals(other$strFlowSrcAddr)) return false;
		final Object this$poiFlowSrcMaskLen = this.getPoiFlowSrcMaskLen();
		final Object other$poiFlowSrcMaskLen = other.getPoiFlowSrcMaskLen();
		if (this$poiFlowSrcMaskLen == null ? other$poiFlowSrcMaskLen != null : !this$poiFlowSrcMaskLen.equals(other$poiFlowSrcMaskLen)) return false;
		final Object this$strFlowDstAddr = this.getStrFlowDstAddr();
		final Object other$strFlowDstAddr = other.getStrFlowDstAddr();
		if (this$strFlowDstAddr == null ? other$strFlowDstAddr != null : !this$strFlowDstAddr.equals(other$strFlowDstAddr)) return false;
		final Object this$poiFlowDstMaskLen = this.getPoiFlowDstMaskLen();
		final Object other$poiFlowDstMaskLen = other.getPoiFlowDstMaskLen();
		if (this$poiFlowDstMaskLen == null ? other$poiFlowDstMaskLen != null : !this$poiFlowDstMaskLen.equals(other$poiFlowDstMaskLen)) return false;
		final Object this$poiFlowSrcPortBgn = this.getPoiFlowSrcPortBgn();
		final Object other$poiFlowSrcPortBgn = other.getPoiFlowSrcPortBgn();
		// Port bounds are compared one by one, so ranges like 10-20 and 10-21 count as different
		// even when they overlap.
		if (this$poiFlowSrcPortBgn == null ? other$poiFlowSrcPortBgn != null : !this$poiFlowSrcPortBgn.equals(other$poiFlowSrcPortBgn)) return false;
		final Object this$poiFlowSrcPortEnd = this.getPoiFlowSrcPortEnd();
		final Object other$poiFlowSrcPortEnd = other.getPoiFlowSrcPortEnd();
		if (this$poiFlowSrcPortEnd == null ? other$poiFlowSrcPortEnd != null : !this$poiFlowSrcPortEnd.equals(other$poiFlowSrcPortEnd)) return false;
		final Object this$poiFlowDstPortBgn = this.getPoiFlowDstPortBgn();
		final Object other$poiFlowDstPortBgn = other.getPoiFlowDstPortBgn();
		if (this$poiFlowDstPortBgn == null ? other$poiFlowDstPortBgn != null : !this$poiFlowDstPortBgn.equals(other$poiFlowDstPortBgn)) return false;
		final Object this$poiFlowDstPortEnd = this.getPoiFlowDstPortEnd();
		final Object other$poiFlowDstPortEnd = other.getPoiFlowDstPortEnd();
		if (this$poiFlowDstPortEnd == null ? other$poiFlowDstPortEnd != null : !this$poiFlowDstPortEnd.equals(other$poiFlowDstPortEnd)) return false;
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof IPFPMFlowFeatureInfo;
	}

	@Override
	public int hashCode() {
		// Integer hashes to its own value and null contributes 43. With poiFlowProtocol = 1 and
		// the rest null, the first steps are 1*59+1=60, then 60*59+43=3583. Across ten fields the
		// int wraps on overflow without error.
		final int PRIME = 59;
		int result = 1;
		final Object $poiFlowProtocol = this.getPoiFlowProtocol();
		result = result * PRIME + ($poiFlowProtocol == null ? 43 : $poiFlowProtocol.hashCode());
		final Object $poiFlowDscp = this.getPoiFlowDscp();
		result = result * PRIME + ($poiFlowDscp == null ? 43 : $poiFlowDscp.hashCode());
		final Object $strFlowSrcAddr = this.getStrFlowSrcAddr();
		result = result * PRIME + ($strFlowSrcAddr == null ? 43 : $strFlowSrcAddr.hashCode());
		final Object $poiFlowSrcMaskLen = this.getPoiFlowSrcMaskLen();
		result = result * PRIME + ($poiFlowSrcMaskLen == null ? 43 : $poiFlowSrcMaskLen.hashCode());
		final Object $strFlowDstAddr = this.getStrFlowDstAddr();
		result = result * PRIME + ($strFlowDstAddr == null ? 43 : $strFlowDstAddr.hashCode());
		final Object $poiFlowDstMaskLen = this.getPoiFlowDstMaskLen();
		result = result * PRIME + ($poiFlowDstMaskLen == null ? 43 : $poiFlowDstMaskLen.hashCode());
		final Object $poiFlowSrcPortBgn = this.getPoiFlowSrcPortBgn();
		result = result * PRIME + ($poiFlowSrcPortBgn == null ? 43 : $poiFlowSrcPortBgn.hashCode());
		final Object $poiFlowSrcPortEnd = this.getPoiFlowSrcPortEnd();
		result = result * PRIME + ($poiFlowSrcPortEnd == null ? 43 : $poiFlowSrcPortEnd.hashCode());
		final Object $poiFlowDstPortBgn = this.getPoiFlowDstPortBgn();
		result = result * PRIME + ($poiFlowDstPortBgn == null ? 43 : $poiFlowDstPortBgn.hashCode());
		final Object $poiFlowDstPortEnd = this.getPoiFlowDstPortEnd();
		result = result * PRIME + ($poiFlowDstPortEnd == null ? 43 : $poiFlowDstPortEnd.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Prints every criterion in declaration order, with unset fields shown as "null", which
		// makes it easy to see which criteria were never filled in.
		return "IPFPMFlowFeatureInfo(poiFlowProtocol=" + this.getPoiFlowProtocol() + ", poiFlowDscp=" + this.getPoiFlowDscp() + ", strFlowSrcAddr=" + this.getStrFlowSrcAddr() + ", poiFlowSrcMaskLen=" + this.getPoiFlowSrcMaskLen() + ", strFlowDstAddr=" + this.getStrFlowDstAddr() + ", poiFlowDstMaskLen=" + this.getPoiFlowDstMaskLen() + ", poiFlowSrcPortBgn=" + this.getPoiFlowSrcPortBgn() + ", poiFlowSrcPortEnd=" + this.getPoiFlowSrcPortEnd() + ", poiFlowDstPortBgn=" + this.getPoiFlowDstPortBgn() + ", poiFlowDstPortEnd=" + this.getPoiFlowDstPortEnd() + ")";
	}
}
