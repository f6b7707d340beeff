/*
 * Assembler for PW resources that builds the MIB index from the PW ID and a VC type parsed from
 * the source resource FDN, then adds two extra attributes. parseMibIndex calls parseUniqueType, so
 * the type rules there shape the index string.
 */
package com.syberel.srv.network.monitor.assembler.mgr;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.platform.inv.EnumResType;
import com.syberel.srv.network.monitor.model.ResInfo;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PwResInfoAssembler extends ResInfoAssembler {

    private static final Logger LOGGER = LoggerFactory.getLogger(PwResInfoAssembler.class);

    @Override
    public EnumResType getResType() {
        return EnumResType.PW;
    }

    @Override
    public String parseMibIndex(Map<String, String> invResKeyValues) throws ServiceException {
        // 查找在MIB中的mib_index
        String pwID = invResKeyValues.get("pwID");

        // This FDN is what parseUniqueType reads the PW type from.
        String dsrcResID = invResKeyValues.get("dsrcResID");

        LOGGER.warn("dsrcResID is {}, pwID is {}", dsrcResID, pwID);

        // An empty or missing pwID fails with code queryPwIDNull before any parsing.
        if (StringUtils.isEmpty(pwID)) {
            throw new ServiceException("queryPwIDNull", "pwID is null.");
        }

        // Example: pwID "100" with an FDN containing ",PW=7|5|" gives "TYPE vll_pw,VC_ID
        // 100,VC_TYPE ethernet".
        return "TYPE vll_pw,VC_ID " + pwID + ",VC_TYPE " + this.parseUniqueType(dsrcResID);
    }

    @Override
    public String parseUniqueType(String resFdn) {
        // the second number after "PW=" is the PW type; type 5 maps to ethernet, anything else to vlan
        Pattern p = Pattern.compile(".*,PW=(\\d+)?\\|(\\d+)\\|.*");
        Matcher matcher = p.matcher(resFdn);
        // Fallback used when the FDN does not match; "4" is not "5", so such FDNs come out as
        // vlan.
        String pwType = "4";
        // The greedy leading .* makes the last matching ",PW=" segment win. The first number may
        // be absent, as in "PW=|5|", so group 2 is read.
        if (matcher.find()) {
            pwType = matcher.group(2);
        }
        String vcType = "vlan";
        if ("5".equals(pwType)) {
            vcType = "ethernet";
        }
        LOGGER.warn("VC_TYPE is {}", vcType);
        return vcType;
    }

    @Override
    public void addExAttr(ResInfo resInfo) {
        resInfo.addExAttr("LM", "1");
        resInfo.addExAttr("DM", "2");
    }

}
