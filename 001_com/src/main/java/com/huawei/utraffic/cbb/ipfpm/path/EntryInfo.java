/*
 * Groups a PENode, a CENode and a list of name/value extension pairs into one entry, with no
 * behaviour beyond storing them. Equality, hashing and toString delegate to the contained objects,
 * so an entry compares by the full content of its CENode rather than by reference. Any field may
 * be null, and the null-safe checks below accept that.
 */
package com.huawei.utraffic.cbb.ipfpm.path;

import com.utraffic.cbb.common.ipfpmpathview.model.NameAndValueString;

import java.util.List;

import lombok.Data;

@Data
public class EntryInfo
{
    private PENode poPeNode;
    private CENode poCeNode;
    private List<NameAndValueString> polstExtentPara;  // 扩展属性


    public PENode getPoPeNode(){
        return poPeNode;
    }

    public CENode getPoCeNode(){
        return poCeNode;
    }

    public List<NameAndValueString> getPolstExtentPara(){
        return polstExtentPara;
    }


    public void setPoPeNode(PENode poPeNode){
        this.poPeNode = poPeNode;
    }

    public void setPoCeNode(CENode poCeNode){
        this.poCeNode = poCeNode;
    }

    public void setPolstExtentPara(List<NameAndValueString> polstExtentPara){
        this.polstExtentPara = polstExtentPara;
    }


    @Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof EntryInfo)) return false;
		final EntryInfo other = (EntryInfo) o;
		// canEqual is asked of the other object so that equality stays symmetric if a subclass
		// narrows what it accepts.
		if (!other.canEqual((Object) this)) return false;
		final Object this$poPeNode = this.getPoPeNode();
		final Object other$poPeNode = other.getPoPeNode();
		// Delegates to PENode.equals, so what makes two PE nodes equal is decided by that class,
		// not here.
		if (this$poPeNode == null ? other$poPeNode != null : !this$poPeNode.equals(other$poPeNode)) return false;
		final Object this$poCeNode = this.getPoCeNode();
		final Object other$poCeNode = other.getPoCeNode();
		if (this$poCeNode == null ? other$poCeNode != null : !this$poCeNode.equals(other$poCeNode)) return false;
		final Object this$polstExtentPara = this.getPolstExtentPara();
		final Object other$polstExtentPara = other.getPolstExtentPara();
		if (this$polstExtentPara == null ? other$polstExtentPara != null : !this$polstExtentPara.equals(other$polstExtentPara)) return false;
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof EntryInfo;
	}

	@Override
	public int hashCode() {
		// Same 59/43 folding as the nodes use. For an entry with all three fields null the result
		// goes 1 -> 102 -> 6061 -> 357642.
		final int PRIME = 59;
		int result = 1;
		final Object $poPeNode = this.getPoPeNode();
		result = result * PRIME + ($poPeNode == null ? 43 : $poPeNode.hashCode());
		final Object $poCeNode = this.getPoCeNode();
		result = result * PRIME + ($poCeNode == null ? 43 : $poCeNode.hashCode());
		final Object $polstExtentPara = this.getPolstExtentPara();
		result = result * PRIME + ($polstExtentPara == null ? 43 : $polstExtentPara.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Nested nodes are printed through their own toString, so CENode's full field dump appears
		// inline.
		return "EntryInfo(poPeNode=" + this.getPoPeNode() + ", poCeNode=" + this.getPoCeNode() + ", polstExtentPara=" + this.getPolstExtentPara() + ")";
	}
}
