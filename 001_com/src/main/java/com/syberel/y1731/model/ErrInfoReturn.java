/*
 * Return object holding an integer result plus a list of ErrInfo entries. Each field carries an
 * AsnAnnotation that names the ASN class and field it corresponds to. The list's annotation also
 * names the ASN element type and the model element type for each entry. The class plugs into the
 * AbstractU2AMO and U2AMO types from the same EMS package.
 */
package com.syberel.y1731.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.huawei.sqm.network.y1731.ems.AbstractU2AMO;
import com.huawei.sqm.network.y1731.ems.AsnAnnotation;
import com.huawei.sqm.network.y1731.ems.ErrInfo;
import com.huawei.sqm.network.y1731.ems.U2AMO;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties
public class ErrInfoReturn extends AbstractU2AMO implements U2AMO {
    @AsnAnnotation(AsnClassName = "com.huawei.network.qasn.m_q_common.QAsnErrInfoReturn",
            AsnFieldName = "result")
    private int result;

    @AsnAnnotation(AsnClassName = "com.huawei.network.qasn.m_q_common.QAsnErrInfoReturn",
            AsnFieldName = "errList",
            AsnCollectionElementType = "com.huawei.network.qasn.m_q_common.QAsnErrInfo",
            MOCollectionElementType = "com.unisight.u2a.e2e.model.common.ErrInfo")
    private List<ErrInfo> errList = new ArrayList<ErrInfo>();

    public int getResult() {
        return result;
    }

    public List<ErrInfo> getErrList() {
        return errList;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setErrList(List<ErrInfo> errList) {
        this.errList = errList;
    }

}
