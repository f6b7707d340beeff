package com.syberel.srv.network.testmgr.dao;

import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.network.test.TwampTestReflector;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

/**
 * This interface inherits every TestMapper statement; most methods added here take no table name.
 * findTestIdByReflector returns a primitive long, so MyBatis throws when no row matches instead of
 * returning null. selectTwampTestById returns null for no row and throws when several rows match.
 * updateReflectorInstanceId binds its long as twampInstanceId, while deleteReflector passes
 * twampInstanceId as a String. updateTelemetryAcquisitionStatus, updateTelemetryInstanceId and
 * updateTwampStatusAndDetail each update a set of ids in one call. countTwamp2Ar binds a raw map,
 * so the statement reads whatever keys the caller puts in it.
 */
@SuppressWarnings("unchecked")
public interface TwampMapper extends TestMapper {

    /**
     * 查询发送器类型对应的频率
     *
     * @param type           发送器类型
     * @param frequency      频率
     * @param srcDeviceIdSet 测试的软件反射器源设备esn列表
     * @return 频率
     */
    List<Map<String, Object>> getFrequency(@Param("senderType") EnumSenderType type,
                                           @Param("frequency") int frequency, @Param("srcDeviceIdSet")Set<String> srcDeviceIdSet);

    /**
     * 获取twamp拨测任务详情列表
     * @return List<Map<String, String>>
     */
    List<Map<String, String>> getTwampMonitorList(Page page);

    /**
     * @param page
     * @return
     */
    int countList(Page page);

    /**
     * 查询遥测采集周期
     *
     * @param type                       发送器类型
     * @param frequency                  频率
     * @param telemetryAcquisitionCycle 遥测采集周期
     * @param srcDeviceIdSet             测试的软件反射器源设备esn列表
     * @return 遥测采集周期
     */
    List<Map<String, Object>> getTelemetryCycle(@Param("senderType") EnumSenderType type,
                                                @Param("frequency") int frequency, @Param("telemetryAcquisitionCycle") int telemetryAcquisitionCycle,
                                                @Param("srcDeviceIdSet") Set<String> srcDeviceIdSet);

    /**
     * 获取同时开启了大流量的发端名称
     *
     * @param srcDevIds 设备列表
     * @return list<String>
     */
    List<String> getDevNameFromBigFlowTest(@Param("srcDevIds") Set<String> srcDevIds);

    /**
     * 查询所有协议的目标名称
     *
     * @param targetDeviceTypes
     * @return
     */
    List<String> getTargetNameFromCross(@Param("targetDeviceTypes") List<Integer> targetDeviceTypes);

    /**
     * 查询交叉反射器
     * @param targetDeviceType 设备类型
     * @param targetName 设备名称
     * @return 反射器列表
     */
    List<LinkedHashMap<String, Object>> getCrossReflector(@Param("targetDeviceType") int targetDeviceType,
                                                          @Param("targetName") String targetName);

    /**
     * 统计软件反射器测试ar信息
     *
     * @param params
     * @return int 返回任务数量
     */
    int countTwamp2Ar(Map<String, Object> params);

    /**
     * Takes no parameters and returns one map per row. The map keys are the column labels the
     * statement selects.
     */
    List<Map<String, Object>> getSrcDeviceIdAndSessionId();

    /**
     * Takes no parameters; each row comes back as a map keyed by column label, like the method
     * above.
     */
    List<Map<String, Object>> getSrcDeviceIdAndSrcPort();

    /**
     * Takes no parameters and returns rows as column-keyed maps.
     */
    List<Map<String, Object>> getResponderIdFromReflector();

    /**
     * 更新源UDP端口
     * @param srcUdpPort 源UDP端口
     * @param id id
     */
    void updateSrcUdpPort(@Param("srcUdpPort")int srcUdpPort, @Param("id") long id);

    /**
     * 更新twamp任务的遥测状态，错误码，错误详情
     *
     * @param ids                 twamp id
     * @param telemetryStatus    遥测状态
     * @param telemetryErrCode   遥测错误码
     * @param telemetryErrDetail 遥测错误详情
     */
    void updateTelemetryAcquisitionStatus(@Param("telemetryStatus") String telemetryStatus,
                                          @Param("telemetryErrCode") String telemetryErrCode,
                                          @Param("telemetryErrDetail") String telemetryErrDetail,
                                          @Param("ids") Set<Long> ids);

