// Stand-in for libproxyv2, the native relay client (a KCP-over-UDP tunnel client) that ProxyProcessManager
// runs from the app's lib folder, for which no remote relay can be had: a plain TCP port forwarder taking
// the same arguments (-r remoteHost:remotePort -l localHost:localPort -nocomp) and printing the same
// "key derivation done" line on stderr once it listens. install() writes the launcher the app finds.
package stubs.proxyv2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ProxyV2Client {

    public static void main(String[] args) throws IOException {
        String remote = null;
        String local = null;
        for (int i = 0; i < args.length - 1; i++) {
            if ("-r".equals(args[i])) remote = args[i + 1];
            if ("-l".equals(args[i])) local = args[i + 1];
        }
        if (remote == null || local == null) {
            System.err.println("usage: libproxyv2 -r host:port -l host:port [-nocomp]");
            System.exit(2);
        }
        final InetSocketAddress remoteAddress = address(remote);
        // the app holds the other end of stdin: when the app's process is gone, so is the relay
        Thread parentWatch = new Thread(() -> {
            try {
                while (System.in.read() >= 0) {
                }
            } catch (IOException ignored) {
            }
            System.exit(0);
        });
        parentWatch.setDaemon(true);
        parentWatch.start();
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(address(local));
        String now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        System.err.println(now + " listening on: " + local);
        System.err.println(now + " remote address: " + remote);
        System.err.println(now + " key derivation done");
        System.err.flush();
        while (true) {
            final Socket client = server.accept();
            new Thread(() -> relay(client, remoteAddress)).start();
        }
    }

    private static InetSocketAddress address(String hostPort) {
        int colon = hostPort.lastIndexOf(':');
        return new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)));
    }

    private static void relay(Socket client, InetSocketAddress remoteAddress) {
        try (Socket upstream = new Socket()) {
            upstream.connect(remoteAddress, 5000);
            Thread back = new Thread(() -> pump(upstream, client));
            back.start();
            pump(client, upstream);
            back.join();
        } catch (IOException | InterruptedException e) {
            System.err.println("relay: " + e);
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void pump(Socket from, Socket to) {
        byte[] buffer = new byte[16 * 1024];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    /**
     * Puts the launcher into libDir as libproxyv2.so (the package installer's part on a device): a shell
     * script that runs this class with the running JVM and its class path.
     */
    public static File install(File libDir) throws IOException {
        File launcher = new File(libDir, "libproxyv2.so");
        libDir.mkdirs();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // the class folder this class came from (its package path cut off), else the whole class path
        java.net.URL self = ProxyV2Client.class.getResource("ProxyV2Client.class");
        String classPath = self != null && "file".equals(self.getProtocol())
                ? new File(self.getPath()).getParentFile().getParentFile().getParent()
                : System.getProperty("java.class.path");
        String script = "#!/bin/sh\nexec '" + java + "' -XX:TieredStopAtLevel=1 -cp '" + classPath + "' "
                + ProxyV2Client.class.getName() + " \"$@\"\n";
        Files.write(launcher.toPath(), script.getBytes(StandardCharsets.UTF_8));
        if (!launcher.setExecutable(true)) throw new IOException("cannot make " + launcher + " executable");
        return launcher;
    }
}
