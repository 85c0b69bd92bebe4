package unnamed;

import android.os.SystemClock;
import com.google.android.datatransport.runtime.time.Clock;

/**
 * A {@link Clock} implementation that uses {@link SystemClock#elapsedRealtime()}.
 */
public class ElapsedRealtimeClock implements Clock {

    @Override
    public long getTime() {
        // Milliseconds since boot, including deep sleep; wall-clock changes do not affect it.
        return SystemClock.elapsedRealtime();
    }
}
