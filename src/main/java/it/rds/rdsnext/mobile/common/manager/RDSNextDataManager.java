/*
 * Adapts the shared radio data manager to this app. It builds the API configuration, picks stream
 * URLs from the stored settings, and applies each server configuration to the stored stream URLs,
 * the backstage video URLs, the contest and the logo. The other public methods start asynchronous
 * API calls for likes, notification settings, contacts, programmes and podcasts. They report
 * results to one registered listener, mostly passing null on failure, on an unauthorized reply or
 * when offline. getProgrammi issues one podcast request per non-null programme, and those
 * callbacks attach podcasts to the shared currentProgrammi list before it is saved to settings.
 * Results arriving while no listener is registered are dropped.
 */
package it.rds.rdsnext.mobile.common.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.solterix.rds.library.api.RDSApiConfig;
import com.solterix.rds.library.api.callback.NotificationsCallback;
import com.solterix.rds.library.api.callback.RDSApiCallback;
import com.solterix.rds.library.api.callback.RDSApiContactsCallback;
import com.solterix.rds.library.api.callback.RDSApiLikesCallback;
import com.solterix.rds.library.api.callback.RDSApiPodcastOnDemandCallback;
import com.solterix.rds.library.api.callback.RDSApiProgrammiCallback;
import com.solterix.rds.library.api.response.ConfigurationResponse;
import com.solterix.rds.library.api.response.NotificationsResponse;
import com.solterix.rds.library.api.response.RDSApiContactsResponse;
import com.solterix.rds.library.api.response.RDSApiLikesResponse;
import com.solterix.rds.library.api.response.RDSApiPodcastOnDemandResponse;
import com.solterix.rds.library.api.response.RDSApiProgrammiResponse;
import com.solterix.rds.library.api.response.RDSApiResponse;
import com.solterix.rds.library.model.RDSConduzioneDTO;
import com.solterix.rds.library.model.RDSConduzionePodcastDTO;
import com.solterix.rds.library.model.RDSContactDTO;
import com.solterix.rds.library.model.RDSContestDTO;
import com.solterix.rds.library.model.RDSLikeGroupDTO;
import com.solterix.rds.library.radio.RDSApplication;
import com.solterix.rds.library.radio.manager.RDSDataManager;
import com.solterix.rds.library.radio.manager.RDSSettingsManager;
import com.solterix.rds.library.task.BitmapLoadedListener;
import com.solterix.rds.library.task.DownloadBitmapTask;
import com.solterix.rds.library.util.ConnectionDetector;

import it.rds.rdsnext.mobile.common.RDSNextUtil;

import java.util.List;

public class RDSNextDataManager extends RDSDataManager {

    /**
     * Single instance, created lazily by getInstance; no code here ever resets it.
     */
    private static RDSNextDataManager _appDataManager;

    /**
     * The same base address is passed both as the base path and as the V2 base path in
     * getApiConfig.
     */
    private static String API_BASEPATH_V2_URL = "https://api.radio.example";

    /**
     * Built on the first getApiConfig call and returned unchanged afterwards.
     */
    private RDSApiConfig apiConfig;

    /**
     * Logo from the last successful download started by parseConfiguration; stays null until one
     * completes.
     */
    private Bitmap streamLogoImage;

    /**
     * Overwritten by every non-null configuration response, even when the value is unchanged.
     */
    private boolean dietroLeQuinteEnabled;

    /**
     * Backstage video URLs, normal and low quality. A response with a missing or empty URL keeps
     * the earlier value, so these can stay null until a configuration supplies them.
     */
    private String dietroLeQuinteVideoUrl;
    private String dietroLeQuinteVideoLowUrl;

    /**
     * Contest from the last configuration response; it may be null.
     */
    private RDSContestDTO currentContest;

    /**
     * Programmes list shared by getProgrammi, the podcast callbacks (which attach podcasts to its
     * items) and getLastProgrammi (which can reload it from settings).
     */
    private List<RDSConduzioneDTO> currentProgrammi;
    /**
     * getProgrammi sets this to true before issuing podcast requests and to false on the last loop
     * index. Each podcast success callback that reads false saves the list and reports completion.
     */
    private boolean loadingPodcast;

    /**
     * The only receiver of this class's events; every callback checks it for null before use.
     */
    private RDSNextDataManagerListener nextDataManagerListener;

    /**
     * Private, so instances come only from getInstance.
     */
    private RDSNextDataManager(Context context) {
        super(context);
    }

