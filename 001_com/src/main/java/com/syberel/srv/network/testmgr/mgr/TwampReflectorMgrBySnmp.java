/*
 * Deploys and removes TWAMP test reflectors on network elements over SNMP, and hands the device
 * work to SnmpTwampReflectorHandler. After construction it registers itself with the dependency
 * check service under the key "mysql-dependency". When that service invokes callback, the
 * responder ids already stored in the database are marked as used in the handler's allotter. Both
 * deployReflector overloads take the same path: they resolve the target network element with its
 * SNMP parameters, report a failure to the handler if it is absent, look up matching existing
 * reflectors, and then create or delete through the handler.
 */
package com.syberel.srv.network.testmgr.mgr;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.analyzer.util.AnlyStringUtils;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.network.inventory.NetworkElement;
import com.huawei.sqm.network.test.TwampTest;
import com.huawei.sqm.network.test.TwampTestExt;
import com.huawei.sqm.network.test.TwampTestReflector;
import com.huawei.sqm.platform.DependencyCallback;
import com.huawei.sqm.platform.DependencyMicroServiceCheckService;
import com.huawei.sqm.platform.deploy.EnumDeployType;
import com.huawei.sqm.platform.deploy.OperResultHandler;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.huawei.sqm.southapi.forward.utils.JudgeSceneUtil;
import com.huawei.sqm.srv.network.testmgr.mgr.handler.SnmpTwampReflectorHandler;
import com.huawei.sqm.util.I18nUtils;
import com.huawei.sqm.util.NeInvUtils;
import com.syberel.srv.network.testmgr.dao.TwampMapper;
import com.syberel.srv.network.testmgr.util.TwampAuxilyUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * 下发twamp测试反射器实现层-基于snmp方式
 *
 */
public class TwampReflectorMgrBySnmp implements TwampReflectorMgr,DependencyCallback {
    /**
     * 初始化类日志对象
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(TwampReflectorMgrBySnmp.class);
    /**
     * Message key combined with the deploy type through I18nUtils.composeKey when the target
     * network element cannot be found; both deploy overloads report it.
     */
    private static final String DEPLOY_REFLECTOR_SNMP_NE_NOT_EXIST = "sqm.srv.network.deployReflector.snmp.neNotExist";
    
    @Autowired
    @Lazy
    private SnmpTwampReflectorHandler snmpTwampReflectorHandler;
    @Autowired
    private MyBatisDao myBatisDao;
    @Autowired
    private DependencyMicroServiceCheckService dependencyMSCS;

    /**
     * Runs once after injection. A ServiceException from registration is only logged, so it does
     * not stop the bean from being created.
     */
    @PostConstruct
    public void ini() {
        try {
            this.dependencyMSCS.addCheckUrl("mysql-dependency",this);
        } catch (ServiceException e) {
            LOGGER.error("add Check URL Failed",e);
        }
    }

    /**
     * Rebuilds the allotter's record of used responder ids from persisted reflectors, with one
     * setUsedNum call per row keyed by localId. Each row is read as a String localId and an
     * Integer responderId, and a null responderId throws on unboxing. An empty result marks
     * nothing. The method returns true once the loop finishes.
     */
    @Override
    public boolean callback(String checkUrl) throws ServiceException {
        TwampMapper mapper = myBatisDao.getMapper(TwampMapper.class);
        List<Map<String, Object>> sessions = mapper.getResponderIdFromReflector();
        for (Map<String, Object> objs : sessions) {
            String localId = (String) objs.get("localId");
            int responderId = (Integer) objs.get("responderId");
            snmpTwampReflectorHandler.getReflectorAllotter().setUsedNum(localId, responderId);
            LOGGER.info("responderId has used,localId :{} responderId: {}",localId,responderId);
        }
        return true;
    }
    
