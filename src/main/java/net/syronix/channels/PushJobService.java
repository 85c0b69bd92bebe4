/*
 * Runs push handling as JobScheduler jobs. schedule copies the broadcast's extras and its action
 * into a persistable bundle and queues a job under a fresh id. When the job starts, onStartJob
 * passes those extras to the JobHandler, whose result tells whether the work is already done.
 */
package net.syronix.channels;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import java.util.concurrent.TimeUnit;

import unnamed.BundleConverter;
import unnamed.JobHandler;

public class PushJobService extends HiltJobService {
    JobHandler jobHandler;

    @Override
    public boolean onStartJob(final JobParameters params) {
        try {
            final boolean jobFinished = jobHandler.handle(params.getExtras(), this);
            if (jobFinished) {
                // Finishes the job right away without rescheduling. Otherwise, returning true
                // tells the system that work continues until jobFinished is called for these
                // params.
                jobFinished(params, false);
            }
        } catch (RuntimeException ignored) {
            // a job that failed is over
            return false;
        }

        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        // Returning false asks the system not to reschedule a job it stops.
        return false;
    }

    public static void schedule(final Context context, final Intent intent) {
        final ComponentName jobService = new ComponentName(context, PushJobService.class);
        final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        // Each push gets an id no pending job has, so it doesn't replace a push still waiting.
        int jobId = 1;
        // Example: pending ids 1 and 4 give id 5. With no job pending, the id is 1.
        for (JobInfo pending : scheduler.getAllPendingJobs()) {
            jobId = Math.max(jobId, pending.getId() + 1);
        }

        // The job runs once any network is available, at most 20 s (20000 ms) late.
        final JobInfo.Builder jobBuilder = new JobInfo.Builder(
                jobId,
                jobService)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(0)
                .setOverrideDeadline(TimeUnit.SECONDS.toMillis(20));

        final Bundle extras = intent.getExtras();
        final PersistableBundle toPersist = BundleConverter.toPersistable(extras);
        // The action is stored under "intent_action" because only the extras travel with the job.
        toPersist.putString("intent_action", intent.getAction());

        jobBuilder.setExtras(toPersist);
        scheduler.schedule(jobBuilder.build());
    }
}
