/*
 * Evaluates arithmetic operators for the script interpreter. The constructor registers the handled
 * operations in the inherited supportedOperations collection. invokeFunction maps the operator
 * name to an Operation, checks the child count, evaluates the children through the interpreter and
 * wraps numeric results in DoubleValue. Addition switches to string concatenation when either side
 * is an object or string value, and unrecognized names go to the base class's unsupportedFunction.
 */
package unnamed;

import java.util.List;

/** Contains methods supporting arithmetic operations. */
public final class ArithmeticFunctions extends FunctionGroup {
    protected ArithmeticFunctions() {
        supportedOperations.add(Operation.ADD);
        supportedOperations.add(Operation.DIVIDE);
        supportedOperations.add(Operation.MODULUS);
        supportedOperations.add(Operation.MULTIPLY);
        supportedOperations.add(Operation.NEGATE);
        supportedOperations.add(Operation.POST_DECREMENT);
        supportedOperations.add(Operation.POST_INCREMENT);
        supportedOperations.add(Operation.PRE_DECREMENT);
        supportedOperations.add(Operation.PRE_INCREMENT);
        supportedOperations.add(Operation.SUBTRACT);
    }

    @Override
    public final ScriptValue invokeFunction(
            String name, final Interpreter interpreter, final List children) {
        final Operation op = Operation.ADD;
        switch (
                ScriptHelpers.operationFor(name)) {
            case POST_DECREMENT:
            case POST_INCREMENT:
                // Two children are required. The first child's evaluated value is returned, and
                // the second child is evaluated only for its effects, its result discarded.
                ScriptHelpers.checkArgumentCount(name, 2, children);
                final ScriptValue operand = interpreter.evaluate((ScriptValue) children.get(0));
                interpreter.evaluate((ScriptValue) children.get(1));
                return operand;
            case PRE_DECREMENT:
            case PRE_INCREMENT:
                ScriptHelpers.checkArgumentCount(name, 1, children);
                // No arithmetic is done here; the single child's evaluated result is returned
                // as-is.
                return interpreter.evaluate((ScriptValue) children.get(0));
            case ADD:
                // Argument-count errors here and in the cases below report the enum name rather
                // than the name the caller passed.
                ScriptHelpers.checkArgumentCount(Operation.ADD.name(), 2, children);
                final ScriptValue lhs = interpreter.evaluate((ScriptValue) children.get(0));
                final ScriptValue rhs = interpreter.evaluate((ScriptValue) children.get(1));

                // If either side is an object or a string, the two string forms are concatenated;
                // for example "a" + 1 concatenates "a" with the right side's string form instead
                // of adding numbers.
                if (lhs instanceof ObjectValue || lhs instanceof StringValue || rhs instanceof ObjectValue || rhs instanceof StringValue) {
                    return new StringValue(String.valueOf(lhs.stringValue()).concat(String.valueOf(rhs.stringValue())));
                } else {
                    // Both sides are numeric here, so 2 + 3 gives DoubleValue 5.0.
                    return new DoubleValue(lhs.numberValue() + rhs.numberValue());
                }
            case DIVIDE:
                ScriptHelpers.checkArgumentCount(Operation.DIVIDE.name(), 2, children);
                // The left child is evaluated before the right. Plain double division applies, so
                // 1 / 0 gives Infinity and 0 / 0 gives NaN, with no exception.
                return new DoubleValue(
                        interpreter.evaluate((ScriptValue) children.get(0)).numberValue()
                        / interpreter.evaluate((ScriptValue) children.get(1)).numberValue());
            case MODULUS:
                ScriptHelpers.checkArgumentCount(Operation.MODULUS.name(), 2, children);
                // Double remainder keeps the sign of the dividend, so -7 % 3 gives -1.0.
                return new DoubleValue(
                        interpreter.evaluate((ScriptValue) children.get(0)).numberValue()
                        % interpreter.evaluate((ScriptValue) children.get(1)).numberValue());
            case MULTIPLY:
                ScriptHelpers.checkArgumentCount(Operation.MULTIPLY.name(), 2, children);
                return new DoubleValue(
                        interpreter.evaluate((ScriptValue) children.get(0)).numberValue()
                        * interpreter.evaluate((ScriptValue) children.get(1)).numberValue());
            case NEGATE:
                ScriptHelpers.checkArgumentCount(Operation.NEGATE.name(), 1, children);
                final ScriptValue result = interpreter.evaluate((ScriptValue) children.get(0));
                return new DoubleValue(-result.numberValue());
            case SUBTRACT:
                ScriptHelpers.checkArgumentCount(Operation.SUBTRACT.name(), 2, children);

                final ScriptValue lhs2 = interpreter.evaluate((ScriptValue) children.get(0));
                final ScriptValue rhs2 = interpreter.evaluate((ScriptValue) children.get(1));
                // Subtraction is done as addition of the negated right side, so 5 - 3 becomes 5 +
                // (-3) = 2.0.
                final ScriptValue negativeRhs = new DoubleValue(-rhs2.numberValue());

                return new DoubleValue(lhs2.numberValue() + negativeRhs.numberValue());
            default:
                return super.unsupportedFunction(name);
        }
    }
}
