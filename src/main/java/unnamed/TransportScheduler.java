/*
 * Schedules transport events off the caller's thread. send posts work to the executor, which looks
 * up the backend named in the context, lets it decorate the event, persists it through the runner
 * and notifies batchSender. The callback receives null on success, an IllegalArgumentException for
 * an unregistered backend, or any exception thrown along the way.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class TransportScheduler implements EventScheduler {
   private static final Logger logger = Logger.getLogger(TransportLog.class.getName());
   private final BackendRegistry backendRegistry;
   private final Executor executor;
   private final EventStore eventStore;
   private final ValueResolver runner;
   private final SelectionListener batchSender;

    public TransportScheduler(Executor executor, BackendRegistry backendRegistry, SelectionListener batchSender,
                              EventStore eventStore, ValueResolver runner) {
      this.executor = executor;
      this.backendRegistry = backendRegistry;
      this.batchSender = batchSender;
      this.eventStore = eventStore;
      this.runner = runner;
   }

    private Object persistEvent(TransportContext transportContext, TransportEvent encodedPayload) {
      this.eventStore.persist(transportContext, encodedPayload);
      // Signals batchSender with 1 after each stored event for this context.
      this.batchSender.onItemSelected(transportContext, 1);
      return null;
   }

   private void scheduleEvent(final TransportContext transportContext, final ScheduleCallback callback, TransportEvent encodedPayload) {
      try {
          TransportBackend backend = this.backendRegistry.get(transportContext.getBackendName());
          if (backend == null) {
            String message = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
            logger.warning(message);
            // A missing backend is reported through the callback, not thrown, so send never fails
            // for the caller.
            callback.onComplete(new IllegalArgumentException(message));
         } else {
            final TransportEvent decorated = backend.decorate(encodedPayload);
            // The persist step runs through runner.resolve. The success callback follows once
            // resolve returns.
            this.runner.resolve(() -> persistEvent(transportContext, decorated));
            callback.onComplete(null);
         }
      } catch (Exception e) {
         logger.warning("Error scheduling event " + e.getMessage());
         callback.onComplete(e);
      }

   }

   @Override
   public void send(final TransportContext transportContext, final TransportEvent encodedPayload, final ScheduleCallback callback) {
      this.executor.execute(() -> this.scheduleEvent(transportContext, callback, encodedPayload));
   }
}
