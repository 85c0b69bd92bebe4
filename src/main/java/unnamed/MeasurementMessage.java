/*
 * Declares a message that exposes metadata, two payloads and a size, and writes itself to a given
 * output, possibly throwing IOException.
 */
package unnamed;

import com.google.android.gms.internal.measurement.a2;

import java.io.IOException;

public interface MeasurementMessage extends MeasurementMessageBase {
    a2 getMetadata();

    MeasurementPayload getFirstPayload();

    MeasurementPayload getSecondPayload();

    int getSize();

    void writeTo(com.google.android.gms.internal.measurement.f2 output) throws IOException;
}
