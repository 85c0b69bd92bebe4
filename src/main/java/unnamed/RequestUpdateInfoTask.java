/*
 * Remote task that asks the bound update service for update info under a request name and routes
 * the answer to a callback.
 */
package unnamed;

import android.os.RemoteException;

final class RequestUpdateInfoTask extends RemoteTask {
   final UpdateServiceClient owner;
   final String requestName;
   final TaskCompletion callback;

   RequestUpdateInfoTask(UpdateServiceClient owner, TaskCompletion task, String requestName, TaskCompletion callback) {
      // The base task gets its own completion, separate from the callback that receives the result
      // or error.
      super(task);
      this.owner = owner;
      this.requestName = requestName;
      this.callback = callback;
   }

   @Override
   protected final void execute() {
      try {
         UpdateService service = (UpdateService)this.owner.connection.getService();
         UpdateServiceClient owner = this.owner;
         // Sends the owner's client name and request extras; the reply arrives later through
         // UpdateInfoCallback, not as a return value.
         service.requestUpdateInfo(UpdateServiceClient.clientName(owner), UpdateServiceClient.requestExtras(owner, requestName), new UpdateInfoCallback(this.owner, callback, requestName));
      } catch (RemoteException ex) {
         // A failed binder call is logged with the request name.
         UpdateServiceClient.logger().error(ex, "requestUpdateInfo(%s)", new Object[]{requestName});
         // The failure is then delivered to the callback wrapped in a RuntimeException, so the
         // caller still gets an outcome.
         callback.setException(new RuntimeException(ex));
      }
   }
}