    /**
     * Only the context given on the first call reaches the constructor; contexts passed on later
     * calls are ignored.
     */
    public static RDSNextDataManager getInstance(Context appContext) {
        if (_appDataManager == null) {
            _appDataManager = new RDSNextDataManager(appContext);
        }
        return _appDataManager;
    }

    @Override
    public RDSApiConfig getApiConfig() {
        // Built once, so the app version read from ctx here is the one used for the life of this
        // instance.
        if (apiConfig == null) {
            apiConfig = new RDSApiConfig();
            apiConfig.setAppName("RDS Next");
            apiConfig.setAppVersion(RDSApplication.getAppVersion(ctx));
            apiConfig.setBasePath(API_BASEPATH_V2_URL);
            apiConfig.setPage("rdsnext");
            apiConfig.setRadio("rdsnext");

            apiConfig.setApiGetMessagesUrl("https://api.radio.example/v1/rdsnext/getMsgs");
            apiConfig.setApiSendMessageUrl("https://api.radio.example/v1/rdsnext/sendMsg");
            // No podcast URL is set; this matches the podcast feature switch below being off.
            apiConfig.setApiGetPodcastUrl(null);

            apiConfig.setPlaylistEnabled(false);
            apiConfig.setPalinsestoEnabled(true);
            apiConfig.setPodcastEnabled(false);
            apiConfig.setTuttipazziEnabled(false);
            apiConfig.setFavouritesEnabled(false);
            apiConfig.setMessagesEnabled(true);
            apiConfig.setConfigEnabled(true);
            apiConfig.setLoginEnabled(true);
            apiConfig.setOnairEnabled(true);
            apiConfig.setBraniTrasmessiEnabled(true);

            apiConfig.setBasePathV2(API_BASEPATH_V2_URL);
            apiConfig.setApiVersion("v1");
            apiConfig.setUseV2(true);
        }
        return apiConfig;
    }

    /**
     * Fetched from the settings singleton on each call, with the same ctx this manager holds.
     */
    public RDSNextSettingsManager getSettings() {
        return RDSNextSettingsManager.getInstance(ctx);
    }

    /**
     * Hands the app-specific settings manager to the parent class, so the parent reads and writes
     * the same settings as this class.
     */
    @Override
    protected RDSSettingsManager getSettingsManager() {
        return getSettings();
    }

    /**
     * Reads the stored audio URL, which parseConfiguration replaces when the server sends a
     * different one.
     */
    @Override
    public String getStreamUrl() {
        return getSettings().getStreamingAudioUrlSetting();
    }

    /**
     * The low-quality switch selects the stored URL: when it is true, the low video URL is
     * returned, otherwise the normal one.
     */
    public String getStreamVideoUrl() {
        if (getSettings().getStreamingQualityLowSetting()) {
            return getSettings().getStreamingVideoUrlLowSetting();
        } else {
            return getSettings().getStreamingVideoUrlSetting();
        }
    }

    /**
     * Uses the same quality switch as the video stream, but reads the in-memory URLs, so it
     * returns null before any configuration has set them.
     */
    public String getDietroLeQuinteVideoUrl() {
        if (getSettings().getStreamingQualityLowSetting()) {
            return dietroLeQuinteVideoLowUrl;
        } else {
            return dietroLeQuinteVideoUrl;
        }
    }

