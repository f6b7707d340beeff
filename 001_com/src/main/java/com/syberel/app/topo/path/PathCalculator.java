/*
 * Wraps every path calculation in one reporting step: the public calc rejects a null request,
 * delegates to the subclass's calc(PathParamVo), then writes a localized operation-log entry and
 * adds a final message at percent 100 whose key depends on the outcome.
 */
package com.syberel.app.topo.path;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.uiframework.MsgContainer;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.app.topo.vo.PathParamVo;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PathCalculator {
    protected static final Logger LOGGER = LoggerFactory.getLogger(PathCalculator.class);
    /**
     * Percent attached to the final success or failure message, marking the calculation as
     * complete.
     */
    protected static final int MSG_PERCENT = 100;

    /**
     * Returns the subclass result; a null request returns false without writing an operation log
     * entry or a completion message.
     */
    public boolean calc(PathParamVo pathParamVo,String loginAddress,String userName) {
        if(pathParamVo == null){
            LOGGER.error("pathParamVo is null,please check");
            return false;
        }
        if(calc(pathParamVo)){
            addOperationLog(loginAddress,userName,pathParamVo,true);
            MsgContainer.INSTANCE.addMsg(MSG_PERCENT, "com.app.topo.calcPathSuccess");
            LOGGER.warn("calculate Path success");
            return true;
        }else{
            addOperationLog(loginAddress,userName,pathParamVo,false);
            MsgContainer.INSTANCE.addMsg(MSG_PERCENT, "com.app.topo.calcPathFail");
            LOGGER.error("calculate Path fail");
        }
        return false;
    }
    /**
     * calculate path
     */
    protected abstract boolean calc(PathParamVo pathVo);

    /**
     * The detail text is filled with the request's source address and target IP, formatted in the
     * current request's locale.
     */
    private void addOperationLog(String loginAddress, String userName, PathParamVo pathVo,boolean isSuccess) {
        Locale loc = ResourceUtil.getRequestLocale();
        String operName = ResourceUtil.getMessage("com.syberel.app.topo.pathRecover", loc);
        String srcName = ResourceUtil.getMessage("com.syberel.app.topo", loc);
        String detail = ResourceUtil.getMessage("com.syberel.app.topo.pathRecover.detail", new Object[] {pathVo.getSourceAddress(), pathVo.getTargetDevIp()}, loc);
        OperLogUtils.writeLog(new OperLogParams(loginAddress, userName, operName, srcName, detail), isSuccess);
    }
}
