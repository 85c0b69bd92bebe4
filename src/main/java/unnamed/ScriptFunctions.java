package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helpers for calling functions on script objects.
 */
public final class ScriptFunctions {

    /** Invokes a function property of the object, or the built-in hasOwnProperty. */
    public static ScriptValue invokeFunction(
            ObjectValue object, ScriptValue lhs, Interpreter interpreter, List paramValues) {
        // An object's own property named hasOwnProperty takes precedence over the built-in below.
        if (object.hasProperty(lhs.stringValue())) {
            final ScriptValue property = object.getProperty(lhs.stringValue());
            // A property that exists but is not a function is an error, with no fallback to the
            // built-in.
            if (!(property instanceof FunctionValue)) {
                throw new IllegalArgumentException(
                        String.format("%s is not a function", lhs.stringValue()));
            }

            FunctionValue function = (FunctionValue) property;
            return function.invoke(interpreter, paramValues);
        } else {
            if ("hasOwnProperty".equals(lhs.stringValue())) {
                ScriptHelpers.checkArgumentCount(
                        "hasOwnProperty", 1, paramValues);
                // The single argument is evaluated, and its string form is the property name
                // checked.
                ScriptValue property = interpreter.evaluate((ScriptValue) paramValues.get(0));

                return object.hasProperty(
                        property.stringValue())
                        ? ScriptValue.TRUE_VALUE
                        : ScriptValue.FALSE_VALUE;
            } else {
                throw new IllegalArgumentException(
                        String.format(
                                "Object has no function %s", lhs.stringValue()));
            }
        }
    }

    /**
     * Obtain an iterator over the keys of the given map.
     *
     * @return An iterator over the keys of the map.
     */
    public static Iterator keysIterator(Map mapState) {
        // Keys come from the map's key set in that set's iteration order.
        Iterator keyIterator = mapState.keySet().iterator();

        return new KeyIterator(keyIterator);
    }
}
