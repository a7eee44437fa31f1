/*
 * onStartCommand starts one tunnel thread per start request, and that thread first waits for the
 * previous one to end. The thread derives the key, opens a loopback SOCKS5 server, establishes the
 * tun interface and hands both to Tun2Socks. Its accept loop starts a relay thread for each
 * connection, and each relay runs two pumps, one per direction, through separate Cfb ciphers. The
 * tunnel field decides which thread is current, and only the current one stops the service and
 * posts 103 when it ends.
 */
package com.proxy.shadowsocks.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import free.vpn.unblock.proxy.tianmavpn.R;

import org.greenrobot.eventbus.EventBus;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import tun2socks.Tun2Socks;

/**
 * The VPN. The tun interface's packets go to the tun2socks engine, which opens its connections on
 * a local SOCKS5 server; each of those is carried to the Shadowsocks server of proxyUrl
 * (ss://method:password@host:port). State is posted on EventBus: 102 connected, 103 stopped or
 * failed to start. Setting isRunning to false stops the service.
 */
public class LocalVpnService extends VpnService {

    public static String proxyUrl;
    public static volatile boolean isRunning;

    /** Port of the current tunnel's SOCKS5 server. */
    static volatile int socksPort;

    /** The thread of the current tunnel; a tunnel that is no longer current ends silently. */
    private volatile Thread tunnel;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = proxyUrl;
        // The swap here and the current-tunnel check in run's finally share this lock, so a
        // replaced tunnel cannot stop the service after its successor has taken over.
        synchronized (this) {
            final Thread old = tunnel;
            tunnel = new Thread(() -> run(old, url, startId));
            tunnel.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    private void run(Thread old, String url, int startId) {
        Thread me = Thread.currentThread();
        try {
            if (old != null) {
                // Waiting puts the old tunnel's Tun2Socks.stop before this one's start; the old
                // loop sees it is no longer current within one 100 ms accept timeout.
                old.join();
            }
            URI uri = URI.create(url);
            String[] user = uri.getUserInfo().split(":", 2);
            // The key length comes from the method's middle part: "aes-256-cfb" gives 256 / 8 = 32
            // bytes.
            byte[] key = key(user[1], Integer.parseInt(user[0].split("-")[1]) / 8);
            InetSocketAddress server = new InetSocketAddress(uri.getHost(), uri.getPort());
            // Port 0 picks a free port on loopback, with a backlog of 50.
            try (ServerSocket socks = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
                ParcelFileDescriptor tun = establish();
                if (tun == null) {
                    // Builder.establish returns null when the app is not prepared for VPN; the
                    // finally block still posts 103.
                    return;
                }
                Tun2Socks.start(tun, socks.getLocalPort());
                // The timeout makes accept return every 100 ms, so the loop can notice isRunning
                // turning false or a newer tunnel.
                socks.setSoTimeout(100);
                socksPort = socks.getLocalPort();
                isRunning = true;
                EventBus.getDefault().post(102);
                while (isRunning && tunnel == me) {
                    try {
                        final Socket client = socks.accept();
                        new Thread(() -> relay(client, server, key)).start();
                    } catch (SocketTimeoutException ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Runs whether the tunnel ended normally, failed or was replaced.
            Tun2Socks.stop();
            synchronized (this) {
                if (tunnel == me) {
                    isRunning = false;
                    stopSelf(startId);
                    EventBus.getDefault().post(103);
                }
            }
        }
    }

    private ParcelFileDescriptor establish() throws IOException {
        // One address for the interface, a default route that sends all IPv4 traffic into the tun,
        // and a fixed DNS server.
        Builder builder = new Builder()
                .addAddress(InetAddress.getByName("10.8.0.2"), 32)
                .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                .addDnsServer(InetAddress.getByName("8.8.8.8"))
                .setSession(getString(R.string.app_name));
        if (VpnState.enabled) {
            // Needs AppSelectionManager.instance to exist already; with per-app mode on but
            // nothing selected, no app is added and the builder applies to all apps.
            for (AppInfo app : AppSelectionManager.instance.selectedApps) {
                try {
                    builder.addAllowedApplication(app.getPackageName());
                } catch (PackageManager.NameNotFoundException ignored) {
                    // uninstalled since it was chosen
                }
            }
        }
        return builder.establish();
    }

    /** One SOCKS5 CONNECT, carried over the Shadowsocks stream protocol. */
    private void relay(Socket client, InetSocketAddress server, byte[] key) {
        try (Socket c = client; SocketChannel channel = SocketChannel.open()) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            in.readByte();
            // Greeting: a version byte, then the method list, which is skipped; the reply chooses
            // no authentication.
            in.readFully(new byte[in.readUnsignedByte()]);
            c.getOutputStream().write(new byte[]{5, 0});
            // VER CMD RSV ATYP, then the address (for a name, its length first) and the port
            byte[] request = new byte[5];
            in.readFully(request);
            // Bytes still to read: IPv4 has 3 of its 4 address bytes left plus a 2-byte port = 5,
            // IPv6 has 15 + 2 = 17, and a name has its length byte's value + 2.
            int rest = request[3] == 1 ? 5 : request[3] == 4 ? 17 : (request[4] & 0xff) + 2;
            // The target as SOCKS5 gives it (ATYP onwards) heads the data to the server
            byte[] target = Arrays.copyOfRange(request, 3, 5 + rest);
            // For example, an IPv4 target fills a 7-byte array: ATYP, 4 address bytes and 2 port
            // bytes, the first two copied from request.
            in.readFully(target, 2, rest);
            if (request[1] != 1) {
                // Only CONNECT (1) is served; any other command closes the client without a reply.
                return;
            }
            // protect keeps this socket out of the tun, or its own traffic would loop back into
            // the VPN; it has to come before connect.
            protect(channel.socket());
            channel.connect(server);
            Socket s = channel.socket();
            c.getOutputStream().write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cfb encrypt = new Cfb(key, iv, true);
            // The upstream begins with this IV and then the encrypted target; the same cipher then
            // carries on for the payload.
            s.getOutputStream().write(iv);
            s.getOutputStream().write(encrypt.crypt(target, target.length));
            new Thread(() -> pump(in, s, encrypt)).start();
            DataInputStream down = new DataInputStream(s.getInputStream());
            // The server's reply starts with its own IV; reusing the array is harmless because Cfb
            // cloned the first one.
            down.readFully(iv);
            // When this returns, the resources close both sockets, which also ends the upstream
            // pump.
            pump(down, c, new Cfb(key, iv, false));
        } catch (Exception ignored) {
        }
    }

    /** Carries one direction through the cipher until its end, which is passed on as a half-close. */
    private static void pump(InputStream in, Socket to, Cfb cfb) {
        byte[] buffer = new byte[8192];
        try {
            // read returns -1 at end of stream; the buffer is transformed in place and written
            // out.
            for (int n; (n = in.read(buffer)) > 0; ) {
                to.getOutputStream().write(cfb.crypt(buffer, n), 0, n);
            }
            to.shutdownOutput();
        } catch (Exception ignored) {
        }
    }

    /** The key Shadowsocks derives from a password: OpenSSL's EVP_BytesToKey with MD5. */
    private static byte[] key(String password, int length) throws GeneralSecurityException {
        byte[] bytes = password.getBytes(StandardCharsets.UTF_8);
        byte[] key = new byte[length];
        byte[] digest = new byte[0];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        for (int i = 0; i < length; i += 16) {
            // Each round hashes the previous digest followed by the password, the first with an
            // empty prefix; 32 bytes take two rounds, 24 take one full digest plus 8 bytes of the
            // second.
            md5.update(digest);
            digest = md5.digest(bytes);
            System.arraycopy(digest, 0, key, i, Math.min(16, length - i));
        }
        return key;
    }

    /**
     * AES in CFB-128 mode, byte by byte. The JDK's "AES/CFB/NoPadding" holds back a partial block
     * until more data comes, which would stall a stream, so the feedback is done here on AES/ECB.
     */
    private static class Cfb {
        private final Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        private final byte[] register;
        private final byte[] stream = new byte[16];
        private final boolean encrypt;
        /**
         * Index of the next keystream byte; kept across calls, so a stream split over many reads
         * continues mid-block.
         */
        private int position;

        Cfb(byte[] key, byte[] iv, boolean encrypt) throws GeneralSecurityException {
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            register = iv.clone();
            this.encrypt = encrypt;
        }

        byte[] crypt(byte[] data, int length) throws GeneralSecurityException {
            for (int i = 0; i < length; i++) {
                if (position == 0) {
                    // A new keystream block is AES of the register, which holds the IV at first
                    // and afterwards the last 16 ciphertext bytes.
                    aes.doFinal(register, 0, 16, stream, 0);
                }
                byte result = (byte) (data[i] ^ stream[position]);
                // The register always takes ciphertext: the output when encrypting, the input when
                // decrypting, which is why it is stored before data[i] is overwritten.
                register[position] = encrypt ? result : data[i];
                data[i] = result;
                position = (position + 1) % 16;
            }
            return data;
        }
    }
}
