package stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A plain stand-in for the Voiceboard desktop program, which is not part of this project. It speaks
 * the app's Wi-Fi protocol and nothing more: it announces "Voiceboard;<name>" to a broadcast
 * address on UDP 34052 about once a second, prints each control packet that arrives on UDP 34050
 * and remembers its sender, sends each line it is given (server JSON) to that sender, and prints
 * the size of each audio datagram that arrives on UDP 34051. It never replies by itself.
 *
 * By hand, inside the Wi-Fi test host: .ci/netns/bin/java stubs/VoiceboardServer.java 10.77.0.255 Desk
 * then type server lines, for example {"Type":"ModeChanged","Data":"SlideView"}.
 */
public class VoiceboardServer implements Closeable {
    private static final int CONTROL_PORT = 34050;
    private static final int AUDIO_PORT = 34051;
    private static final int ANNOUNCE_PORT = 34052;

    private final DatagramSocket mControl = new DatagramSocket(CONTROL_PORT);
    private final DatagramSocket mAudio = new DatagramSocket(AUDIO_PORT);
    private final DatagramSocket mAnnouncer = new DatagramSocket();
    private final BlockingQueue<String> mPackets = new LinkedBlockingQueue<>();
    private final BlockingQueue<Integer> mAudioSizes = new LinkedBlockingQueue<>();
    private volatile SocketAddress mPhone;

    public VoiceboardServer(InetAddress broadcast, String name) throws IOException {
        mAnnouncer.setBroadcast(true);
        byte[] announcement = ("Voiceboard;" + name).getBytes(StandardCharsets.UTF_8);
        loop(() -> {
            mAnnouncer.send(new DatagramPacket(announcement, announcement.length, broadcast, ANNOUNCE_PORT));
            Thread.sleep(1000);
        });
        loop(() -> {
            DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
            mControl.receive(packet);
            mPhone = packet.getSocketAddress();
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            System.out.println("control: " + text);
            mPackets.add(text);
        });
        loop(() -> {
            DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
            mAudio.receive(packet);
            System.out.println("audio: " + packet.getLength() + " bytes");
            mAudioSizes.add(packet.getLength());
        });
    }

    /** Sends one server line to the phone that sent the last control packet. */
    public void send(String line) throws IOException {
        if (mPhone == null) {
            System.out.println("no phone has sent anything yet");
            return;
        }
        byte[] data = line.getBytes(StandardCharsets.UTF_8);
        mControl.send(new DatagramPacket(data, data.length, mPhone));
    }

    /** The next control packet that arrived, or null when none comes within the time. */
    public String takePacket(long millis) throws InterruptedException {
        return mPackets.poll(millis, TimeUnit.MILLISECONDS);
    }

    /** The size of the next audio datagram that arrived, or null when none comes within the time. */
    public Integer takeAudio(long millis) throws InterruptedException {
        return mAudioSizes.poll(millis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() {
        mAnnouncer.close();
        mControl.close();
        mAudio.close();
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Runs the step over and over on a thread of its own until the sockets close. */
    private void loop(Step step) {
        Thread thread = new Thread(() -> {
            try {
                while (!mControl.isClosed()) {
                    step.run();
                }
            } catch (Exception ended) {
                // the sockets were closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        try (VoiceboardServer server = new VoiceboardServer(InetAddress.getByName(args[0]), args[1])) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                server.send(line);
            }
        }
    }
}
