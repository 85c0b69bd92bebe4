package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

/**
 * BasePendingResult that always yields the result given at construction.
 *
 * @param <R> The type of result
 */
final class ConstantResult<R extends com.google.android.gms.common.api.Result> extends BasePendingResult<R> {
    private final R result;

    public ConstantResult(com.google.android.gms.common.api.GoogleApiClient apiClient, R result) {
        super(apiClient);
        this.result = result;
    }

    @Override
    protected final R createFailedResult(Status status) {
        return result;
    }
}
