/*
 * One named extension of a point, grouping element, interface, VRRP, VPN, tunnel, EAPS and label
 * details. Each sub-object is created up front, so its getter returns non-null unless it is
 * replaced.
 */
package com.huawei.utraffic.cbb.ipfpm.path;

import lombok.Data;
import lombok.ToString;

/**
 * Description: TPExtendInfo 表示tp的可扩展字段
 */
@Data
@ToString
public class TPExtendInfo {

    private String strContentName;

    private IPPathTPNE tpNe = new IPPathTPNE();

    private IPPathTPInterface tpInterface = new IPPathTPInterface();

    private IPPathTPVrrp tpVrrp = new IPPathTPVrrp();

    private IPPathTPVPN tpVpn = new IPPathTPVPN();

    private IPPathTunnel tpTunnel = new IPPathTunnel();

    private IPPathTPEaps tpEaps = new IPPathTPEaps();

    private IPPathLabelInfo labelInfo = new IPPathLabelInfo();
}
