/*
 * Declares two abstract hooks that subclasses must supply: whether a given connection is accepted,
 * and which Feature array it requires.
 */
package unnamed;

import com.google.android.gms.common.Feature;

public abstract class ChecksFeatures extends com.google.android.gms.common.api.internal.a0 {

    public ChecksFeatures(int i) {super(i);}

    public abstract boolean accepts(com.google.android.gms.common.api.internal.o<?> connection);

    public abstract Feature[] getRequiredFeatures(com.google.android.gms.common.api.internal.o<?> connection);
}
