/*
 * Declares the inject method through which the push job service gets its dependencies.
 */
package unnamed;

import net.syronix.channels.PushJobService;

/**
 * Hilt's entry point that injects the push job service.
 */
public interface JobServiceComponent {
    void inject(PushJobService service);
}
