/*
 * Mutable Jackson bean carrying a session id and count, a result object, one PathInfoV2 path and a
 * list of extension pairs. All five fields have their JSON names pinned on both the field and the
 * setter, so the wire keys match the field names exactly. equals, hashCode and toString cover the
 * five fields in declaration order. They defer to ErrInfoReturn, PathInfoV2 and the list for the
 * nested values.
 */
package com.huawei.utraffic.cbb.ipfpm.path;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.utraffic.cbb.common.ipfpmpathview.model.NameAndValueString;

import java.util.List;

public class IPPathQueryNotifyV2 {
  @JsonProperty("strSessionID")
  private String strSessionID;
  @JsonProperty("iSessionCnt")
  private int iSessionCnt;
  /**
   * Starts as a fresh ErrInfoReturn, so getOResult is non-null until a null is set. mIPPath, by
   * contrast, starts null.
   */
  @JsonProperty("oResult")
  private ErrInfoReturn oResult = new ErrInfoReturn();
  @JsonProperty("mIPPath")
  private PathInfoV2 mIPPath;
  /**
   * The list reference is kept as given, so later changes to it show up in equals and hashCode.
   */
  @JsonProperty("polstExtentPara")
  private List<NameAndValueString> polstExtentPara;

  public String getStrSessionID() {
    return this.strSessionID;
  }

  public int getISessionCnt() {
    return this.iSessionCnt;
  }

  public ErrInfoReturn getOResult() {
    return this.oResult;
  }

  public PathInfoV2 getMIPPath() {
    return this.mIPPath;
  }

  public List<NameAndValueString> getPolstExtentPara() {
    return this.polstExtentPara;
  }

  @JsonProperty("strSessionID")
  public void setStrSessionID(String strSessionID) {
    this.strSessionID = strSessionID;
  }

  @JsonProperty("iSessionCnt")
  public void setISessionCnt(int iSessionCnt) {
    this.iSessionCnt = iSessionCnt;
  }

  @JsonProperty("oResult")
  public void setOResult(ErrInfoReturn oResult) {
    this.oResult = oResult;
  }

  @JsonProperty("mIPPath")
  public void setMIPPath(PathInfoV2 mIPPath) {
    this.mIPPath = mIPPath;
  }

  @JsonProperty("polstExtentPara")
  public void setPolstExtentPara(List<NameAndValueString> polstExtentPara) {
    this.polstExtentPara = polstExtentPara;
  }

  /**
   * Returns false at the first differing field. Null and null count as equal, while nested objects
   * compare through their own equals, so the result depends on how ErrInfoReturn and PathInfoV2
   * define equality.
   */
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof IPPathQueryNotifyV2)) {
      return false;
    }
    IPPathQueryNotifyV2 other = (IPPathQueryNotifyV2) o;
    // Calling canEqual on the other side lets a subclass refuse equality with a base instance,
    // keeping a.equals(b) and b.equals(a) in agreement.
    if (!other.canEqual(this)) {
      return false;
    }
    Object this$strSessionID = getStrSessionID(), other$strSessionID = other.getStrSessionID();
    if (this$strSessionID == null
        ? other$strSessionID != null : !this$strSessionID.equals(other$strSessionID)) {
      return false;
    }
    if (getISessionCnt() != other.getISessionCnt()) {
      return false;
    }
    Object this$oResult = getOResult(), other$oResult = other.getOResult();
    if (this$oResult == null
        ? other$oResult != null : !this$oResult.equals(other$oResult)) {
      return false;
    }
    Object this$mIPPath = getMIPPath(), other$mIPPath = other.getMIPPath();
    if (this$mIPPath == null
        ? other$mIPPath != null : !this$mIPPath.equals(other$mIPPath)) {
      return false;
    }
    Object this$polstExtentPara = getPolstExtentPara(),
        other$polstExtentPara = other.getPolstExtentPara();
    if (this$polstExtentPara == null
        ? other$polstExtentPara != null : !this$polstExtentPara.equals(other$polstExtentPara)) {
      return false;
    }
    return true;
  }

  protected boolean canEqual(Object other) {
    return other instanceof IPPathQueryNotifyV2;
  }

  /**
   * Combines the fields in equals order as result * 59 plus each hash, using 43 for null. For
   * example, a null strSessionID and iSessionCnt=2 give 102 and then 102 * 59 + 2 = 6020.
   */
  public int hashCode() {
    int PRIME = 59;
    int result = 1;
    Object $strSessionID = getStrSessionID();
    result = result * 59 + ($strSessionID == null ? 43 : $strSessionID.hashCode());
    result = result * 59 + getISessionCnt();
    Object $oResult = getOResult();
    result = result * 59 + ($oResult == null ? 43 : $oResult.hashCode());
    Object $mIPPath = getMIPPath();
    result = result * 59 + ($mIPPath == null ? 43 : $mIPPath.hashCode());
    Object $polstExtentPara = getPolstExtentPara();
    result = result * 59 + ($polstExtentPara == null ? 43 : $polstExtentPara.hashCode());
    return result;
  }

  /**
   * Nested objects are printed through their own toString; null fields print as "null".
   */
  public String toString() {
    return "IPPathQueryNotifyV2(strSessionID=" + getStrSessionID() + ", iSessionCnt="
        + getISessionCnt() + ", oResult=" + getOResult() + ", mIPPath=" + getMIPPath()
        + ", polstExtentPara=" + getPolstExtentPara() + ")";
  }
}
