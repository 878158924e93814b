/*
 * Carries a key code and, when built with two arguments, a channel id. The one-argument
 * constructor leaves the channel id null, so receivers must allow for that.
 */
package vn.brivinia.mytvsmartbox.event;

public class EventChannelKeyPressed {

    private String mChannelId;
    private int mKeyCode;

    public EventChannelKeyPressed(int keyCode) {
        this.mKeyCode = keyCode;
    }

    public EventChannelKeyPressed(int keyCode, String channelId) {
        this.mChannelId = channelId;
        this.mKeyCode = keyCode;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public int getKeyCode() {
        return mKeyCode;
    }
}
