/*
 * Thread named GmsDynamite, whatever name is passed in. It drops itself to priority 19, the
 * lowest, and waits on its own monitor until it is interrupted.
 */
package unnamed;

import android.os.Process;

final class DynamiteWaitThread extends Thread {
    DynamiteWaitThread(ThreadGroup threadGroup, String name) {
        super(threadGroup, "GmsDynamite");
    }

    @Override
    public final void run() {
        Process.setThreadPriority(19);
        synchronized (this) {
            try {
                while (true) {
                    wait();
                }
            } catch (InterruptedException ignore) {
            }
        }
    }
}
