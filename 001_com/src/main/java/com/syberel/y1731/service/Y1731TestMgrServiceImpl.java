/*
 * Creates, reconfigures, deletes and lists Y1731 test cases across VPN services. Each write path
 * first updates stored test rows, VPN link rows and inventory on the calling thread. It then hands
 * deployment or undeployment to a shared pool of five threads and returns at once, so a success
 * result means the work was queued, not finished. Creation expands a request into tests by
 * instance type and drops duplicates of stored tests before saving. Listing turns a one-based page
 * number into a row offset and maps each stored row onto a response object.
 */
package com.syberel.y1731.service;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.syberel.ifit.config.service.ObjectQueryService;
import com.syberel.sqmipranservice.model.OperationResult;
import com.syberel.sqmipranservice.model.Page;
import com.syberel.sqmipranservice.model.Y1731TestReq;
import com.syberel.sqmipranservice.model.Y1731TestRsp;
import com.syberel.srv.network.testmgr.dao.VpnMapper;
import com.syberel.y1731.dao.TestCaseDao;
import com.syberel.y1731.deploy.impl.Y1731TestDeployer;
import com.syberel.y1731.inv.Y1731EvpnVpwsInvProvider;
import com.syberel.y1731.inv.Y1731VllInvProvider;
import com.syberel.y1731.model.EnumTestStatus;
import com.syberel.y1731.model.EnumVpnType;
import com.syberel.y1731.model.EvpnY1731Test;
import com.syberel.y1731.model.TestCaseOperation;
import com.syberel.y1731.service.inf.Y1731TestMgrService;
import com.syberel.y1731.util.CommonUtil;
import com.syberel.y1731.util.InventoryAdaptorUtil;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class Y1731TestMgrServiceImpl implements Y1731TestMgrService {

  /**
   * Size of the deploy pool below, which is static and so shared by every instance and by every
   * create, reconfig and delete call.
   */
  private static final int CORE_SIZE = 5;
  private static final Executor DEPLOY_TESTCASE_EXECUTOR =
      SQMExecutors.newFixedThreadPool(CORE_SIZE, "deployTestCase");
  private static final Logger LOGGER = LoggerFactory.getLogger(Y1731TestMgrServiceImpl.class);
  /**
   * Status written to the VPN table for tests sent to deployment; reconfig writes the same value
   * as a literal 2.
   */
  private static final int OTHER_STATUS = 2;
  /**
   * Row keys shared by the duplicate check and the page mapping, so both read the interface ids
   * under the same names.
   */
  private static final String SRC_IF_UUID = "srcIfUuid";
  private static final String SINK_IF_UUID = "sinkIfUuid";

  @Autowired
  protected MyBatisDao myBatisDao;
  @Autowired
  @Lazy
  private ObjectQueryService objectQueryService;
  @Autowired
  private TestCaseDao testCaseDao;
  @Autowired
  private Y1731TestDeployer y1731TestDeployer;

  @Override
  public OperationResult create(Y1731TestReq y1731TestReq, HttpContext context) {
    List<EvpnY1731Test> y1731Tests =
        Lists.newArrayListWithExpectedSize(y1731TestReq.getVpns().size());
    Y1731TestReq.InstanceTypeEnum instanceType = y1731TestReq.getInstanceType();
    switch (instanceType) {
      case EVPN_VPWS:
        y1731Tests.addAll(Y1731EvpnVpwsInvProvider.getY1731Test(y1731TestReq));
        break;
      case L2VPN_VLL:
        y1731Tests.addAll(Y1731VllInvProvider.getY1731Test(y1731TestReq, objectQueryService));
        break;
      default:
        LOGGER.error("Now, don't support {}", instanceType);
        OperationResult errOp = new OperationResult();
        errOp.setMsg("Now, don't support this vpnType.");
        return errOp;
    }
    return createY1731Test(y1731Tests, context, instanceType);
  }

  /**
   * Splits tests into validTests and notValidTests, both supplied by the caller, and returns true
   * when any test was rejected. Each test is checked against at most the first ten stored tests of
   * its VPN. A same-direction match is always rejected, while a reversed match is rejected only
   * when the stored test is not in SUCCESS, FAILURE or DELETE_FAILURE. Example: a stored A to B in
   * CREATING rejects a new B to A, but a stored A to B in SUCCESS lets B to A through.
   */
  private boolean validateTestRepeated(List<EvpnY1731Test> y1731Tests,
      List<EvpnY1731Test> notValidTests, List<EvpnY1731Test> validTests) {
    y1731Tests.stream().forEach(evpnY1731Test -> {
      Map<String, String> qryParaMap = new HashMap<>(1);
      Page page = new Page();
      qryParaMap.put("vpnUuid", evpnY1731Test.getVpnUuid());
      page.setRecNumPerPage(10);
      page.setCurPageIndex(0);
      page.setQryParaMap(qryParaMap);
      List<Map<String, String>> mapList = testCaseDao.getY1731TestsByPage(page);
      // With no stored tests for this VPN, no conflict is possible.
      if (CollectionUtils.isEmpty(mapList)) {
        validTests.add(evpnY1731Test);
        return;
      }
      boolean isPassValid = true;
      for (Map<String, String> dbTest : mapList) {
        boolean isSame = Objects.equals(dbTest.get(SRC_IF_UUID), evpnY1731Test.getSrcIfUuid())
            && Objects.equals(dbTest.get(SINK_IF_UUID), evpnY1731Test.getSinkIfUuid());
        boolean isOppSame = Objects.equals(dbTest.get(SRC_IF_UUID), evpnY1731Test.getSinkIfUuid())
            && Objects.equals(dbTest.get(SINK_IF_UUID), evpnY1731Test.getSrcIfUuid());
        if (isSame || (isOppSame && !Arrays
            .asList("SUCCESS", "FAILURE", "DELETE_FAILURE")
            .contains(dbTest.get("testStatus")))) {
          LOGGER.warn("notValidTest {}", JsonUtil.toJson(evpnY1731Test));
          isPassValid = false;
          break;
        }
      }
      if (isPassValid) {
        validTests.add(evpnY1731Test);
      } else {
        notValidTests.add(evpnY1731Test);
      }
    });
    return !CollectionUtils.isEmpty(notValidTests);
  }

  /**
   * Rejected tests make the result unsuccessful, but the valid ones are still saved and deployed,
   * so a partly duplicate request is partly applied. If nothing is valid, the method returns
   * before any write.
   */
  private OperationResult createY1731Test(List<EvpnY1731Test> y1731Tests, HttpContext context,
      Y1731TestReq.InstanceTypeEnum instanceType) {
    LOGGER.warn("createY1731Test instanceType {}", instanceType.name());
    OperationResult operationResult = new OperationResult();
    operationResult.setSuccess(true);
    List<EvpnY1731Test> validTests = new ArrayList<>(y1731Tests.size());
    if (!CollectionUtils.isEmpty(y1731Tests)) {
      List<EvpnY1731Test> notValidTests = new ArrayList<>(y1731Tests.size());
      if (validateTestRepeated(y1731Tests, notValidTests, validTests)) {
        operationResult.setSuccess(false);
        operationResult.setMsg("test repeated or test is being configured or deleted!");
      }
      if (CollectionUtils.isEmpty(validTests)) {
        return operationResult;
      }
      // Test rows are inserted before the VPN link rows and the inventory entries, and all of this
      // finishes before the statuses change and deployment is queued.
      testCaseDao.addY1731Test(validTests);
      testCaseDao.addVpnTest(validTests);
      InventoryAdaptorUtil.create(validTests);
    } else {
      LOGGER.warn("y1731 tests is null!");
    }
    testCaseDao.updateY1731TestStatus(
        validTests.stream().map(EvpnY1731Test::getId).collect(Collectors.toList()),
        EnumTestStatus.CREATING);
    VpnMapper vpnmapper = myBatisDao.getMapper(VpnMapper.class);
    vpnmapper.updateY1731TestStatus(OTHER_STATUS, validTests.stream().map(test -> String.valueOf(test.getId()))
        .collect(Collectors.toList()));
    // Deployment runs on a pool thread, so the user info from the request context is set on that
    // thread before deploying; the caller gets its result without waiting.
    DEPLOY_TESTCASE_EXECUTOR.execute(() -> {
      CommonUtil.setUserInfo2ThreadLocal(context);
      y1731TestDeployer.deploy(validTests);
    });
    return operationResult;
  }

  @Override
  public OperationResult reconfig(List<Long> idList, HttpContext context) {
    if (!CollectionUtils.isEmpty(idList)) {
      // Tests whose business type is not an EnumVpnType constant are skipped entirely, which also
      // keeps the valueOf in the grouping below from throwing.
      List<EvpnY1731Test> y1731Tests = testCaseDao.getY1731Tests(idList).stream()
          .filter(test -> toVpnType(test.getBusinessType()) != null)
          .collect(Collectors.toList());
      testCaseDao.updateY1731TestStatus(
          y1731Tests.stream().map(EvpnY1731Test::getId).collect(Collectors.toList()),
          EnumTestStatus.CREATING);
      InventoryAdaptorUtil.update(y1731Tests);
      //同步更新测试任务状态为2
      VpnMapper vpnmapper = myBatisDao.getMapper(VpnMapper.class);
      vpnmapper.updateY1731TestStatus(2, y1731Tests.stream().map(test -> String.valueOf(test.getId()))
          .collect(Collectors.toList()));
      // Tests are grouped by business type, with one asynchronous deploy per group.
      // Tests with a null or unknown business type were left out above.
      Arrays.stream(EnumVpnType.values()).forEach(vpnType -> {
        List<EvpnY1731Test> tests = y1731Tests.stream()
            .filter(test -> EnumVpnType.valueOf(test.getBusinessType()) == vpnType)
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(tests)) {
          return;
        }
        DEPLOY_TESTCASE_EXECUTOR.execute(() -> {
          CommonUtil.setUserInfo2ThreadLocal(context);
          y1731TestDeployer.deploy(tests);
        });
      });
      OperationResult operationResult = new OperationResult();
      operationResult.setSuccess(true);
      operationResult.setMsg("succes");
      return operationResult;
    }
    OperationResult operationResult = new OperationResult();
    operationResult.setSuccess(false);
    operationResult.setMsg("there are no 1731 tests found to reconfig!");
    return operationResult;
  }


  /**
   * Only when isForceDelete is exactly "true" are the test rows and inventory entries removed
   * right away; any other value, null included, leaves them in place here. The VPN link rows for
   * the given ids are removed in both cases, and one undeploy per VPN type is queued with the
   * DELETE operation.
   */
  @Override
  public OperationResult delete(List<Long> idList, String isForceDelete)
      throws ServiceException {
    if (!CollectionUtils.isEmpty(idList)) {
      List<EvpnY1731Test> y1731Tests = testCaseDao.getY1731Tests(idList);
      // 强制删除
      if ("true".equals(isForceDelete)) {
        testCaseDao.delY1731Tests(
          y1731Tests.stream().map(EvpnY1731Test::getId).collect(Collectors.toList()));
        InventoryAdaptorUtil.delete(y1731Tests);
      }
      testCaseDao.deleteVpn(idList);
      Arrays.stream(EnumVpnType.values())
          .forEach(vpnType ->  {
            List<EvpnY1731Test> tests =
                    y1731Tests.stream()
                            .filter(Objects::nonNull)
                            // a null or unknown business type is undeployed once, with the first VPN type
                            .filter(test -> Objects.requireNonNullElse(toVpnType(test.getBusinessType()), EnumVpnType.values()[0]) == vpnType)
                            .collect(Collectors.toList());
            if(CollectionUtils.isEmpty(tests)) {
              return;
            }
            DEPLOY_TESTCASE_EXECUTOR.execute(
                    () -> y1731TestDeployer.undeploy(tests, TestCaseOperation.DELETE));
          });
      OperationResult operationResult = new OperationResult();
      operationResult.setSuccess(true);
      operationResult.setMsg("success!");
      return operationResult;
    }
    OperationResult operationResult = new OperationResult();
    operationResult.setSuccess(false);
    operationResult.setMsg("there are no 1731 tests found to delete!");
    return operationResult;
  }

  /**
   * Maps a stored business type to its enum constant, returning null for null or any unknown name
   * instead of throwing, so callers can filter or fall back to a default.
   */
  private static EnumVpnType toVpnType(String businessType) {
    if (businessType == null) {
      return null;
    }
    try {
      return EnumVpnType.valueOf(businessType);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  @Override
  public Page getY1731Test(Page page) {
    page.setCurPageIndex((page.getCurPageIndex() - 1) * page.getRecNumPerPage());
    List<Map<String, String>> mapList = testCaseDao.getY1731TestsByPage(page);
    List<Y1731TestRsp> resList = page.getCurPageViewList();
    for (Map<String, String> map : mapList) {
      Y1731TestRsp res = new Y1731TestRsp();
      res.setVpnName(map.get("vpnName"));
      res.setServiceName(map.get("serviceName"));
      // A missing id becomes 0 instead of failing the parse, and a missing config time likewise
      // becomes the string 0.
      res.setId(Long.parseLong(Objects.toString(map.get("id"), "0")));
      res.setVpnUuid(map.get("vpnUuid"));
      res.setNickName(map.get("nickName"));
      res.setVpnType(map.get("vpnType"));
      res.setSrcDeviceName(map.get("srcDevName"));
      res.setSrcDeviceUuid(map.get("srcDevUuid"));
      res.setSrcDeviceIFUuid(map.get(SRC_IF_UUID));
      res.setSrcDeviceIFName(map.get("srcInterfaceName"));
      res.setTargetDeviceUuid(map.get("sinkDevUuid"));
      res.setTargetName(map.get("sinkDevName"));
      res.setTargetDeviceIfName(map.get("sinkIfName"));
      res.setTargetDeviceIFUuid(map.get(SINK_IF_UUID));
      res.setTestStatus(map.get("testStatus"));
      res.setConfigTime(Objects.toString(map.get("configTime"), "0"));
      res.setConfigDetails(map.get("errorMsg"));
      res.setOwnerApp(map.get("ownerApp"));
      res.setOwnerDomain(map.get("ownerDomain"));
      res.setOwnerId(map.get("ownerId"));
      res.setSimplestNorthTestcaseId(map.get("simplestNorthTestcaseId"));
      resList.add(res);
    }
    return page;
  }
}
