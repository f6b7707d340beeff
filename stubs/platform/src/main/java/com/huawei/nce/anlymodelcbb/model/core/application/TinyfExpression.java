/*
 * Evaluates the filter expressions of EntityAppService.findByTinyfQueryCondition (the syntax that
 * com.syberel.ifit.config.support.TinyfFilter builds) on an entity:
 *   expr := and ('||' and)* ;  and := unary ('&&' unary)* ;  unary := '!' unary | '(' expr? ')' | condition
 *   condition := Type.property ( '==' | '!=' | '>=' | '<=' | '>' | '<' | 'like' ) value | Type.property 'is' ['not'] 'null'
 *   value := "text" | null | number
 * Parts written side by side with no operator between them are joined with '&&'; '()' is true. Text compares
 * numerically when both sides are numbers, else without regard to case; 'like' takes % and _ as wild cards.
 */
package com.huawei.nce.anlymodelcbb.model.core.application;

import com.huawei.nce.analyzer.util.AnlyServiceException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Pattern;

final class TinyfExpression {
    private final List<String> tokens;

    private int pos;

    private TinyfExpression(List<String> tokens) {
        this.tokens = tokens;
    }

    /**
     * A parsed condition on an object.
     */
    interface Node {
        boolean test(Function<String, Object> properties);
    }

    /**
     * Parses an expression.
     *
     * @param text the expression (null or blank: always true)
     * @return the parsed expression
     * @throws AnlyServiceException when the text is not such an expression
     */
    static Node parse(String text) throws AnlyServiceException {
        if (text == null || text.trim().isEmpty()) {
            return props -> true;
        }
        TinyfExpression parser = new TinyfExpression(tokenize(text));
        Node node = parser.sequence();
        if (parser.pos < parser.tokens.size()) {
            throw new AnlyServiceException("unexpected '" + parser.tokens.get(parser.pos) + "' in filter: " + text);
        }
        return node;
    }

    private static List<String> tokenize(String text) throws AnlyServiceException {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"') {
                StringBuilder sb = new StringBuilder("\"");
                i++;
                while (i < text.length() && text.charAt(i) != '"') {
                    if (text.charAt(i) == '\\' && i + 1 < text.length()) {
                        i++;
                    }
                    sb.append(text.charAt(i++));
                }
                if (i >= text.length()) {
                    throw new AnlyServiceException("unclosed text in filter: " + text);
                }
                i++;
                out.add(sb.toString());
            } else if (text.startsWith("&&", i) || text.startsWith("||", i) || text.startsWith("==", i)
                || text.startsWith("!=", i) || text.startsWith(">=", i) || text.startsWith("<=", i)) {
                out.add(text.substring(i, i + 2));
                i += 2;
            } else if (c == '(' || c == ')' || c == '>' || c == '<' || c == '!') {
                out.add(String.valueOf(c));
                i++;
            } else {
                int start = i;
                while (i < text.length() && !Character.isWhitespace(text.charAt(i)) && "()\"=!<>&|".indexOf(
                    text.charAt(i)) < 0) {
                    i++;
                }
                if (start == i) {
                    throw new AnlyServiceException("unexpected '" + c + "' in filter: " + text);
                }
                out.add(text.substring(start, i));
            }
        }
        return out;
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : null;
    }

    private String next() throws AnlyServiceException {
        if (pos >= tokens.size()) {
            throw new AnlyServiceException("filter ends too early");
        }
        return tokens.get(pos++);
    }

    private Node sequence() throws AnlyServiceException {
        Node left = or();
        while (peek() != null && !")".equals(peek())) {
            Node first = left;
            Node second = or();
            left = props -> first.test(props) && second.test(props);
        }
        return left;
    }

    private Node or() throws AnlyServiceException {
        Node left = and();
        while ("||".equals(peek())) {
            pos++;
            Node first = left;
            Node second = and();
            left = props -> first.test(props) || second.test(props);
        }
        return left;
    }

    private Node and() throws AnlyServiceException {
        Node left = unary();
        while ("&&".equals(peek())) {
            pos++;
            Node first = left;
            Node second = unary();
            left = props -> first.test(props) && second.test(props);
        }
        return left;
    }

    private Node unary() throws AnlyServiceException {
        String token = next();
        if ("!".equals(token)) {
            Node inner = unary();
            return props -> !inner.test(props);
        }
        if ("(".equals(token)) {
            if (")".equals(peek())) {
                pos++;
                return props -> true;
            }
            Node inner = sequence();
            if (!")".equals(next())) {
                throw new AnlyServiceException("missing ')' in filter");
            }
            return inner;
        }
        return condition(token);
    }

    private Node condition(String property) throws AnlyServiceException {
        String op = next();
        if ("is".equalsIgnoreCase(op)) {
            boolean not = "not".equalsIgnoreCase(peek());
            if (not) {
                pos++;
            }
            if (!"null".equalsIgnoreCase(next())) {
                throw new AnlyServiceException("'is' must be followed by null");
            }
            return props -> (props.apply(property) == null) != not;
        }
        String raw = next();
        Object literal = raw.startsWith("\"") ? raw.substring(1) : ("null".equalsIgnoreCase(raw) ? null : raw);
        String lowerOp = op.toLowerCase(Locale.ROOT);
        switch (lowerOp) {
            case "==":
                return props -> compare(props.apply(property), literal) == 0;
            case "!=":
                return props -> compare(props.apply(property), literal) != 0;
            case ">=":
                return props -> ordered(props.apply(property), literal, c -> c >= 0);
            case "<=":
                return props -> ordered(props.apply(property), literal, c -> c <= 0);
            case ">":
                return props -> ordered(props.apply(property), literal, c -> c > 0);
            case "<":
                return props -> ordered(props.apply(property), literal, c -> c < 0);
            case "like":
                Pattern pattern = likePattern(literal == null ? "" : literal.toString());
                return props -> props.apply(property) != null
                    && pattern.matcher(String.valueOf(props.apply(property))).matches();
            default:
                throw new AnlyServiceException("unknown operator '" + op + "' in filter");
        }
    }

    private static boolean ordered(Object value, Object literal, java.util.function.IntPredicate check) {
        return value != null && literal != null && check.test(compare(value, literal));
    }

    /**
     * Compares a value with a literal: numbers by value, anything else as text without regard to case; null only
     * equals null.
     *
     * @param value the value
     * @param literal the literal
     * @return negative, zero or positive; 1 or -1 when one side is null
     */
    static int compare(Object value, Object literal) {
        if (value == null || literal == null) {
            return value == literal ? 0 : (value == null ? -1 : 1);
        }
        String a = String.valueOf(value);
        String b = String.valueOf(literal);
        try {
            return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    static Pattern likePattern(String like) {
        StringBuilder regex = new StringBuilder();
        for (char c : like.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }
}
