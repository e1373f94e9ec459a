package com.group.gp.lt.ad.channel;

/**
 * Set by AdController just before a channel displays; null until the first show.
 */
public class ChannelManager {
    // the channel that showed last
    public static BaseChannel current;
}
