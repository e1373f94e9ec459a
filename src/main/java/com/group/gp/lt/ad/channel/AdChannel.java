package com.group.gp.lt.ad.channel;

// Null: any channel (the default ad)
public enum AdChannel {
    /**
     * defaultChannel tries channels in this declaration order.
     */
    Null, AdSprinkle
}
