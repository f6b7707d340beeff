/*
 * Turns each OpenAPI OAM test case request into one TestcaseOperateInput holding an operation
 * type, a test case type and either test cases or ids, then hands it to batchProcessTestcase. That
 * method takes a processor from the factory by test case type and dispatches on the operation.
 * Create goes to batchCreate, while start, stop and delete share one batch call with a table name
 * and deploy type. Query fills the returned output, which only queryTestCases passes back. TWAMP
 * creation splits cases by whether a sender is set and may run two batches with the same input
 * object.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.SimplestTestcaseProcessor;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.factory.SimplestTestcaseProcessorFactory;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.model.OperateTypeEnum;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.model.TestcaseOperateInput;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.model.TestcaseTypeEnum;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.utls.SimplestTestcaseCovertUtil;
import com.huawei.sqm.platform.deploy.EnumDeployType;
import com.syberel.sqmipranservice.delegate.OpenApiOAMTestCasesServiceDelegate;
import com.syberel.sqmipranservice.model.CreateIfitTestcaseInput;
import com.syberel.sqmipranservice.model.CreateTwampTestcaseInput;
import com.syberel.sqmipranservice.model.CreateY1731TestcaseInput;
import com.syberel.sqmipranservice.model.DeleteTestcasesInput;
import com.syberel.sqmipranservice.model.QueryTestcaseStatusInput;
import com.syberel.sqmipranservice.model.QueryTestcaseStatusOutput;
import com.syberel.sqmipranservice.model.QueryTestcaseStatusOutputBody;
import com.syberel.sqmipranservice.model.StartTestcasesInput;
import com.syberel.sqmipranservice.model.StopTestcasesInput;
import com.syberel.sqmipranservice.model.TestcaseIdsObject;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * [OpenAPI]OAM测试用例实现类
 */
@Component
public class OpenApiOAMTestCasesServiceDelegateImpl implements OpenApiOAMTestCasesServiceDelegate {
    private static final Logger LOG = LoggerFactory.getLogger(OpenApiOAMTestCasesServiceDelegateImpl.class);
    /**
     * Supplies both the processor and the table name for a given test case type.
     */
    @Autowired
    private SimplestTestcaseProcessorFactory simplestTestcaseProcessorFactory;

    /**
     * IFIT测试用例创建接口.
     *
     * @param context HttpContext
     * @param createIfitTestcase IFIT测试用例输入参数
     */
    @Override
    public void createIfitTestCase(HttpContext context, CreateIfitTestcaseInput createIfitTestcase) {
        LOG.warn("createIfitTestCase is {}.", JsonUtil.toJson(createIfitTestcase));
        TestcaseOperateInput testcaseInput = new TestcaseOperateInput();
        testcaseInput.setOperateType(OperateTypeEnum.CREATE);
        testcaseInput.setTestcaseType(TestcaseTypeEnum.IFIT);
        // The type is set before dispatch because batchProcessTestcase uses it to choose the
        // processor.
        testcaseInput.setIfitTestcases(createIfitTestcase.getHuaweiNceCommonOamInsightsinput()
                .getIfitTestcases());

        batchProcessTestcase(context, testcaseInput);
    }

    /**
     * Twamp测试用例创建接口
     *
     * @param context HttpContext
     * @param createTwampTestcase Twamp测试用例输入参数
     */
    @Override
    public void createTwampTestCases(HttpContext context, CreateTwampTestcaseInput createTwampTestcase) {
        LOG.warn("createTwampTestcase is {}.", JsonUtil.toJson(createTwampTestcase));
        TestcaseOperateInput testcaseInput = new TestcaseOperateInput();
        // Only the operation type is set here; the test case list and type are assigned separately
        // for each group below.
        testcaseInput.setOperateType(OperateTypeEnum.CREATE);

        //如果sender为空，则部署Twamp_Reflector
        Optional.ofNullable(createTwampTestcase.getHuaweiNceCommonOamInsightsinput().getTwampTestCases()
                .stream()
                .filter(testcase -> null == testcase.getSender())
                .collect(Collectors.toList()))
                .ifPresent(list -> {
                    if (list.isEmpty()) {
                        LOG.warn("don't need deploy twamp_reflector.");
                        return;
                    }
                    // The reflector batch finishes before the sender group overwrites the list and
                    // type on the same object. With three cases, one lacking a sender, this gives
                    // a reflector batch of one and then a sender batch of two.
                    testcaseInput.setTwampTestCases(list);
                    testcaseInput.setTestcaseType(TestcaseTypeEnum.TWAMPREFLECTOR);
                    batchProcessTestcase(context, testcaseInput);
                });

        //如果sender不为空，则部署Twamp_Sender
        Optional.ofNullable(createTwampTestcase.getHuaweiNceCommonOamInsightsinput().getTwampTestCases()
                .stream()
                .filter(testcase -> null != testcase.getSender())
                .collect(Collectors.toList()))
                .ifPresent(list -> {
                    if (list.isEmpty()) {
                        LOG.warn("don't need deploy twamp_sender.");
                        return;
                    }
                    testcaseInput.setTwampTestCases(list);
                    testcaseInput.setTestcaseType(TestcaseTypeEnum.TWAMPSENDER);
                    batchProcessTestcase(context, testcaseInput);
                });
    }

