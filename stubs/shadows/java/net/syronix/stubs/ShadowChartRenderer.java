package net.syronix.stubs;

import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.ChartRenderer;

/**
 * Stand-in for the natives of ChartRenderer (see NativeCore). No native is
 * stood in for yet: each returns 0, false or null.
 */
@Implements(value = ChartRenderer.class, isInAndroidSdk = false)
public class ShadowChartRenderer {
    // The natives of this class that a job reaches are stood in for here.
}
