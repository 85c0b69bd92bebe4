/*
 * User-defined function value for an interpreter. It keeps parameter names, body expressions and
 * the scope it was defined in. call evaluates the body in a child of that scope and stops at the
 * first ReturnValue.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CustomFunction extends FunctionValue {
    protected final List paramNames;
    protected final List bodyExpressions;
    protected Scope scope;

    /**
     * Used by copy(): the parameter and body lists are new lists with the same elements, while the
     * defining scope is shared.
     */
    private CustomFunction(CustomFunction function) {
        super(function.name);
        paramNames = new ArrayList(function.paramNames.size());
        paramNames.addAll(function.paramNames);
        bodyExpressions = new ArrayList(function.bodyExpressions.size());
        bodyExpressions.addAll(function.bodyExpressions);
        scope = function.scope;
    }

    @Override
    public final Value call(Scope scope, List args) {
        // The child scope comes from the defining scope, but arguments are evaluated in the
        // caller's scope. Missing arguments become UNDEFINED and extra ones are ignored. For
        // example, parameters (a, b) with one argument give b = UNDEFINED.
        Scope child = this.scope.createChild();
        for (int i = 0; i < paramNames.size(); i += 1) {
            if (i < args.size()) {
                child.define((String) paramNames.get(i), scope.evaluate((Value) args.get(i)));
            } else {
                child.define((String) paramNames.get(i), Value.UNDEFINED);
            }
        }

        for (Object obj : bodyExpressions) {
            Value r = child.evaluate((Value) obj);
            // A PendingValue is evaluated once more in the child scope before checking for a
            // return.
            if (r instanceof PendingValue) {
                r = child.evaluate(r);
            }

            if (r instanceof ReturnValue) {
                return ((ReturnValue) r).getValue();
            }
        }

        // Reached when no body expression produced a ReturnValue, including an empty body.
        return Value.UNDEFINED;
    }

    @Override
    public final Value copy() {
        return new CustomFunction(this);
    }

    /**
     * Parameters arrive as Values and are stored by their asString() form.
     */
    public CustomFunction(String name, List paramNames, List bodyExpressions, Scope scope) {
        super(name);
        this.paramNames = new ArrayList();
        this.scope = scope;
        if (!paramNames.isEmpty()) {
            Iterator iter = paramNames.iterator();
            while (iter.hasNext()) {
                Value r = (Value) iter.next();
                this.paramNames.add(r.asString());
            }
        }

        this.bodyExpressions = new ArrayList(bodyExpressions);
    }
}
