/*
 * Wraps an overall int result, starting at -1, together with a list of ErrInfo entries. Both are
 * plain settable fields. Equality compares the result by value and the list element by element in
 * order.
 */
package com.huawei.utraffic.cbb.ipfpm.path;

import java.util.List;

import lombok.Data;

@Data
public class ErrInfoReturn
{
	private  int    result = -1;
	/**
	 * Stays null until setErrList is called. Callers that iterate it need to handle that case.
	 */
	private  List<ErrInfo> errList;

    public ErrInfoReturn(){}

    public int getResult(){ return result; }

    public List<ErrInfo> getErrList()
    {
        return errList;
    }

    public void setResult(int result)
    {
        this.result = result;
    }

    public void setErrList(List<ErrInfo> errList)
    {
        this.errList = errList;
    }


    @Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof ErrInfoReturn)) return false;
		final ErrInfoReturn other = (ErrInfoReturn) o;
		if (!other.canEqual((Object) this)) return false;
		if (this.getResult() != other.getResult()) return false;
		final Object this$errList = this.getErrList();
		final Object other$errList = other.getErrList();
		if (this$errList == null ? other$errList != null : !this$errList.equals(other$errList)) return false;
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof ErrInfoReturn;
	}

	@Override
	public int hashCode() {
		// For a fresh instance, result -1 and a null list give 1*59-1=58, then 58*59+43=3465.
		final int PRIME = 59;
		int result = 1;
		result = result * PRIME + this.getResult();
		final Object $errList = this.getErrList();
		result = result * PRIME + ($errList == null ? 43 : $errList.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "ErrInfoReturn(result=" + this.getResult() + ", errList=" + this.getErrList() + ")";
	}
}
