/*
 * Passes a push intent to the injected PushServiceDependency as a PersistableBundle. enqueue
 * redirects a copy of the intent to this service, and onHandleIntent converts its extras, adds its
 * action and hands the result on.
 */
package net.syronix.channels;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import unnamed.BundleConverter;
import unnamed.PushServiceDependency;

/**
 * Handles a push before API 24, where PushEventReceiver can't schedule a job: the push's intent
 * comes here and is handed on, with its action, as the job would carry it.
 */
public class PushMessageService extends HiltIntentService {
    PushServiceDependency pushServiceDependency;

    public PushMessageService() {
        super("PushMessageService");
    }

    public static void enqueue(Context context, Intent intent) {
        // The intent is copied, so the caller's intent keeps its own component, and the copy
        // carries the action and extras along.
        context.startService(new Intent(intent).setComponent(new ComponentName(context, PushMessageService.class)));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An IntentService can be handed a null intent, and there is nothing to pass on then.
        if (intent == null)
            return;
        final PersistableBundle extras = BundleConverter.toPersistable(intent.getExtras());
        // The action is stored in the bundle under intent_action, because the bundle alone is what
        // gets handed on.
        extras.putString("intent_action", intent.getAction());
        pushServiceDependency.handle(extras, this);
    }
}
