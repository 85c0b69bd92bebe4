/*
 * Runs one SNTP exchange on a background thread and stores the resulting clock offset on the main
 * thread. doInBackground sends a 48-byte request and reads the server's receive and transmit
 * timestamps back from the same buffer. It turns the round trip into whole seconds, and
 * onPostExecute then writes the settings and updates a live terminal. A failure is journaled and
 * yields null, which leaves the previously stored delta untouched.
 */
package unnamed;

import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;

/**
 * Asks a time server (SNTP) how far the device's clock is off, and keeps the answer, in seconds
 * (device time less true time), as "OTP.TimeDelta" for the one-time passwords and the terminal,
 * with the time of the sync as "OTP.SyncTime". The server is "host" or "host:port" from the
 * setting "OTP.TimeServer", else the app's otp_time_server. The result is null when no answer came.
 */
public class TimeSyncTask extends AsyncTask<Void, Void, Long> {
    /** Seconds from 1900, the time servers' epoch, to 1970. */
    private static final long EPOCH_OFFSET = 2208988800L;
    /**
     * Read once at construction, so a later change of the setting takes effect with the next task.
     */
    private final String server;

    public TimeSyncTask(Resources resources) {
        server = Settings.getString("OTP.TimeServer", resources.getString(R.string.otp_time_server));
    }

    @Override
    protected Long doInBackground(Void... params) {
        // "host:port" gives two parts; a bare host gives one, which selects port 123 below.
        final String[] address = server.split(":");
        try (DatagramSocket socket = new DatagramSocket()) {
            // Five-second receive limit, so a silent server ends in a SocketTimeoutException,
            // caught below as an IOException.
            socket.setSoTimeout(5000);
            // The same buffer is sent and then overwritten by the reply, so the timestamps read
            // below come from the server.
            final byte[] packet = new byte[48];
            packet[0] = 0x1B; // version 3, client
            // Local times taken just before send and just after receive bracket the server's two
            // times for the offset formula.
            final long sent = System.currentTimeMillis();
            socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(address[0]),
                    address.length > 1 ? Integer.parseInt(address[1]) : 123));
            socket.receive(new DatagramPacket(packet, packet.length));
            final long received = System.currentTimeMillis();
            // the server's receive and transmit times; the clock offset is their mean less ours
            final long offset = ((readTime(packet, 32) - sent) + (readTime(packet, 40) - received)) / 2;
            // offset is true time less device time in ms; negating and rounding gives device less
            // true in seconds, e.g. offset -2600 ms → 2.6 → 3.
            return Math.round(-offset / 1000.0);
        } catch (IOException | RuntimeException e) {
            // RuntimeException also covers a port that parseInt rejects.
            Journal.add("OTP", "time sync with %1$s failed: %2$s", server, e.getMessage());
            return null;
        }
    }

    /** A time stamp of the packet (seconds from 1900 and their fraction) in ms from 1970. */
    private static long readTime(byte[] packet, int offset) {
        // Big-endian: four bytes of seconds, then four of fraction, each byte masked with 0xFF to
        // stay unsigned.
        long seconds = 0, fraction = 0;
        for (int i = 0; i < 4; i++) {
            seconds = (seconds << 8) | (packet[offset + i] & 0xFF);
            fraction = (fraction << 8) | (packet[offset + 4 + i] & 0xFF);
        }
        // The fraction counts units of 2^-32 s, so times 1000 over 2^32 gives ms, e.g. 0x80000000
        // → 500.
        return (seconds - EPOCH_OFFSET) * 1000 + fraction * 1000 / 0x100000000L;
    }

    @Override
    protected void onPostExecute(Long delta) {
        // A failed sync stores nothing.
        if (delta == null)
            return;
        Settings.setLong("OTP.TimeDelta", delta);
        // Sync time is taken here on the main thread after the answer, in ms since 1970.
        Settings.setLong("OTP.SyncTime", System.currentTimeMillis());
        // With no terminal instance, the delta is only saved to the settings.
        final Terminal terminal = Terminal.peekInstance();
        if (terminal != null)
            terminal.setUnixTimeDelta(delta);
    }
}
