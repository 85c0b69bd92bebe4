/*
 * API client for sending telemetry data. A static registration named ClientTelemetry.API links a
 * client key to a TelemetryClientBuilder, and each instance is built against it with default
 * settings. sendTelemetry builds a task call that needs the telemetry feature and does not try to
 * resolve it if missing, runs a TelemetryRequest with the data, and submits it as a write.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.TelemetryData;

public final class TelemetryClient extends BaseApi<TelemetryOptions> implements TelemetryService2 {
    public static final int NONE;
    private static final ApiRegistry<TelemetryOptions> api;
    private static final ApiRegistry.ClientKey<TelemetryApiClient> clientKey;
    private static final ApiRegistry.ClientBuilder<TelemetryApiClient, TelemetryOptions> clientBuilder;

    static {
        NONE = 0;
        clientKey = new ApiRegistry.ClientKey<>();
        clientBuilder = new TelemetryClientBuilder();
        // The key and builder are assigned first because the registry constructor takes both.
        api = new ApiRegistry<>("ClientTelemetry.API", clientBuilder, clientKey);
    }

    public TelemetryClient(Context context, TelemetryOptions telemetryOptions) {
        super(context, api, telemetryOptions, BaseApi.ApiSettings.DEFAULT_SETTINGS);
    }

    @Override
    public final ApiTask<Void> sendTelemetry(TelemetryData telemetryData) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(TelemetryFeatures.API_FEATURE);
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryRequest(telemetryData));
        return this.doWrite(builder.build());
    }
}
