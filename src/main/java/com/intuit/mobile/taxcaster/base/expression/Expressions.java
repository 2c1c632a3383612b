/*
 * Compiles a text expression once and then evaluates it against string maps, returning the result
 * as text ("true", "false" or a whole number). setExpression stores the text. compile splits it
 * into operand and operator tokens, then reorders them into postfix form with a precedence stack.
 * evaluate walks that postfix list with a second stack, resolving operand names through the given
 * map only when an operator consumes them. The two token lists are instance state written by
 * compile and only read by evaluate, so the order is setExpression, compile, then any number of
 * evaluate calls.
 */
package com.intuit.mobile.taxcaster.base.expression;

import java.util.ArrayList;
import java.util.HashMap;

public class Expressions {

    /**
     * Read by tokenizeInfixExpression, so it must be set before compile or length() throws
     * NullPointerException.
     */
    String mExpression;


    /**
     * Neither token list is ever cleared, so a second compile() appends to the tokens the first
     * one produced.
     */
    ArrayList<Token> mInfixTokens = new ArrayList<>();

    /**
     * Postfix order built from mInfixTokens; evaluate never changes it, so one compile serves many
     * dictionaries.
     */
    ArrayList<Token> mPostFixTokens = new ArrayList<>();

    public void setExpression(String expression) {
        mExpression = expression;
    }

    public void compile() {
        tokenizeInfixExpression();
        convertInFixToPostFix();
    }

    /**
     * Gathers each run of non-operator characters into one operand and emits an operator token as
     * soon as one is seen; two-character operators are found by peeking at nextVal and skipping it
     * with i++. Example: "a>=10&&!b" gives a, >=, 10, &&, !, b.
     */
    public void tokenizeInfixExpression() {


        String operand = null;

        for (int i = 0; i < mExpression.length(); i++) {

            char val = mExpression.charAt(i);
            // 0 means there is no next character, so at the last position no two-character
            // operator can match.
            char nextVal = (i + 1) < mExpression.length() ? mExpression.charAt(i + 1) : 0;


            // Spaces are dropped without ending an operand, so "a b" becomes the single operand
            // "ab".
            if (val == ' ') {
                continue;
            }


            // The pending operand is flushed before the operator switch below, so the operand
            // token lands ahead of the operator token in the list.
            if (operand != null) {
                switch (val) {
                    case '(':
                    case ')':
                    case '&':
                    case '|':
                    case '-':
                    case '+':
                    case '/':
                    case '*':
                    case '=':
                    case '%':
                    case '<':
                    case '>':
                    case '!':
                        // an operator ends the pending operand
                        Token t = new Token(operand, Token.OPERAND);
                        mInfixTokens.add(t);
                        operand = null;
                        break;
                }
            }


            switch (val) {

                // The operand before a lone '=' was still flushed above, so "a=b" yields operands
                // a and b with no operator between them.
                case '=':
                    // a single '=' produces no token
                    if (nextVal == '=') {
                        Token token = new Token("==", Token.OPERATOR);
                        mInfixTokens.add(token);
                        i++;
                    }
                    break;


                case '!':
                    if (nextVal == '=') {
                        Token token = new Token("!=", Token.OPERATOR);
                        mInfixTokens.add(token);
                        i++;
                    } else {
                        Token token = new Token("!", Token.OPERATOR);
                        mInfixTokens.add(token);
                    }
                    break;

                case '|':
                    if (nextVal == '|') {
                        Token token = new Token("||", Token.OPERATOR);
                        mInfixTokens.add(token);
                        i++;
                    } else {
                        Token token = new Token("|", Token.OPERATOR);
                        mInfixTokens.add(token);
                    }
                    break;

                case '&':
                    if (nextVal == '&') {
                        Token token = new Token("&&", Token.OPERATOR);
                        mInfixTokens.add(token);
                        i++;
                    } else {
                        Token token = new Token("&", Token.OPERATOR);
                        mInfixTokens.add(token);
                    }
                    break;
                case '>':
                    if (nextVal == '=') {
                        Token token = new Token(">=", Token.OPERATOR);
                        mInfixTokens.add(token);
                        i++;
                    } else {
                        Token token = new Token(">", Token.OPERATOR);
                        mInfixTokens.add(token);
                    }
                    break;

                case '<':
                    if (nextVal == '=') {
                        Token token = new Token("<=", Token.OPERATOR);
                        mInfixTokens.add(token);
                        i++;
                    } else {
                        Token token = new Token("<", Token.OPERATOR);
                        mInfixTokens.add(token);
                    }
                    break;

                case '(':
                case ')':
                // '-' is always emitted as an operator, so "-5" tokenizes as '-' followed by
                // operand "5", and there is no negative literal.
                case '-':
                case '+':
                case '/':
                case '*':
                case '%':
                    Token token = new Token("" + val, Token.OPERATOR);
                    mInfixTokens.add(token);
                    break;

                // Any other character, such as a letter, digit or dot, extends the current
                // operand; its text is later used as a dictionary key or a literal.
                default:
                    if (operand == null) {
                        operand = "" + val;
                    } else {
                        operand += "" + val;
                    }
            }
        }
        // The loop only ends an operand when an operator follows, so a trailing operand is flushed
        // here.
        if (operand != null) {
            mInfixTokens.add(new Token(operand, Token.OPERAND));
        }


    }

