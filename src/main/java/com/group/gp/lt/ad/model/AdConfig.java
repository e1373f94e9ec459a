/*
 * Per-position ad settings that AdInitializer fills from the server config and AdController
 * returns by position.
 */
package com.group.gp.lt.ad.model;

import com.group.gp.lt.ad.channel.AdChannel;
import com.group.gp.lt.ad.model.AdConstants.AdType;

public class AdConfig {
    public AdType type;
    public AdChannel channel;
    public int mode;
    public int probability;
    public int maxShows;
}
