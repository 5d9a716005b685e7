package org.dalvinex.module;

import io.netty.util.AttributeKey;

/**
 * Keys of the attributes kept on a channel.
 */
public class AttributeMapConstant {
    public static final AttributeKey<NettyChannel> NETTY_CHANNEL_KEY = AttributeKey.valueOf("netty.channel");
}
