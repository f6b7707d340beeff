package com.syberel.srv.network.testdeployer.adaptor;

import com.huawei.neu100s.schema.EditCfgRequestType;
import com.huawei.neu100s.schema.EditOperation;
import com.huawei.neu100s.schema.Nqaip4CfgBasicTestSchType;
import com.huawei.neu100s.schema.Nqaip4CfgBasicTestSchsType;
import com.huawei.neu100s.schema.Nqaip4CfgNqaBasicTestType;
import com.huawei.neu100s.schema.Nqaip4CfgNqaBasicTestsType;
import com.huawei.neu100s.schema.Nqaip4CfgNqaip4Type;
import com.huawei.neu100s.schema.Nqaip4TestIndexType;
import com.huawei.neu100s.schema.Nqaip4TestStartType;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.platform.deploy.EnumDeployType;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for building NQA edit-config payloads. Subclasses supply only the create/update body, while
 * delete, start and stop share the generic forms here.
 */
public abstract class SoapAdaptor {

    /**
     * 255 still fits the short that subclasses cast it to.
     */
    static final int DEFAULT_MAXTTL = 255;

    private static final long DSCP2TOS = 2L;

    private static final Logger LOGGER = LoggerFactory.getLogger(SoapAdaptor.class);

    /**
     * receive a test object
     * @param test          test need to be deplotyed
     * @param deployType    type of SOAP request
     * @return              SOAP request
     */
    public Optional<EditCfgRequestType.Data> adapt(Test test, EnumDeployType deployType) {
        EditCfgRequestType.Data data = new EditCfgRequestType.Data();
        Nqaip4CfgNqaip4Type cfgNqaip4Type = new Nqaip4CfgNqaip4Type();
        cfgNqaip4Type.setContentVersion("1.1");
        data.setNQAIP4(cfgNqaip4Type);
        Object obj = null;
        // Start and stop are both sent as CREATE of a schedule entry and differ only in start
        // type. A null deployType makes this switch throw NullPointerException.
        switch(deployType) {
            case CREATE:
                obj = genCreateOrUpdateObj(test, EditOperation.CREATE);
                break;
            case UPDATE:
                obj = genCreateOrUpdateObj(test, EditOperation.MERGE);
                break;
            case START:
                obj = genStartOrStopObj(test, EditOperation.CREATE, Nqaip4TestStartType.NOW);
                break;
            case STOP:
                obj = genStartOrStopObj(test, EditOperation.CREATE, Nqaip4TestStartType.STOP);
                break;
            case DELETE:
                obj = genDeleteObj(test);
                break;
            default:
                break;
        }
        // An unhandled deploy type, or a null body from a subclass, is logged and gives an empty
        // result instead of a request.
        if (obj == null) {
            LOGGER.error("adapt error test is {},deployType is {}", test, deployType);
            return Optional.empty();
        }
        // Exactly one body is appended to the NQAIP4 container per request.
        List<Object> list = cfgNqaip4Type.getNqaDeleteAllOrNqaip4OrBasicTestSchs();
        list.add(obj);
        return Optional.of(data);
    }

    /**
     * create/update test according to operation
     * @param test          test which will be operated
     * @param operation     specific operation(create/update)
     * @return              operation request
     */
    protected abstract Object genCreateOrUpdateObj(Test test, EditOperation operation);

    /**
     * delete specific test
     * @param test          test which will be deleted
     * @return              delete request
     */
    protected Object genDeleteObj(Test test) {
        Nqaip4CfgNqaBasicTestsType cfgNqaBasicTestsType = new Nqaip4CfgNqaBasicTestsType();
        Nqaip4CfgNqaBasicTestType cfgNqaBasicTestType = new Nqaip4CfgNqaBasicTestType();
        cfgNqaBasicTestsType.getNqaBasicTest().add(cfgNqaBasicTestType);
        cfgNqaBasicTestType.setTestIndex(createTestIndex(test));
        cfgNqaBasicTestType.setOperation(EditOperation.DELETE);

        Nqaip4CfgNqaBasicTestsType cfgNqaBasicTestsTypeType = new Nqaip4CfgNqaBasicTestsType();
        cfgNqaBasicTestsTypeType.getNqaBasicTest().add(cfgNqaBasicTestType);
        return cfgNqaBasicTestsType;
    }

    /**
     * start or stop specific test according to startType
     * @param test          test which will be started or stopped
     * @param operation     operation
     * @param startType     start or stop
     * @return              start or stop request
     */
    protected Object genStartOrStopObj(Test test, EditOperation operation, Nqaip4TestStartType startType) {

        Nqaip4CfgBasicTestSchsType cfgBasicTestSchsType = new Nqaip4CfgBasicTestSchsType();
        Nqaip4CfgBasicTestSchType cfgBasicTestSchType = new Nqaip4CfgBasicTestSchType();

        cfgBasicTestSchsType.getBasicTestSch().add(cfgBasicTestSchType);

        Nqaip4TestIndexType testIndexType = createTestIndex(test);
        cfgBasicTestSchType.setTestIndex(testIndexType);
        cfgBasicTestSchType.setStartType(startType);
        cfgBasicTestSchType.setOnDemand(true);

        return cfgBasicTestSchsType;
    }

    /**
     * create test index
     * @param test          test to set test index
     * @return              test index
     */
    protected Nqaip4TestIndexType createTestIndex(Test test) {
        // The index is the runtime class's simple name plus the test id, so create, schedule and
        // delete for one test address the same entry. Two tests of the same class with equal ids
        // share an index, and a subclass instance gets a different admin name.
        Nqaip4TestIndexType testIndexType = new Nqaip4TestIndexType();
        testIndexType.setAdminName(test.getClass().getSimpleName());
        testIndexType.setTestName(String.valueOf(test.getId()));
        return testIndexType;
    }

    /**
     * convert DSCP value to 8-bit TOS value
     * @param dsField      DSCP value
     * @return              TOS value
     */
    protected final int to8BitTos(int dsField) {
        // The DSCP occupies the upper six bits of the 8-bit TOS field, hence the shift by two:
        // DSCP 10 gives 40. Inputs above 63 produce more than eight bits.
        return dsField << DSCP2TOS;
    }

    /**
     *  convert second to millisecond
     * @param second        second value
     * @return              millisecond value
     */
    protected final long second2Millisecond(long second) {
        // 5 seconds gives 5000. There is no overflow check.
        return second * 1000L;
    }

    /**
     * convert frequency of test to probe frequency
     * @param frequency     normal frequency value of different tests
     * @return probe frequency value
     */
    protected Long toProbeFrequency(int frequency) {
        // Identity by default. Subclasses may override it to convert their own frequency units.
        return (long) frequency;
    }
}
