/*
 * Sets the job handler field of a PushJobService, and must run before the service uses it.
 */
package net.syronix.channels;

import unnamed.JobHandler;

/**
 * Hilt's member injector of the push job service.
 */
public final class PushJobServiceInjector {
    public static void setJobHandler(PushJobService instance, JobHandler jobHandler) {
        instance.jobHandler = jobHandler;
    }
}
