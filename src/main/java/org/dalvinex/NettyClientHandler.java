/*
 * Handles a string-based Netty client connection: each incoming text is parsed as JSON into a
 * BaseMsg to read its type, then parsed again into the matching message class. Depending on that
 * type it replies over the same channel, calls PushClient, or sends an in-app broadcast carrying
 * the raw JSON. Writer-idle events trigger rate-limited pings, and channelInactive restarts the
 * connection through PushClient's bootstrap unless setExitFlag(true) was called first.
 * channelActive stores a NettyChannel in the channel attributes, which messageReceived reads back.
 */
package org.dalvinex;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.tt.travelandxiongan.application.LocationApplication;
import com.tt.travelandxiongan.config.AppConstant;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.Attribute;
import io.netty.util.ReferenceCountUtil;

import org.dalvinex.module.AttributeMapConstant;
import org.dalvinex.module.BaseMsg;
import org.dalvinex.module.CustatusMsg;
import org.dalvinex.module.LocationMsg;
import org.dalvinex.module.LoginMsg;
import org.dalvinex.module.NettyChannel;
import org.dalvinex.module.OrderRecMsg;
import org.dalvinex.module.PingMsg;
import org.dalvinex.module.PushMsg;
import org.dalvinex.module.ReplyClientBody;
import org.dalvinex.module.ReplyMsg;

public class NettyClientHandler extends SimpleChannelInboundHandler<String> {
    //两次 ping 间隔不能少于 MIN_PING_INTERVAL 毫秒
    public static final int MIN_PING_INTERVAL = 30000;

