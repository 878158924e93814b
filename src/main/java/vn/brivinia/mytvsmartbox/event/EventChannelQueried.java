/*
 * Optionally carries a channel category string; the no-argument constructor leaves it null.
 */
package vn.brivinia.mytvsmartbox.event;

public class EventChannelQueried {

    private String mChannelCat;

    public EventChannelQueried() {}

    public EventChannelQueried(String channelCat) {
        mChannelCat = channelCat;
    }

    public String getChannelCat() {
        return mChannelCat;
    }
}