    /**
     * Stack-based conversion. Operands go straight to the output, and "(" waits on the stack until
     * its ")" arrives. Before another operator is pushed, stacked operators above the last "("
     * whose precedence number is not lower than its own are moved to the output.
     */
    private void convertInFixToPostFix() {
        Stack stack = new Stack();


        for (int i = 0; i < mInfixTokens.size(); i++) {
            Token token = mInfixTokens.get(i);
            String sym = token.getToken();

            // Operands keep their relative order in the output; only operators are reordered.
            if (Token.OPERAND == token.getType()) {
                mPostFixTokens.add(token);
            } else if ("(".equals(sym)) {
                // The comparison loop below stops at "(". Only a ")" removes it.
                stack.push(token);
            } else if (")".equals(sym)) {
                // Pops down to the matching "(" and drops both parentheses; a ")" with no "("
                // empties the stack, and pop() then throws IndexOutOfBoundsException.
                Token lop = stack.pop();
                while (lop != null && !"(".equals(lop.getToken())) {
                    mPostFixTokens.add(lop);
                    lop = stack.pop();
                }
            } else {

                // Equal levels pop, which makes them left-associative: "a-b-c" becomes a b - c -,
                // while "a+b*c" becomes a b c * + because 11 is lower than 12. Stopping at "("
                // gives "a*(b+c)" as a b c + *.
                while (!stack.isEmpty() && !"(".equals(stack.stack.get(stack.stack.size() - 1).getToken())
                        && (stack.getPrecedenceOfTopOperator() >= token.getPrecedence())) {
                    mPostFixTokens.add(stack.pop());
                }
                stack.push(token);
            }
        }
        // Leftover operators follow all other tokens, the one pushed last coming out first.
        while (!stack.isEmpty()) {
            mPostFixTokens.add(stack.pop());
        }
    }


