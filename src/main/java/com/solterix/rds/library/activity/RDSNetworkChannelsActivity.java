/*
 * Shows a list of network channels, loads song details for the selected channel and starts or
 * stops a live stream by sending intents to a media service class whose name arrives in the
 * launching intent. onStart reads the intent extras on the first start, or when the channels view
 * asks for a refresh, and then requests the channel list from RDSApi. The API callbacks pass their
 * results, or null on failure, to RDSNetworkChannelsView, and the view reports user actions back
 * through the listener methods. isPlaying and currentChannelAudio are shared between these paths:
 * playStream and stopStream set isPlaying, and selecting a channel switches the stream only while
 * it is true.
 */
package com.solterix.rds.library.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.solterix.rds.library.R;
import com.solterix.rds.library.api.RDSApi;
import com.solterix.rds.library.api.callback.RDSApiNetworkChannelCurrentCallback;
import com.solterix.rds.library.api.callback.RDSApiNetworkChannelsCallback;
import com.solterix.rds.library.api.response.RDSApiNetworkChannelCurrentResponse;
import com.solterix.rds.library.api.response.RDSApiNetworkChannelsResponse;
import com.solterix.rds.library.media.service.RDSMediaService;
import com.solterix.rds.library.model.RDSNetworkChannelDTO;
import com.solterix.rds.library.model.SingleAudioDTO;
import com.solterix.rds.library.radio.view.RDSNetworkChannelsView;

import java.util.List;

public class RDSNetworkChannelsActivity extends RdsActivity implements RDSNetworkChannelsView.RDSNetworkChannelsListener {

    /**
     * Fully qualified class name that playStream and stopStream load with Class.forName. It is
     * null until onStart reads the extras, and Class.forName throws on null; the catch blocks
     * there only log the error.
     */
    protected String                mediaServiceClassName;

    protected boolean firstStartup;
    protected RDSNetworkChannelDTO  currentChannel;
    protected SingleAudioDTO        currentChannelAudio;
    /**
     * Becomes true only after a play intent is sent and false after a stop intent, because each
     * assignment comes after the send inside the try block.
     */
    protected boolean               isPlaying;
    /**
     * Passed to the view together with every channel list.
     */
    protected String                sourceId;

    protected boolean streamWasPlaying;

    private RDSNetworkChannelsView  channelsView;


    // region Activity Override

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before lookupUI runs, because findViewById searches it.
        setContentView(R.layout.networkchannels_activity);

        firstStartup        = true;
        isPlaying           = false;
        currentChannelAudio = null;

