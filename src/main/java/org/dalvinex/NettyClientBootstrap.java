package org.dalvinex;

import com.google.gson.Gson;
import com.tt.travelandxiongan.application.LocationApplication;
import com.tt.travelandxiongan.config.AppConstant;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleStateHandler;

import org.dalvinex.module.BaseMsg;
import org.dalvinex.module.DisconnectMsg;
import org.dalvinex.module.RegisterMsg;

/**
 * The single push connection to AppConstant.PUSH_HOST:PUSH_PORT. Frames are a 4-byte big-endian
 * length followed by UTF-8 JSON text. Nothing here blocks: startNetty() is also called on the I/O
 * thread (NettyClientHandler.channelInactive), so connects and retries only add listeners and
 * schedule on the event loop.
 */
public class NettyClientBootstrap {
    private static final int MAX_FRAME_LENGTH = 1048576;
    private static final int WRITER_IDLE_SECONDS = 20;
    private static final int CONNECT_TIMEOUT_MILLIS = 10000;
    /** Delay before connecting again after a failed connect, when auto restart is on. */
    private static final long RESTART_DELAY_MILLIS = 2000;

    private static final NettyClientBootstrap singleton = new NettyClientBootstrap();
    private static final Gson gson = new Gson();
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private EventLoopGroup group;
    private Bootstrap bootstrap;
    private volatile Channel channel;
    private volatile boolean autoRestartWhenStartFailed;
    /** True while a connect is under way, so that repeated startNetty() calls start only one. */
    private boolean connecting;
    /** Set by closeChannel(): no connect or retry goes on after it until startNetty() is called. */
    private boolean closed;

    private NettyClientBootstrap() {
    }

    public static NettyClientBootstrap getSingleton() {
        return singleton;
    }

    public void setAutoRestartWhenStartFailed(boolean autoRestartWhenStartFailed) {
        this.autoRestartWhenStartFailed = autoRestartWhenStartFailed;
    }

    /**
     * Connects unless a channel is open or a connect is under way. Returns at once; REGISTER is sent
     * when the connect succeeds.
     */
    public synchronized void startNetty() {
        closed = false;
        connect();
    }

    private synchronized void connect() {
        if (closed || connecting || isOpen()) {
            return;
        }
        if (group == null) {
            group = new NioEventLoopGroup(1);
            bootstrap = new Bootstrap();
            bootstrap.group(group)
                    .channel(NioSocketChannel.class)
                    .option(ChannelOption.TCP_NODELAY, true)
                    .option(ChannelOption.SO_KEEPALIVE, true)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT_MILLIS)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) throws Exception {
                            ChannelPipeline pipeline = ch.pipeline();
                            pipeline.addLast(new LengthFieldBasedFrameDecoder(MAX_FRAME_LENGTH, 0, 4, 0, 4));
                            pipeline.addLast(new LengthFieldPrepender(4));
                            pipeline.addLast(new StringDecoder(UTF_8));
                            pipeline.addLast(new StringEncoder(UTF_8));
                            pipeline.addLast(new IdleStateHandler(0, WRITER_IDLE_SECONDS, 0));
                            pipeline.addLast(new NettyClientHandler());
                        }
                    });
        }
        connecting = true;
        System.out.println("push connect to " + AppConstant.PUSH_HOST + ":" + AppConstant.PUSH_PORT);
        ChannelFuture future;
        try {
            future = bootstrap.connect(AppConstant.PUSH_HOST, AppConstant.PUSH_PORT);
        } catch (RuntimeException e) {
            connecting = false;
            e.printStackTrace();
            scheduleRestart();
            return;
        }
        future.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture f) throws Exception {
                onConnectComplete(f);
            }
        });
    }

    private synchronized void onConnectComplete(ChannelFuture f) {
        connecting = false;
        if (f.isSuccess()) {
            Channel ch = f.channel();
            if (closed) {
                // closeChannel() came while connecting.
                exitAndClose(ch);
                return;
            }
            channel = ch;
            System.out.println("push connected " + ch.localAddress() + " -> " + ch.remoteAddress());
            sendRegisterMsg();
        } else {
            System.out.println("push connect failed: " + f.cause());
            scheduleRestart();
        }
    }

    private synchronized void scheduleRestart() {
        if (!autoRestartWhenStartFailed || closed || group == null) {
            return;
        }
        group.schedule(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, RESTART_DELAY_MILLIS, TimeUnit.MILLISECONDS);
    }

    /**
     * Says DISCONNECT to the server and closes the channel. The handler's exit flag is set first,
     * so its channelInactive does not reconnect.
     */
    public synchronized void closeChannel() {
        closed = true;
        Channel ch = channel;
        channel = null;
        if (ch != null) {
            exitAndClose(ch);
        }
    }

    private void exitAndClose(Channel ch) {
        NettyClientHandler handler = ch.pipeline().get(NettyClientHandler.class);
        if (handler != null) {
            handler.setExitFlag(true);
        }
        if (ch.isActive()) {
            ch.writeAndFlush(gson.toJson(stamp(new DisconnectMsg()))).addListener(ChannelFutureListener.CLOSE);
        } else {
            ch.close();
        }
    }

    public boolean isOpen() {
        Channel ch = channel;
        return ch != null && ch.isActive();
    }

    public void sendRegisterMsg() {
        send(new RegisterMsg());
    }

    public void custatusSend(BaseMsg baseMsg) {
        send(baseMsg);
    }

    public void locationSend(BaseMsg baseMsg) {
        send(baseMsg);
    }

    public void orderSend(BaseMsg baseMsg) {
        send(baseMsg);
    }

    public void orderCancel(BaseMsg baseMsg) {
        send(baseMsg);
    }

    public void historySend(BaseMsg baseMsg) {
        send(baseMsg);
    }

    public void cusubscribeSend(BaseMsg baseMsg) {
        send(baseMsg);
    }

    private static BaseMsg stamp(BaseMsg baseMsg) {
        baseMsg.setCdType(1);
        baseMsg.setClientId(LocationApplication.uid);
        return baseMsg;
    }

    /**
     * Writes the message as JSON, with cdType 1 and clientId = the passenger's uid. A message sent
     * while there is no open channel is dropped (logged).
     */
    private void send(BaseMsg baseMsg) {
        String json = gson.toJson(stamp(baseMsg));
        Channel ch = channel;
        if (ch == null || !ch.isActive()) {
            System.out.println("push not connected, dropped: " + json);
            return;
        }
        ch.writeAndFlush(json);
    }
}
