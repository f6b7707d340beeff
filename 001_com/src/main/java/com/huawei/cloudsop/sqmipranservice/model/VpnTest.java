package com.huawei.cloudsop.sqmipranservice.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * One page of monitored VPNs with the paging values of the query.
 */
@Data
public class VpnTest {
    private int curPageIndex;

    private int recNumPerPage;

    private int pageNum;

    private int offset;

    private long recordSum;

    private String order;

    private String sort;

    private Map<String, String> qryParaMap;

    private String resIdList;

    private List<VpnRsp> curPageViewList = new ArrayList<>();
}
