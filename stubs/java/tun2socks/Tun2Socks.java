/*
 * Stand-in for the native tun2socks packet engine, which reads IP packets from the tun interface
 * and carries their TCP connections through a local SOCKS5 server. No served package has it, so
 * this moves no packets: it only holds the interface and port it is given, and closes the
 * interface on stop.
 */
package tun2socks;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

public final class Tun2Socks {

    private static ParcelFileDescriptor tun;
    private static int socksPort;

    public static void start(ParcelFileDescriptor fd, int port) {
        tun = fd;
        socksPort = port;
    }

    public static void stop() {
        try {
            if (tun != null) {
                tun.close();
            }
        } catch (IOException ignored) {
        }
        tun = null;
    }
}
