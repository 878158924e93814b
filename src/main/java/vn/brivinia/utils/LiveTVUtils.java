/*
 * Decides whether a channel may be played and, if so, asks for its stream links and opens
 * BasicPlayerActivity in live TV mode. A locked channel ends in the lock dialog, and a failed link
 * reply ends in an error box.
 */
package vn.brivinia.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import vn.brivinia.mytvsmartbox.dialog.LockServiceDialogFragment;
import vn.brivinia.mytvsmartbox.model.ChannelDetail;
import vn.brivinia.mytvsmartbox.model.ChannelDetailUrl;
import vn.brivinia.mytvsmartbox.model.ChannelList;
import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.mytvsmartbox.player.BasicPlayerActivity;

public final class LiveTVUtils {

    private LiveTVUtils() {
    }

    /**
     * Same rule as the grid's lock icon: when logged in only a product-plugin channel that is not
     * playable is locked; otherwise any channel that is not playable.
     */
    private static boolean isLocked(ChannelDetail channel) {
        // When logged in, a channel that is not a product plugin is never locked, even if it is
        // not playable.
        if (UserInfo.getInstance().isLogin())
            return channel.isProductPlugin() && !channel.isPlayable();
        return !channel.isPlayable();
    }

    /**
     * A locked channel shows the lock dialog in the host activity (MainActivity or the player).
     * Otherwise the stream links are asked for and the player is started as live TV.
     */
    public static void playChannel(final Context context, final ChannelDetail channel) {
        if (isLocked(channel)) {
            // context must be a FragmentActivity here, or the cast throws.
            LockServiceDialogFragment.newInstance()
                    .show(((FragmentActivity) context).getSupportFragmentManager(), LockServiceDialogFragment.TAG);
            return;
        }
        channel.getChannelUrl(new ChannelList.Listener<ChannelDetailUrl>() {
            @Override
            public void updateData(ChannelDetailUrl result) {
                // A nonzero result or missing links shows the server's message without finishing
                // the activity.
                if (result.getResult() != 0 || result.getChannelUrl() == null) {
                    MessageBoxUtils.showMessage(context, result.getMessage(), false);
                    return;
                }
                // The stream URLs come from the reply; id, code, tstv and title come from the
                // channel that was passed in.
                ChannelDetail links = result.getChannelUrl();
                Intent intent = new Intent(context, BasicPlayerActivity.class);
                intent.putExtra(BasicPlayerActivity.ARG_CONTENT_TYPE, BasicPlayerActivity.TYPE_LIVETV);
                intent.putExtra(BasicPlayerActivity.ARG_URL_LINK, links.getUrl());
                // getUrlB2C is the value passed as the HLS link.
                intent.putExtra(BasicPlayerActivity.ARG_URL_LINK_HLS, links.getUrlB2C());
                intent.putExtra(BasicPlayerActivity.ARG_CHANNEL_ID, channel.getChannelId());
                intent.putExtra(BasicPlayerActivity.ARG_MF_CODE, channel.getMfCode());
                intent.putExtra(BasicPlayerActivity.ARG_TSTV, channel.getTstv());
                intent.putExtra(BasicPlayerActivity.ARG_TITLE, channel.getName());
                // The intent has no new-task flag, so context must be an Activity.
                context.startActivity(intent);
            }
        });
    }
}
