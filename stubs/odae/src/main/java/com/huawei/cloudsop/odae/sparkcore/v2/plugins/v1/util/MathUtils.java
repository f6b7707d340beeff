// Stands for the analytics engine's rule arithmetic: a threshold's formula is a JavaScript
// expression over the variable "value", run by the Nashorn engine; a condition is an interval
// such as "[5, 10)", "(80, ]" or "[, 3]" (an empty bound is unbounded).
package com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.util;

import java.util.HashMap;
import java.util.Map;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.apache.commons.lang3.StringUtils;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

public final class MathUtils {
    private static final String VALUE = "value";

    private static final ThreadLocal<ScriptEngine> ENGINE =
            ThreadLocal.withInitial(() -> new NashornScriptEngineFactory().getScriptEngine());

    private static final ThreadLocal<Map<String, CompiledScript>> SCRIPTS = ThreadLocal.withInitial(HashMap::new);

    private MathUtils() {
    }

    /**
     * The formula's result for the value; a blank formula gives the value itself.
     */
    public static double calculate(Object value, String formula) throws ScriptException {
        Object input = value instanceof String ? Double.valueOf((String) value) : value;
        if (StringUtils.isBlank(formula)) {
            return ((Number) input).doubleValue();
        }
        ScriptEngine engine = ENGINE.get();
        Map<String, CompiledScript> scripts = SCRIPTS.get();
        CompiledScript script = scripts.get(formula);
        if (script == null) {
            script = ((Compilable) engine).compile(formula);
            scripts.put(formula, script);
        }
        Bindings bindings = engine.createBindings();
        bindings.put(VALUE, input);
        Object result = script.eval(bindings);
        if (!(result instanceof Number)) {
            throw new ScriptException("formula " + formula + " gives no number: " + result);
        }
        return ((Number) result).doubleValue();
    }

    /**
     * Whether the value lies in the interval the condition writes.
     */
    public static boolean compareWithCondition(double value, String condition) {
        String text = StringUtils.trimToEmpty(condition);
        if (text.length() < 2) {
            throw new IllegalArgumentException("bad condition: " + condition);
        }
        char open = text.charAt(0);
        char close = text.charAt(text.length() - 1);
        String[] bounds = text.substring(1, text.length() - 1).split(",", -1);
        if ((open != '[' && open != '(') || (close != ']' && close != ')') || bounds.length != 2) {
            throw new IllegalArgumentException("bad condition: " + condition);
        }
        String lower = bounds[0].trim();
        String upper = bounds[1].trim();
        if (!lower.isEmpty()) {
            double low = Double.parseDouble(lower);
            if (open == '[' ? value < low : value <= low) {
                return false;
            }
        }
        if (!upper.isEmpty()) {
            double high = Double.parseDouble(upper);
            return close == ']' ? value <= high : value < high;
        }
        return true;
    }
}
