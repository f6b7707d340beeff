package com.syberel.app.ipran.util;

import com.huawei.sqm.SqmException;
import com.syberel.app.topo.vo.PathParamVo;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks and uses the parameters of a path or indicator query.
 */
public final class PathParamUtil {
    private static final Validator VALIDATOR;

    static {
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        VALIDATOR = factory.getValidator();
    }

    private PathParamUtil() {
    }

    /**
     * checks the parameters: a source device and a target address are needed, and every field must meet its
     * constraints (the target address is an IPv4 address)
     *
     * @param vo parameters
     * @throws SqmException when a check fails
     */
    public static void validate(PathParamVo vo) {
        if (vo == null) {
            throw new SqmException("path parameters are empty");
        }
        if (StringUtils.isBlank(vo.getSrcDevId())) {
            throw new SqmException("source device is empty");
        }
        if (StringUtils.isBlank(vo.getTargetDevIp())) {
            throw new SqmException("target address is empty");
        }
        Set<ConstraintViolation<PathParamVo>> violations = VALIDATOR.validate(vo);
        if (!violations.isEmpty()) {
            throw new SqmException("invalid path parameters: " + violations.stream()
                .map(v -> v.getPropertyPath() + " " + v.getMessage()).collect(Collectors.joining(", ")));
        }
    }

    /**
     * puts the source device of the parameters into the source map of a test
     *
     * @param vo parameters
     * @param srcMap source device map of the test
     */
    public static void fillSrcDev(PathParamVo vo, Map<String, String> srcMap) {
        srcMap.put("srcDeviceId", vo.getSrcDevId());
        if (vo.getSrcDeviceType() != null) {
            srcMap.put("srcDeviceType", vo.getSrcDeviceType().name());
            srcMap.put("productType", vo.getSrcDeviceType().name());
        }
        if (StringUtils.isNotEmpty(vo.getSrcDeviceIFName())) {
            srcMap.put("srcDeviceIFName", vo.getSrcDeviceIFName());
        }
    }
}
