/*
 * Mutable Jackson bean for the key nested in IPPathPW: receive and transmit labels, an int and a
 * string VCID, VC type, signal type, control word and extension pairs. Every int field has its
 * JSON name pinned on both the field and the setter; strVCID and poExtendPara keep their default
 * names. equals and hashCode cover all eight fields, which is what lets IPPathPW compare and hash
 * its key by value.
 */
package com.huawei.utraffic.cbb.ipfpm.path;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.utraffic.cbb.common.ipfpmpathview.model.NameAndValueString;

import java.util.List;

public class IPPathPWKey {
  @JsonProperty("iReceiveLabel")
  private int iReceiveLabel;
  @JsonProperty("iTransmitLabel")
  private int iTransmitLabel;
  @JsonProperty("iVCID")
  private int iVCID;
  @JsonProperty("iVCType")
  private int iVCType;
  /**
   * strVCID is stored and compared separately from iVCID, and nothing here keeps the two in step.
   * Two keys with the same iVCID but different strVCID values are therefore unequal.
   */
  private String strVCID;
  @JsonProperty("iSignalType")
  private int iSignalType;
  @JsonProperty("iControlWord")
  private int iControlWord;
  /**
   * The list reference is stored and returned as given, so changing the list after it has been set
   * changes this key's hash.
   */
  private List<NameAndValueString> poExtendPara;

  public int getIReceiveLabel() {
    return this.iReceiveLabel;
  }

  public int getITransmitLabel() {
    return this.iTransmitLabel;
  }

  public int getIVCID() {
    return this.iVCID;
  }

  public int getIVCType() {
    return this.iVCType;
  }

  public String getStrVCID() {
    return this.strVCID;
  }

  public int getISignalType() {
    return this.iSignalType;
  }

  public int getIControlWord() {
    return this.iControlWord;
  }

  public List<NameAndValueString> getPoExtendPara() {
    return this.poExtendPara;
  }

  @JsonProperty("iReceiveLabel")
  public void setIReceiveLabel(int iReceiveLabel) {
    this.iReceiveLabel = iReceiveLabel;
  }

  @JsonProperty("iTransmitLabel")
  public void setITransmitLabel(int iTransmitLabel) {
    this.iTransmitLabel = iTransmitLabel;
  }

  @JsonProperty("iVCID")
  public void setIVCID(int iVCID) {
    this.iVCID = iVCID;
  }

  @JsonProperty("iVCType")
  public void setIVCType(int iVCType) {
    this.iVCType = iVCType;
  }

  public void setStrVCID(String strVCID) {
    this.strVCID = strVCID;
  }

  @JsonProperty("iSignalType")
  public void setISignalType(int iSignalType) {
    this.iSignalType = iSignalType;
  }

  @JsonProperty("iControlWord")
  public void setIControlWord(int iControlWord) {
    this.iControlWord = iControlWord;
  }

  public void setPoExtendPara(List<NameAndValueString> poExtendPara) {
    this.poExtendPara = poExtendPara;
  }

  /**
   * Checks the ints first with a cheap !=, then the reference fields with null-aware equals. It
   * returns false at the first mismatch; two null strings or lists count as a match.
   */
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof IPPathPWKey)) {
      return false;
    }
    IPPathPWKey other = (IPPathPWKey) o;
    // Delegating to the other object's canEqual keeps the comparison symmetric when a subclass
    // narrows which types it will accept.
    if (!other.canEqual(this)) {
      return false;
    }
    if (getIReceiveLabel() != other.getIReceiveLabel()) {
      return false;
    }
    if (getITransmitLabel() != other.getITransmitLabel()) {
      return false;
    }
    if (getIVCID() != other.getIVCID()) {
      return false;
    }
    if (getIVCType() != other.getIVCType()) {
      return false;
    }
    Object this$strVCID = getStrVCID(), other$strVCID = other.getStrVCID();
    if (this$strVCID == null ? other$strVCID != null : !this$strVCID.equals(other$strVCID)) {
      return false;
    }
    if (getISignalType() != other.getISignalType()) {
      return false;
    }
    if (getIControlWord() != other.getIControlWord()) {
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
    return other instanceof IPPathPWKey;
  }

  /**
   * Uses the same field order as equals. Each step is result * 59 plus the int value, or plus the
   * field's hash, with 43 when the field is null. For example, iReceiveLabel=1 and
   * iTransmitLabel=2 give 1 * 59 + 1 = 60, then 60 * 59 + 2 = 3542.
   */
  public int hashCode() {
    int PRIME = 59;
    int result = 1;
    result = result * 59 + getIReceiveLabel();
    result = result * 59 + getITransmitLabel();
    result = result * 59 + getIVCID();
    result = result * 59 + getIVCType();
    Object $strVCID = getStrVCID();
    result = result * 59 + ($strVCID == null ? 43 : $strVCID.hashCode());
    result = result * 59 + getISignalType();
    result = result * 59 + getIControlWord();
    Object $poExtendPara = getPoExtendPara();
    result = result * 59 + ($poExtendPara == null ? 43 : $poExtendPara.hashCode());
    return result;
  }

  /**
   * Prints every field in declaration order; the list appears in its own bracketed toString form,
   * or as "null".
   */
  public String toString() {
    return "IPPathPWKey(iReceiveLabel=" + getIReceiveLabel() + ", iTransmitLabel="
        + getITransmitLabel() + ", iVCID=" + getIVCID() + ", iVCType=" + getIVCType() + ", strVCID="
        + getStrVCID() + ", iSignalType=" + getISignalType() + ", iControlWord="
        + getIControlWord() + ", poExtendPara=" + getPoExtendPara() + ")";
  }
}
