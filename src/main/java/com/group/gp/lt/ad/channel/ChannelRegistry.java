/*
 * Static lookup from channel name to its BaseChannel; get returns null for a name that was never
 * registered.
 */
package com.group.gp.lt.ad.channel;

import java.util.EnumMap;
import java.util.Map;

public class ChannelRegistry {
    private static final Map<AdChannel, BaseChannel> channels = new EnumMap<AdChannel, BaseChannel>(AdChannel.class);

    /**
     * A second register for the same name replaces the first, which is how the tests swap in their
     * own channel.
     */
    public static void register(final AdChannel adChannel, final BaseChannel channel) {
        channels.put(adChannel, channel);
    }

    public static BaseChannel get(final AdChannel adChannel) {
        return channels.get(adChannel);
    }
}