    /**
     * "!" pops one operand; every other operator pops two, and the first one popped is the
     * right-hand side. With too few operands, pop() throws IndexOutOfBoundsException.
     */
    public String evaluate(HashMap<String, String> dictionary) {

        // A fresh local stack per call, so evaluate can run repeatedly on the same postfix list.
        Stack stack = new Stack();

        for (int i = 0; i < mPostFixTokens.size(); i++) {
            Token operat = mPostFixTokens.get(i);
            // Operands are pushed as raw text, so an expression that is a single name such as "a"
            // returns "a" itself, not its dictionary value.
            if (Token.OPERAND == operat.getType()) {
                stack.push(operat);
            } else if ("!".equals(operat.getToken())) {
                String value = valueOf(stack.pop(), dictionary, "false");
                // A missing key, or any value other than exactly "true", becomes "true" after
                // negation.
                stack.push(new Token("true".equals(value) ? "false" : "true", Token.OPERAND));
            } else {
                Token lop = stack.pop();
                Token lrs = stack.pop();
                // lrs, popped second, is the left operand and lop the right one.
                Token val = evaluate(operat, lrs, lop, dictionary);
                stack.push(val);
            }
        }
        // The last value popped is the result; an empty expression throws here, and extra operands
        // left below it are ignored.
        return stack.pop().getToken();
    }

    /**
     * A dictionary key's value; else the operand itself when it is a literal or an earlier result
     * ("true", "false" or a whole number); else the given value for a missing key.
     */
    private String valueOf(Token operand, HashMap<String, String> dictionary, String missing) {
        // The dictionary is checked first, so a key spelled like a literal, such as "5", takes
        // precedence over the literal.
        String value = dictionary.get(operand.getToken());
        if (value != null) {
            return value;
        }
        return operand.getToken().matches("true|false|-?\\d+") ? operand.getToken() : missing;
    }