    /**
     * Y1731测试用例创建接口
     *
     * @param context HttpContext
     * @param createY1731Testcase Y1731测试用例输入参数
     */
    @Override
    public void createY1731TestCases(HttpContext context, CreateY1731TestcaseInput createY1731Testcase) {
        LOG.warn("createY1731Testcase is {}.", JsonUtil.toJson(createY1731Testcase));
        TestcaseOperateInput testcaseInput = new TestcaseOperateInput();
        testcaseInput.setOperateType(OperateTypeEnum.CREATE);
        testcaseInput.setTestcaseType(TestcaseTypeEnum.Y1731);
        testcaseInput.setY1731Testcases(createY1731Testcase.getHuaweiNceCommonOamInsightsinput()
                .getY1731Testcases());

        batchProcessTestcase(context, testcaseInput);
    }

    /**
     * 删除测试用例
     *
     * @param context HttpContext
     * @param deleteTestcases 删除测试用例输入参数
     */
    @Override
    public void deleteTestCases(HttpContext context, DeleteTestcasesInput deleteTestcases) {
        LOG.warn("deleteTestcases is {}.", JsonUtil.toJson(deleteTestcases));
        TestcaseOperateInput testcaseInput = new TestcaseOperateInput();
        testcaseInput.setOperateType(OperateTypeEnum.DELETE);
        // Maps the request's type enum onto TestcaseTypeEnum by its upper-cased name. Enum.valueOf
        // throws IllegalArgumentException when no constant has that name.
        testcaseInput.setTestcaseType(TestcaseTypeEnum.valueOf(deleteTestcases
                .getHuaweiNceCommonOamInsightsinput()
                .getTestcaseType()
                .name()
                .toUpperCase(Locale.ENGLISH)));
        // The request's id object is passed on as is; batchProcessTestcase turns it into an id
        // set.
        testcaseInput.setTestcaseIds(deleteTestcases.getHuaweiNceCommonOamInsightsinput().getTestcaseIds());

        batchProcessTestcase(context, testcaseInput);
    }

    @Override
    public QueryTestcaseStatusOutput queryTestCases(HttpContext context,
                                           QueryTestcaseStatusInput queryTestcaseStatus) {
        LOG.warn("queryTestcaseStatus is {}.", JsonUtil.toJson(queryTestcaseStatus));
        TestcaseOperateInput testcaseInput = new TestcaseOperateInput();
        testcaseInput.setOperateType(OperateTypeEnum.QUERY);
        testcaseInput.setTestcaseType(TestcaseTypeEnum.valueOf(queryTestcaseStatus
                .getHuaweiNceCommonOamInsightsinput().getTestcaseType().name()
                .toUpperCase(Locale.ENGLISH)));
        // Unlike start, stop and delete, the query copies the ids into a new list inside a fresh
        // TestcaseIdsObject.
        TestcaseIdsObject testcaseIds = new TestcaseIdsObject();
        testcaseIds.setTestcaseId(queryTestcaseStatus.getHuaweiNceCommonOamInsightsinput().getTestcaseIds()
            .getTestcaseId()
            .stream()
            .collect(Collectors.toList()));
        testcaseInput.setTestcaseIds(testcaseIds);

        // This is the only public method here that returns the output built by
        // batchProcessTestcase.
        return batchProcessTestcase(context, testcaseInput);
    }

