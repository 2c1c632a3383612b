/*
 * Unit tests of the expression parser: each compiles a string, then evaluates it against a map of
 * names to string values, checking precedence, logic on absent names and arithmetic.
 */
package com.intuit.mobile.taxcaster.base.expression;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;

public class ExpressionsTest {

    static String evaluate(String expression, String... keysAndValues) {
        HashMap<String, String> dictionary = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            dictionary.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Expressions expressions = new Expressions();
        // setExpression and compile come before evaluate; keys and values are given as pairs.
        expressions.setExpression(expression);
        expressions.compile();
        return expressions.evaluate(dictionary);
    }

    @Test
    public void tighterOperatorsGoFirstAndTheLastOperandCounts() {
        // 1 + 2*3 = 7; adding first would give 9.
        assertEquals("7", evaluate("a+b*c", "a", "1", "b", "2", "c", "3"));
        assertEquals("true", evaluate("married==false&&hoh==true", "married", "false", "hoh", "true"));
        assertEquals("false", evaluate("(married==true)&&(jointly==true)", "married", "true", "jointly", "false"));
        assertEquals("true", evaluate("a&&b", "a", "true", "b", "true"));
    }

    @Test
    public void logicalOperatorsReadKeysAndCountMissingKeysAsFalse() {
        assertEquals("true", evaluate("a==b", "a", "5", "b", "5"));
        assertEquals("false", evaluate("a&&b", "a", "false", "b", "false"));
        // b is absent and counts as false.
        assertEquals("false", evaluate("a&&b", "a", "true"));
        assertEquals("false", evaluate("a||b", "a", "false", "b", "false"));
        assertEquals("true", evaluate("a||b", "b", "true"));
        assertEquals("true", evaluate("!a&&b!=c", "a", "false", "b", "1", "c", "2"));
    }

    @Test
    public void arithmeticChainsResultsAndNumberLiterals() {
        assertEquals("6", evaluate("a+b+c", "a", "1", "b", "2", "c", "3"));
        // Equal-rank operators read left to right: 7*3 = 21, then /2, then %8 gives 2; read right
        // to left the result would be 7.
        assertEquals("2", evaluate("a*b/c%d", "a", "7", "b", "3", "c", "2", "d", "8"));
        // 7 - 1 = 6, and 6 > 5.
        assertEquals("true", evaluate("a-1>5", "a", "7"));
    }
}
