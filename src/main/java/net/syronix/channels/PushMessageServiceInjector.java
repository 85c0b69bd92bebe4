/*
 * Writes the given PushServiceDependency directly into a PushMessageService instance field, with
 * no checks.
 */
package net.syronix.channels;

import unnamed.PushServiceDependency;

public final class PushMessageServiceInjector {
    public static void setServiceDependency(PushMessageService instance, PushServiceDependency pushServiceDependency) {
        instance.pushServiceDependency = pushServiceDependency;
    }
}
