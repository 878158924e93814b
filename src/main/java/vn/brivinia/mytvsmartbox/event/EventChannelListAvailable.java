/*
 * Wraps the ChannelDetail list passed in; the same list reference is returned, so changes made to
 * it are seen by every holder.
 */
package vn.brivinia.mytvsmartbox.event;

import java.util.List;

import vn.brivinia.mytvsmartbox.model.ChannelDetail;

public class EventChannelListAvailable {

    private final List<ChannelDetail> mChannelList;

    public EventChannelListAvailable(List<ChannelDetail> channelList) {
        mChannelList = channelList;
    }

    public List<ChannelDetail> getChannelList() {
        return mChannelList;
    }
}