    /**
     * A null response is ignored entirely, leaving every stored value and field as it was.
     */
    @Override
    protected void parseConfiguration(ConfigurationResponse response) {
        Log.d(RDSDataManager.class.getSimpleName(), "parseConfiguration [" + this.getClass().getName() + "]");
        if (response != null) {
            //Stream video URL
            if (response.getStreamUrlVideo() != null) {

                String streamVideo = response.getStreamUrlVideo();
                String prefsStreamVideo = getSettings().getStreamingVideoUrlSetting();

                // The setting is rewritten only when a stored value exists and differs ignoring
                // case. Stored "A" against received "a" causes no write, and a null stored value
                // is never filled from here.
                if (prefsStreamVideo != null && streamVideo != null
                        && !prefsStreamVideo.equalsIgnoreCase(streamVideo)) {
                    getSettings().setStreamingVideoUrlSetting(streamVideo);
                }
            }

            //Stream video LOW
            if (response.getStreamUrlVideoLow() != null) {

                String streamVideoLow = response.getStreamUrlVideoLow();
                String prefsStreamVideoLow = getSettings().getStreamingVideoUrlLowSetting();

                if (prefsStreamVideoLow != null && streamVideoLow != null
                        && !prefsStreamVideoLow.equalsIgnoreCase(streamVideoLow)) {
                    getSettings().setStreamingVideoUrlLowSetting(streamVideoLow);
                }
            }

            //Stream audio URL
            if (response.getStreamUrlAudio() != null) {

                String streamAudio = response.getStreamUrlAudio();
                // Compares against getStreamUrl, which reads the same audio setting that is
                // written below.
                String prefsStreamAudio = getStreamUrl();

                if (prefsStreamAudio != null && streamAudio != null
                        && !prefsStreamAudio.equalsIgnoreCase(streamAudio)) {
                    getSettings().setStreamingAudioUrlSetting(streamAudio);
                    // This is the inherited parent listener, not nextDataManagerListener. It hears
                    // about the audio URL only when the stored URL actually changes.
                    if (listener != null) {
                        listener.onDMStreamUrlChanged(streamAudio);
                    }
                }
            }

            //DIETRO LE QUINTE
            dietroLeQuinteEnabled = response.isShowDietroLeQuinteRDSNext();
            // Null or empty URLs are skipped, so an earlier backstage URL survives a response that
            // omits it.
            if (response.getStreamUrlVideoDietroLeQuinte() != null && response.getStreamUrlVideoDietroLeQuinte().length() > 0) {
                dietroLeQuinteVideoUrl = response.getStreamUrlVideoDietroLeQuinte();
            }
            if (response.getStreamUrlVideoDietroLeQuinteLow() != null && response.getStreamUrlVideoDietroLeQuinteLow().length() > 0) {
                dietroLeQuinteVideoLowUrl = response.getStreamUrlVideoDietroLeQuinteLow();
            }
            // Sent after every configuration, whether or not the flag changed.
            if (nextDataManagerListener != null) {
                nextDataManagerListener.onDMBackstage(dietroLeQuinteEnabled);
            }

            //Concorso
            currentContest = response.getConcorso();
            // The contest was replaced without a check and may now be null. The event carries no
            // data, so the receiver must read it through getConcorso.
            if (nextDataManagerListener != null) {
                nextDataManagerListener.onDMContest();
            }

            // Stream logo
            if (response.getStreamLogo() != null && response.getStreamLogo().length() > 0) {
                // The logo downloads asynchronously, so streamLogoImage is set only later. A
                // failure is ignored and leaves the previous logo and listener state untouched.
                new DownloadBitmapTask(response.getStreamLogo(), new BitmapLoadedListener() {
                    @Override
                    public void onLoadImageTaskComplete(Bitmap bitmap, String url) {
                        streamLogoImage = bitmap;
                        if (nextDataManagerListener != null) {
                            nextDataManagerListener.onDMStreamLogoUpdate(streamLogoImage);
                        }
                    }

                    @Override
                    public void onLoadImageTaskFailure(String url, String error) { }
                }, null, null, null).execute();
            }
        }
    }

    /**
     * Replaces any previous listener; passing null silences every callback of this class.
     */
    public void setNextDataManagerListener(RDSNextDataManagerListener nextDataManagerListener) {
        this.nextDataManagerListener = nextDataManagerListener;
    }

