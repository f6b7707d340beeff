/*
 * Mutable bean for one IPPathPW JSON object: interface name, peer IP, type and status codes,
 * tunnel policy and extension pairs, plus a nested IPPathPWKey. Jackson fills it through the
 * setters. equals, hashCode and toString all walk the same eight fields in the same order, and
 * they compare the nested key and list by value. As a result, two instances built from the same
 * data compare equal and hash alike.
 */
package com.huawei.utraffic.cbb.ipfpm.path;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.utraffic.cbb.common.ipfpmpathview.model.NameAndValueString;

import java.util.List;

public class IPPathPW {
  private String strIfName;
  /**
   * Starts as an empty IPPathPWKey, so getMKey returns a non-null key unless a null is set through
   * setMKey.
   */
  @JsonProperty("mKey")
  private IPPathPWKey mKey = new IPPathPWKey();
  private String strPeerIP;
  private int enumPWType;
  /**
   * The explicit names on mKey, iRunningStatus and iWorkStatus sit on both the field and the
   * setter, so the JSON keys stay exactly as written. Without them, Jackson's default naming would
   * lowercase the leading capitals taken from getters such as getMKey or getIRunningStatus.
   */
  @JsonProperty("iRunningStatus")
  private int iRunningStatus;
  private String strTunnelPolicy;
  @JsonProperty("iWorkStatus")
  private int iWorkStatus;
  /**
   * The setter stores the caller's list reference and the getter hands back that same reference.
   * Later changes to the list therefore change the results of equals and hashCode.
   */
  private List<NameAndValueString> poExtendPara;

  public String getStrIfName() {
    return this.strIfName;
  }

  public IPPathPWKey getMKey() {
    return this.mKey;
  }

  public String getStrPeerIP() {
    return this.strPeerIP;
  }

  public int getEnumPWType() {
    return this.enumPWType;
  }

  public int getIRunningStatus() {
    return this.iRunningStatus;
  }

  public String getStrTunnelPolicy() {
    return this.strTunnelPolicy;
  }

  public int getIWorkStatus() {
    return this.iWorkStatus;
  }

  public List<NameAndValueString> getPoExtendPara() {
    return this.poExtendPara;
  }

  public void setStrIfName(String strIfName) {
    this.strIfName = strIfName;
  }

  @JsonProperty("mKey")
  public void setMKey(IPPathPWKey mKey) {
    this.mKey = mKey;
  }

  public void setStrPeerIP(String strPeerIP) {
    this.strPeerIP = strPeerIP;
  }

  public void setEnumPWType(int enumPWType) {
    this.enumPWType = enumPWType;
  }

  @JsonProperty("iRunningStatus")
  public void setIRunningStatus(int iRunningStatus) {
    this.iRunningStatus = iRunningStatus;
  }

  public void setStrTunnelPolicy(String strTunnelPolicy) {
    this.strTunnelPolicy = strTunnelPolicy;
  }

  @JsonProperty("iWorkStatus")
  public void setIWorkStatus(int iWorkStatus) {
    this.iWorkStatus = iWorkStatus;
  }

  public void setPoExtendPara(List<NameAndValueString> poExtendPara) {
    this.poExtendPara = poExtendPara;
  }

  /**
   * Compares the fields one by one and returns false at the first difference. Two null references
   * count as equal; otherwise each value's own equals decides. This makes mKey a deep comparison
   * and poExtendPara an element-by-element, in-order comparison.
   */
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof IPPathPW)) {
      return false;
    }
    IPPathPW other = (IPPathPW) o;
    // Asking the other object's canEqual lets a subclass that narrows canEqual refuse equality
    // with a plain IPPathPW, which keeps equals symmetric.
    if (!other.canEqual(this)) {
      return false;
    }
    Object this$strIfName = getStrIfName(), other$strIfName = other.getStrIfName();
    if (this$strIfName == null ? other$strIfName != null : !this$strIfName.equals(other$strIfName)) {
      return false;
    }
    Object this$mKey = getMKey(), other$mKey = other.getMKey();
    if (this$mKey == null ? other$mKey != null : !this$mKey.equals(other$mKey)) {
      return false;
    }
    Object this$strPeerIP = getStrPeerIP(), other$strPeerIP = other.getStrPeerIP();
    if (this$strPeerIP == null ? other$strPeerIP != null : !this$strPeerIP.equals(other$strPeerIP)) {
      return false;
    }
    if (getEnumPWType() != other.getEnumPWType()) {
      return false;
    }
    if (getIRunningStatus() != other.getIRunningStatus()) {
      return false;
    }
    Object this$strTunnelPolicy = getStrTunnelPolicy(),
        other$strTunnelPolicy = other.getStrTunnelPolicy();
    if (this$strTunnelPolicy == null
        ? other$strTunnelPolicy != null : !this$strTunnelPolicy.equals(other$strTunnelPolicy)) {
      return false;
    }
    if (getIWorkStatus() != other.getIWorkStatus()) {
      return false;
    }
    Object this$poExtendPara = getPoExtendPara(), other$poExtendPara = other.getPoExtendPara();
    if (this$poExtendPara == null
        ? other$poExtendPara != null : !this$poExtendPara.equals(other$poExtendPara)) {
      return false;
    }
    return true;
  }

  protected boolean canEqual(Object other) {
    return other instanceof IPPathPW;
  }

  /**
   * Folds the same fields as equals, in the same order, as result = result * 59 + fieldHash, using
   * 43 for a null reference. For example, a null strIfName gives 1 * 59 + 43 = 102 after the first
   * step. Overflow in later steps wraps silently.
   */
  public int hashCode() {
    int PRIME = 59;
    int result = 1;
    Object $strIfName = getStrIfName();
    result = result * 59 + ($strIfName == null ? 43 : $strIfName.hashCode());
    Object $mKey = getMKey();
    result = result * 59 + ($mKey == null ? 43 : $mKey.hashCode());
    Object $strPeerIP = getStrPeerIP();
    result = result * 59 + ($strPeerIP == null ? 43 : $strPeerIP.hashCode());
    result = result * 59 + getEnumPWType();
    result = result * 59 + getIRunningStatus();
    Object $strTunnelPolicy = getStrTunnelPolicy();
    result = result * 59 + ($strTunnelPolicy == null ? 43 : $strTunnelPolicy.hashCode());
    result = result * 59 + getIWorkStatus();
    Object $poExtendPara = getPoExtendPara();
    result = result * 59 + ($poExtendPara == null ? 43 : $poExtendPara.hashCode());
    return result;
  }

  /**
   * Null fields print as "null", while mKey and poExtendPara print through their own toString, so
   * the key's text appears nested inside this one.
   */
  public String toString() {
    return "IPPathPW(strIfName=" + getStrIfName() + ", mKey=" + getMKey() + ", strPeerIP="
        + getStrPeerIP() + ", enumPWType=" + getEnumPWType() + ", iRunningStatus="
        + getIRunningStatus() + ", strTunnelPolicy=" + getStrTunnelPolicy() + ", iWorkStatus="
        + getIWorkStatus() + ", poExtendPara=" + getPoExtendPara() + ")";
  }
}