    /**
     * 更新twamp任务的遥测实例id
     *
     * @param ids                   twamp id
     * @param telemetryInstanceId 遥测实例id
     */
    void updateTelemetryInstanceId(@Param("telemetryInstanceId") String telemetryInstanceId,
                                   @Param("ids") Set<Long> ids);

    /**
     * 按软件反射器源设备esn分组统计实例个数
     *
     * @param telemetryInstanceIds 实例id
     * @param srcDeviceIds          软件反射器源设备esn
     * @return List<Map < String, Object>>
     */
    List<Map<String, Object>> getGroupCountByInstanceIdBySrcDevId(@Param("telemetryInstanceIds") Set<String> telemetryInstanceIds,
                                                                  @Param("srcDeviceIds") Set<String> srcDeviceIds);

    /**
     * 删除反射器
     * @param twampInstanceId
     * @param serviceName
     * @param infName
     * @param localName
     */
    void deleteReflector(@Param("twampInstanceId") String twampInstanceId,
                         @Param("serviceName") String serviceName,
                         @Param("infName") String infName,
                         @Param("localName") String localName);

    /**
     * 替换硬件反射器的esn
     * @param newEsn 新esn
     * @param oldEsn 旧esn
     */
    void replaceAtomRouter(@Param("newEsn") String newEsn,
                           @Param("oldEsn") String oldEsn);

    /**
     * 更新反射器实例id
     * @param newReflectorId 反射器id
     * @param id id
     */
    void updateReflectorInstanceId(@Param("twampInstanceId")long newReflectorId, @Param("id") long id);

    /**
     * 更新反射器类型id
     *
     * @param ptnReflectorId 反射器id
     * @param id             反射器类型id
     */
    void updatePtnReflectorIdId(@Param("ptnReflectorId") long ptnReflectorId, @Param("id") long id);

    /**
     * @param page
     * @return
     */
    List<Map> selectReflector(Page page);

    /**
     * This is the counting counterpart of selectReflector and takes the same Page argument.
     */
    int countReflector(Page page);

    /**
     * 统计遥测实例数量
     * @return long
     */
    long getTelemetryInstanceCount();

    /**
     * 根据ids查询igplink测试任务
     * @param ids 测试任务ids
     * @return List<Map>
     */
    List<Map<String, Object>> getIgplinkTestsByIds(@Param("ids") Set<Long> ids);

    /**
     * 按id分组统计L3VPN测试数量
     * @return
     */
    List<Map<String, Object>> getL3vpnTestCountGroupById();

    /**
     * 根据ids查询所有测试任务
     * @param ids
     * @return
     */
    List<Map<String, Object>> getTestsByIds(@Param("ids") List<String> ids);

    /**
     * 查询所有igplink测试任务
     * @return List<Map<String, Object>>
     */
    List<Map<String, Object>> getAllIgpLinkTests();

    /**
     * 根据测试类型查询测试任务
     * @param testType 测试类型
     * @return List<Map<String Object>>
     */
    List<Map<String, Object>> getTestsByTestType(@Param("testType") String testType);

    /**
     * 根据反射器信息查询测试任务id
     * @param reflector reflector
     * @return testId
     */
    long findTestIdByReflector(TwampTestReflector reflector);

    /**
     * 查询twamp测试基本信息
     * @param testId testId
     * @return Map<String Object>
     */
    Map<String, Object> selectTwampTestById(@Param("id") long testId);

    /**
     * 根据linkId查询igplink数据
     * @param ids linkId
     * @return List<Map<String, Object>>
     */
    List<Map<String, Object>> getIgpLinkByLinkIds(@Param("ids") Set<String> ids);

    /**
     * 更新测试状态及测试状态描述
     *
     * @param newStatus  状态
     * @param detail     状态描述
     * @param detailArgs 状态描述参数
     * @param testId     测试id
     */
    void updateTwampStatusAndDetail(@Param("testStatus") int newStatus, @Param("detail") String detail,
                                    @Param("detailArgs") String detailArgs, @Param("ids") Set<Long> testId);

    /**
     * Takes no parameters; each row comes back as a map keyed by column label.
     */
    List<Map<String, Object>> getAllL3VPNIds();
}
