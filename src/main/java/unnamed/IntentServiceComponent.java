/*
 * Declares the inject method through which the push message service gets its dependencies.
 */
package unnamed;

import net.syronix.channels.PushMessageService;

/**
 * Hilt's entry point that injects the push message service.
 */
public interface IntentServiceComponent {
    void inject(PushMessageService service);
}
