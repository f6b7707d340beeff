/*
 * Mutable Jackson bean with a group id, two mirrored ends called left and right, and a list of
 * extension pairs. Each end has a device id, device name, interface name, work type and work
 * interface status. The int fields have their JSON names pinned on both the field and the setter,
 * while the strings and the list take default names from their getters. equals, hashCode and
 * toString all walk the twelve fields in declaration order: group id, the left block, the right
 * block, then the list.
 */
package com.huawei.utraffic.cbb.ipfpm.path;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.utraffic.cbb.common.ipfpmpathview.model.NameAndValueString;

import java.util.List;

public class IPPathTPEaps {
  @JsonProperty("iApsGroupID")
  private int iApsGroupID;
  /**
   * The left-side fields are mirrored one for one by the right-side fields. The code treats the
   * two sides as fixed positions, so an object with its left and right values swapped is not equal
   * to the original.
   */
  @JsonProperty("iLeftDevID")
  private int iLeftDevID;
  /**
   * The string fields have no explicit JSON name. Their getters begin with a lowercase-led name
   * such as getStrLeftDevName, which makes Jackson's default property name match the field name.
   */
  private String strLeftDevName;
  private String strLeftIfName;
  @JsonProperty("iLeftWorkType")
  private int iLeftWorkType;
  @JsonProperty("iLeftWorkIfStatus")
  private int iLeftWorkIfStatus;
  @JsonProperty("iRightDevID")
  private int iRightDevID;
  private String strRightDevName;
  private String strRightIfName;
  @JsonProperty("iRightWorkType")
  private int iRightWorkType;
  @JsonProperty("iRightWorkIfStatus")
  private int iRightWorkIfStatus;
  /**
   * The setter keeps the caller's list reference and the getter returns it unchanged. Changing the
   * list afterwards alters equality and the hash.
   */
  private List<NameAndValueString> poExtendPara;

  public int getIApsGroupID() {
    return this.iApsGroupID;
  }

  public int getILeftDevID() {
    return this.iLeftDevID;
  }

  public String getStrLeftDevName() {
    return this.strLeftDevName;
  }

  public String getStrLeftIfName() {
    return this.strLeftIfName;
  }

  public int getILeftWorkType() {
    return this.iLeftWorkType;
  }

  public int getILeftWorkIfStatus() {
    return this.iLeftWorkIfStatus;
  }

  public int getIRightDevID() {
    return this.iRightDevID;
  }

  public String getStrRightDevName() {
    return this.strRightDevName;
  }

  public String getStrRightIfName() {
    return this.strRightIfName;
  }

  public int getIRightWorkType() {
    return this.iRightWorkType;
  }

  public int getIRightWorkIfStatus() {
    return this.iRightWorkIfStatus;
  }

  public List<NameAndValueString> getPoExtendPara() {
    return this.poExtendPara;
  }

  @JsonProperty("iApsGroupID")
  public void setIApsGroupID(int iApsGroupID) {
    this.iApsGroupID = iApsGroupID;
  }

  @JsonProperty("iLeftDevID")
  public void setILeftDevID(int iLeftDevID) {
    this.iLeftDevID = iLeftDevID;
  }

  public void setStrLeftDevName(String strLeftDevName) {
    this.strLeftDevName = strLeftDevName;
  }

  public void setStrLeftIfName(String strLeftIfName) {
    this.strLeftIfName = strLeftIfName;
  }

  @JsonProperty("iLeftWorkType")
  public void setILeftWorkType(int iLeftWorkType) {
    this.iLeftWorkType = iLeftWorkType;
  }

  @JsonProperty("iLeftWorkIfStatus")
  public void setILeftWorkIfStatus(int iLeftWorkIfStatus) {
    this.iLeftWorkIfStatus = iLeftWorkIfStatus;
  }

  @JsonProperty("iRightDevID")
  public void setIRightDevID(int iRightDevID) {
    this.iRightDevID = iRightDevID;
  }

  public void setStrRightDevName(String strRightDevName) {
    this.strRightDevName = strRightDevName;
  }

  public void setStrRightIfName(String strRightIfName) {
    this.strRightIfName = strRightIfName;
  }

  @JsonProperty("iRightWorkType")
  public void setIRightWorkType(int iRightWorkType) {
    this.iRightWorkType = iRightWorkType;
  }

  @JsonProperty("iRightWorkIfStatus")
  public void setIRightWorkIfStatus(int iRightWorkIfStatus) {
    this.iRightWorkIfStatus = iRightWorkIfStatus;
  }

  public void setPoExtendPara(List<NameAndValueString> poExtendPara) {
    this.poExtendPara = poExtendPara;
  }

