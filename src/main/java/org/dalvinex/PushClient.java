/*
 * Static front for one shared NettyClientBootstrap: start() fetches the singleton on first use,
 * enables restart after a failed start and launches it. The send methods delegate to that
 * bootstrap. It stays null until create() or start() runs, so isOpen, close and the send methods
 * need one of those first.
 */
package org.dalvinex;

import org.dalvinex.module.BaseMsg;

public class PushClient {
    private static NettyClientBootstrap bootstrap;

    public static NettyClientBootstrap getBootstrap() {
        return bootstrap;
    }

    public static void setBootstrap(NettyClientBootstrap bootstrap) {
        PushClient.bootstrap = bootstrap;
    }

    public static void create() {
        NettyClientBootstrap bootstrap = NettyClientBootstrap.getSingleton();
        //自动重连
        bootstrap.setAutoRestartWhenStartFailed(true);
        setBootstrap(bootstrap);
    }

    public static void start() {
        if (bootstrap == null) {
            create();
        }

        // Later calls reuse the stored bootstrap and start it again.
        bootstrap.startNetty();
    }

    public static void close() {

        NettyClientBootstrap bootstrap = getBootstrap();
        bootstrap.closeChannel();
        // The same instance stays stored after closing, so a later start() reuses it instead of
        // creating a new one.
        setBootstrap(bootstrap);
    }

    public static boolean isOpen() {
        return bootstrap.isOpen();
    }

    public static void custatusSend(BaseMsg baseMsg) {
        bootstrap.custatusSend(baseMsg);
    }


    /**
     * Package-private, so only org.dalvinex classes can send it, such as the handler on REGISTER.
     */
    static void sendRegisterMsg() {
        bootstrap.sendRegisterMsg();
    }

    public static void locationSend(BaseMsg baseMsg) {
        bootstrap.locationSend(baseMsg);
    }

    public static void orderSend(BaseMsg baseMsg) {
        bootstrap.orderSend(baseMsg);
    }
    public static void orderCancel(BaseMsg baseMsg) {
        bootstrap.orderCancel(baseMsg);
    }
    public static void historySend(final BaseMsg baseMsg) {
        bootstrap.historySend(baseMsg);
    }
    public static void cusubscribeSend(final BaseMsg baseMsg) {
        bootstrap.cusubscribeSend(baseMsg);
    }
}
