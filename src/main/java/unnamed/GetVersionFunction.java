/*
 * Script function registered under the name getVersion that ignores its context and arguments and
 * always returns DoubleValue 0.0.
 */
package unnamed;

import java.util.List;

final class GetVersionFunction extends BaseFunction {
    GetVersionFunction(final InternalPlatformFunctions functions, final String language) {
        super("getVersion");
    }

    @Override
    public final Value call(final ExecutionContext context, final List arguments) {
        return new DoubleValue(0.0);
    }
}