  /**
   * Compares the fields in declaration order and stops at the first mismatch. Ints are compared
   * with !=, and strings and the list with null-aware equals, so two nulls match while a null and
   * a non-null do not.
   */
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof IPPathTPEaps)) {
      return false;
    }
    IPPathTPEaps other = (IPPathTPEaps) o;
    // Letting the other object's canEqual decide keeps equals symmetric if a subclass narrows the
    // types it accepts.
    if (!other.canEqual(this)) {
      return false;
    }
    // The group id is compared first, so objects from different groups are rejected before any
    // string is examined.
    if (getIApsGroupID() != other.getIApsGroupID()) {
      return false;
    }
    if (getILeftDevID() != other.getILeftDevID()) {
      return false;
    }
    Object this$strLeftDevName = getStrLeftDevName(),
        other$strLeftDevName = other.getStrLeftDevName();
    if (this$strLeftDevName == null
        ? other$strLeftDevName != null : !this$strLeftDevName.equals(other$strLeftDevName)) {
      return false;
    }
    Object this$strLeftIfName = getStrLeftIfName(),
        other$strLeftIfName = other.getStrLeftIfName();
    if (this$strLeftIfName == null
        ? other$strLeftIfName != null : !this$strLeftIfName.equals(other$strLeftIfName)) {
      return false;
    }
    if (getILeftWorkType() != other.getILeftWorkType()) {
      return false;
    }
    if (getILeftWorkIfStatus() != other.getILeftWorkIfStatus()) {
      return false;
    }
    if (getIRightDevID() != other.getIRightDevID()) {
      return false;
    }
    Object this$strRightDevName = getStrRightDevName(),
        other$strRightDevName = other.getStrRightDevName();
    if (this$strRightDevName == null
        ? other$strRightDevName != null : !this$strRightDevName.equals(other$strRightDevName)) {
      return false;
    }
    Object this$strRightIfName = getStrRightIfName(),
        other$strRightIfName = other.getStrRightIfName();
    if (this$strRightIfName == null
        ? other$strRightIfName != null : !this$strRightIfName.equals(other$strRightIfName)) {
      return false;
    }
    if (getIRightWorkType() != other.getIRightWorkType()) {
      return false;
    }
    if (getIRightWorkIfStatus() != other.getIRightWorkIfStatus()) {
      return false;
    }
    // List equality is element by element and in order. The same pairs in a different order
    // therefore make the two objects unequal.
    Object this$poExtendPara = getPoExtendPara(), other$poExtendPara = other.getPoExtendPara();
    if (this$poExtendPara == null
        ? other$poExtendPara != null : !this$poExtendPara.equals(other$poExtendPara)) {
      return false;
    }
    return true;
  }

  protected boolean canEqual(Object other) {
    return other instanceof IPPathTPEaps;
  }

  /**
   * Folds each field as result * 59 plus its value or hash, using 43 for null, in the same order
   * as equals. For example, iApsGroupID=3, iLeftDevID=0 and a null strLeftDevName give 1 * 59 + 3
   * = 62, then 62 * 59 + 0 = 3658, then 3658 * 59 + 43 = 215865. Later steps wrap on int overflow.
   */
  public int hashCode() {
    int PRIME = 59;
    int result = 1;
    result = result * 59 + getIApsGroupID();
    result = result * 59 + getILeftDevID();
    Object $strLeftDevName = getStrLeftDevName();
    result = result * 59 + ($strLeftDevName == null ? 43 : $strLeftDevName.hashCode());
    Object $strLeftIfName = getStrLeftIfName();
    result = result * 59 + ($strLeftIfName == null ? 43 : $strLeftIfName.hashCode());
    result = result * 59 + getILeftWorkType();
    result = result * 59 + getILeftWorkIfStatus();
    result = result * 59 + getIRightDevID();
    Object $strRightDevName = getStrRightDevName();
    result = result * 59 + ($strRightDevName == null ? 43 : $strRightDevName.hashCode());
    Object $strRightIfName = getStrRightIfName();
    result = result * 59 + ($strRightIfName == null ? 43 : $strRightIfName.hashCode());
    result = result * 59 + getIRightWorkType();
    result = result * 59 + getIRightWorkIfStatus();
    Object $poExtendPara = getPoExtendPara();
    result = result * 59 + ($poExtendPara == null ? 43 : $poExtendPara.hashCode());
    return result;
  }

  /**
   * Lists all twelve fields in declaration order, so the left block always appears before the
   * right block. Null strings and a null list print as "null".
   */
  public String toString() {
    return "IPPathTPEaps(iApsGroupID=" + getIApsGroupID() + ", iLeftDevID=" + getILeftDevID()
        + ", strLeftDevName=" + getStrLeftDevName() + ", strLeftIfName=" + getStrLeftIfName()
        + ", iLeftWorkType=" + getILeftWorkType() + ", iLeftWorkIfStatus="
        + getILeftWorkIfStatus() + ", iRightDevID=" + getIRightDevID() + ", strRightDevName="
        + getStrRightDevName() + ", strRightIfName=" + getStrRightIfName() + ", iRightWorkType="
        + getIRightWorkType() + ", iRightWorkIfStatus=" + getIRightWorkIfStatus()
        + ", poExtendPara=" + getPoExtendPara() + ")";
  }
}
