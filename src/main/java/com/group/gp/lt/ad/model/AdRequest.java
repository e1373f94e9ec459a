/*
 * A mutable request to show one ad; AdController writes in the chosen channel and may change its
 * type from AD to Video.
 */
package com.group.gp.lt.ad.model;

import com.group.gp.lt.ad.callback.AdCallback;
import com.group.gp.lt.ad.channel.AdChannel;
import com.group.gp.lt.ad.model.AdConstants.AdType;

public class AdRequest {
    public AdCallback callback;
    public int position;
    public boolean isFallback;
    public AdChannel channel;
    public AdType type;
}
