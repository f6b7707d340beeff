/*
 * Describes one device hop on a path: its identity and address, the ports and link types through
 * which it is entered and left, its peer interface and its VPN. Equality and hashing use only
 * uuid, so two hops for the same device are equal whatever their ports. Most setters return this
 * so calls can be chained, and any product type set is first trimmed and normalized through
 * ProductTypeEnum.
 */
package com.syberel.app.topo.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * toString leaves out portVrf, the inIf and outIf ids and names, infName, detailInfo and linkId.
 */
@Data
@EqualsAndHashCode(of = { "uuid" })
@ToString(of = { "uuid", "name", "ip", "productType", "inPortId", "inLinkType", "inPortName", "outPortId",
    "outPortName", "outLinkType", "peerIfName", "peerIfId", "vpnId" })
public class Dev {

    private String uuid;

    private String name;

    private String ip;

    private String portVrf;

    private String inIfId;

    private String inIfName;

    private String outIfId;

    private String outIfName;

    private String productType;

    private String inPortId;

    private String infName;

    private String detailInfo;

    private EnumLinkType inLinkType;

    private String inPortName;

    private String outPortId;

    private String outPortName;

    private EnumLinkType outLinkType;

    private String peerIfName;

    private String peerIfId;

    private String linkId;

    private String vpnId;

    // productType must be non-null, since it is trimmed before the lookup.
    public Dev(String uuid, String name, String productType) {
        this.uuid = uuid;
        this.name = name;
        initProductType(productType);
    }

    public Dev setInLinkType(EnumLinkType inLinkType) {
        this.inLinkType = inLinkType;
        return this;
    }

    public Dev setPortVrf(String portVrf) {
        this.portVrf = portVrf;
        return this;
    }

    public Dev setInPortId(String inPortId) {
        this.inPortId = inPortId;
        return this;
    }

    public Dev setInPortName(String inPortName) {
        this.inPortName = inPortName;
        return this;
    }

    public Dev setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public Dev setName(String name) {
        this.name = name;
        return this;
    }

    public Dev setOutLinkType(EnumLinkType outLinkType) {
        this.outLinkType = outLinkType;
        return this;
    }

    public Dev setOutPortId(String outPortId) {
        this.outPortId = outPortId;
        return this;
    }

    public Dev setOutPortName(String outPortName) {
        this.outPortName = outPortName;
        return this;
    }

    public Dev setPeerIfId(String peerIfId) {
        this.peerIfId = peerIfId;
        return this;
    }

    public Dev setPeerIfName(String peerIfName) {
        this.peerIfName = peerIfName;
        return this;
    }

    // The stored value is whatever ProductTypeEnum.getProduct returns for the trimmed text, not
    // the raw argument.
    private Dev initProductType(String product) {
        this.productType = ProductTypeEnum.getProduct(product.trim());
        return this;
    }

    public Dev setProductType(String productType) {
        return initProductType(productType);
    }

    public Dev setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public Dev setVpnId(String vpnId) {
        this.vpnId = vpnId;
        return this;
    }

    public Dev setLinkId(String linkId) {
        this.linkId = linkId;
        return this;
    }

    // These interface setters return void, unlike the setters above, so they cannot sit inside a
    // call chain.
    public void setInIfId(String inIfId) {
        this.inIfId = inIfId;
    }

    public void setInIfName(String inIfName) {
        this.inIfName = inIfName;
    }

    public void setOutIfId(String outIfId) {
        this.outIfId = outIfId;
    }

    public void setOutIfName(String outIfName) {
        this.outIfName = outIfName;
    }

    public void setInfName(String infName) {
        this.infName = infName;
    }

    public void setDetailInfo(String detailInfo) {
        this.detailInfo = detailInfo;
    }

    // Leaves every field null, productType included, unlike the three-argument constructor.
    public Dev() {

    }
}
