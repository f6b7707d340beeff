/*
 * Base class for processors that report and change the deploy state of simple test cases stored in
 * a database table. queryStatus reads the rows for the requested north ids through the injected
 * MyBatis mapper. It turns each stored state into a reported status through STATUS_MAP and the
 * getStatusPrompt and getStatusName hooks, then adds notfound entries for ids with no row.
 * batchStartOrStopOrDelTestcases either deletes monitor rows by north id, or loads the rows,
 * converts them to numeric ids and dispatches to batchStart, batchStop or batchDelete. Those three
 * only log here, subclasses in this package may override them, and batchCreate is left to
 * subclasses.
 */
package com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.dao.SimplestTestcaseMapper;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.model.TestcaseOperateInput;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.utls.SimplestTestcaseCovertUtil;
import com.huawei.sqm.platform.deploy.EnumDeployType;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.syberel.sqmipranservice.model.TestcaseStatusObject;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class SimplestTestcaseProcessor {
  protected static final String IPV4_KEY = "ipAddress";

  protected static final String IPV6_KEY = "ipv6Address";

  protected static final String COMMON_UUID_PROMPT = "commonuuid";

  protected static final String IPINTERFACE_RES_TYPE_PROMPT = "IPInterface";

  protected static final String COMMON_ATTRS_PROMPT = "uuid,showName,commonuuid";

  protected static final String UUID_PROMPT = "uuid";

  protected static final String NULL_VAL = "null";

  private static final String SIMPLEST_KEY_PROMPT = "SIMPLESTNORTHTESTCASEID";

  private static final Logger LOG = OssLogFactory.getLogger(SimplestTestcaseProcessor.class);

  private static final String STATUS_PROMPT = "TESTSTATUS";

  /**
   * Keys are upper-case stored states. In-progress states such as CREATING, DEPLOYING or DELETING
   * report as running, and every failure state reports as failed. The static block at the end
   * fills it once.
   */
  private static final Map<String, TestcaseStatusObject.TestcaseStatusEnum> STATUS_MAP =
      new HashMap<>(20);

  private static final String TBL_IFIT_MONITOR = "TBL_IFIT_MONITOR";

  /**
   * Spring injects this field, and both public methods read it, so the processor must be a
   * Spring-managed bean before either is called.
   */
  @Autowired private MyBatisDao myBatisDao;

  public List<TestcaseStatusObject> queryStatus(
      HttpContext context, String tableName, Set<String> simpleTestcaseIds) {
    LOG.error("tableName {}, simpleTestcaseIds {}.", tableName, JsonUtil.toJson(simpleTestcaseIds));
    List<TestcaseStatusObject> statusList = new ArrayList<>(simpleTestcaseIds.size());
    List<Map<String, String>> testcases =
        myBatisDao
            .getMapper(SimplestTestcaseMapper.class)
            .getTestcasesBySimpleTestcaseIds(tableName, simpleTestcaseIds);
    List<String> dbIds = new ArrayList<>(testcases.size());
    Optional.ofNullable(testcases)
        .ifPresent(
            (list) ->
                list.stream()
                    .forEach(
                        (map) -> {
                          // The north id keys both the output entry and the dbIds list used below
                          // to spot missing ids. Two rows for one id give two status entries.
                          String simplestTestcaseId = map.get(SIMPLEST_KEY_PROMPT);
                          dbIds.add(simplestTestcaseId);
                          TestcaseStatusObject status = new TestcaseStatusObject();
                          status.setTestcaseId(simplestTestcaseId);
                          // The state is read from the column named by getStatusPrompt, passed
                          // through getStatusName and upper-cased, so "deploying" becomes
                          // DEPLOYING and maps to running. A missing column becomes the text
                          // "null" through String.valueOf, and any state not in STATUS_MAP leaves
                          // the status null.
                          status.setTestcaseStatus(
                              STATUS_MAP.get(
                                  getStatusName(String.valueOf(map.get(getStatusPrompt())))
                                      .toUpperCase(Locale.ENGLISH)));
                          statusList.add(status);
                        }));
    // Ids without a database record are reported as not found.
    for (String simpleTestcaseId : simpleTestcaseIds) {
      // Entries for found ids come first in row order, then missing ones in the input set's
      // iteration order. For example, ids {a, b} with only a stored give [a: its mapped status, b:
      // notfound].
      if (!dbIds.contains(simpleTestcaseId)) {
        TestcaseStatusObject status = new TestcaseStatusObject();
        status.setTestcaseId(simpleTestcaseId);
        status.setTestcaseStatus(TestcaseStatusObject.TestcaseStatusEnum.notfound);
        statusList.add(status);
      }
    }
    LOG.warn("queryStatus output is: {}.", JsonUtil.toJson(statusList));
    return statusList;
  }

  /**
   * Subclasses in this package can override this hook to turn a raw stored state into a STATUS_MAP
   * key. By default the value is used unchanged.
   */
  String getStatusName(String dbStatus) {
    return dbStatus;
  }

  /**
   * This hook names the column that holds the state and defaults to TESTSTATUS.
   */
  String getStatusPrompt() {
    return STATUS_PROMPT;
  }

  public void batchStartOrStopOrDelTestcases(
      HttpContext context,
      String tableName,
      EnumDeployType deployType,
      Set<String> simpleTestcaseIds) {
    // Rows for this table are removed by north id on stop and delete; a start has nothing to start.
    // The ids are never converted to database ids.
    if (TBL_IFIT_MONITOR.equals(tableName)) {
      if (deployType != EnumDeployType.START) {
        batchDeleteByNorthId(context, simpleTestcaseIds);
      }
    } else {
      List<Map<String, String>> testcases =
          myBatisDao
              .getMapper(SimplestTestcaseMapper.class)
              .getTestcasesBySimpleTestcaseIds(tableName, simpleTestcaseIds);
      // If the converter returns a null id set, the dispatch is skipped and nothing is started,
      // stopped or deleted.
      Optional.ofNullable(SimplestTestcaseCovertUtil.getLongValSet(testcases))
          .ifPresent(
              (ids) -> {
                switch (deployType) {
                  case START:
                    batchStart(context, ids);
                    break;
                  case STOP:
                    batchStop(context, ids);
                    break;
                  case DELETE:
                    batchDelete(context, ids);
                    break;
                  // Any other deploy type is only logged.
                  default:
                    LOG.error("don't support.");
                    break;
                }
              });
    }
  }

  public abstract void batchCreate(HttpContext context, TestcaseOperateInput operateInput);

  /**
   * By default start, stop and delete only log the database ids, and subclasses in this package
   * may override them.
   */
  void batchStart(HttpContext context, Set<Long> idSet) {
    LOG.warn("batchStart: {}.", JsonUtil.toJson(idSet));
  }

  void batchStop(HttpContext context, Set<Long> idSet) {
    LOG.warn("batchStop: {}.", JsonUtil.toJson(idSet));
  }

  void batchDelete(HttpContext context, Set<Long> idSet) {
    LOG.warn("batchDelete: {}.", JsonUtil.toJson(idSet));
  }

  /**
   * This method receives north ids, not database ids, and by default only logs them.
   */
  void batchDeleteByNorthId(HttpContext context, Set<String> idSet) {
    LOG.warn("batchDeleteByNorthId: {}.", JsonUtil.toJson(idSet));
  }

  // Maps the stored test case states to the reported status values.
  static {
    STATUS_MAP.put("RUNNING", TestcaseStatusObject.TestcaseStatusEnum.running);
    STATUS_MAP.put("STOPPED", TestcaseStatusObject.TestcaseStatusEnum.stopped);
    STATUS_MAP.put("UNDEPLOYED", TestcaseStatusObject.TestcaseStatusEnum.failed);
    STATUS_MAP.put("CREATING", TestcaseStatusObject.TestcaseStatusEnum.running);
    STATUS_MAP.put("DELETING", TestcaseStatusObject.TestcaseStatusEnum.running);
    STATUS_MAP.put("FAILURE", TestcaseStatusObject.TestcaseStatusEnum.failed);
    STATUS_MAP.put("DELETE_FAILURE", TestcaseStatusObject.TestcaseStatusEnum.failed);
    STATUS_MAP.put("DEPLOY_FAILED", TestcaseStatusObject.TestcaseStatusEnum.failed);
    STATUS_MAP.put("DEPLOYING", TestcaseStatusObject.TestcaseStatusEnum.running);
    STATUS_MAP.put("DEPLOY_SUCCESS", TestcaseStatusObject.TestcaseStatusEnum.running);
    STATUS_MAP.put("SUCCESS", TestcaseStatusObject.TestcaseStatusEnum.running);
    STATUS_MAP.put("ERROR", TestcaseStatusObject.TestcaseStatusEnum.failed);
    STATUS_MAP.put("FAILED", TestcaseStatusObject.TestcaseStatusEnum.failed);
  }
}
