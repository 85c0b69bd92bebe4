/*
 * Finds the current process name by reading the first line of /proc/<pid>/cmdline. The name and
 * the pid are cached in static fields, so later calls return the cached name. If reading fails,
 * the name stays null and the next call tries again.
 */
package unnamed;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessName {

  private static String processName;
  private static int pid;

  public static String getProcessName() {
    if (processName == null) {
      if (pid == 0) {
        pid = android.os.Process.myPid();
      }

      if (pid > 0) {
        BufferedReader cmdline = null;
        try {
          String cmdlineFilePath = "/proc/" + pid + "/cmdline";
          // Disk reads are allowed only while the file is opened, and the caller's policy is
          // restored in finally.
          StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
          try {
            cmdline = new BufferedReader(new FileReader(cmdlineFilePath));
          } finally {
            StrictMode.setThreadPolicy(threadPolicy);
          }
          String procName = cmdline.readLine();
          com.google.android.gms.common.internal.Preconditions.checkNotNull(procName);
          processName = procName.trim();
        } catch (IOException ignored) {
          // the name stays unknown
        } finally {
          com.google.android.gms.common.util.IOUtils.closeQuietly(cmdline);
        }
      }
    }
    return processName;
  }
}
