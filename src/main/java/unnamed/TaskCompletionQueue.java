package unnamed;

import java.util.ArrayDeque;
import java.util.Queue;

final class TaskCompletionQueue<TResult> {
   private Queue<OnCompleteListenerSource<TResult>> pendingTasks;
   private boolean completed;
   private final Object lock = new Object();

   /**
    * The queue is created lazily on first use, under the same lock that drainQueue uses.
    */
   public final void enqueue(OnCompleteListenerSource<TResult> task) {
      Object lock = this.lock;
      synchronized(lock) {
         if (this.pendingTasks == null) {
            this.pendingTasks = new ArrayDeque<>();
         }

         this.pendingTasks.add(task);
      }
   }

   /**
    * Hands each queued listener source to the completed task in FIFO order. completed marks a
    * drain in progress, so a concurrent call returns at once, and items added meanwhile are picked
    * up by the running loop.
    */
   public final void drainQueue(com.google.android.gms.tasks.Task<TResult> source) {
      OnCompleteListenerSource<TResult> task;
      Object lock = this.lock;
      synchronized(lock) {
         if (this.pendingTasks == null || this.completed) {
            return;
         }

         this.completed = true;
      }

      while(true) {
            lock = this.lock;
         synchronized(lock) {
            task = this.pendingTasks.poll();
            if (task == null) {
               // The flag is cleared only once the queue is empty, inside the lock, so a later
               // drain can run again.
               this.completed = false;
               return;
            }
         }

         // subscribe runs outside the lock, so a listener can call enqueue without blocking on it.
         task.subscribe(source);
      }
   }
}
