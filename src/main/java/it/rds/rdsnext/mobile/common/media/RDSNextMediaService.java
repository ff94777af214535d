/*
 * Configures the library's media service for this app. In init it fills the base class's
 * identifiers, notification channel, foreground id, icon and home activity, and getMediaBrowser
 * supplies the shared browser that builds the content tree.
 */
package it.rds.rdsnext.mobile.common.media;

import com.solterix.rds.library.media.browser.RDSMediaBrowser;
import com.solterix.rds.library.media.service.RDSMediaService;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.home.RDSNextHomeActivity;

public class RDSNextMediaService extends RDSMediaService {

    private static final String MY_MEDIA_ROOT_ID = "RDSNEXTROOT";
    private static final String MEDIA_SESSION_TAG = "RDSNEXTMEDIASESSION";
    private static final String NOTIFICATION_CHANNEL_ID = "RDSNextNotifiChannel";
    private static final int FOREGROUND_SERVICE_ID = 13451212;
    public static final String BROADCAST_INTENT = "RDSNextMediaServiceIntent";

    @Override
    protected void init() {
        // These assignments come after super.init(), so they are the values in place once it
        // returns.
        super.init();
        context = getApplicationContext();
        mediaImageResId = R.drawable.rdsnext_icon_small;
        broadcastIntentId = BROADCAST_INTENT;
        mediaRootId = MY_MEDIA_ROOT_ID;
        homeClass = RDSNextHomeActivity.class;
        notificationChannelId = NOTIFICATION_CHANNEL_ID;
        foregroundServiceId = FOREGROUND_SERVICE_ID;
        mediaSessionTag = MEDIA_SESSION_TAG;
        serviceClass = RDSNextMediaService.class;
    }

    @Override
    protected RDSMediaBrowser getMediaBrowser(){
        // Passes the application context, which the browser singleton keeps for its lifetime.
        return RDSNextMediaBrowser.getInstance(getApplicationContext());
    }

}
