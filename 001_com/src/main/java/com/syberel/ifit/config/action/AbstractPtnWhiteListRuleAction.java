/*
 * Converts a whitelist rule from the request model into the database record, copying a field only
 * when it holds a usable value. An address and its mask are set only when the address is non-empty
 * and the mask is positive. Ports, IP type, feature and protocol are set only when present, and
 * ports also only when positive. setRuleInfo calls setProtocal last, so ports survive only for
 * protocol numbers 6 and 17.
 */
package com.syberel.ifit.config.action;

import com.syberel.ifit.config.po.WhiteListRulePo;
import com.syberel.sqmipranservice.model.WhiteListRuleInfo;

import org.springframework.util.StringUtils;

/**
 * PTN白名单规则操作父类
 *
 */
public abstract class AbstractPtnWhiteListRuleAction extends AbstractPtnWhiteListAction {
    /**
     * IANA protocol numbers for TCP (6) and UDP (17), the only protocols for which ports are kept.
     */
    private static final int TCP_NUM = 6;
    private static final int UDP_NUM = 17;

    /**
     * 由接口的对象转换至PO对象，便于数据库操作
     *
     * @param infoInRequest input
     * @return WhiteListRulePo
     */
    protected WhiteListRulePo toWiteListRulePo(WhiteListRuleInfo infoInRequest) {
        WhiteListRulePo po = new WhiteListRulePo();
        String srcIp = infoInRequest.getSIp();

        if (!StringUtils.isEmpty(srcIp)) {
            po.setSrcIp(srcIp);
            // The mask is read only when an address is given, and a mask of 0 or below stays
            // unset.
            int srcMask = infoInRequest.getSMask();
            if (srcMask > 0) {
                po.setSrcMask(srcMask);
            }
        }

        String dstIp = infoInRequest.getDIp();
        if (!StringUtils.isEmpty(dstIp)) {
            po.setDstIp(dstIp);
            int dstMask = infoInRequest.getDMask();
            if (dstMask > 0) {
                po.setDstMask(dstMask);
            }
        }

        setRuleInfo(infoInRequest, po);
        po.setGroupId(infoInRequest.getGroupId());
        po.setGroupName(infoInRequest.getGroupName());
        po.setRuleName(infoInRequest.getRuleName());
        po.setRuleId(infoInRequest.getRuleId());

        return po;
    }

    private void setRuleInfo(WhiteListRuleInfo infoInRequest, WhiteListRulePo po) {
        Integer dstPort = infoInRequest.getDPort();
        if (dstPort != null && dstPort > 0) {
            po.setDstPort(dstPort);
        }

        Integer srcPort = infoInRequest.getSPort();
        if (srcPort != null && srcPort > 0) {
            po.setSrcPort(srcPort);
        }

        if (infoInRequest.getIpType() != null) {
            po.setIpType(infoInRequest.getIpType().name());
        }

        if (infoInRequest.getFeature() != null) {
            po.setFeature(infoInRequest.getFeature().name());
        }

        // This must run after the ports are set, because it may clear them again.
        setProtocal(infoInRequest, po);
    }

    private void setProtocal(WhiteListRuleInfo infoInRequest, WhiteListRulePo po) {
        Integer protocal = infoInRequest.getProtocal();
        if (protocal != null && protocal > 0) {
            po.setProtocal(protocal);
        }
        // Protocol 6 keeps the ports. Protocol 1 stores the protocol but clears both ports. A null
        // protocol stores nothing and clears both ports.
        if (protocal == null || (protocal != TCP_NUM && protocal != UDP_NUM)) {
            po.setSrcPort(null);
            po.setDstPort(null);
        }
    }
}