    @Override
    public void deployReflector(TwampTestReflector twampReflector, EnumDeployType deployType, OperResultHandler handler) {
        try {
            // When filling fails, the handler is told of the failure and the method returns.
            TwampAuxilyUtil.fillTwampReflectorForSuper(deployType, twampReflector);
        } catch (ServiceException e) {
            LOGGER.error("fillTwampReflectorForSuper failed", e);
            handler.handle(new OperationResult(false, e.getMessage()));
            return;
        }
        // get snmp info from ne
        NetworkElement neAndSnmpPara = NeInvUtils
                .getNeAndSnmpPara(twampReflector.getLocalId(), !JudgeSceneUtil.isSuper());
        if (neAndSnmpPara == null) {
            LOGGER.error("query reflector ne null.neId={}", twampReflector.getLocalId());
            handler.handle(new OperationResult(false,
                    I18nUtils.composeKey(DEPLOY_REFLECTOR_SNMP_NE_NOT_EXIST, deployType)));
            return;
        }
        // The existing matches are fetched before branching because both create and delete need
        // them.
        List<TwampTestReflector> existReflectors = snmpTwampReflectorHandler.getExistReflectors(twampReflector);
        if (deployType == EnumDeployType.CREATE) {
            // create reflector
            snmpTwampReflectorHandler.create(handler, neAndSnmpPara, twampReflector, existReflectors);
        }else {
            // delete
            snmpTwampReflectorHandler.delete(handler, neAndSnmpPara, existReflectors);
        }
    }

    @Override
    public void deployReflector(TwampTest test, EnumDeployType deployType, OperResultHandler handler) {
        String targetDevId = test.getTargetDeviceId();
        // get snmp info from ne
        NetworkElement targetNe = NeInvUtils.getNeAndSnmpPara(targetDevId, !JudgeSceneUtil.isSuper());
        if (targetNe == null) {
            LOGGER.error("query reflector target ne null. neId={}", targetDevId);
            handler.handle(new OperationResult(false,
                    I18nUtils.composeKey(DEPLOY_REFLECTOR_SNMP_NE_NOT_EXIST, deployType)));
            return;
        }
        // convert test to twamp reflector
        TwampTestReflector reflector = convert(test, targetDevId, targetNe);
        if(AnlyStringUtils.isEmpty(reflector.getLocalId())) {
            LOGGER.error("convert reflector failed");
            return;
        }
        List<TwampTestReflector> existReflectors = snmpTwampReflectorHandler.getExistReflectors(reflector);
        if (deployType == EnumDeployType.CREATE) {
            // For create, results go to the handler returned by getTwampTestHandler, which is
            // built from the target element, deploy type, caller's handler and reflector, and not
            // to the caller's handler directly.
            OperResultHandler tempHandler = snmpTwampReflectorHandler.getTwampTestHandler(targetNe, deployType,handler,reflector);
            snmpTwampReflectorHandler.create(tempHandler, targetNe, reflector, existReflectors);
        } else {
            // Deleting when no matching reflector exists reports success to the handler.
            if (CollectionUtils.isEmpty(existReflectors)) {
                LOGGER.info("the twampReflector is not exists");
                handler.handle(new OperationResult(true, ""));
                return;
            }
            // delete reflector
            snmpTwampReflectorHandler.twampDeleteHandler(deployType, handler, targetNe, reflector, existReflectors);
        }

    }

    @SuppressWarnings({"unchecked"})
    private TwampTestReflector convert(TwampTest test, String targetDevId, NetworkElement targetNe) {
        TwampTestReflector reflector = new TwampTestReflector();
        if(Objects.isNull(test.getTestExt())) {
            return reflector;
        }
        TwampTestExt testExt = test.getTestExt();
        reflector.setTargetDeviceType(test.getTargetDeviceType().toString());
        reflector.setLocalIp(test.getTargetAddress()); 
        reflector.setRemoteIp(test.getSourceAddress());
        reflector.setIPAddressTypes();
        reflector.setLocalPort(testExt.getReflectorPort());
        reflector.setRemotePort(testExt.getSrcUdpPort());
        // The VPN is copied only when it is non-empty, and ifIndex only when it is positive;
        // otherwise the reflector keeps its default values for them.
        if(!StringUtils.isEmpty(testExt.getTargetVpn())) {
            reflector.setVpn(testExt.getTargetVpn());
        }
        if(testExt.getIfIndex() > 0) {
            reflector.setIfIndex(testExt.getIfIndex());
        }
        // The boolean loop check is stored as an int: true gives antiLoop 1, false gives 0.
        if(testExt.isLoopCheck()) {
            reflector.setAntiLoop(1);
        } else {
            reflector.setAntiLoop(0);
        }
        reflector.setLocalId(targetDevId);
        reflector.setLocalName(targetNe.getName());
        // Prefers the L3VPN service name. If that is null or empty, the PWE3 service name is used,
        // even if it is empty too.
        reflector.setServiceName(StringUtils.isNotEmpty(testExt.getL3VpnServiceName())?testExt.getL3VpnServiceName():testExt.getPwe3ServiceName()); 
        reflector.setSimplestNorthTestcaseId(test.getSimplestNorthTestcaseId());
        // The owner id is derived by TwampAuxilyUtil from both the north testcase id and the
        // test's own owner id.
        reflector.setOwnerId(TwampAuxilyUtil.getOwnerId(test.getSimplestNorthTestcaseId(), test.getOwnerId()));
        return reflector;
    }
    
