/*
 * Holds a test type and an ID array, cloning the array on each get and set.
 */
package com.syberel.app.network.vo;

import com.huawei.sqm.common.EnumTestType;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.ArrayUtils;

@Getter
@Setter
public class ModifyVo {
    private EnumTestType testType;
    private Long[] ids;

    public Long[] getIds() {
        return ArrayUtils.clone(ids);
    }

    /**
     * Cloning keeps later changes to the caller's array out of this object; a null array stays
     * null.
     */
    public void setIds(Long[] ids) {
        this.ids = ArrayUtils.clone(ids);
    }
}
