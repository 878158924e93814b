/*
 * Re-checks the account with the server each time the service is started, then stops the service
 * once the reply arrives. A stored login resends the saved credentials through checkUser;
 * otherwise doSimpleAuthen calls a fixed endpoint. Both callbacks treat a null reply or a non-zero
 * error the same way: they reset the user, cancel the scheduled re-authentication and post
 * EventAccountLocked. On success they set the shared static URL.networkType from the reply's ott
 * flag. stopSelf runs after every outcome, so each start makes one request.
 */
package vn.brivinia.mytvsmartbox.control;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.HashMap;

import vn.brivinia.mytvsmartbox.MainApp;
import vn.brivinia.mytvsmartbox.URL;
import vn.brivinia.mytvsmartbox.event.EventAccountLocked;
import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.mytvsmartbox.service.helper.AuthenticationServiceUtil;
import vn.brivinia.utils.Bus;

public class AuthenticationControl extends Service {


    public AuthenticationControl() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isLogin = UserInfo.getInstance().isLogin();
        if (isLogin)
            doAuthen();
        else
            doSimpleAuthen();
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound; all its work begins
        // in onStartCommand.
        return null;
    }

    private void doSimpleAuthen() {
        Log.d("Authentication", "Simple Authen from service");
        final UserInfo user = UserInfo.getInstance();
        // The reply arrives later in updateData; the service keeps running until that callback
        // calls stopSelf.
        user.doSimpleAuthen("https://auth.tvservice.example", new UserInfo.Listener() {
            @Override
            public void updateData(UserInfo userInfo) {
                if (userInfo == null || userInfo.getError() != 0) {
                    user.reset();
                    AuthenticationServiceUtil.cancelScheduleAuthenServcie(AuthenticationControl.this);
                    // A null reply has no message, so the posted event carries an empty string
                    // instead.
                    String s = userInfo == null ? "" : userInfo.getMessage();
                    Bus.get().post(new EventAccountLocked(s));
                } else if (userInfo.getResponse().getOtt() == 1) {
                    // An ott value of exactly 1 selects OTT; any other value, including 0, falls
                    // through to IPTV.
                    URL.networkType = URL.NETWORK_TYPE_OTT;
                } else {
                    URL.networkType = URL.NETWORK_TYPE_IPTV;
                }
                stopSelf();
            }
        });
    }

    private void doAuthen() {
        Log.d("Authentication", "Authen from service");
        final UserInfo user = UserInfo.getInstance();

        // getResponse() is dereferenced without a check, so a logged-in user must already hold a
        // response from an earlier login.
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", user.getPhoneNumber());
        params.put("username", user.getUsername());
        params.put("password", user.getPassword());
        params.put("product_id", user.getResponse().getProductId());
        params.put("user_team_id", user.getResponse().getUserTeamId());

        user.checkUser(params, new UserInfo.Listener() {
            @Override
            public void updateData(UserInfo userInfo) {
                if (userInfo == null || userInfo.getError() != 0) {
                    user.reset();
                    AuthenticationServiceUtil.cancelScheduleAuthenServcie(AuthenticationControl.this);
                    String s = userInfo == null ? "" : userInfo.getMessage();
                    // Unlike the simple path, a failed check here also calls
                    // MainApp.deleteUserInfo before the lock event is posted.
                    MainApp.deleteUserInfo();
                    Bus.get().post(new EventAccountLocked(s));
                } else if (userInfo.getResponse().getOtt() == 1) {
                    URL.networkType = URL.NETWORK_TYPE_OTT;
                } else {
                    URL.networkType = URL.NETWORK_TYPE_IPTV;
                }
                stopSelf();
            }

        });
    }
}
