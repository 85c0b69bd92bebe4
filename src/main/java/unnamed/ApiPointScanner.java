/*
 * Picks the fastest of 13 numbered API endpoints by timing HTTP HEAD requests and publishes the
 * winner's address to Settings and Finteza ping info. The constructor restores the stored sorted
 * list while the saved rescan deadline is still ahead. ensureScanned starts a background "ApiScan"
 * thread only when the list is empty and a user agent exists. The scan saves after the first good
 * endpoint so a best point is available early, then saves all results and schedules the next
 * rescan from the lowest ping. The points list and scanThread are replaced inside the synchronized
 * savePoints and startScan.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.syronix.finteza.Finteza;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;

public class ApiPointScanner {
   private Context context;
   private final String userAgent;
   /**
    * The capacity matches the 13 endpoint indexes, 1 to 13, that a scan probes.
    */
   private ArrayList<ServerEndpoint> points = new ArrayList<>(13);
   /**
    * Index 0 with the default URL. getBestPoint returns it when no point has a known ping, and
    * applyBestPoint skips index 0, so the stored address keeps its previous value.
    */
   private final ServerEndpoint fallbackPoint = new FallbackPoint();
   private Thread scanThread = null;

   // Points with unknown ping (-1) come first, the rest by ascending ping
   Comparator<ServerEndpoint> pointComparator = new Comparator<ServerEndpoint>() {
      @Override
      public int compare(ServerEndpoint po1, ServerEndpoint po2) {
         // Example: pings [40, -1, 15] sort to [-1, 15, 40]. getBestPoint then skips the -1 entry
         // and returns the point with 15.
         if (po1.getPing() != po2.getPing()) {
            if (po1.getPing() == -1)
               return -1;
            if (po2.getPing() == -1)
               return 1;
         }

         return po1.getPing() - po2.getPing();
      }
   };

   public ApiPointScanner(Context context) {
      this.context = context;
      this.userAgent = HeaderUtils.buildUserAgent(context);
      // The default of -1 means no deadline was ever saved, so the first run always scans. The
      // deadline is compared against elapsedRealtime, the same clock that scheduleRescan writes
      // with.
      if (Settings.getLong("MQAPI.Points.Rescan", -1L) > SystemClock.elapsedRealtime()) {
         Object obj = Settings.getObject("MQAPI.Points.Store");
         // Anything other than an ArrayList leaves points empty, so ensureScanned will start a
         // scan.
         if (!(obj instanceof ArrayList)) {
            return;
         }

         try {
            ArrayList<?> elements = (ArrayList<?>) obj;
            if (elements.size() > 0) {
               // Elements that are not ServerEndpoint are dropped. The stored list was sorted
               // before it was saved, so its order carries over.
               for (Object o : elements) {
                  if (o instanceof ServerEndpoint)
                     points.add((ServerEndpoint)o);
               }
            }
            applyBestPoint();
         } catch (ClassCastException ignored) {
         }
      }
   }

   private boolean hasApiHeader(HttpURLConnection connection) {
      if (connection == null) {
         return false;
      } else {
         String serviceHeader = connection.getHeaderField("X-Service");
         return serviceHeader != null && serviceHeader.compareTo("MQL5 API") == 0;
      }
   }

   private void applyBestPoint() {
      ServerEndpoint bestPoint = getBestPoint();
      // The fallback point has index 0, so a list with no known ping publishes nothing.
      if (bestPoint.getIndex() != 0) {
         Finteza.setPingInfo(bestPoint.getAddress(), bestPoint.getPing());
         Settings.setString("mql5.cdn.api.point", bestPoint.getAddress());
      }

   }

   private synchronized void startScan() {
      // Allows at most one scan thread, and no scan at all once points are loaded.
      if (this.scanThread == null && this.points.size() <= 0) {
         this.scanThread = new Thread(this::scanPoints, "ApiScan");
         this.scanThread.start();
      }

   }

   private void scanPoints() {
      Journal.debug("Api begin scan");
      ArrayList<ServerEndpoint> result = new ArrayList<>();
      boolean needSave = true;

      for (int i = 1; i <= 13; ++i) {
         ServerEndpoint ep = new ServerEndpoint(i);
         boolean pingResult = pingPoint(ep);
         boolean ping = ep.getPing() != -1;
         if (pingResult && ping) {
            result.add(ep);
            // The first reachable endpoint is published at once as a one-element copy, so later
            // additions to result don't change the list already handed to savePoints.
            if (needSave) {
               this.savePoints(new ArrayList<>(result));
               needSave = false;
            }

            Journal.debug("Point=" + ep.getUrl() + ", ping=" + ep.getPing());
         } else {
            Journal.debug("Point=" + ep.getUrl() + ", bad ping");
         }
      }

      Journal.debug("Api end scan");
      // result holds only points with a known ping. If it is empty, points becomes empty, nothing
      // is stored and no deadline is written, so ensureScanned can scan again.
      this.savePoints(result);
      this.scheduleRescan(result);
   }

   /**
    * Faster best pings give longer delays. Up to 50 ms gives 30 days (2592000000 ms), 51 to 200
    * gives 20 days, and above 200 or at most 0 gives 14 days.
    */
   private static long rescanDelayMillis(int ping) {
      if (ping > 200) {
         return 1209600000L;
      } else if (ping > 50) {
         return 1728000000L;
      } else {
         return ping > 0 ? 2592000000L : 1209600000L;
      }
   }

   private HttpURLConnection openConnection(String method, String uri) throws IOException {
      URL url = new URL(uri);
      HttpURLConnection connection = ConnectionFactory2.open(url);
      // Caching is off so every HEAD request reaches the server.
      connection.setConnectTimeout(9000);
      connection.setReadTimeout(3000);
      connection.setUseCaches(false);
      connection.setRequestMethod(method);

      // Add headers
      if (!TextUtils.isEmpty(userAgent)) {
         connection.setRequestProperty("User-Agent", HeaderUtils.encodeHeaderValue(userAgent));
      }

      String cookie = AnalyticsTracker.getCookie(context);
      // Each request is reported to RequestObserver with its uri, cookie and user agent, whether
      // or not the cookie is empty.
      RequestObserver.get(context).onRequest(uri, cookie, userAgent);
      if (!TextUtils.isEmpty(cookie)) {
         connection.setRequestProperty("Cookie", HeaderUtils.encodeHeaderValue(cookie));
      }

      return connection;
   }

   private boolean pingPoint(ServerEndpoint point) {
      if (point == null)
         return false;

      String uri = point.getUrl();
      boolean pingIsFine = false;

      // Without a user agent or URL no request is made, and the point's ping is left unchanged.
      if (!TextUtils.isEmpty(userAgent) && !TextUtils.isEmpty(uri)) {

         try {
            HttpURLConnection connection = openConnection("HEAD", uri);
            int responseCode = connection.getResponseCode();

            // This HEAD only checks reachability. The timed request is a second, fresh connection
            // in measurePing, so the connection setup falls inside the measured time.
            if (responseCode == 200) {

               // The body runs once, so the point's ping is that single measurement.
               for (int i = 0; i < 1; ++i) {
                  int ping = measurePing(uri);
                  point.setPing(ping);
                  if (ping != -1)
                     pingIsFine = true;
               }
               connection.disconnect();

               return pingIsFine;
            }

            point.setPing(-1);
            connection.disconnect();
            return pingIsFine;
         } catch (IOException | RuntimeException ignored) {
         }

         // Any I/O or runtime failure marks the point unknown (-1), which keeps it out of the scan
         // result.
         point.setPing(-1);
         return pingIsFine;
      } else {
         return false;
      }
   }

   private int measurePing(String uri) throws IOException {
      HttpURLConnection connection = openConnection("HEAD", uri);

      int result;
      try {
         long time = System.nanoTime();
         int responseCode = connection.getResponseCode();
         if (responseCode == 200) {
            // Example: 0.4 ms truncates to 0 and is raised to 1, and 15000 ms is capped at 10000.
            // A 200 response without the API header still yields -1.
            long ms = (System.nanoTime() - time) / 1000000L;
            if (!hasApiHeader(connection))
               return -1;
            return (int)Math.min(Math.max(1L, ms), 10000L);
         }
         result = -1;
      } finally {
         connection.disconnect();
      }

      return result;
   }

    private synchronized void savePoints(ArrayList<ServerEndpoint> points) {
      // Sorts the given list in place and adopts it. An empty list is not stored, so any earlier
      // stored list stays in Settings.
      Collections.sort(points, this.pointComparator);
      this.points = points;
      if (points.size() > 0) {
         Settings.setObject("MQAPI.Points.Store", points);
      }

      this.applyBestPoint();
      // Clearing the thread lets a later ensureScanned start a new scan if the list is empty.
      this.scanThread = null;
   }

   private synchronized void scheduleRescan(ArrayList<ServerEndpoint> points) {
      if (points.size() == 0) {
         return;
      }
      // The list was already sorted by savePoints and holds only reachable points, so the first
      // element has the lowest ping. If it were -1, nothing lower could replace it and the 14-day
      // delay would apply.
      ServerEndpoint bestPoint = points.get(0);

      int minPing = bestPoint.getPing();

      for (ServerEndpoint ep : points) {
         int ping = ep.getPing();
         boolean ok = ping != -1;
         boolean better = ping < minPing;
         if (ok && better)
            minPing = ping;
      }

      long nextCheck = rescanDelayMillis(minPing);
      Settings.setLong("MQAPI.Points.Rescan", SystemClock.elapsedRealtime() + nextCheck);
   }

   public synchronized void ensureScanned() {
      if (this.points.size() == 0) {
         if (!TextUtils.isEmpty(this.userAgent))
            this.startScan();
      }
   }

   /**
    * Replaces the entry with the same index by a new point with ping 1000, which moves it behind
    * faster points. Example: [idx3 at 20, idx7 at 45] becomes [idx7 at 45, idx3 at 1000], so index
    * 7 becomes the best point. If no index matches, the list is only re-sorted and saved.
    */
   public void markPointBad(int index) {
      ServerEndpoint point = new ServerEndpoint(index);
      point.setPing(1000);
      ArrayList<ServerEndpoint> points1 = new ArrayList<>();

      for (ServerEndpoint m : points) {
         if (m.getIndex() == point.getIndex()) {
            points1.add(point);
         } else {
            points1.add(m);
         }
      }

      this.savePoints(points1);
   }

   /**
    * On the sorted list this returns the lowest known ping.
    */
   public synchronized ServerEndpoint getBestPoint() {
      for (int i = 0; i < this.points.size(); ++i) {
         ServerEndpoint point = this.points.get(i);
         if (point.getPing() != -1)
            return point;
      }
      return this.fallbackPoint;
   }

   private static class FallbackPoint extends ServerEndpoint {
      FallbackPoint() { super(0); }

      @Override
      public String getUrl() {
         return ServerEndpoint.getDefaultUrl();
      }
   }
}