    /**
     * SnmpTwampReflectorHandler
     *
     * @return SnmpTwampReflectorHandler
     */
    public SnmpTwampReflectorHandler getSnmpTwampReflectorHandler() {
        return this.snmpTwampReflectorHandler;
    }

    /**
     * MyBatisDao
     *
     * @return myBatisDao 
     */
    public MyBatisDao getMyBatisDao() {
        return this.myBatisDao;
    }

    /**
     * DependencyMicroServiceCheckService
     *
     * @return dependencyMSCS 
     */
    public DependencyMicroServiceCheckService getDependencyMSCS() {
        return this.dependencyMSCS;
    }

    /**
     * setSnmpTwampReflectorHandler
     * @param snmpTwampReflectorHandler SnmpTwampReflectorHandler
     */
    public void setSnmpTwampReflectorHandler(SnmpTwampReflectorHandler snmpTwampReflectorHandler) {
        // Replaces the handler used by callback and both deploy paths.
        this.snmpTwampReflectorHandler = snmpTwampReflectorHandler;
    }

    /**
     * setMyBatisDao
     * @param myBatisDao myBatisDao
     */
    public void setMyBatisDao(MyBatisDao myBatisDao) {
        this.myBatisDao = myBatisDao;
    }

    /**
     * setDependencyMSCS
     * @param dependencyMSCS dependencyMSCS
     */
    public void setDependencyMSCS(DependencyMicroServiceCheckService dependencyMSCS) {
        this.dependencyMSCS = dependencyMSCS;
    }

    /**
     * Two managers are equal when all three collaborators are equal, and a null field matches only
     * null. canEqual lets a subclass refuse equality with this class.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TwampReflectorMgrBySnmp)) {
            return false;
        }
        final TwampReflectorMgrBySnmp other = (TwampReflectorMgrBySnmp) o;
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$snmpTwampReflectorHandler = this.getSnmpTwampReflectorHandler();
        final Object other$snmpTwampReflectorHandler = other.getSnmpTwampReflectorHandler();
        if (this$snmpTwampReflectorHandler == null ? other$snmpTwampReflectorHandler != null : !this$snmpTwampReflectorHandler.equals(other$snmpTwampReflectorHandler)) {
            return false;
        }
        final Object this$myBatisDao = this.getMyBatisDao();
        final Object other$myBatisDao = other.getMyBatisDao();
        if (this$myBatisDao == null ? other$myBatisDao != null : !this$myBatisDao.equals(other$myBatisDao)) {
            return false;
        }
        final Object this$dependencyMSCS = this.getDependencyMSCS();
        final Object other$dependencyMSCS = other.getDependencyMSCS();
        if (this$dependencyMSCS == null ? other$dependencyMSCS != null : !this$dependencyMSCS.equals(other$dependencyMSCS)) {
            return false;
        }
        return true;
    }
    protected boolean canEqual(Object other) {
        return other instanceof TwampReflectorMgrBySnmp;
    }
    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, with 59 as the multiplier and 43 for
        // a null field. With all three null: 1*59+43=102, 102*59+43=6061, 6061*59+43=357642.
        final int PRIME = 59;
        int result = 1;
        final Object $snmpTwampReflectorHandler = this.getSnmpTwampReflectorHandler();
        result = result * PRIME + ($snmpTwampReflectorHandler == null ? 43 : $snmpTwampReflectorHandler.hashCode());
        final Object $myBatisDao = this.getMyBatisDao();
        result = result * PRIME + ($myBatisDao == null ? 43 : $myBatisDao.hashCode());
        final Object $dependencyMSCS = this.getDependencyMSCS();
        result = result * PRIME + ($dependencyMSCS == null ? 43 : $dependencyMSCS.hashCode());
        return result;
    }
    @Override
    public String toString() {
        // Embeds each collaborator's own toString output.
        return "TwampReflectorMgrBySnmp(snmpTwampReflectorHandler=" + this.getSnmpTwampReflectorHandler() + ", myBatisDao=" + this.getMyBatisDao() + ", dependencyMSCS=" + this.getDependencyMSCS() + ")";
    }




}