        lookupUI();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Once onCreate has found the view, lookupUI's null check makes this second call do
        // nothing, so the listener is registered only once.
        lookupUI();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // This runs after super.attachBaseContext because the content resolver comes from the base
        // context. The override resets the font scale to 1; it applies only when the system font
        // scale is above 1, and only on API 17 and later.
        float currentScale = Settings.System.getFloat(getContentResolver(), "font_scale", 1);
        if (currentScale > 1) {
            Configuration overrideConfiguration = new Configuration();
            overrideConfiguration.fontScale = 1;

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // The call sits in attachBaseContext because an override configuration must be
                // applied before the activity first uses its resources.
                applyOverrideConfiguration(overrideConfiguration);
            }
        }
    }

    protected void lookupUI() {
        if(channelsView == null) {
            channelsView = findViewById(R.id.channelsView);
            channelsView.setListener(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();


        // On later starts the extras are read again and the channels reloaded only if the view
        // reports needToRefresh; otherwise the list already shown stays.
        if(firstStartup || (channelsView != null && channelsView.needToRefresh())) {
            firstStartup        = false;

            // getExtras() must not be null here, so the activity expects to be started with these
            // extras.
            sourceId = getIntent().getExtras().getString("sourceId");
            streamWasPlaying = getIntent().getExtras().getBoolean("streamWasPlaying");
            mediaServiceClassName = getIntent().getExtras().getString("mediaServiceClassName");

            updateNetworkChannels();
        }
    }

    // endregion


    // region Networking

    /**
     * Retrieve the list of network channels to display to the user
     */
    private void updateNetworkChannels() {
        RDSApi rdsApi = RDSApi.getInstance(null);
        // All three callbacks reach updateWithChannels, so the view is updated every time; a
        // failure, an unauthorized reply and a null response all pass null.
        rdsApi.callGetNetworkChannels(null, new RDSApiNetworkChannelsCallback() {
            @Override
            public void onSuccess(RDSApiNetworkChannelsResponse response) {
                updateWithChannels(response != null ? response.getItems() : null);
            }

            @Override
            public void onFailure(String errorMessage) {
                updateWithChannels(null);
            }

            @Override
            public void onUnauthorized(String errorMessage) {
                updateWithChannels(null);
            }
        });
    }

    /**
     * Retrieve the current, previous and next song for a given channel
     * @param programUrl    URL to retrieve the current song data
     * @param channelId     channelId
     */
    private void updateNetworkChannelCurrent(String programUrl, final String channelId) {
        RDSApi rdsApi = RDSApi.getInstance(null);
        // channelId is captured so the reply is tied to the channel it was requested for, even if
        // the user has selected another channel by the time it arrives.
        rdsApi.callGetNetworkChannelCurrent(programUrl, null, new RDSApiNetworkChannelCurrentCallback() {
            @Override
            public void onSuccess(RDSApiNetworkChannelCurrentResponse response) {
                updateWithChannelCurrent(response, channelId);
            }

            @Override
            public void onFailure(String errorMessage) {
                updateWithChannelCurrent(null, channelId);
            }

            @Override
            public void onUnauthorized(String errorMessage) {
                updateWithChannelCurrent(null, channelId);
            }
        });
    }

    // endregion


    // region Update UI

    /**
     * Update the view displaying the network channels
     * @param channels the list of network channels
     */
    public void updateWithChannels(List<RDSNetworkChannelDTO> channels) {
        // Results that arrive while channelsView is null are dropped.
        if(channelsView != null) {
            channelsView.updateWithChannels(channels, sourceId);
        }
    }

    /**
     * Update the UI with the current playing channel data
     * @param response  server response
     * @param channelId channelId
     */
    public void updateWithChannelCurrent(RDSApiNetworkChannelCurrentResponse response, String channelId) {

        // Song details are forwarded only when both the response and channelId are present;
        // otherwise the view gets three null songs for that channelId.
        if(response != null && channelId != null) {
            channelsView.updateWithCurrentSong(response.getCurrentSong(), response.getPreviousSong(), response.getNextSong(), channelId);
        } else {
            channelsView.updateWithCurrentSong(null, null, null, channelId);
        }
    }

    // endregion


    // region RDSNetworkChannelsListener

    @Override
    public void onSelectedChannel(RDSNetworkChannelDTO channel) {
        currentChannel = channel;

        if(currentChannel != null) {
            // A channel whose current URL is null or empty skips the network call and goes
            // straight to the else branch with null songs.
            if(currentChannel.getCurrentUrl() != null && currentChannel.getCurrentUrl().length() > 0) {
                updateNetworkChannelCurrent(currentChannel.getCurrentUrl(), currentChannel.getAppID());

                // Selecting a channel moves the stream to it only if something is already playing;
                // while paused, only the song information is refreshed.
                if(isPlaying) {
                    SingleAudioDTO singleAudio = channelsView.singleAudioFromChannel(channel);
                    singleAudio.setPlaying(true);

                    playStream(singleAudio);

                    if(channelsView != null) {
                        channelsView.updatePlayingStatus(singleAudio);
                    }

                    currentChannelAudio = singleAudio;
                }
            } else {
                channelsView.updateWithCurrentSong(null, null, null, channel.getAppID());
            }
        }
    }

    @Override
    public void onSelectedChannelPlayPause(SingleAudioDTO singleAudioDTO) {
        // Matching uses equals. Example: A is playing and the user taps B, which is not playing. B
        // is marked playing, a play intent is sent for B and B becomes currentChannelAudio, while
        // A's object keeps its playing flag set.
        if(currentChannelAudio != null && currentChannelAudio.equals(singleAudioDTO)) {
            if(currentChannelAudio.isPlaying()) {
                currentChannelAudio.setPlaying(false);
                stopStream();
            } else {
                currentChannelAudio.setPlaying(true);
                playStream(currentChannelAudio);
            }
        } else {
            if(singleAudioDTO.isPlaying()) {
                singleAudioDTO.setPlaying(false);
                stopStream();
            } else {
                singleAudioDTO.setPlaying(true);
                playStream(singleAudioDTO);
            }

            currentChannelAudio = singleAudioDTO;
        }

        // In both branches the view is updated with the audio currently tracked.
        if(channelsView != null) {
            channelsView.updatePlayingStatus(currentChannelAudio);
        }
    }

    @Override
    public void onOpenChannel(String channelId) {
        try {
            PackageManager pm = getPackageManager();
            // channelId is used as a package name. getLaunchIntentForPackage returns null when no
            // launchable activity is found, and passing that to startActivity throws, which the
            // catch logs.
            Intent intent = pm.getLaunchIntentForPackage(channelId);
            startActivity(intent);
        } catch (Exception e) {
            Log.e("RDSActivity", e.getMessage());
        }
    }

    @Override
    public void onDownloadChannel(String channelId) {
        try {
            try {
                // The market URI opens a store app; if no activity handles it, the https page is
                // opened instead. The outer catch logs anything else, such as when neither intent
                // can be handled.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + channelId)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + channelId)));
            }
        } catch (Exception e) {
            Log.e("RDSActivity", e.getMessage());
        }
    }

    @Override
    public void onClose() {
        // The stop intent is sent before finish, so closing through the view also ends playback.
        stopStream();

        finish();
    }

    // endregion


    // region Stream Management

    /**
     * Play the stream contained into the SingleAudioDTO
     * @param singleAudioDTO    stream SingleAudioDTO
     */
    protected void playStream(SingleAudioDTO singleAudioDTO) {
        try {

            // The service class is looked up by name on every call; the stream URL and live
            // content type travel as extras with action_play.
            Class<?> cls = Class.forName(mediaServiceClassName);
            Intent intentPlay = new Intent(getApplicationContext(), cls);

            intentPlay.setAction("action_play");
            intentPlay.putExtra("url", singleAudioDTO.getObjUrl());
            intentPlay.putExtra("contentType", RDSMediaService.CONTENT_TYPE_LIVE);

            // If anything above throws, isPlaying keeps its previous value.
            startForegroundService(getApplicationContext(), intentPlay, "PLAY");

            isPlaying = true;
        } catch (Exception e) {
            Log.e("RDSActivity", e.getMessage());
        }
    }

    /**
     * Stop the current playing stream
     */
    protected void stopStream() {
        try {
            Class<?> cls = Class.forName(mediaServiceClassName);
            Intent intentStop = new Intent(getApplicationContext(), cls);

            intentStop.setAction("action_stop");

            // Stop requests go through the same path as play requests, so on newer APIs they are
            // also sent as foreground-service starts.
            startForegroundService(getApplicationContext(), intentStop, "STOP");

            isPlaying = false;
        } catch (Exception e) {
            Log.e("RDSActivity", e.getMessage());
        }
    }


    protected void startForegroundService(Context context, Intent intent, String action) {
        Log.d("RDSActivity", "startForegroundService " + action);

        if(context != null) {
            // From API 26 a service started this way must call startForeground soon after it
            // starts, or the system stops it.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } else {
            // When the context is null, nothing is sent and only this error is logged.
            Log.e("RDSActivity", "context is null");
        }
    }

    // endregion
}