    /**
     * Operands may be literals, earlier results or dictionary keys. Arithmetic and ordering
     * operators count a missing key as 0, so with {a="7", b="2"}, "a-b" gives "5"; logical ones
     * count it as "false".
     */
    private Token evaluate(Token operator, Token lrs, Token lop, HashMap<String, String> dictionary) {

        // When exactly one side is the literal "true" or "false", the other side is looked up in
        // the dictionary only, missing meaning "false": with a absent, "a==false" gives "true" and
        // "a==true" gives "false".
        if ("==".equals(operator.getToken())) {
            if ("false".equals(lrs.getToken()) || ("true".equals(lrs.getToken()))) {
                if ("false".equals(lop.getToken()) || ("true".equals(lop.getToken()))) {
                    String mValue = lrs.getToken().equals(lop.getToken()) ? "true" : "false";
                    return new Token(mValue, Token.OPERAND);
                }
                String lopValue = dictionary.get(lop.getToken());
                lopValue = lopValue == null ? "false" : lopValue;
                String mValue = lrs.getToken().equals(lopValue) ? "true" : "false";
                return new Token(mValue, Token.OPERAND);
            } else if ("false".equals(lop.getToken()) || ("true".equals(lop.getToken()))) {
                if ("false".equals(lrs.getToken()) || ("true".equals(lrs.getToken()))) {
                    String mValue = lop.getToken().equals(lrs.getToken()) ? "true" : "false";
                    return new Token(mValue, Token.OPERAND);
                }
                String lrsValue = dictionary.get(lrs.getToken());
                lrsValue = lrsValue == null ? "false" : lrsValue;
                String mValue = lop.getToken().equals(lrsValue) ? "true" : "false";
                return new Token(mValue, Token.OPERAND);
            }
            // With no boolean literal on either side, both are resolved and compared as strings,
            // so "07" and "7" differ and two missing keys are equal.
            String mValue = valueOf(lrs, dictionary, "false").equals(valueOf(lop, dictionary, "false")) ? "true" : "false";
            return new Token(mValue, Token.OPERAND);
        } else if ("!=".equals(operator.getToken())) {
            // Delegates to the "==" branch and flips its answer, so it follows the same
            // missing-key rules.
            String mValue = "true".equals(evaluate(new Token("==", Token.OPERATOR), lrs, lop, dictionary).getToken()) ? "false" : "true";
            return new Token(mValue, Token.OPERAND);
        } else if ("&&".equals(operator.getToken())) {

            // A literal "false" on either side decides the result before any lookup.
            if ("false".equals(lrs.getToken())) {
                return new Token("false", Token.OPERAND);
            }


            if ("false".equals(lop.getToken())) {
                return new Token("false", Token.OPERAND);
            }

            if ("true".equals(lrs.getToken()) && "true".equals(lop.getToken())) {
                return new Token("true", Token.OPERAND);
            }
            // Only the exact value "true" counts as true; values such as "1" or "TRUE" count as
            // false.
            String lrsValue = valueOf(lrs, dictionary, "false");
            String lopValue = valueOf(lop, dictionary, "false");

            String mValue = "true".equals(lopValue) && "true".equals(lrsValue) ? "true" : "false";
            return new Token(mValue, Token.OPERAND);


        } else if ("||".equals(operator.getToken())) {

            // A literal "true" on either side is enough without any lookup.
            if ("true".equals(lrs.getToken()) || "true".equals(lop.getToken())) {
                return new Token("true", Token.OPERAND);
            }

            String value = "true".equals(valueOf(lrs, dictionary, "false")) || "true".equals(valueOf(lop, dictionary, "false")) ? "true" : "false";
            return new Token(value, Token.OPERAND);

        } else if ("-".equals(operator.getToken())) {
            // Missing keys come back as null and are read as 0, so "a+1" with no a gives "1"; a
            // value that is not a whole number, such as "true" from an earlier comparison or
            // "2.5", makes parseLong throw NumberFormatException.
            String lopValue = valueOf(lrs, dictionary, null);
            String lrsValue = valueOf(lop, dictionary, null);
            long val = Long.parseLong(lopValue == null ? "0" : lopValue)
                    - Long.parseLong(lrsValue == null ? "0" : lrsValue);
            return new Token(val + "", Token.OPERAND);
        } else if ("+".equals(operator.getToken())) {
            String lopValue = valueOf(lrs, dictionary, null);
            String lrsValue = valueOf(lop, dictionary, null);
            long val = Long.parseLong(lopValue == null ? "0" : lopValue)
                    + Long.parseLong(lrsValue == null ? "0" : lrsValue);
            return new Token(val + "", Token.OPERAND);
        } else if ("*".equals(operator.getToken())) {
            // A missing key counts as 0 here as well, and long overflow wraps around without an
            // error.
            long val = Long.parseLong(valueOf(lrs, dictionary, "0")) * Long.parseLong(valueOf(lop, dictionary, "0"));
            return new Token(val + "", Token.OPERAND);
        } else if ("/".equals(operator.getToken())) {
            // Division truncates toward zero: with a="-7", "a/2" gives "-3". A divisor of 0,
            // including a missing key, throws ArithmeticException.
            long val = Long.parseLong(valueOf(lrs, dictionary, "0")) / Long.parseLong(valueOf(lop, dictionary, "0"));
            return new Token(val + "", Token.OPERAND);
        } else if ("%".equals(operator.getToken())) {
            // The remainder takes the sign of the left operand: with a="-7", "a%2" gives "-1".
            long val = Long.parseLong(valueOf(lrs, dictionary, "0")) % Long.parseLong(valueOf(lop, dictionary, "0"));
            return new Token(val + "", Token.OPERAND);
        } else if (">".equals(operator.getToken())) {


            // Comparisons yield "true" or "false" through string concatenation, which valueOf
            // accepts as literals, so "a>b&&c" can combine them.
            String lopValue = valueOf(lrs, dictionary, null);
            String lrsValue = valueOf(lop, dictionary, null);
            boolean value = Long.parseLong(lopValue == null ? "0" : lopValue)
                    > Long.parseLong(lrsValue == null ? "0" : lrsValue);
            return new Token(value + "", Token.OPERAND);
        } else if ("<".equals(operator.getToken())) {

            String lopValue = valueOf(lrs, dictionary, null);
            String lrsValue = valueOf(lop, dictionary, null);

            boolean val = Long.parseLong(lopValue == null ? "0" : lopValue)
                    < Long.parseLong(lrsValue == null ? "0" : lrsValue);

            return new Token(val + "", Token.OPERAND);
        } else if (">=".equals(operator.getToken())) {

            String lopValue = valueOf(lrs, dictionary, null);
            String lrsValue = valueOf(lop, dictionary, null);
            boolean val = Long.parseLong(lopValue == null ? "0" : lopValue) >= Long.parseLong(lrsValue == null ? "0" : lrsValue);


            return new Token(val + "", Token.OPERAND);
        } else if ("<=".equals(operator.getToken())) {

            String lopValue = valueOf(lrs, dictionary, null);
            String lrsValue = valueOf(lop, dictionary, null);
            boolean val = Long.parseLong(lopValue == null ? "0" : lopValue) <= Long.parseLong(lrsValue == null ? "0" : lrsValue);
            return new Token(val + "", Token.OPERAND);
        }

        // Reached by operators without a branch above, such as a single "&" or "|"; the null
        // result is pushed back onto the stack.
        return null;

    }