    /**
     * A single static Gson instance serializes every outgoing message and parses every incoming
     * one.
     */
    private static Gson gson = new Gson();
    /**
     * 0 means no ping has been sent yet, so the first writer-idle event always pings.
     */
    private long lastPingTime = 0;
    /**
     * Set this to true before closing to keep channelInactive from reconnecting.
     */
    private boolean isExitFlag = false;


    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent e = (IdleStateEvent) evt;
            switch (e.state()) {
                case READER_IDLE:
                    break;
                case WRITER_IDLE:
                    // 写数据
                    long currentTime = System.currentTimeMillis();
                    // The gap must be strictly greater than 30000 ms: a last ping at 100000 and an
                    // idle event at 120000 gives 20000 and is skipped, while an idle event at
                    // 131000 gives 31000 and sends.
                    if ((currentTime - lastPingTime) > MIN_PING_INTERVAL) {//30秒ping 一次
                        lastPingTime = System.currentTimeMillis();
                        PingMsg pingMsg = new PingMsg();

                        ctx.writeAndFlush(gson.toJson(pingMsg));
                        System.out.println("send ping to server----------");
                    }
                    break;
                case ALL_IDLE:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 当客户端主动链接服务端的链接后，这个通道就是活跃的了。也就是客户端与服务端建立了通信通道并且可以传输数据
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        Channel incoming = ctx.channel();
        System.out.println("SimpleChatClient  channelActive :" + incoming.remoteAddress() + "在线" + "  " + incoming.id());
        //查找 attrmap 属性中是否存在，不存在则设置
        Attribute<NettyChannel> attr = ctx.attr(AttributeMapConstant.NETTY_CHANNEL_KEY);
        NettyChannel nChannel = attr.get();
        // Only the first activation on a channel creates the NettyChannel, and setIfAbsent keeps
        // any value stored in between.
        if (nChannel == null) {
            NettyChannel newNChannel = new NettyChannel("1111111111Client", "1111111DeviceTolen", 1);
            attr.setIfAbsent(newNChannel);
        } else {
            System.out.println("attributeMap 中是有值的");
            System.out.println(nChannel.getClientId() + "=======" + nChannel.getCreateDate());
        }

        System.out.println("HelloWorldC0ientHandler Active");
        // Passes the event on so later handlers in the pipeline also see the activation.
        ctx.fireChannelActive();
    }


    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);


        System.out.println("重连了。---------");
        // Any close, including a drop by the server, restarts through the shared bootstrap from
        // PushClient, so that bootstrap must already be set.
        if (!isExitFlag) {
            NettyClientBootstrap bootstrap = PushClient.getBootstrap();
            bootstrap.startNetty();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // The superclass forwards the exception to the next handler before it is printed here.
        super.exceptionCaught(ctx, cause);

        System.out.println("出现异常了。。。。。。。。。。。。。");
        cause.printStackTrace();

    }

    /**
     * Client Receive msg
     *
     * @param msg
     * @throws Exception
     */
    @Override
    protected void messageReceived(ChannelHandlerContext channelHandlerContext, String msg) throws Exception {
        System.out.println("messageReceived msg  ----------" + msg);
        // This first pass reads only the common type; each case below parses the same text again
        // into its own class when it needs more fields.
        BaseMsg baseMsg = gson.fromJson(msg, BaseMsg.class);
        Attribute<NettyChannel> attr = channelHandlerContext.attr(AttributeMapConstant.NETTY_CHANNEL_KEY);
        // This relies on channelActive having stored the attribute on this channel.
        NettyChannel nChannel = attr.get();
        System.out.println("nChannel  ＋＋＋＋＋＋＋＋＋ ----------" + nChannel.getClientId());
        switch (baseMsg.getType()) {
            case REPLY:
                ReplyMsg replyMsg = gson.fromJson(msg, ReplyMsg.class);
                ReplyClientBody clientBody = replyMsg.getBody();
                System.out.println("receive client msg: " + clientBody.getClientInfo());
                break;
            case DISCONNECT:
                // Forwarded to the service receiver with the raw JSON, for that side to handle.
                dealIntent( msg);
                break;
            case REGISTER:
                //发送注册包消息
                PushClient.sendRegisterMsg();
                break;
            case PONG:
                System.out.println("receive ping from server----------");
                break;
            case ASK:
                // Answers the server's query with a ReplyMsg on the same channel.
                ReplyClientBody replyClientBody = new ReplyClientBody("client info **** !!!");
                ReplyMsg askReplyMsg = new ReplyMsg();
                askReplyMsg.setBody(replyClientBody);
                channelHandlerContext.writeAndFlush(gson.toJson(askReplyMsg));
                break;
            case PUSH:
                PushMsg pushMsg = gson.fromJson(msg, PushMsg.class);
                System.out.println(pushMsg.getTitle() + " , " + pushMsg.getContent());
                // send broadcastReceiver to app notify user
                Intent intent = new Intent(AppConstant.MAIN_RECEIVER);
                intent.putExtra("type", baseMsg.getType());
                intent.putExtra("data", "yes i am data" + Math.random());
                // setPackage limits the broadcast to receivers inside this app.
                intent.setPackage(LocationApplication.getContext().getPackageName());
                LocationApplication.getContext().sendBroadcast(intent);
                break;

            case LOCATION:
                LocationMsg locationMsg = gson.fromJson(msg, LocationMsg.class);
                Intent locationIntent = new Intent(AppConstant.MAIN_RECEIVER);
                Bundle bundle = new Bundle();
                bundle.putSerializable("type", baseMsg.getType());
                locationIntent.putExtras(bundle);
                // LOCATION goes to the main receiver with the type in a Bundle and the full JSON
                // under "baseMsg", so the receiver can parse LocationMsg itself.
                locationIntent.putExtra("baseMsg", msg );
                locationIntent.setPackage(LocationApplication.getContext().getPackageName());
                LocationApplication.getContext().sendBroadcast(locationIntent);
                System.out.println("receive client LOCATION msg: " + locationMsg.getTimestamp());
                break;

            case LOGIN:
                LoginMsg loginMsg = gson.fromJson(msg, LoginMsg.class);
                // Fills in the login fields on the parsed message and writes it back as JSON.
                loginMsg.setAccessToken("android-token");
                loginMsg.setPassword("PASSWORD_PLACEHOLDER");
                loginMsg.setUserName("demo_user");
                channelHandlerContext.writeAndFlush(gson.toJson(loginMsg));
                break;

            case CU_STATUS:
                // Replies with a status message built from fixed values, not from the incoming
                // message.
                CustatusMsg custatusMsg=new CustatusMsg();
                custatusMsg.setOrderId("0001");
                custatusMsg.setStatus(1);
                custatusMsg.setPayStatus(0);
                System.out.println("CU_STATUS-----------------"+custatusMsg.toString());
                channelHandlerContext.writeAndFlush(gson.toJson(custatusMsg));
                break;

            case ORDER_START:
                dealIntent( msg);
                break;
            case ORDER_END:
                dealIntent( msg);
                break;
            case ORDER_RECIVE:
                OrderRecMsg orderReceiveMsg = gson.fromJson(msg, OrderRecMsg.class);
                //运行单
                LocationApplication.runningOrders.add(orderReceiveMsg.getOrderId());
                dealIntent( msg);
                System.out.println("ORDER_RECIVE msg: " + orderReceiveMsg.getDrvierInfo());
                break;
        case ORDER_PR_MISS:
                //预约单未被接单
            dealIntent( msg);
            break;
        case DRIVER_MISS:
                dealIntent( msg);
                break;
            default:
                System.out.println("default.........." + baseMsg.getType()+";"+msg);
                break;
        }
        ReferenceCountUtil.release(baseMsg);
    }

    public boolean isExitFlag() {
        return isExitFlag;
    }

    public void setExitFlag(boolean exitFlag) {
        isExitFlag = exitFlag;
    }

    /**
     * Parses the type again and broadcasts to SERVICE_RECEIVER within this package, with the type
     * as a Serializable extra and the unchanged JSON under "baseMsg".
     */
    private void dealIntent( String msg) {
        BaseMsg baseMsg = gson.fromJson(msg, BaseMsg.class);
        Intent intent = new Intent(AppConstant.SERVICE_RECEIVER);
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", baseMsg.getType());
        intent.putExtras(bundle);
        intent.putExtra("baseMsg", msg );
        intent.setPackage(LocationApplication.getContext().getPackageName());
        LocationApplication.getContext().sendBroadcast(intent);
    }
}
