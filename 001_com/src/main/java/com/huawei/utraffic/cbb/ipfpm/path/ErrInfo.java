/*
 * Describes one failed operation: a list of integer sub-object IDs, an object name, an int error
 * code and a text description. A new instance starts with an empty ID list, error code -1 and null
 * strings. Equality and hashing cover all four fields, and the int code is compared and hashed by
 * value. ErrInfoReturn collects these into its error list.
 */
package com.huawei.utraffic.cbb.ipfpm.path;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ErrInfo
{
	private   List<Integer> objID = new ArrayList<Integer>();     // 子对象标识，对象为整条路径时，字段无意义
	private   String  objName;	    // 对象名
	private   int     errCode;		// 错误码
	private   String  strOperDesc;	// 操作失败的描述信息

    /**
     * Resets the fields to fixed defaults, so a fresh instance always has a non-null, empty ID
     * list unless setObjID later stores null.
     */
    public ErrInfo(){
        this.objID          = new ArrayList<Integer>();
        this.objName        = null;
        this.errCode        = -1;
        this.strOperDesc    = null;
    }

    /**
     * Returns the live list, so callers fill IDs by adding to it. Those additions change this
     * object's equality and hash.
     */
    public List<Integer> getObjID()     { return objID;        }

    public String getObjName()          { return objName;      }

    public int getErrCode()             { return errCode;      }

    public String getStrOperDesc()      { return strOperDesc;  }


    /**
     * Replaces the list reference outright and accepts null. equals and hashCode treat a null list
     * as a distinct value.
     */
    public void setObjID(List<Integer> objID)           { this.objID = objID;         }

    public void setObjName(String   objName)            { this.objName = objName;     }

    public void setErrCode(int  errCode)		        { this.errCode = errCode;     }

    public void setStrOperDesc(String  strOperDesc)     { this.strOperDesc = strOperDesc; }


    @Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof ErrInfo)) return false;
		final ErrInfo other = (ErrInfo) o;
		if (!other.canEqual((Object) this)) return false;
		final Object this$objID = this.getObjID();
		final Object other$objID = other.getObjID();
		if (this$objID == null ? other$objID != null : !this$objID.equals(other$objID)) return false;
		final Object this$objName = this.getObjName();
		final Object other$objName = other.getObjName();
		if (this$objName == null ? other$objName != null : !this$objName.equals(other$objName)) return false;
		// Compared with != because the code is a primitive int, unlike the reference fields around
		// it.
		if (this.getErrCode() != other.getErrCode()) return false;
		final Object this$strOperDesc = this.getStrOperDesc();
		final Object other$strOperDesc = other.getStrOperDesc();
		if (this$strOperDesc == null ? other$strOperDesc != null : !this$strOperDesc.equals(other$strOperDesc)) return false;
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof ErrInfo;
	}

	@Override
	public int hashCode() {
		// For a default instance: the empty ID list hashes to 1, giving 1*59+1=60, then
		// 60*59+43=3583 for the null name, then 3583*59-1=211396 for code -1, and finally
		// 211396*59+43=12472407 for the null description.
		final int PRIME = 59;
		int result = 1;
		final Object $objID = this.getObjID();
		result = result * PRIME + ($objID == null ? 43 : $objID.hashCode());
		final Object $objName = this.getObjName();
		result = result * PRIME + ($objName == null ? 43 : $objName.hashCode());
		result = result * PRIME + this.getErrCode();
		final Object $strOperDesc = this.getStrOperDesc();
		result = result * PRIME + ($strOperDesc == null ? 43 : $strOperDesc.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "ErrInfo(objID=" + this.getObjID() + ", objName=" + this.getObjName() + ", errCode=" + this.getErrCode() + ", strOperDesc=" + this.getStrOperDesc() + ")";
	}
}