    /**
     * Pairs the token text with its kind, OPERATOR or OPERAND; the precedence is fixed once, from
     * the text, when the token is built.
     */
    class Token {

        public static final int OPERATOR = 1;
        public static final int OPERAND = 2;


        String mToken;
        int mType;

        public Token(String token, int type) {
            mToken = token;
            mType = type;
            // Operands get a precedence as well, normally 0, but only operators on the conversion
            // stack ever have theirs read.
            precedence = getPrecedence(token);
        }

        public String getToken() {
            return mToken;
        }

        public int getType() {
            return mType;
        }

        int precedence;

        public int getPrecedence() {
            return precedence;
        }


        /**
         * A larger number binds tighter. Text not listed gets 0.
         */
        public int getPrecedence(String propertyOperator) {
            int precedence = 0;
            switch (propertyOperator) {
                case "(":
                case ")":
                case "[":
                case "]":
                case "·":
                    precedence = 15;
                    break;
                // "!" ranks above "==", so "!a==b" becomes a ! b == and negates a before
                // comparing.
                case "!":
                    precedence = 14;
                    break;
                case "*":
                case "/":
                case "%":
                    precedence = 12;
                    break;
                case "+":
                case "-":
                    precedence = 11;
                    break;
                case "<<":
                case ">>":
                case ">>>":
                    precedence = 10;
                    break;
                case "<":
                case "<=":
                case ">":
                case ">=":
                case "instanceof":
                    precedence = 9;
                    break;
                case "==":
                case "!=":
                    precedence = 8;
                    break;
                case "&":
                    precedence = 7;
                    break;
                case "^":
                    precedence = 6;
                    break;
                case "|":
                    precedence = 5;
                    break;
                case "&&":
                    precedence = 4;
                    break;
                case "||":
                    precedence = 3;
                    break;
                case "?:":
                    precedence = 2;
                    break;
                case "=":
                case "+=":
                case "-=":
                case "*=":
                case "/=":
                case "%=":
                    precedence = 1;
                    break;
            }
            return precedence;

        }
    }


    /**
     * A list used last-in first-out, its end being the top; the conversion loop reads the list
     * directly to peek at the top.
     */
    class Stack {

        ArrayList<Token> stack = new ArrayList<>();

        public void push(Token value) {
            stack.add(value);
        }

        /**
         * No empty check: on an empty stack, remove(-1) throws IndexOutOfBoundsException.
         */
        public Token pop() {
            int pos = stack.size() - 1;
            return stack.remove(pos);
        }

        public boolean isEmpty() {
            return stack.isEmpty();
        }


        /**
         * The caller must first make sure the stack is not empty, as the conversion loop does with
         * isEmpty.
         */
        public int getPrecedenceOfTopOperator() {
            return stack.get(stack.size() - 1).precedence;
        }

    }


}
