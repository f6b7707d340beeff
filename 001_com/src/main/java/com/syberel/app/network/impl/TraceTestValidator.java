/*
 * Validates trace test requests and fills source rows with inventory data. validateSrcNe looks up
 * each source interface in the IPInterface inventory and writes device, version and address fields
 * back into the same row maps. validateTargetDevice checks that each non-null target entry has a
 * supported device type and an acceptable name. The probe and NE create checks share the CONTINUAL
 * sender rule, the required extension keys and the frequency whitelist, and NE tests add numeric
 * range and trace mode checks.
 */
package com.syberel.app.network.impl;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.test.EnumTraceMode;
import com.huawei.sqm.network.vo.TestVo;
import com.syberel.app.network.adaptor.DataEmptyUtil;
import com.syberel.app.network.adaptor.InvSupplementer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TraceTestValidator extends TestValidator {
  private static final String ATTR_NAME_TARGET_DEVICE_TYPE = "targetDeviceType";

  private static final String ATTR_NAME_TARGET_ADDRESS = "targetAddress";

  private static final String ATTR_NAME_TARGET_NAME = "targetName";

  private static final Logger LOGGER = LoggerFactory.getLogger(TraceTestValidator.class);

  /**
   * Frequencies are matched as exact strings, so "300" passes while "0300" or "300 " is rejected
   * even though they parse to the same number.
   */
  private static final Set<String> SUPPORT_FREQUENCYS = new HashSet<>(0);

  /**
   * Holds only RAWIP, so any other EnumTargetDeviceType name parses but still fails the target
   * check.
   */
  private static final Set<EnumTargetDeviceType> SUPPORT_TARGET_DEVICE_TYPES = new HashSet<>(0);

  static {
    SUPPORT_FREQUENCYS.add("300");
    SUPPORT_FREQUENCYS.add("600");
    SUPPORT_FREQUENCYS.add("900");
    SUPPORT_FREQUENCYS.add("1200");
    SUPPORT_FREQUENCYS.add("1800");
    SUPPORT_FREQUENCYS.add("3600");
    SUPPORT_FREQUENCYS.add("21600");
    SUPPORT_FREQUENCYS.add("43200");
    SUPPORT_FREQUENCYS.add("86400");
    SUPPORT_FREQUENCYS.add("172800");
    SUPPORT_FREQUENCYS.add("604800");

    SUPPORT_TARGET_DEVICE_TYPES.add(EnumTargetDeviceType.RAWIP);
  }

  // 目的网元名称验证正则表达式
  private static final String REGEX_TARGETNAME = "^[\\u4e00-\\u9fa5a-zA-Z0-9\\'\\\"\\-\\/\\.\\_\\[\\]\\(\\)" +
      "\\（\\）\\#\\《\\》\\λ\\+\\s]{0,32}$";

  @Override
  protected void validateSrcNe(HttpContext context, List<Map<String, String>> srcDevices) {

    // Rows are handled in chunks of at most 3000, each chunk with its own id list and its own
    // inventory query, and the chunks run on a parallel stream. For example, 7000 rows give chunks
    // of 3000, 3000 and 1000, and three IPInterface queries.
    ListUtils.partition(srcDevices, 3000).parallelStream().forEach(sub -> {
      // 校验源网元接口是否存在
      List<String> srcIfUIds = new ArrayList<>(srcDevices.size());
      // Only rows with a non-empty srcDeviceIfId are validated and collected, and those ids become
      // the uuid filter of the query below.
      sub.stream().filter(curr -> StringUtils.isNotEmpty(curr.get("srcDeviceIfId")))
          .forEach(ele -> {
            validate(ele, Arrays.asList("srcDeviceIfId", "srcDeviceType"));
            srcIfUIds.add(ele.get("srcDeviceIfId"));
          });
      DataEmptyUtil.notEmpty(srcIfUIds);
      Map<String, Object> filter = new HashMap<>();
      filter.put(UUID, srcIfUIds);
      Map<String, Map<String, Object>> invs = InvSupplementer.qryInvs("IPInterface",
          filter, ATTRS_IPINTERFACE);
      // The rows with a srcDeviceIfId are looked up; rows skipped above for lacking it keep what
      // they carry. Rows are updated in place, so the caller sees the added fields.
      sub.stream().filter(curr -> StringUtils.isNotEmpty(curr.get("srcDeviceIfId"))).forEach(ele -> {
        // 根据网元接口信息获取设备信息，ipAddress vrf devID productType osVersion,productVersion
        Map<String, Object> inv = invs.get(ele.get("srcDeviceIfId"));
        DataEmptyUtil.notEmpty(inv);

        ele.put("srcDeviceId", DataEmptyUtil.notNull(inv, "devID"));
        ele.put("osVersion", DataEmptyUtil.notNull(inv, "osVersion"));
        ele.put("srcDeviceIP", DataEmptyUtil.notNull(inv, "devIP"));
        ele.put("srcDeviceName", DataEmptyUtil.notNull(inv, "devName"));
        ele.put("vrfName", DataEmptyUtil.notNull(inv, "vrf"));
        ele.put("productVersion", DataEmptyUtil.notNull(inv, "productVersion"));
        ele.put("productType", DataEmptyUtil.notNull(inv, "productType"));

        // The interface address gets its own emptiness check before it is stored as sourceAddress,
        // unlike the other copied fields.
        DataEmptyUtil.notEmpty(DataEmptyUtil.notNull(inv, "ipAddress"));
        ele.put("sourceAddress", DataEmptyUtil.notNull(inv, "ipAddress"));
        ele.put("srcDeviceIFName", DataEmptyUtil.notNull(inv, "showName"));
      });
    });
  }

  @Override
  public void validateTargetDevice(TestVo vo, HttpContext context) {
    if (null == vo) {
      return;
    }
    // 校验目的地址
    List<Map<String, String>> targetAdds = vo.getTargetAdds();
    DataEmptyUtil.notEmpty(targetAdds);
    for (Map<String, String> targetAdd : targetAdds) {
      if (null == targetAdd) {
        continue;
      }
      // The device type, address and name keys are validated together before the type is parsed.
      validate(targetAdd, Arrays.asList(
          ATTR_NAME_TARGET_DEVICE_TYPE,
          ATTR_NAME_TARGET_ADDRESS,
          ATTR_NAME_TARGET_NAME));
      String targetDeviceTypeStr = targetAdd.get(ATTR_NAME_TARGET_DEVICE_TYPE);
      try {
        // An unknown type name makes valueOf throw IllegalArgumentException. That exception and
        // any SqmException raised inside this try are logged and rethrown as one SqmException with
        // code -1.
        EnumTargetDeviceType deviceType = EnumTargetDeviceType.valueOf(
            targetDeviceTypeStr);
        isTrue(SUPPORT_TARGET_DEVICE_TYPES.contains(deviceType),
            "invalid target device type." + targetDeviceTypeStr);
      } catch (IllegalArgumentException | SqmException e) {
        LOGGER.error("{}.| invalid target device type. {}", e, targetDeviceTypeStr);
        throw new SqmException("-1",
            "invalid target device type." + targetDeviceTypeStr, e);
      }
      // 目的网元名称校验
      String targetNameStr = targetAdd.get(ATTR_NAME_TARGET_NAME);
      // The name is checked only after the type passes, so an entry with both a bad type and a bad
      // name reports the type.
      validateTargetNameStr(targetNameStr);
    }
  }

  /**
   * 目的网元名称校验方法
   * 校验目的网元名称是否为空，是否满足字符和长度要求
   *
   * @param targetNameStr 目的网元名称
   */
  private void validateTargetNameStr(String targetNameStr) {
    if (StringUtils.isEmpty(targetNameStr)) {
      throw new SqmException("targetName is empty!");
    }
    // The pattern accepts 0 to 32 CJK ideographs, ASCII letters, digits, whitespace or listed
    // punctuation such as quotes, brackets, full-width parentheses, 《》, # and +. A 33-character
    // name fails, and the empty check above is needed because the pattern itself matches an empty
    // name.
    if (!targetNameStr.matches(REGEX_TARGETNAME)) {
      throw new SqmException("targetName is invalid!");
    }
  }

  @Override
  protected void validateCreateTestOnProbe(TestVo vo) {
    // Probe tests check only the sender type, the four extension keys and the frequency, with no
    // range checks on timeout, data size or trace mode.
    isTrue(EnumSenderType.CONTINUAL == vo.getSenderType(),
        "probe trace only support CONTINUAL." + vo.getSenderType());
    validate(vo.getTestExt(),
        Arrays.asList("timeout", "dataSize", "traceMode",
            "frequency"));
    String frequency = vo.getTestExt().get("frequency");
    isTrue(SUPPORT_FREQUENCYS.contains(frequency),
        "trace frequency not support." + frequency);
  }

  @Override
  protected void validateUpdateTestOnProbe(TestVo vo, Test test) {
    // The existing test is not consulted, so an update must meet the same rules as a new probe
    // test.
    validateCreateTestOnProbe(vo);
  }

  @Override
  protected void validateCreateTestOnNe(TestVo vo) {
    isTrue(EnumSenderType.CONTINUAL == vo.getSenderType(),
        "probe trace only support CONTINUAL." + vo.getSenderType());
    validate(vo.getTestExt(),
        Arrays.asList("timeout", "dataSize", "traceMode",
            "frequency"));
    String frequency = vo.getTestExt().get("frequency");
    isTrue(SUPPORT_FREQUENCYS.contains(frequency),
        "trace frequency not support." + frequency);
    // Integer.parseInt throws NumberFormatException on non-numeric text. Both bounds are
    // inclusive: timeout "1" and "60" pass and "61" fails, and dataSize 0 and 8100 pass while 8101
    // fails.
    int timeOut = Integer.parseInt(vo.getTestExt().get("timeout"));
    isTrue(1 <= timeOut && timeOut <= 60,
        "trace timeout beyond the limit 1-60 when timeOut is " + timeOut);
    int dataSize = Integer.parseInt(vo.getTestExt().get("dataSize"));
    isTrue(0 <= dataSize && dataSize <= 8100,
        "trace dataSize beyond the limit 0-8100 when dataSize is " + dataSize);
    String traceMode = vo.getTestExt().get("traceMode");
    // Trace mode must equal the ICMP or UDP enum name exactly, so "icmp" fails.
    isTrue(
        EnumTraceMode.ICMP.name().equals(traceMode) || EnumTraceMode.UDP.name()
            .equals(traceMode),
        "trace traceMode not support " + traceMode);
  }

  private static final String UUID = "uuid";

  /**
   * Comma-separated attribute list requested from the IPInterface inventory; it includes every
   * field that validateSrcNe copies into the source rows.
   */
  private static final String ATTRS_IPINTERFACE = new StringBuilder("showName,").append(UUID)
      .append(",ipAddress,vrf,devID,productType,osVersion,productVersion,")
      .append("ifIndex,devIP,devName,serviceName,ipv6Address")
      .toString();
}