    /**
     * 启动测试用例
     *
     * @param context HttpContext
     * @param startTestcases 启动测试用例输入参数
     */
    @Override
    public void startTestCases(HttpContext context, StartTestcasesInput startTestcases) {
        LOG.warn("startTestcases is {}.", JsonUtil.toJson(startTestcases));
        TestcaseOperateInput testcaseInput = new TestcaseOperateInput();
        testcaseInput.setOperateType(OperateTypeEnum.START);
        testcaseInput.setTestcaseType(TestcaseTypeEnum.valueOf(startTestcases
                .getHuaweiNceCommonOamInsightsinput()
                .getTestcaseType()
                .name()
                .toUpperCase(Locale.ENGLISH)));
        // Start and stop follow the same type-name mapping as delete and differ only in the
        // operation type.
        testcaseInput.setTestcaseIds(startTestcases.getHuaweiNceCommonOamInsightsinput().getTestcaseIds());

        batchProcessTestcase(context, testcaseInput);
    }

    /**
     * 停止测试用例
     *
     * @param context HttpContext
     * @param stopTestcases 停止测试用例
     */
    @Override
    public void stopTestCases(HttpContext context, StopTestcasesInput stopTestcases) {
        LOG.warn("stopTestcases is {}.", JsonUtil.toJson(stopTestcases));
        TestcaseOperateInput testcaseInput = new TestcaseOperateInput();
        testcaseInput.setOperateType(OperateTypeEnum.STOP);
        testcaseInput.setTestcaseType(TestcaseTypeEnum.valueOf(stopTestcases
            .getHuaweiNceCommonOamInsightsinput()
            .getTestcaseType()
            .name()
            .toUpperCase(Locale.ENGLISH)));
        testcaseInput.setTestcaseIds(stopTestcases.getHuaweiNceCommonOamInsightsinput().getTestcaseIds());

        batchProcessTestcase(context, testcaseInput);
    }

    /**
     * 批量处理测试用例
     *
     * @param context HttpContext
     * @param testcaseInput TestcaseOperateInput
     * @return 查询测试用例部署状态结果
     */
    private QueryTestcaseStatusOutput batchProcessTestcase(HttpContext context,
                                                           TestcaseOperateInput testcaseInput) {
        LOG.warn("batchProcessTestcase parameter is: {}.", JsonUtil.toJson(testcaseInput));
        QueryTestcaseStatusOutput output = new QueryTestcaseStatusOutput();
        // A null input skips all processing, and an empty output is returned.
        Optional.ofNullable(testcaseInput).ifPresent(input -> {
            TestcaseTypeEnum testcaseType = input.getTestcaseType();
            SimplestTestcaseProcessor testcaseMgr = simplestTestcaseProcessorFactory.get(testcaseType);
            OperateTypeEnum operType = input.getOperateType();
            switch (operType) {
                case CREATE:
                    testcaseMgr.batchCreate(context, testcaseInput);
                    break;
                case START:
                case STOP:
                case DELETE:
                    // The operation name is reused as a deploy type, so START, STOP and DELETE
                    // must each exist in EnumDeployType or valueOf throws.
                    testcaseMgr.batchStartOrStopOrDelTestcases(context,
                            simplestTestcaseProcessorFactory.getTableName(testcaseType),
                            EnumDeployType.valueOf(operType.name().toUpperCase(Locale.ENGLISH)),
                            SimplestTestcaseCovertUtil.getSimplestTestcaseIdSet(testcaseInput));
                    break;
                case QUERY:
                    QueryTestcaseStatusOutputBody queryTestcaseStatusOutputBody = new
                        QueryTestcaseStatusOutputBody();
                    // Statuses from the processor are appended to the body's status list, and the
                    // body is then attached to the output.
                    queryTestcaseStatusOutputBody.getTestcaseStatus()
                        .addAll(
                            testcaseMgr.queryStatus(context,
                                simplestTestcaseProcessorFactory.getTableName(testcaseType),
                                SimplestTestcaseCovertUtil.getSimplestTestcaseIdSet(testcaseInput)));
                    output.setHuaweiNceCommonOamInsightsoutput(queryTestcaseStatusOutputBody);
                    break;
                // An unsupported operation is only logged, and the output comes back without a
                // body.
                default:
                    LOG.error("don't support!");
                    break;
            }
        });
        // For create, start, stop and delete the output carries no body, and those callers ignore
        // it.
        return output;
    }
}
