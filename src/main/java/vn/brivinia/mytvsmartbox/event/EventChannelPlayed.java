/*
 * Holds one ChannelDetail, fixed at construction and returned unchanged by getChannel.
 */
package vn.brivinia.mytvsmartbox.event;

import vn.brivinia.mytvsmartbox.model.ChannelDetail;

public class EventChannelPlayed {

    private final ChannelDetail mChannelDetail;

    public EventChannelPlayed(ChannelDetail channelDetail) {
        mChannelDetail = channelDetail;
    }

    public ChannelDetail getChannel() {
        return mChannelDetail;
    }
}
