package com.utraffic.cbb.common.model;

import com.huawei.utraffic.cbb.ipfpm.path.ErrInfo;

import lombok.Data;

/**
 * Answer of the element manager: the returned objects and the error information.
 *
 * @param <T> type of the returned objects
 */
@Data
public class ResultObj<T> {
    private T mo;

    private ErrInfo result;
}