    /**
     * When the user is not logged in, nothing is sent and the listener gets no call at all.
     * Otherwise exactly one onDMLikesUpdate follows, with null for offline, failure or
     * unauthorized.
     */
    public void updateLikes(RDSLikeGroupDTO group) {
        if (userIsLogged()) {
            if (ConnectionDetector.isConnectingToInternet(ctx)) {
                int rdsUserId = getCurrentUserId();

                getApi().callPostSendLikes(rdsUserId, group, null, new RDSApiCallback() {

                    @Override
                    public void onSuccess(RDSApiResponse response) {
                        if (nextDataManagerListener != null) {
                            nextDataManagerListener.onDMLikesUpdate(response);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (nextDataManagerListener != null) {
                            nextDataManagerListener.onDMLikesUpdate(null);
                        }
                    }

                    @Override
                    public void onUnauthorized(String error) {
                        if (nextDataManagerListener != null) {
                            nextDataManagerListener.onDMLikesUpdate(null);
                        }
                    }
                });
            } else {
                if (nextDataManagerListener != null) {
                    nextDataManagerListener.onDMLikesUpdate(null);
                }
            }
        }
    }

    /**
     * Not logged in, offline, failure and unauthorized all end silently; the listener hears only
     * about successful reads.
     */
    public void getUserLikes() {
        if (userIsLogged() && ConnectionDetector.isConnectingToInternet(ctx)) {
            int rdsUserId = getCurrentUserId();

            getApi().callGetLikes(rdsUserId, null, new RDSApiLikesCallback() {
                @Override
                public void onSuccess(RDSApiLikesResponse response) {
                    // A negative status is treated as an error reply and dropped without notice.
                    if (response != null && response.getStatus() >= 0) {
                        if (nextDataManagerListener != null) {
                            nextDataManagerListener.onDMLikesRefresh(response);
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                }

                @Override
                public void onUnauthorized(String error) {
                }
            });
        }
    }

    /**
     * Sends the stored notification preferences to the server. The user id stays 0 when nobody is
     * logged in, and every reply is ignored.
     */
    public void updateSettings() {
        int rdsUserId = 0;
        if (userIsLogged()) {
            rdsUserId = currentUser.getRds_user_id();
        }
        // Without a device token, or when offline below, nothing is sent.
        if (getDeviceToken() != null) {
            Boolean radioNotification = getSettings().getRadioNotificationSetting();
            Boolean gameNotification = getSettings().getGameNotificationSetting();
            String orarioAppNotif1Da = getSettings().getFascia1StartNotificationSetting();
            String orarioAppNotif1A = getSettings().getFascia1EndNotificationSetting();
            String orarioAppNotif2Da = getSettings().getFascia2StartNotificationSetting();
            String orarioAppNotif2A = getSettings().getFascia2EndNotificationSetting();

            if (ConnectionDetector.isConnectingToInternet(ctx)) {
                getApi().callPostNotifications(rdsUserId, getDeviceToken(), radioNotification, gameNotification, false,
                        orarioAppNotif1Da, orarioAppNotif1A, orarioAppNotif2Da, orarioAppNotif2A, null, new NotificationsCallback() {
                            @Override
                            public void onFailure(String error) {
                            }

                            @Override
                            public void onSuccess(NotificationsResponse response) {
                            }

                            @Override
                            public void onUnauthorized(String error) {
                            }
                        });
            }
        }
    }

    /**
     * When offline, no request is made and the listener gets no call. Otherwise onDMContacts
     * always follows, with null when the response is missing or the call fails.
     */
    public void getContacts() {
        if (ConnectionDetector.isConnectingToInternet(ctx)) {

            getApi().callGetContacts(null, new RDSApiContactsCallback() {
                @Override
                public void onSuccess(RDSApiContactsResponse response) {
                    if (response != null) {
                        if (nextDataManagerListener != null) {
                            nextDataManagerListener.onDMContacts(response.getData());
                        }
                    } else {
                        if (nextDataManagerListener != null) {
                            nextDataManagerListener.onDMContacts(null);
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                    if (nextDataManagerListener != null) {
                        nextDataManagerListener.onDMContacts(null);
                    }
                }

                @Override
                public void onUnauthorized(String error) {
                    if (nextDataManagerListener != null) {
                        nextDataManagerListener.onDMContacts(null);
                    }
                }
            });
        }
    }

    /**
     * When offline, nothing happens and the listener gets no call.
     */
    public void getProgrammi() {
        if (ConnectionDetector.isConnectingToInternet(ctx)) {

            getApi().callGetProgrammi(null, new RDSApiProgrammiCallback() {
                @Override
                public void onSuccess(RDSApiProgrammiResponse response) {
                    if (response != null) {
                        //Programmi in onda
                        currentProgrammi = response.getData();

                        // Example with three programmes: the flag is true while requests for
                        // indexes 0 and 1 are issued, then turns false at index 2 just before the
                        // third request.
                        loadingPodcast = true;
                        //Sync podcast per fascia oraria
                        if (currentProgrammi != null && currentProgrammi.size() > 0) {
                            // Null entries issue no request but still count toward the last-index
                            // check.
                            for (int i = 0; i < currentProgrammi.size(); i++) {
                                if (i == currentProgrammi.size() - 1) {
                                    loadingPodcast = false;
                                }
                                RDSConduzioneDTO programmaDTO = currentProgrammi.get(i);
                                if (programmaDTO != null) {
                                    getPodcastByProgramma(programmaDTO.getConduzioneId());
                                }
                            }
                        }

                        // Sent once the podcast requests have been issued, with the same list the
                        // podcast callbacks later fill in.
                        if (nextDataManagerListener != null) {
                            nextDataManagerListener.onDMProgrammi(response.getData());
                        }
                    } else {
                        if (nextDataManagerListener != null) {
                            nextDataManagerListener.onDMProgrammi(null);
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                    if (nextDataManagerListener != null) {
                        nextDataManagerListener.onDMProgrammi(null);
                    }
                }

                @Override
                public void onUnauthorized(String error) {
                    if (nextDataManagerListener != null) {
                        nextDataManagerListener.onDMProgrammi(null);
                    }
                }
            });
        }
    }

    /**
     * Also called by getProgrammi for each programme. Each success attaches the returned podcasts
     * to the matching item of currentProgrammi and forwards them to the listener.
     */
    public void getPodcastByProgramma(int programmaId) {
        if (ConnectionDetector.isConnectingToInternet(ctx)) {

            getApi().callGetPodcastByProgramma(programmaId, null, new RDSApiPodcastOnDemandCallback() {
                @Override
                public void onSuccess(RDSApiPodcastOnDemandResponse response) {
                    // Only the first podcast's conduzione id is used to find the programme, and
                    // the whole returned list is attached to it.
                    if (response != null && response.getPodcast() != null && response.getPodcast().size() > 0) {
                        RDSConduzionePodcastDTO podcast = response.getPodcast().get(0);
                        // If currentProgrammi is null, the podcasts are not attached anywhere, but
                        // they are still reported below.
                        if (podcast != null && currentProgrammi != null) {
                            RDSConduzioneDTO programma = RDSNextUtil.getProgrammaById(podcast.getConduzioneId(), currentProgrammi);
                            if (programma != null) {
                                programma.setPodcasts(response.getPodcast());
                            }
                        }
                    }

                    //Se ha concluso il download lo comunico
                    if (!loadingPodcast) {
                        getSettings().setProgrammiListSetting(currentProgrammi);

                        if (nextDataManagerListener != null) {
                            nextDataManagerListener.onDMPodcastDownloadCompleted();
                        }
                    }

                    // Every successful call reports its list, even an empty one; only a missing
                    // response turns into null.
                    if (response != null) {
                        if (nextDataManagerListener != null) {
                            nextDataManagerListener.onDMPodcastOnDemand(response.getPodcast());
                        }
                    } else {
                        if (nextDataManagerListener != null) {
                            nextDataManagerListener.onDMPodcastOnDemand(null);
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                    if (nextDataManagerListener != null) {
                        nextDataManagerListener.onDMPodcastOnDemand(null);
                    }
                }

                @Override
                public void onUnauthorized(String error) {
                    if (nextDataManagerListener != null) {
                        nextDataManagerListener.onDMPodcastOnDemand(null);
                    }
                }
            });
        }
    }

    /**
     * Reports podcasts for one conductor without touching currentProgrammi or the settings.
     */
    public void getPodcastByConduttore(int conduttoreId) {
        if (ConnectionDetector.isConnectingToInternet(ctx)) {

            getApi().callGetPodcastByConduttore(conduttoreId, null, new RDSApiPodcastOnDemandCallback() {
                @Override
                public void onSuccess(RDSApiPodcastOnDemandResponse response) {
                    if (response != null) {
                        if (nextDataManagerListener != null) {
                            nextDataManagerListener.onDMPodcastOnDemand(response.getPodcast());
                        }
                    } else {
                        if (nextDataManagerListener != null) {
                            nextDataManagerListener.onDMPodcastOnDemand(null);
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                    if (nextDataManagerListener != null) {
                        nextDataManagerListener.onDMPodcastOnDemand(null);
                    }
                }

                @Override
                public void onUnauthorized(String error) {
                    if (nextDataManagerListener != null) {
                        nextDataManagerListener.onDMPodcastOnDemand(null);
                    }
                }
            });
        }
    }

    /**
     * Returns the contest from the last configuration response; it is null before any response and
     * after one without a contest.
     */
    public RDSContestDTO getConcorso() {
        return currentContest;
    }

    /**
     * Reads settings only while the in-memory list is null, then keeps the loaded list for later
     * calls.
     */
    public List<RDSConduzioneDTO> getLastProgrammi() {
        if (currentProgrammi == null) {
            //Recupero i dati dalle settings
            currentProgrammi = getSettings().getProgrammiListSetting();
        }
        return currentProgrammi;
    }

    /**
     * Null until a logo download started by parseConfiguration succeeds.
     */
    public Bitmap getStreamLogoImage() {
        return streamLogoImage;
    }

    /**
     * Events raised by this class. Most list and response arguments are null when the request
     * failed, was unauthorized or got no response.
     */
    public interface RDSNextDataManagerListener {
        void onDMStreamLogoUpdate(Bitmap logo);

        void onDMBackstage(boolean enabled);

        void onDMLikesRefresh(RDSApiLikesResponse response);

        void onDMLikesUpdate(RDSApiResponse response);

        void onDMContest();

        void onDMContacts(List<RDSContactDTO> response);

        void onDMProgrammi(List<RDSConduzioneDTO> response);

        void onDMPodcastOnDemand(List<RDSConduzionePodcastDTO> response);

        void onDMPodcastDownloadCompleted();
    }
}
