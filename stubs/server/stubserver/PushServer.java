/*
 * Stand-in for the app's push server (the TCP relay that org.dalvinex.NettyClientBootstrap connects
 * to): it speaks the client's framing (4-byte big-endian length + UTF-8 JSON text), keeps each
 * client's connection by the clientId its messages carry, answers PING with PONG and sends ASK on
 * connect. Everything else is handed to the listener; StubServer uses sendTo to relay the
 * driver's events. Binds to 127.0.0.1 only.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

public class PushServer {
    /** Same limit as the client's LengthFieldBasedFrameDecoder. */
    private static final int MAX_FRAME_LENGTH = 1048576;

    private static final Gson GSON = new Gson();

    private final int port;
    private final Map<String, Connection> byClientId = new ConcurrentHashMap<>();
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    private final AtomicInteger connectionCount = new AtomicInteger();
    private volatile BiConsumer<String, JsonObject> onMessage;
    private volatile ServerSocket serverSocket;
    private volatile boolean running;
    private Thread acceptThread;

    public PushServer(int port) {
        this.port = port;
    }

    /** Binds 127.0.0.1:port before returning, then accepts on a daemon thread. */
    public synchronized void start() {
        if (running) {
            return;
        }
        try {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            serverSocket = ss;
        } catch (IOException e) {
            throw new IllegalStateException("push server cannot bind 127.0.0.1:" + port, e);
        }
        running = true;
        acceptThread = new Thread(this::acceptLoop, "push-accept-" + port);
        acceptThread.setDaemon(true);
        acceptThread.start();
        log("listening on 127.0.0.1:" + port);
    }

    /** Closes the listening socket and every client connection. */
    public void stop() {
        Thread t;
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            t = acceptThread;
            acceptThread = null;
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
        }
        for (Connection c : connections) {
            c.close();
        }
        connections.clear();
        byClientId.clear();
        if (t != null) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        log("stopped");
    }

    /** Sends msg to the client last seen with this clientId; false if it is not connected. */
    public boolean sendTo(String clientId, JsonObject msg) {
        if (clientId == null || msg == null) {
            return false;
        }
        Connection c = byClientId.get(clientId);
        if (c == null || c.closed) {
            return false;
        }
        return c.send(msg.toString());
    }

    /**
     * Called on the connection's reader thread for every message a client sends (PING included),
     * with the clientId of that message, or the one its connection last carried (null if none yet).
     */
    public void setOnMessage(BiConsumer<String, JsonObject> listener) {
        this.onMessage = listener;
    }

    public boolean isConnected(String clientId) {
        if (clientId == null) {
            return false;
        }
        Connection c = byClientId.get(clientId);
        return c != null && !c.closed;
    }

    private void acceptLoop() {
        ServerSocket ss = serverSocket;
        while (running) {
            Socket socket;
            try {
                socket = ss.accept();
            } catch (IOException e) {
                if (running) {
                    log("accept failed: " + e);
                }
                break;
            }
            try {
                socket.setTcpNoDelay(true);
            } catch (IOException ignored) {
            }
            Connection c = new Connection(socket, connectionCount.incrementAndGet());
            connections.add(c);
            if (!running) {
                c.close();
                break;
            }
            Thread reader = new Thread(c::readLoop, "push-conn-" + c.number);
            reader.setDaemon(true);
            reader.start();
        }
    }

    private void received(Connection c, JsonObject msg) {
        JsonElement id = msg.get("clientId");
        if (id != null && id.isJsonPrimitive()) {
            String clientId = id.getAsString();
            if (!clientId.isEmpty()) {
                bind(c, clientId);
            }
        }
        JsonElement typeElement = msg.get("type");
        String type = typeElement != null && typeElement.isJsonPrimitive() ? typeElement.getAsString() : null;
        if ("PING".equals(type)) {
            JsonObject pong = new JsonObject();
            pong.addProperty("type", "PONG");
            c.send(pong.toString());
        }
        BiConsumer<String, JsonObject> listener = onMessage;
        if (listener != null) {
            try {
                listener.accept(c.clientId, msg);
            } catch (RuntimeException e) {
                log("listener failed on " + msg + ": " + e);
                e.printStackTrace();
            }
        }
    }

    private void bind(Connection c, String clientId) {
        String old = c.clientId;
        if (clientId.equals(old) && byClientId.get(clientId) == c) {
            return;
        }
        if (old != null && !old.equals(clientId)) {
            byClientId.remove(old, c);
        }
        c.clientId = clientId;
        Connection previous = byClientId.put(clientId, c);
        log("#" + c.number + " is client " + clientId);
        if (previous != null && previous != c) {
            // The same client connected again; its old connection is stale.
            previous.close();
        }
    }

    private void closed(Connection c) {
        connections.remove(c);
        if (c.clientId != null) {
            byClientId.remove(c.clientId, c);
        }
    }

    private static void log(String s) {
        System.out.println("[push] " + s);
    }

    private final class Connection {
        final Socket socket;
        final int number;
        volatile String clientId;
        volatile boolean closed;
        private final OutputStream out;

        Connection(Socket socket, int number) {
            this.socket = socket;
            this.number = number;
            OutputStream o = null;
            try {
                o = socket.getOutputStream();
            } catch (IOException e) {
                closed = true;
            }
            this.out = o;
        }

        void readLoop() {
            log("#" + number + " connected from " + socket.getRemoteSocketAddress());
            JsonObject ask = new JsonObject();
            ask.addProperty("type", "ASK");
            send(ask.toString());
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (!closed) {
                    int length;
                    try {
                        length = in.readInt();
                    } catch (EOFException e) {
                        break;
                    }
                    if (length < 0 || length > MAX_FRAME_LENGTH) {
                        log("#" + number + " bad frame length " + length);
                        break;
                    }
                    byte[] data = new byte[length];
                    in.readFully(data);
                    String text = new String(data, StandardCharsets.UTF_8);
                    JsonObject msg;
                    try {
                        msg = GSON.fromJson(text, JsonObject.class);
                    } catch (RuntimeException e) {
                        log("#" + number + " not a JSON object: " + text);
                        continue;
                    }
                    if (msg == null) {
                        continue;
                    }
                    log("#" + number + " <- " + text);
                    received(this, msg);
                }
            } catch (IOException e) {
                if (!closed && running) {
                    log("#" + number + " read failed: " + e);
                }
            } finally {
                close();
            }
        }

        boolean send(String json) {
            if (closed || out == null) {
                return false;
            }
            byte[] data = json.getBytes(StandardCharsets.UTF_8);
            ByteBuffer frame = ByteBuffer.allocate(4 + data.length);
            frame.putInt(data.length).put(data);
            try {
                synchronized (this) {
                    out.write(frame.array());
                    out.flush();
                }
                log("#" + number + " -> " + json);
                return true;
            } catch (IOException e) {
                log("#" + number + " write failed: " + e);
                close();
                return false;
            }
        }

        void close() {
            if (closed) {
                closed(this);
                return;
            }
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            closed(this);
            log("#" + number + " closed" + (clientId != null ? " (client " + clientId + ")" : ""));
        }
    }
}
