/*
 * Evaluates arithmetic strings with + - * / and parentheses to a double. evaluate resolves
 * innermost parenthesized groups with evaluateTokens and splices each result back as text until no
 * '(' remains, then evaluates the flat rest. evaluateTokens applies * and / while scanning and
 * leaves + and - for a final left-to-right pass.
 */
package com.torleren.eksp.utils;

import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 四则运算表达式计算（支持括号）
 */

public class ExpressionCalculator {
    public char plusChar = '+', minusChar = '-', multiplyChar = '*', divideChar = '/';
    public char openParenthese = '(', closeParenthese = ')';

    /**
     * 计算表达式
     *
     * @param input 传入的表达式
     * @return 计算后的结果
     */
    public double evaluate(String input) {
        while (input.indexOf(openParenthese) != -1) {
            // The pattern matches only a group with no parenthesis inside, so nesting is resolved
            // from the inside out, e.g. "2*(1+(3-1))" becomes "2*(1+2.0)" then "2*3.0".
            Matcher matcher = Pattern.compile("\\(([^\\(\\)]*?)\\)").matcher(input);
            boolean found = false;
            while (matcher.find()) {
                found = true;
                double value = evaluateTokens(matcher.group(1));
                // String.replace swaps every occurrence of that group's text, so identical groups
                // are all replaced at once.
                input = input.replace(matcher.group(), "" + value);
            }
            // A '(' with no matching innermost group means no progress is possible, so the loop
            // stops with an exception instead of spinning.
            if (!found) {
                throw new IllegalArgumentException("Unbalanced parenthesis: " + input);
            }
        }
        return evaluateTokens(input);
    }

    /**
     * 计算不含括号的表达式
     * 使用两个栈, 乘除在扫描时立即计算并将结果压栈, 加减在最后从左到右计算
     *
     * @param tokens 表达式
     * @return 计算后的结果
     */
    public double evaluateTokens(String tokens) {
        Stack<Double> numbers = new Stack<Double>();
        Stack<Character> operators = new Stack<Character>();
        char[] in = tokens.toCharArray();
        String num = "";
        boolean afterMulDiv = false;
        // Example "2+3*4": 2 and '+' are pushed; 3 and '*' are pushed with afterMulDiv set; at the
        // last digit, 4 pops 3 and '*' and 12 is pushed, leaving 2 and 12 with '+'.
        for(int i = 0; i < in.length; i++){
            // A minus with no number before it is the sign of the next number.
            if((in[i]==plusChar||in[i]==minusChar||in[i]==multiplyChar||in[i]==divideChar)
                    && !(in[i]==minusChar && num.isEmpty())){
                double n = Double.valueOf(num);
                num = "";
                if(afterMulDiv){
                    double top = numbers.pop();
                    n = applyOperator(operators.pop(), top, n);
                }
                numbers.push(n);
                operators.push(in[i]);
                afterMulDiv =  (in[i]==multiplyChar || in[i]==divideChar );
            }else{
                num+=in[i];
                if(i == in.length - 1){
                    double n = Double.valueOf(num);
                    if(afterMulDiv){
                        double top = numbers.pop();
                        n = applyOperator(operators.pop(), top, n);
                    }
                    numbers.push(n);
                }
            }
        }

        // Reversing puts the leftmost operand and operator on top, so the loop below evaluates
        // left to right: "8-3-2" gives 5 then 3.
        Stack<Double> reversedNumbers = reverseStack(numbers);
        Stack<Character> reversedOperators = reverseStack(operators);

        while (reversedNumbers.size() > 1){
            double a = reversedNumbers.pop(), b = reversedNumbers.pop();
            reversedNumbers.push(applyOperator(reversedOperators.pop(), a, b));
        }
        return reversedNumbers.get(0);
    }

    private <T> Stack<T> reverseStack(Stack<T> stack) {
        Stack<T> reverse = new Stack<T>();
        int i = stack.size();
        while (i-- > 0){
            reverse.push(stack.pop());
        }
        return reverse;
    }

    private double applyOperator(char operator, double operand1, double operand2) {
        if(operator==plusChar)
            return operand1 + operand2;
        else if(operator==minusChar)
            return operand1 - operand2;
        else if(operator==multiplyChar)
            return operand1 * operand2;
        else if(operator==divideChar)
            return operand1 / operand2;
        return 0;
    }
}
