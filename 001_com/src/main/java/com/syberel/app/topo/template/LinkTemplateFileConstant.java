/*
 * String constants for the link import templates. They hold the template names that match
 * EnumLinkTemplateType names, a user log key for each template, keys for column headers and the
 * link sheet, prompt keys, and the inventory attribute names for device IDs. The class cannot be
 * instantiated.
 */
package com.syberel.app.topo.template;

/**
 * 模板链路信息常量类。
 *
 */

public final class LinkTemplateFileConstant {

    /**
     * ProbeLink链路模版
     */
    public static final String TEMPLATE_PROBE = "ProbeLink";

    /**
     * RncLink链路模版
     */
    public static final String TEMPLATE_RNC = "RncLink";

    /**
     * NodebLink链路模版
     */
    public static final String TEMPLATE_NODEB = "NodebLink";

    /**
     * NeLink链路模版
     */
    public static final String TEMPLATE_NE = "NeLink";

    /**
     * Template name for deleting links. It equals the name of EnumLinkTemplateType.DELETE, so
     * getEnumByName resolves it.
     */
    public static final String TEMPLATE_DELETE="DeleteLink";
    /**
     * ProbeLink链路用户日志
     */
    public static final String USERLOG_PROBE_LINK = "sqm.app.topo.linkimport.probe";

    /**
     * RncLink链路用户日志
     */
    public static final String USERLOG_RNC_LINK = "sqm.app.topo.linkimport.rnc";

    /**
     * NodebLink链路用户日志
     */
    public static final String USERLOG_NODEB_LINK = "sqm.app.topo.linkimport.nodeb";

    /**
     * NeLink链路用户日志
     */
    public static final String USERLOG_NE_LINK = "sqm.app.topo.linkimport.ne";

    /**
     * User log key for delete-link operations, alongside the import keys for each template above.
     */
    public static final String USERLOG_DELETE_LINK = "sqm.app.topo.linkimport.delete";


    /** ************   ProbeLink   *****************************************  **/

    /**
     * 源Probe名称
     */
    public static final String TEMPLATE_NAME_SRCPROBENAME = "sqm.app.topo.template.probe.srcProbeName";


    /**
     * 源Probe口
     */
    public static final String TEMPLATE_NAME_SRCPROBEIFNAME = "sqm.app.topo.template.probe.srcProbeInterface";


    /** ************   RncLink   *****************************************  **/

    /**
     * 源RNC名称
     */
    public static final String TEMPLATE_NAME_SRCRNCNAME = "sqm.app.topo.template.rnc.srcRNCName";


    /**
     * 源RNC口
     **/
    public static final String TEMPLATE_NAME_SRCRNCIFNAME = "sqm.app.topo.template.rnc.srcRNCInterface";


    /** ************   NodebLink   *****************************************  **/

    /**
     * 源Nodeb名称
     */
    public static final String TEMPLATE_NAME_SRCNODEBNAME = "sqm.app.topo.template.nodeb.srcNodebName";


    /** ************   NeLink   *****************************************  **/

    /**
     * 源NE名称
     */
    public static final String TEMPLATE_NAME_SRCNENAME = "sqm.app.topo.template.ne.srcNeName";


    /**
     * 源NE口
     **/
    public static final String TEMPLATE_NAME_SRCNEIFNAME
            = "sqm.app.topo.template.ne.srcNeInterfaceName";

    /**
     * 目的NE名称
     **/
    public static final String TEMPLATE_NAME_DESTNENAME = "sqm.app.topo.template.ne.destNEName";

    /**
     * 目的NE口
     **/
    public static final String TEMPLATE_NAME_DESTNEIFNAME = "sqm.app.topo.template.ne.destNEInterface";

    /**
     * Link sheet name .
     **/
    public static final String TEMPLATE_SHEETNAME_LINKINFO = "sqm.app.topo.sheet.name.link";

    /**
     * Prompt info keys. Like the sqm.* values above, these are lookup keys, not display text.
     */
    public static final String LINK_PROMPINFO_KEY_ONEEMPTY
            = "templateProcess.promptInfo.dataIsEmptyOfTemplate";

    /**
     * Same value as TEMPLATE_SHEETNAME_LINKINFO, so both constants resolve the same sheet-name
     * key.
     */
    public static final String LINK = "sqm.app.topo.sheet.name.link";

    public static final String LINK_PROMPINFO_KEY_IMPORTSUMMARY
            = "templateProcess.promptInfo.summaryInfoOfTemplate";

    /**
     * 删除链路日志
     */
    public static final String LINK_PROMPINFO_KEY_DELETESUMMARY
            = "templateProcess.delete.summaryInfoOfTemplate";

    /**
     * Attribute on an interface row that holds the owning device's ID. getAllExistedDeviceIf
     * groups ExternalProbe and NE interfaces by it, and ProbeLinkValidationDataFactory matches it
     * against probe uuids.
     */
    public static final String ATTR_DEV_ID = "devID";

    /**
     * The equivalent attribute for RNC interface rows, which carry the owning device's ID under
     * rncId instead of devID.
     */
    public static final String ATTR_RNC_ID = "rncId";

    /**
     * 私有构造函数。
     */
    private LinkTemplateFileConstant() {

    }

}
