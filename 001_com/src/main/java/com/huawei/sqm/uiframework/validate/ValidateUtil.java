package com.huawei.sqm.uiframework.validate;

import com.huawei.sqm.SqmException;
import com.huawei.sqm.util.JsonUtil;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks of values the web client sends.
 */
public final class ValidateUtil {
    private ValidateUtil() {
    }

    /**
     * Checks that a given value is the inventory's value of a property (a value not given is not
     * checked).
     *
     * @param value value given
     * @param invList inventory rows (the first one is the resource)
     * @param column property
     * @throws SqmException when the value differs from the inventory's
     */
    public static void matchInv(String value, List<Map<String, Object>> invList, String column) {
        if (StringUtils.isEmpty(value)) {
            return;
        }
        if (invList == null || invList.isEmpty()) {
            throw new SqmException("No inventory to check " + column + " against");
        }
        Object inv = invList.get(0).get(column);
        if (!Objects.equals(value, inv == null ? null : String.valueOf(inv))) {
            throw new SqmException("The value of " + column + " does not match the inventory");
        }
    }

    /**
     * Checks a request with a JavaScript function: the function gets the request as a JSON text
     * and returns true when it is valid.
     *
     * @param jsPath script file
     * @param functionName function
     * @param param request
     * @throws SqmException when the request is invalid or cannot be checked
     */
    public static void validateUseJs(String jsPath, String functionName, Object param) {
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("javascript");
        if (engine == null) {
            throw new SqmException("No JavaScript engine to run " + jsPath);
        }
        try (Reader script = Files.newBufferedReader(Paths.get(jsPath), StandardCharsets.UTF_8)) {
            engine.eval(script);
            Object valid = ((Invocable) engine).invokeFunction(functionName, JsonUtil.toJson(param));
            if (!Boolean.TRUE.equals(valid)) {
                throw new SqmException(functionName + " rejected the request");
            }
        } catch (IOException | ScriptException | NoSuchMethodException e) {
            throw new SqmException("Cannot run " + functionName + " of " + jsPath, e);
        }
    }
}
