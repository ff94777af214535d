/*
 * Runs the home screen of the radio app. It sizes a square media area that shows either a cover
 * image or a live video, stacks floating action buttons over it, and hosts a sliding info panel
 * whose wall switches between lyrics, messages and a list of played songs. The lifecycle hooks
 * hold a partial wake lock, start the audio stream on the first startUp and tear the player and
 * media service down in onDestroy. Two feeds push state in: player callbacks (onRadioMetadata,
 * onRadioStreamVideoOn, onRadioStateChanged) and data-manager callbacks (onDM*), which cache
 * messages, playlist and the on-air programme in fields that the update* methods then render. Song
 * metadata goes through updateWithMusicLog, anything else falls back to updateWithPalinsesto, and
 * the metadataTypeIsSong flag set there later decides whether a like or a reaction targets the
 * current song or the current programme.
 */
package it.rds.rdsnext.mobile.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solterix.rds.library.media.player.RDSJSI3MetadataDTO;
import com.solterix.rds.library.media.player.RDSRadioMetadata;
import com.solterix.rds.library.media.service.RDSMediaService;
import com.solterix.rds.library.media.util.RDSMediaUtil;
import com.solterix.rds.library.media.view.RDSMediaVideoView;
import com.solterix.rds.library.model.MessageDTO;
import com.solterix.rds.library.model.MusicLogDTO;
import com.solterix.rds.library.model.PalinsestoDTO;
import com.solterix.rds.library.model.PlaylistDTO;
import com.solterix.rds.library.model.RDSContestDTO;
import com.solterix.rds.library.model.RDSUserDTO;
import com.solterix.rds.library.model.SingleAudioDTO;
import com.solterix.rds.library.util.CarUtil;
import com.solterix.rds.library.view.SolterixImageView;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.RDSNextApplication;
import it.rds.rdsnext.mobile.common.RDSNextMediaVideoView;
import it.rds.rdsnext.mobile.common.manager.RDSNextTrackerManager;
import it.rds.rdsnext.mobile.common.media.RDSNextMediaService;
import it.rds.rdsnext.mobile.common.ui.RDSNextActivity;
import it.rds.rdsnext.mobile.common.ui.RDSNextPageInfoView;
import it.rds.rdsnext.mobile.common.ui.SingleAudioListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements four listener interfaces so that the page info panel, the video view, the message
 * input view and the played-songs wall all call back into this one activity.
 */
public class RDSNextHomeActivity extends RDSNextActivity implements RDSNextPageInfoView.RDSNextPageInfoListener, RDSMediaVideoView.RDSMediaVideoViewListener, RDSNextMessageInputView.RDSNextMessageInputListener, SingleAudioListener
{
    /**
     * True until the first startUp run; that run starts playback and requests programmes, while
     * later runs only resync the video or audio layout.
     */
    private boolean                 firstStart;
    /**
     * URL of the cover currently loaded, compared by setCoverImage to skip reloading the same
     * image; null while the placeholder drawable is shown.
     */
    private String                  coverImageUrl;

    private ImageView               streamLogoImageView;
    private RelativeLayout          pageMainMediaContainer;
    private RelativeLayout          mediaButtonsContainer;
    private RDSNextMediaVideoView   pageMainVideoView;
    private SolterixImageView       pageMainImageView;
    private ImageButton             mediaLyricsButton;
    private ImageButton             mediaLikeButton;
    private ImageButton             mediaMessageButton;
    private ImageButton             mediaReactionButton;
    private SolterixImageView       mediaReactionImageView;
    /**
     * Handler and runnable of the running reaction animation; stopReactionAnimationThread nulls
     * both, so a null handler means no frame is scheduled.
     */
    private Handler                 mediaReactionHandler;
    private Runnable                mediaReactionRunnable;
    private AnimationDrawable       mediaReactionAnimationDrawable;
    private RDSNextPageInfoView     pageInfoView;

    /**
     * Observer and layout listener from the latest setupPageInfoView call; the listener
     * unregisters itself after its first global layout.
     */
    protected ViewTreeObserver                              pageInfoObserver;
    protected ViewTreeObserver.OnGlobalLayoutListener       pageInfoLayoutListener;

    private RDSNextLyricsWallView   lyricsWallView;
    private RDSNextMessageWallView    messageWallView;
    private RDSNextMessageInputView messageInputView;
    private RDSNextBraniWallView    braniWallView;
    /**
     * Partial wake lock acquired in onCreate and released in onDestroy; it stays null if
     * acquisition threw.
     */
    private PowerManager.WakeLock   wakeLock;

    /**
     * Latest data pushed by the data-manager and metadata callbacks; the wall update methods read
     * these, so each may be null until its first callback arrives.
     */
    private List<MessageDTO>        currentMessages;
    private MusicLogDTO             currentMusicLog;
    private PlaylistDTO             currentBraniTrasmessi;
    private PalinsestoDTO           currentPalinsesto;
    /**
     * Numeric song id parsed by extractSongId from song metadata, or -1 when that id is not a
     * number.
     */
    private long                    currentSongId;

    /**
     * Frame names for the reaction animation, built once by setupReactionAnimation and reused by
     * every later animation run.
     */
    private String[]                mediaReactionSequenceImageArray;

    /**
     * autoPlay lets the first startUp start the stream and is cleared in car UI mode;
     * squaredLayout makes onPageContentSize fit the video into the square media area.
     */
    private boolean                 autoPlay;
    private boolean                 squaredLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be inflated here, before any findViewById in the later hooks and in
        // onPageContentSize.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Defaults read later by startUp and onPageContentSize; removeRadioReceiver is an
        // inherited field.
        firstStart = true;
        autoPlay = true;
        squaredLayout = true;
        removeRadioReceiver = false;

        try
        {
            // Keeps the CPU running for the stream and keeps this window's screen on; any failure
            // is swallowed, so the screen still opens, just without the lock or the flag.
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rdsnext:pmwk");
            wakeLock.acquire();
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        catch (Exception e)
        {

        }

        // The query extra is only logged and has no other effect on this screen.
        Intent intent = getIntent();
        String query = intent.getStringExtra("query");
        Log.d("RDSNextActivity", "QUERY=" + query);

        pageTitle = "Home";

        // The consent prompt is shown only when the tracker manager instance is available.
        RDSNextTrackerManager trackMan= RDSNextTrackerManager.getInstance(getApplication());
        if(trackMan != null)
        {
            trackMan.askGartetroConsent(this);
        }


    }

    @Override
    protected void onPageContentSize(int pageContainerViewWidth, int pageContainerViewHeight)
    {
        // Every view sized below becomes a square whose side equals the container width, so the
        // media area height follows the width: a 1080 px wide page gets a 1080 x 1080 area.
        super.onPageContentSize(pageContainerViewWidth,pageContainerViewHeight);


        // Falls back to findViewById while the field is still null, so this sizing works whether
        // it runs before or after lookupUI.
        if(pageMainMediaContainer == null)
            pageMainMediaContainer = (RelativeLayout) findViewById(R.id.pageMainMediaContainer);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pageMainMediaContainer.getLayoutParams();
        params.width = pageContainerViewWidth;
        params.height = pageContainerViewWidth;

        pageMainMediaContainer.setLayoutParams(params);


        if(pageMainImageView == null)
            pageMainImageView = (SolterixImageView) findViewById(R.id.pageMainImageView);

        params = (RelativeLayout.LayoutParams) pageMainImageView.getLayoutParams();
        params.width = pageContainerViewWidth;
        params.height = pageContainerViewWidth;
        pageMainImageView.setLayoutParams(params);

        if(pageMainVideoView == null)
            pageMainVideoView = (RDSNextMediaVideoView) findViewById(R.id.pageMainVideoView);

        params = (RelativeLayout.LayoutParams) pageMainVideoView.getLayoutParams();
        params.width = pageContainerViewWidth;
        params.height = pageContainerViewWidth;
        pageMainVideoView.setLayoutParams(params);


        // Passes a wider video frame together with the square bounds; with a 1080 px width the
        // first argument is (int)(1080 * 1.77) = 1911.
        if(squaredLayout)
        {
            pageMainVideoView.layoutVideoSize((int) (pageContainerViewWidth * 1.77), pageContainerViewWidth, pageContainerViewWidth, pageContainerViewWidth);
        }

        if(mediaButtonsContainer == null)
            mediaButtonsContainer = (RelativeLayout) findViewById(R.id.mediaButtonsContainer);

        params = (RelativeLayout.LayoutParams) mediaButtonsContainer.getLayoutParams();
        params.width = pageContainerViewWidth;
        params.height = pageContainerViewWidth;
        mediaButtonsContainer.setLayoutParams(params);
        // The buttons container is made visible only once it has its final square size.
        mediaButtonsContainer.setVisibility(View.VISIBLE);


        // Builds or re-hooks the info panel at this point, since its collapsed position is
        // computed from the media area height that was just set.
        setupPageInfoView();

    }

    @Override
    protected void lookupUI()
    {
        super.lookupUI();



        // Each view is looked up only while its field is null, so repeated calls keep the existing
        // references.
        if(streamLogoImageView == null)
            streamLogoImageView = (ImageView) findViewById(R.id.streamLogoImageView);

        if(pageMainMediaContainer == null)
            pageMainMediaContainer = (RelativeLayout) findViewById(R.id.pageMainMediaContainer);

        if(pageMainImageView == null)
            pageMainImageView = (SolterixImageView) findViewById(R.id.pageMainImageView);

        if(pageMainVideoView == null)
            pageMainVideoView = (RDSNextMediaVideoView) findViewById(R.id.pageMainVideoView);

        if(mediaButtonsContainer == null)
            mediaButtonsContainer = (RelativeLayout) findViewById(R.id.mediaButtonsContainer);

        if(mediaLyricsButton == null)
            mediaLyricsButton = (ImageButton) findViewById(R.id.mediaLyricsButton);

        if(mediaLikeButton == null)
            mediaLikeButton = (ImageButton) findViewById(R.id.mediaLikeButton);

        if(mediaMessageButton == null)
            mediaMessageButton = (ImageButton) findViewById(R.id.mediaMessageButton);

        if(mediaReactionButton == null)
            mediaReactionButton = (ImageButton) findViewById(R.id.mediaReactionButton);

        if(mediaReactionImageView == null)
            mediaReactionImageView = (SolterixImageView) findViewById(R.id.mediaReactionImageView);

        // Click listeners are attached only here, so these buttons do nothing until lookupUI has
        // run.
        mediaLyricsButton.setOnClickListener(mediaLyricsButtonListener);
        mediaMessageButton.setOnClickListener(mediaMessageButtonListener);
        mediaLikeButton.setOnClickListener(mediaLikeButtonListener);
        mediaReactionButton.setOnClickListener(mediaReactionButtonListener);

        // Reaction, lyrics and logo start hidden; metadata callbacks reveal the buttons and
        // onDMStreamLogoUpdate reveals the logo.
        mediaReactionButton.setVisibility(View.INVISIBLE);
        mediaLyricsButton.setVisibility(View.INVISIBLE);
        streamLogoImageView.setVisibility(View.INVISIBLE);


    }

    @Override
    protected void startUp()
    {
        super.startUp();

        // In car UI mode the stream is not started automatically.
        if(CarUtil.isCarUiMode(this))
            autoPlay = false;

        // queste funzioni le leitamo per gestire i primi metadati prima della ricezione della lisita dei palinsesti
        updateWithMusicLog(currentMusicLog);
        updateNavigationBar(false,0);
        updateMenuBarWithSelectedButton(0); // default home

        // Login, stream URL refresh and message polling are requested on every startUp, not only
        // on the first one.
        getDataManager().autoLogin();

        getDataManager().updateStreamUrl();

        getDataManager().enableCheckMessages(true);

        // When the activity was opened from the car integration, the first startUp leaves playback
        // alone and only logs it.
        boolean open_from_auto = getIntent().getBooleanExtra("androidauto", false);

        // The flag is cleared first so that any re-entry takes the else branch; playback then
        // starts unless the launch came from auto or autoPlay is off, and programmes are requested
        // either way.
        if (firstStart)
        {
            firstStart = false;

            if(open_from_auto)
            {
                Log.d("RDSNextActivity","startUp androidauto intent");
            }
            else
            {
                if(autoPlay)
                {
                    String url = getDataManager().getStreamUrl();
                    getRadioManager().playStream(url);
                }
            }


            getDataManager().getProgrammi();

        }
        else
        {

            // Later runs resync the video or audio layout with the app's current video flag.
            if(getNextApp().isVideoOn())
                onVideoOn();
            else
                onVideoOff();
        }


        // The like updater started here is stopped in onDestroy.
        getLikeManager().startLikeUpdater();

        // Refreshes the navigation bar's contest state from the cached contest on every startUp.
        checkContest();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Asks the data manager to refresh the stream URL each time the screen comes back to the
        // foreground.
        getDataManager().updateStreamUrl();


    }

    @Override
    protected void onPause()
    {
        super.onPause();


    }

    @Override
    protected void onDestroy()
    {
        // Teardown order: stop the like updater, release the video, destroy the radio manager,
        // release the wake lock, then stop the media service.
        super.onDestroy();
        getLikeManager().stopLikeUpdater();

        if(pageMainVideoView != null)
            pageMainVideoView.destroyVideo();

        getRadioManager().destroy();

        try
        {
            // Wrapped because the lock is null when onCreate failed to create it, and releasing a
            // lock that is not held throws.
            wakeLock.release();
        }
        catch (Exception ex)
        {

        }

        // Stopping the media service ends background playback together with the home screen.
        Intent intent = new Intent(this, RDSNextMediaService.class);
        stopService(intent);


    }


    /**
     * Posts the switch 100 ms later on the calling thread's looper. The live video is loaded only
     * when the view is not already playing, so repeated calls do not restart it; messages are then
     * refreshed and the UI moves to video mode. Always returns true.
     */
    private boolean onVideoOn()
    {


        Handler handler = new Handler();
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {

                if(pageMainVideoView != null)
                {
                    if(!pageMainVideoView.isPlaying())
                    {
                        String video_path = getDataManager().getStreamVideoUrl();

                        pageMainVideoView.setVideoViewListener(RDSNextHomeActivity.this);
                        pageMainVideoView.loadVideo(RDSNextHomeActivity.this, video_path, R.id.player_view,R.id.videoContainerLoaderImageView);
                    }


                    getDataManager().updateMessages();
                }

               updateUIForVideoStream();

            }
        };

        handler.postDelayed(runnable,100);



        return true;
    }

    /**
     * Posts the switch 100 ms later: releases the video, resets the backstage state in the panel
     * and moves the UI to audio mode. Always returns true.
     */
    private boolean onVideoOff()
    {
        Handler handler = new Handler();
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {

                if(pageMainVideoView != null)
                {
                    pageMainVideoView.destroyVideo();
                }

                if(pageInfoView != null)
                    pageInfoView.resetDietroLeQuinte();


                updateUIForAudioStream();

            }
        };

        handler.postDelayed(runnable,100);

        return true;
    }

    /**
     * Trims and parses the id, returning -1 when parsing fails: " 1234 " gives 1234 and "abc"
     * gives -1. A null argument throws from trim, which sits outside the try, so callers must pass
     * a non-null id.
     */
    protected long extractSongId(String idMasterControl)
    {
        long ret = -1;

        String trimmed = idMasterControl.trim();

        try
        {
            ret = Long.parseLong(trimmed);

        }
        catch (Exception ex)
        {

        }

        return ret;
    }



    /**
     * Handles only song metadata: stores the parsed song id, converts the metadata to a
     * MusicLogDTO and renders it. The metadata type must be non-null here, which onRadioMetadata
     * checks before calling.
     */
    private void parseMetadataFromJSI3(RDSJSI3MetadataDTO jsi3Obj)
    {
        // extract song id

        if(jsi3Obj != null && jsi3Obj.getMetadataType().equalsIgnoreCase("song"))
        {
            currentSongId = extractSongId(jsi3Obj.getIdMasterControl());

            MusicLogDTO dto = RDSMediaUtil.getMusicLogFromJSI3Metadata(jsi3Obj);
            updateWithMusicLog(dto);

        }

    }

    @Override
    protected boolean onPlayPause()
    {
        // newState is the base class's result; true means playback started, so video buffering or
        // the audio layout follows the app's video flag, while false only resets the backstage
        // state.
        boolean newState = super.onPlayPause();

        if(newState)
        {
            // se si è avviato il play bufferizza il video
            if(getNextApp().isVideoOn())
                onVideoOn();
            else
                onVideoOff();
        }
        else
        {
            if(pageInfoView != null)
                pageInfoView.resetDietroLeQuinte();
        }

        return newState;
    }

    @Override
    protected void onConfirmDialog(boolean ok, int actionCode)
    {
        super.onConfirmDialog(ok, actionCode);


    }

    @Override
    public void onNavigationBarContest()
    {
        super.onNavigationBarContest();

        RDSContestDTO contestDTO = getDataManager().getConcorso();

        boolean contestEnabled = false;

        if(contestDTO != null)
            contestEnabled = contestDTO.isAttivo();
    }




    /**
     * Audio mode: cover image instead of video, played-songs wall in the panel, reaction button
     * and backstage toggle hidden. updateInfoViewForBrani hides the message button right after it
     * is made visible here, so its final state in audio mode is invisible.
     */
    private void updateUIForAudioStream()
    {
        if(pageMainVideoView != null)
            pageMainVideoView.setVisibility(View.GONE);

        if(pageMainImageView != null)
            pageMainImageView.setVisibility(View.VISIBLE);

        if(mediaMessageButton != null)
            mediaMessageButton.setVisibility(View.VISIBLE);

        updateInfoViewForBrani();
        setMediaReactionButtonVisibility(false);

        if(pageInfoView != null)
            pageInfoView.showHideDietroLeQuinte(false);
    }

    /**
     * Video mode: video instead of cover, messages wall in the panel, reaction button and
     * backstage toggle shown; the message button stays visible because updateInfoViewForMessages
     * also shows it.
     */
    private void updateUIForVideoStream()
    {
        if(pageMainImageView != null)
            pageMainImageView.setVisibility(View.GONE);

        if(pageMainVideoView != null)
            pageMainVideoView.setVisibility(View.VISIBLE);

        if(mediaMessageButton != null)
            mediaMessageButton.setVisibility(View.VISIBLE);

        updateInfoViewForMessages();
        setMediaReactionButtonVisibility(true);

        if(pageInfoView != null)
            pageInfoView.showHideDietroLeQuinte(true);
    }


    /**
     * Set by onRadioMetadata; true sends likes to the current song, false sends likes and
     * reactions to the current programme.
     */
    boolean metadataTypeIsSong = false;

    /**
     * A null log keeps the previous currentMusicLog and shows the fallback title with the
     * placeholder cover and an unselected like button. Otherwise the log is cached, title and
     * artist are shown with empty strings for missing values, and the like button reflects the
     * like manager. Both paths end by passing title and subtitle to the radio manager.
     */
    private void updateWithMusicLog(final MusicLogDTO musicLogObj)
    {
        String now_title = "";
        String now_subtitle = "";

        if(musicLogObj != null)
        {
            currentMusicLog = musicLogObj;

            if(musicLogObj.getMusic_log_title() != null)
                now_title = musicLogObj.getMusic_log_title();

            if(musicLogObj.getMusic_log_artist() != null)
                now_subtitle = musicLogObj.getMusic_log_artist();

            currentTitle = now_title;
            currentSubtitle = now_subtitle;

            if(pageInfoView != null)
                pageInfoView.updateText(currentTitle,currentSubtitle);

            // The lyrics button appears only for non-empty lyrics, and the reaction button is
            // hidden while a song is on air.
            if(musicLogObj.getLyrics() != null && musicLogObj.getLyrics().length() > 0)
                setMediaLyricsButtonVisibility(true);
            else
                setMediaLyricsButtonVisibility(false);
            setMediaReactionButtonVisibility(false);

            setCoverImage(musicLogObj.getMusic_log_cover_full());


            // The like state is keyed by the music db id turned into a string, the same key that
            // addLike uses for songs.
            String curr_songid = String.valueOf(currentMusicLog.getMusic_log_idmusicdb());

            if(getLikeManager().isSongLiked(curr_songid))
            {
                if(mediaLikeButton != null)
                    mediaLikeButton.setSelected(true);
            }
            else
            {
                if(mediaLikeButton != null)
                    mediaLikeButton.setSelected(false);
            }



        }
        else
        {
            currentTitle = "RDS Next";
            currentSubtitle = "";

            if(pageInfoView != null)
                pageInfoView.updateText(currentTitle,currentSubtitle);

                setMediaLyricsButtonVisibility(false);
                setMediaReactionButtonVisibility(false);
                setCoverImage(null);

            if(mediaLikeButton != null)
                mediaLikeButton.setSelected(false);


        }

        getRadioManager().updateMediaStatus(currentTitle,currentSubtitle);

    }

    /**
     * A null programme shows the fallback title with a blank third line and everything hidden.
     * Otherwise a missing programme name or host name is shown as "-", the time range becomes the
     * third line, and the like button reflects whether this programme is liked.
     */
    private void updateWithPalinsesto(PalinsestoDTO pal)
    {

        String now_title = "";
        String now_subtitle = "";

        if(pal != null)
        {
            if(pal.getConduzioneProg() != null)
                now_title = pal.getConduzioneProg();
            else
                now_title = "-";


            if(pal.getConduttoriNomeCompleto() != null)
                now_subtitle = pal.getConduttoriNomeCompleto();
            else
                now_subtitle = "-";

            currentTitle = now_title;
            currentSubtitle = now_subtitle;

            if(pageInfoView != null)
            {
                StringBuffer sb = new StringBuffer();
                // For start 10 and end 12 the third line reads "Dalle 10 alle 12".
                sb.append("Dalle ").append(pal.getOraInizio()).append(" alle ").append(pal.getOraFine());
                String additional = sb.toString();
                pageInfoView.updateText(currentTitle,currentSubtitle, additional);
            }


            setMediaLyricsButtonVisibility(false);

            // The toggle is reset only while the panel is closed, so an open wall keeps the toggle
            // that onPageInfoStatus configured for it.
            if(pageInfoView != null && pageInfoView.isPanelOpen() == false)
            {
                pageInfoView.updateToggleButtonSelection(false);
                pageInfoView.updateToggleButtonVisibility(false);
                pageInfoView.updateToggleButtonActionId(null);
            }


            // Programme likes are keyed by the host id turned into a string, the same key that
            // addLike and startReactionAnimation use.
            String curr_programid = String.valueOf(pal.getConduttoriId());

            if(getLikeManager().isProgramLiked(curr_programid))
            {
                if(mediaLikeButton != null)
                    mediaLikeButton.setSelected(true);
            }
            else
            {
                if(mediaLikeButton != null)
                    mediaLikeButton.setSelected(false);
            }



            // Reactions are offered only for programmes, and the cover falls back to the
            // placeholder.
            setMediaReactionButtonVisibility(true);
            setCoverImage(null);


        }
        else
        {
            currentTitle = "RDS Next";
            currentSubtitle = "";


            if(pageInfoView != null)
                pageInfoView.updateText(currentTitle,currentSubtitle, "");

            setMediaLyricsButtonVisibility(false);

            if(pageInfoView != null && pageInfoView.isPanelOpen() == false)
            {
                pageInfoView.updateToggleButtonSelection(false);
                pageInfoView.updateToggleButtonVisibility(false);
                pageInfoView.updateToggleButtonActionId(null);
            }

            if(mediaLikeButton != null)
                mediaLikeButton.setSelected(false);


            setMediaReactionButtonVisibility(false);
           setCoverImage(null);


        }

        getRadioManager().updateMediaStatus(currentTitle,currentSubtitle);

    }

    /**
     * A non-null URL is loaded only when it differs, ignoring case, from the one already shown.
     * Null cancels any pending load on the view before showing the placeholder drawable.
     * pageMainImageView is used without a null check, so the view must already be looked up.
     */
    private void setCoverImage(String imgUrl)
    {
        if(imgUrl != null)
        {
            if(coverImageUrl == null || coverImageUrl.equalsIgnoreCase(imgUrl) == false)
            {
                coverImageUrl = imgUrl;
               pageMainImageView.loadBitmap(imgUrl, SolterixImageView.ResType.REMOTE_FILE, RDSNextApplication.getMemoryCache(), null, 0,false,false);

            }
        }
        else
        {
            pageMainImageView.removeAppendTask();
            coverImageUrl = null;
            pageMainImageView.loadBitmap("placeholder_diretta_audio", SolterixImageView.ResType.DRAWABLE, RDSNextApplication.getMemoryCache(), null, 0,false,false);
        }


    }

    /**
     * A missing contest counts as inactive, so the navigation bar shows the contest entry only for
     * a non-null, active contest.
     */
    private void checkContest()
    {
        RDSContestDTO contest = getDataManager().getConcorso();

        if(contest != null)
        {
            if(contest.isAttivo())
                updateNavigationBarWithContest(true);
            else
                updateNavigationBarWithContest(false);
        }
        else
        {
            updateNavigationBarWithContest(false);
        }
    }


    /**
     * Changing either button's visibility re-runs setupMediaButtons, because each visible button's
     * position depends on which buttons below it are visible.
     */
    private void setMediaLyricsButtonVisibility(final boolean visible)
    {
        if(mediaLyricsButton != null)
            mediaLyricsButton.setVisibility((visible == true ? View.VISIBLE : View.INVISIBLE));

        setupMediaButtons();
    }

    private void setMediaReactionButtonVisibility(final boolean visible)
    {
        if(mediaReactionButton != null)
            mediaReactionButton.setVisibility((visible == true ? View.VISIBLE : View.INVISIBLE));

        setupMediaButtons();
    }

    /**
     * Stacks visible buttons upward from just above the panel's collapsed top, in the order
     * reaction, message, like, lyrics. With width 1080, box 200, button 120 and margin 20, start_y
     * is 980, then reaction sits at 840, message at 700, like at 560 and lyrics at 420; if
     * reaction is hidden, message takes 840.
     */
    private void setupMediaButtons()
    {
        int btn_height = getResources().getDimensionPixelSize(R.dimen.home_media_button_height);
        int margin_top = getResources().getDimensionPixelSize(R.dimen.home_media_button_margin_top);
        int pageinfobox_height = getResources().getDimensionPixelSize(R.dimen.pageinfobox_height);
        int margin_right = getResources().getDimensionPixelSize(R.dimen.home_media_button_margin_right);

        // Uses the page width because the media area is square, so its bottom edge is at width,
        // and half the info box overlaps it.
        int start_y = pageContainerViewWidth - (pageinfobox_height/2);


        try
        {
            if(mediaReactionButton.getVisibility() == View.VISIBLE)
            {
                // top margin dalla fine
                int margin = 0;
                start_y = start_y - btn_height - margin_top;

                setMediaButton(mediaReactionButton,R.id.mediaReactionButton,start_y,margin_right,margin);
            }

            if(mediaMessageButton.getVisibility() == View.VISIBLE)
            {

                int margin = 0;
                start_y = start_y - btn_height - margin_top;

                setMediaButton(mediaMessageButton,R.id.mediaMessageButton,start_y,margin_right,margin);
            }

            if(mediaLikeButton.getVisibility() == View.VISIBLE)
            {

                int margin = 0;
                start_y = start_y - btn_height - margin_top;

                setMediaButton(mediaLikeButton,R.id.mediaLikeButton,start_y,margin_right,margin);
            }

            if(mediaLyricsButton.getVisibility() == View.VISIBLE)
            {
                int margin = 0;
                start_y = start_y - btn_height - margin_top;

                setMediaButton(mediaLyricsButton,R.id.mediaLyricsButton,start_y,margin_right,margin);

            }

            // Runs last because the reaction image size is derived from the reaction button's top
            // margin that was just set above.
            if(mediaReactionButton.getVisibility() == View.VISIBLE)
            {
                setupReactionAnimation();
            }
        }
        catch (Exception ex)
        {
            Log.e("RDSNextActivity","setupMediaButtons " + ex.getMessage());
        }

    }



    /**
     * Only the margins change, with the bottom margin fixed at 0; every caller passes 0 as the
     * left margin. A null button falls back to a lookup by id.
     */
    private void setMediaButton(ImageButton btn, int btn_resid, int top_margin, int right_margin, int left_margin)
    {

        try
        {
            if(btn == null)
                btn = (ImageButton) findViewById(btn_resid);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btn.getLayoutParams();
            lp.setMargins(left_margin,top_margin,right_margin,0);
            btn.setLayoutParams(lp);
        }
        catch (Exception ex)
        {
            Log.e("RDSNextActivity","setMediaButton " + ex.getMessage());
        }

    }




    /**
     * Creates the panel only once and adds it to the page container. Every call still registers a
     * fresh layout listener, which on the first layout unregisters itself, collapses the panel to
     * the minimum wall height, picks the messages or played-songs wall and brings the panel in
     * front of the media views.
     */
    private void setupPageInfoView()
    {


        if(pageInfoView == null)
        {
            if(pageContainerView != null)
            {
                pageInfoView = new RDSNextPageInfoView(this);
                int id = View.generateViewId();
                pageInfoView.setId(id);
                pageInfoView.setListener(this);
                pageContainerView.addView(pageInfoView);
            }
        }


            pageInfoObserver = pageInfoView.getViewTreeObserver();
            pageInfoLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    try
                    {
                        ViewTreeObserver obv = pageInfoView.getViewTreeObserver();
                        obv.removeOnGlobalLayoutListener(this);

                        // The collapsed panel fills the space below the square media area, so the
                        // walls use all the remaining height.
                        int minhWall = getMinMessageWallHeight();
                        closePageInfoView(minhWall);


                        if (getNextApp().isVideoOn())
                            updateInfoViewForMessages();
                        else
                            updateInfoViewForBrani();


                        // Needed because the panel was added to the container after the media
                        // views, which could otherwise cover it.
                        pageInfoView.bringToFront();
                    }
                    catch (Exception ex)
                    {
                        Log.e("RDSNextActivity", "setupPageInfoView " + ex.getMessage());
                    }
                }
            };

            pageInfoObserver.addOnGlobalLayoutListener(pageInfoLayoutListener);

    }

    /**
     * Space left below the square media area, clamped at zero: a 1080 x 1920 container gives 840,
     * a landscape 1920 x 1080 one gives 0.
     */
    private int getMinMessageWallHeight()
    {
        int supp = pageContainerViewHeight - (pageContainerViewWidth);


        if(supp < 0)
            supp = 0;

        return (supp);
    }

    /**
     * The panel starts half a box above the media area's bottom and peeks the box plus the extra
     * height: media height 1080, box 200 and extra 840 give start 980 and peek 1040. Any exception
     * is only logged.
     */
    private void closePageInfoView(int extraHeight)
    {
        try
        {
            int pageinfobox_height = getResources().getDimensionPixelSize(R.dimen.pageinfobox_height);
            final int start = pageMainMediaContainer.getLayoutParams().height - (pageinfobox_height/2);
            final int peek_height = pageinfobox_height + extraHeight;
            pageInfoView.collapse(true, start, peek_height);
        }
        catch (Exception ex)
        {
            Log.e("RDSNextActivity","closePageInfoView " + ex.getMessage());
        }

    }

    /**
     * Integer division, so a 200 px box gives a peek of 66; the panel expands to the full
     * container height.
     */
    private void openPageInfoView()
    {
        try
        {
            int pageinfobox_height = getResources().getDimensionPixelSize(R.dimen.pageinfobox_height);
            // il peek_height è di 1/3 della view dei messaggi
            final int peek_height = pageinfobox_height / 3;
            pageInfoView.expand(true, peek_height, pageContainerViewHeight);
        }
        catch (Exception ex)
        {
            Log.e("RDSNextActivity","openPageInfoView " + ex.getMessage());
        }

    }


    /**
     * Acts only while the panel is open. The "showLyrics" action closes the panel back to the
     * mode's default wall; any other non-null id, such as the "showMessageInput" set for the
     * messages wall, opens the message input after the auth check.
     */
    @Override
    public void onPageInfoWallAction(String wallId)
    {
        Log.d("RDSNextActivity","onPageInfoWallAction " + wallId);

        if(pageInfoView != null && pageInfoView.isPanelOpen())
        {

            if(wallId != null)
            {
                if(wallId.equalsIgnoreCase("showLyrics"))
                {
                    closePageInfoView(getMinMessageWallHeight());

                    if(getNextApp().isVideoOn())
                        updateInfoViewForMessages();
                    else
                        updateInfoViewForBrani();



                }
                else
                {
                    if(checkAuthAction())
                        showMessageInputView();
                }

            }


        }

    }

    /**
     * Collapses an open panel and restores the wall that matches the current video flag.
     */
    @Override
    public void onPageInfoWallCollapse(String wallId)
    {
        Log.d("RDSNextActivity","onPageInfoWallCollapse " + wallId);

        if(pageInfoView != null && wallId != null && pageInfoView.isPanelOpen())
        {

            closePageInfoView(getMinMessageWallHeight());

            if(getNextApp().isVideoOn())
                updateInfoViewForMessages();
            else
                updateInfoViewForBrani();

        }

    }

    /**
     * Expands only a closed panel, so repeated expand callbacks do nothing.
     */
    @Override
    public void onPageInfoWallExpand(String wallId)
    {
        Log.d("RDSNextActivity","onPageInfoWallExpand " + wallId);

        if(pageInfoView != null && wallId != null && pageInfoView.isPanelOpen() == false)
        {
            openPageInfoView();
        }

    }

    /**
     * Maps the shown wall to the panel's toggle button: lyrics gets the "showLyrics" action,
     * messages gets "showMessageInput", the played-songs wall hides the toggle, and closing the
     * panel always hides it.
     */
    @Override
    public void onPageInfoStatus(boolean opened, String currentWall)
    {


        if(currentWall != null)
        {

            if(opened)
            {
                if(currentWall.equalsIgnoreCase("lyrics"))
                {
                    pageInfoView.updateToggleButtonResource(R.drawable.selector_pageinfo_lyrics_button);
                    pageInfoView.updateToggleButtonActionId("showLyrics");
                    pageInfoView.updateToggleButtonSelection(false);
                    pageInfoView.updateToggleButtonVisibility(true);
                }
                else if(currentWall.equalsIgnoreCase("messages"))
                {
                    pageInfoView.updateToggleButtonResource(R.drawable.selector_pageinfo_message_button);
                    pageInfoView.updateToggleButtonActionId("showMessageInput");
                    pageInfoView.updateToggleButtonSelection(false);
                    pageInfoView.updateToggleButtonVisibility(true);
                }
                else if(currentWall.equalsIgnoreCase("brani"))
                {
                    pageInfoView.updateToggleButtonActionId(null);
                    pageInfoView.updateToggleButtonSelection(false);
                    pageInfoView.updateToggleButtonVisibility(false);
                }


            }
            else
            {
                pageInfoView.updateToggleButtonVisibility(false);
                pageInfoView.updateToggleButtonActionId(null);
            }
        }



    }

    /**
     * Only pal equal to 0 is handled, as a song like; other values are ignored here.
     */
    @Override
    public void onPageInfoLike(String id, int pal)
    {
        if(id != null && pal == 0)
        {
            if (checkAuthAction())
                addSongLike(id);
        }
    }

    @Override
    public void onPageInfoDietroLeQuinte(boolean enabled)
    {
        dietroLeQuinteSwitch(enabled);
    }


    /**
     * Like, message and reaction clicks all pass checkAuthAction first; a false result ignores the
     * click.
     */
    private View.OnClickListener mediaLikeButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (checkAuthAction())
                addLike();
        }
    };

    private View.OnClickListener mediaMessageButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (checkAuthAction())
                showMessageInputView();
        }
    };

    /**
     * Fills the lyrics wall before expanding, so the panel opens with it already in place; no auth
     * check is needed to read lyrics.
     */
    private View.OnClickListener mediaLyricsButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            updateInfoViewForLyrics();
            openPageInfoView();
        }
    };


    private View.OnClickListener mediaReactionButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (checkAuthAction())
                startReactionAnimation();

        }
    };

    /**
     * The wall is created once and reused; with no cached music log it keeps its previous text.
     * Does nothing while the panel does not exist.
     */
    public void updateInfoViewForLyrics()
    {
        if(pageInfoView != null)
        {
            if (lyricsWallView == null)
                lyricsWallView = new RDSNextLyricsWallView(this);

            if(currentMusicLog != null)
                lyricsWallView.update("Lyrics", currentMusicLog.getLyrics());

            pageInfoView.updateWithWall("lyrics",lyricsWallView);
        }

    }

    /**
     * Toggles the like in the like manager and mirrors it on the like button, then refreshes the
     * panel wall so its like state matches.
     */
    private void addSongLike(final String trackObjId)
    {
        if (getLikeManager().isSongLiked(trackObjId))
        {
            getLikeManager().removeSongLike(trackObjId);

            if (mediaLikeButton != null)
                mediaLikeButton.setSelected(false);
        }
        else
        {
            getLikeManager().addSongLike(trackObjId);

            if (mediaLikeButton != null)
                mediaLikeButton.setSelected(true);
        }



        if(pageInfoView != null)
            pageInfoView.refreshInfoWall();


    }

    /**
     * Same toggle as addSongLike but on programme likes, without refreshing the panel wall.
     */
    private void addProgramLike(final String progKey)
    {
        if(getLikeManager().isProgramLiked(progKey))
        {
            getLikeManager().removeProgramLike(progKey);

            if(mediaLikeButton != null)
                mediaLikeButton.setSelected(false);
        }
        else
        {
            getLikeManager().addProgramLike(progKey);

            if(mediaLikeButton != null)
                mediaLikeButton.setSelected(true);
        }


    }

    /**
     * The song path needs a cached music log and the programme path a cached programme; with
     * neither the click has no effect.
     */
    private void addLike()
    {
        if(metadataTypeIsSong)
        {
            if(currentMusicLog != null)
                addSongLike(String.valueOf(currentMusicLog.getMusic_log_idmusicdb()));
        }
        else if(currentPalinsesto != null)
        {
            addProgramLike(String.valueOf(currentPalinsesto.getConduttoriId()));
        }
    }

    /**
     * After the base refresh, the panel wall is redrawn so it shows the refreshed like states.
     */
    @Override
    protected void refreshLikes()
    {
        super.refreshLikes();

        if(pageInfoView != null)
            pageInfoView.refreshInfoWall();
    }

    /**
     * Redraws the messages wall from currentMessages, which may be null before the first
     * onDMMessages. mediaMessageButton is used without a null check, so lookupUI must have run.
     */
    public void updateInfoViewForMessages()
    {
        if(pageInfoView != null)
        {
            if (messageWallView == null)
                messageWallView = new RDSNextMessageWallView(this);

            messageWallView.updateWithMessages(currentMessages);

            pageInfoView.updateWithWall("messages",messageWallView);
        }

        mediaMessageButton.setVisibility(View.VISIBLE);
    }


    /**
     * Logged-in users get the input view, created once, cleared and added to the page container on
     * each call; onMessageInputDismiss removes it again. Users who are not logged in are sent to
     * the profile screen.
     */
    private void showMessageInputView()
    {
        if(getDataManager().userIsLogged())
        {
            try
            {
                if (messageInputView == null)
                {
                    messageInputView = new RDSNextMessageInputView(this);
                    messageInputView.setListener(this);
                }

                if (mediaMessageButton != null)
                    mediaMessageButton.setSelected(true);

                if (messageInputView != null)
                {
                    messageInputView.clear();

                    if (pageContainerView != null)
                        pageContainerView.addView(messageInputView);

                    messageInputView.setFocus();
                }
            }
            catch (Exception ex)
            {
                Log.e("RDSNextActivity","showMessageInputView " + ex.getMessage());
            }
        }
        else
        {
            goToProfile();
        }

    }


    /**
     * Undoes showMessageInputView: hides the keyboard, detaches the input view and clears the
     * selected state of both the message button and the panel toggle.
     */
    @Override
    public void onMessageInputDismiss()
    {
        hideKeyboard();

        pageContainerView.removeView(messageInputView);

        mediaMessageButton.setSelected(false);

        if(pageInfoView!= null)
            pageInfoView.updateToggleButtonSelection(false);
    }

    /**
     * Uses the nickname when it is non-empty and has no "@", otherwise the first name; with an
     * empty nickname the first name is used, and with no current user the result is null.
     */
    private String getSenderName()
    {
        String ret = null;

        RDSUserDTO clientDTO = getDataManager().getCurrentUser();

        if(clientDTO != null)
        {
            if (clientDTO.getRds_user_data_nickname() != null && clientDTO.getRds_user_data_nickname().length() > 0)
            {
                if (clientDTO.getRds_user_data_nickname().indexOf("@") == -1)
                    ret = clientDTO.getRds_user_data_nickname();
                else
                    ret = clientDTO.getRds_user_data_nome();

            }
            else if (clientDTO.getRds_user_data_nome() != null)
            {
                ret = clientDTO.getRds_user_data_nome();
            }
        }

        return ret;
    }

    /**
     * Returns the avatar when non-empty, else the "NOIMG" marker, and null when there is no
     * current user.
     */
    private String getSenderAvatar()
    {
        String ret = null;

        RDSUserDTO clientDTO = getDataManager().getCurrentUser();

        if(clientDTO != null)
        {
            if (clientDTO.getRds_user_data_avatar() != null && clientDTO.getRds_user_data_avatar().length() > 0)
            {
                ret = clientDTO.getRds_user_data_avatar();
            }
            else
            {
                ret = "NOIMG";
            }
        }

        return ret;
    }

    /**
     * Empty or null text is ignored. A sent message is shown at once, without waiting for the
     * server refresh, by inserting it into the list last received through onDMMessages; when that
     * list is null it is not shown until the refresh.
     */
    @Override
    public void onMessageInputSubmit(String msg)
    {
        if(msg != null && msg.length() > 0)
        {
            String sender_name = getSenderName();
            String sender_avatar = getSenderAvatar();

            MessageDTO messageDTO = getDataManager().sendMessage(msg, sender_name, sender_avatar);


            if(messageDTO != null && currentMessages != null)
            {
                // Index 0 puts the new message first, ahead of the older ones.
                currentMessages.add(0,messageDTO);

                if(messageWallView != null)
                    messageWallView.updateWithMessages(currentMessages);

            }
        }
    }



    /**
     * Sizes the reaction image from the button's current top margin plus half a button height: a
     * margin of 300 and a button of 100 give 350 high by (int)(350 * 0.44) = 154 wide.
     */
    private void setupReactionAnimation()
    {

        if(mediaReactionImageView == null)
            mediaReactionImageView = (SolterixImageView) findViewById(R.id.mediaReactionImageView);

        if(mediaReactionButton == null)
            mediaReactionButton = (ImageButton) findViewById(R.id.mediaReactionButton);

        int height = getResources().getDimensionPixelSize(R.dimen.home_media_button_height);

        // vale solo quando si attacca il listener già layoutato!!
        int reaction_height = ((RelativeLayout.LayoutParams) mediaReactionButton.getLayoutParams()).topMargin + (height/2);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mediaReactionImageView.getLayoutParams();
        lp.width = (int) (reaction_height * 0.44f);
        lp.height = reaction_height;

        mediaReactionImageView.setLayoutParams(lp);

        mediaReactionImageView.requestLayout();


        if(mediaReactionSequenceImageArray == null)
        {
            // Frames use every second index, zero-padded to five digits: i = 1 gives
            // rdsnext_reaction_00002, i = 5 gives 00010, i = 118 gives 00236.
            mediaReactionSequenceImageArray = new String[118];

            for(int i = 1; i <= 118; i++)
            {
                int img_index = i*2; // skip one

                String add = "";

                if(img_index < 10)
                    add = "0000";
                else if(img_index < 100)
                    add = "000";
                else
                    add = "00";


                String img_path = "rdsnext_reaction_" + add + String.valueOf(img_index);

                mediaReactionSequenceImageArray[i-1] = img_path;
            }
        }


    }





    /**
     * Stops any running animation before starting again, so a new tap always restarts from the
     * first frame; a programme reaction is recorded only while no song is on air.
     */
    private void startReactionAnimation()
    {
        stopReactionAnimationThread();
        startReactionAnimationThread();

        if(!metadataTypeIsSong && currentPalinsesto != null)
        {
            String programKey = String.valueOf(currentPalinsesto.getConduttoriId());
            getLikeManager().addProgramReaction(programKey);
        }

    }

    /**
     * The first frame shows after 40 ms and each next one 20 ms later, so the 118 frames take
     * about 40 + 117 × 20 = 2380 ms before the image is hidden again. Without the frame array
     * nothing is scheduled.
     */
    private void startReactionAnimationThread()
    {
        if(mediaReactionImageView != null)
        {
            mediaReactionImageView.setVisibility(View.VISIBLE);
        }

        if(mediaReactionSequenceImageArray != null)
        {
            if(mediaReactionHandler == null)
            {
                mediaReactionHandler = new Handler();
            }

            // A new runnable is built on every start, so its frame counter always begins at 0.
            mediaReactionRunnable = new Runnable()
            {
                int imgIndex = 0;

                @Override
                public void run()
                {
                    if(mediaReactionImageView != null && mediaReactionSequenceImageArray != null)
                    {
                        mediaReactionImageView.loadBitmap(mediaReactionSequenceImageArray[imgIndex], SolterixImageView.ResType.RAW,RDSNextApplication.getMemoryCache(),null,0);
                        imgIndex+=1;

                        // After the last frame the animation stops itself, which also hides the
                        // image.
                        if(imgIndex > mediaReactionSequenceImageArray.length-1)
                        {
                            stopReactionAnimationThread();
                        }
                        else
                        {
                            mediaReactionHandler.postDelayed(mediaReactionRunnable, 20);
                        }
                    }

                }
            };

            mediaReactionHandler.postDelayed(mediaReactionRunnable, 40);
        }
        else
        {
            Log.d("RDSNextActivity","array immagini vuoto");
        }

    }

    /**
     * Cancels the pending frame, drops the handler and runnable, cancels any pending image load
     * and hides the reaction image.
     */
    private void stopReactionAnimationThread()
    {
        if(mediaReactionHandler != null)
        {
            mediaReactionHandler.removeCallbacks(mediaReactionRunnable);
            mediaReactionHandler = null;
            mediaReactionRunnable = null;
        }

        if(mediaReactionImageView != null)
        {
            mediaReactionImageView.removeAppendTask();
            mediaReactionImageView.setVisibility(View.GONE);
        }

    }




    /**
     * Redraws the played-songs wall and registers this activity for its audio actions, then hides
     * the message button. mediaMessageButton is used without a null check, so lookupUI must have
     * run.
     */
    public void updateInfoViewForBrani()
    {
        if (pageInfoView != null)
        {
            if (braniWallView == null)
                braniWallView = new RDSNextBraniWallView(this);

            braniWallView.updateBraniTrasmessi(currentBraniTrasmessi);
            braniWallView.setSingleAudioListener(this);

            pageInfoView.updateWithWall("brani",braniWallView);

            if(currentBraniTrasmessi != null)
                braniWallView.updateBraniTrasmessi(currentBraniTrasmessi);
        }

        mediaMessageButton.setVisibility(View.INVISIBLE);

    }





    /**
     * Splits the next-song text on " - " and needs exactly three parts, passed in order to the
     * panel; "a - b - c" fills the next-song box, a text with another part count leaves it
     * unchanged, and null or empty text hides it.
     */
    private void showBranoSuccessivo(String next)
    {
        if(pageInfoView != null)
        {
            if(next != null && next.length() > 0)
            {
                String[] next_song_items = next.split(" - ");

                if(next_song_items != null && next_song_items.length == 3)
                {
                    pageInfoView.updateNextWithId(next_song_items[0], next_song_items[1], next_song_items[2]);
                    pageInfoView.enableNextInfoContainer(true);
                }
            }
            else
            {
                pageInfoView.enableNextInfoContainer(false);

            }
        }

    }

    /**
     * Picks the backstage URL when enabled, otherwise the live video URL, and reloads the player
     * with it; the backstage event is tracked only when enabling.
     */
    private void dietroLeQuinteSwitch(boolean enable)
    {
        final String requestVideoUrl;

        if(enable)
        {
            requestVideoUrl = getDataManager().getDietroLeQuinteVideoUrl();


            if(pageMainVideoView != null)
            {
                pageMainVideoView.destroyVideo();
                pageMainVideoView.loadVideo(RDSNextHomeActivity.this, requestVideoUrl, R.id.player_view,R.id.videoContainerLoaderImageView);
            }

            trackDietroLeQuinteEvent();

        }
        else
        {
            requestVideoUrl = getDataManager().getStreamVideoUrl();

            if(pageMainVideoView != null)
            {
                pageMainVideoView.destroyVideo();
                pageMainVideoView.loadVideo(RDSNextHomeActivity.this, requestVideoUrl, R.id.player_view,R.id.videoContainerLoaderImageView);
            }


        }



        // Tears the player down again and schedules the same URL on the main looper 500 ms later,
        // so the last load the view receives comes after that delay.
        if(pageMainVideoView != null)
        {
            pageMainVideoView.destroyVideo();

            new Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            pageMainVideoView.loadVideo(RDSNextHomeActivity.this, requestVideoUrl, R.id.player_view,R.id.videoContainerLoaderImageView);
                        }
                    },500);


        }



    }

    /**
     * Sends a "BACKSTAGE" event with item name and type; tracking errors are only logged.
     */
    private void trackDietroLeQuinteEvent()
    {
        try
        {
            Map<String,String> trackItems = new HashMap<>();

            trackItems.put("itemName","backstage");
            trackItems.put("itemType","action");

            getTrackerManager().trackEvent("BACKSTAGE",trackItems);
        }
        catch (Exception ex)
        {
            Log.d("RDSNextActivity","error in trackDietroLeQuinteEvent " + ex.getMessage());
        }


    }







// Priority 1 - dati dal SDK

    @Override
    public void onRadioMetadata(RDSRadioMetadata radioMetadata)
    {
        // Song metadata sets the flag and renders the song; any other or missing metadata clears
        // the flag and the cached song and shows the cached programme instead. The next-song box
        // is updated in both cases.
        super.onRadioMetadata(radioMetadata);

        if(radioMetadata != null)
        {
            RDSJSI3MetadataDTO jsi3Obj = RDSMediaUtil.getJSI3Metadata(radioMetadata);


            if(jsi3Obj != null && jsi3Obj.getMetadataType() != null && jsi3Obj.getMetadataType().equalsIgnoreCase("song"))
            {
                metadataTypeIsSong = true;
                parseMetadataFromJSI3(jsi3Obj);
            }
            else
            {
                metadataTypeIsSong = false;
                // reset stato???
                currentMusicLog = null;

                Log.w("RDSNextActivity", "onRadioMetadata jsi3Obj is null or not song");
                // Shows currentPalinsesto as last stored by onDMOnair, or the fallback title when
                // none has arrived yet.
                updateWithPalinsesto(currentPalinsesto);

            }

            showBranoSuccessivo(radioMetadata.getNext());

        }



    }

    /**
     * Forwards the stream's video flag to the video or audio switch, each of which applies 100 ms
     * later.
     */
    @Override
    protected void onRadioStreamVideoOn(boolean enable)
    {
        super.onRadioStreamVideoOn(enable);

        if(enable)
            onVideoOn();
        else
            onVideoOff();
    }

    /**
     * A stopped player releases the video view so it does not keep streaming without audio.
     */
    @Override
    protected void onRadioStateChanged(RDSMediaService.MusicPlayerState musicPlayerState)
    {
        super.onRadioStateChanged(musicPlayerState);

        if(musicPlayerState == RDSMediaService.MusicPlayerState.STOP)
        {
            if(pageMainVideoView != null)
            {
                pageMainVideoView.destroyVideo();
            }
        }
        else if(musicPlayerState == RDSMediaService.MusicPlayerState.PLAY)
        {
        }
    }



    // Priority 2 - dati da DataManager

    @Override
    public void onDMStreamUrlChanged(String streamUrl)
    {
        // Stops the current stream before playing the new URL, so the player switches to the
        // changed stream.
        super.onDMStreamUrlChanged(streamUrl);

        getRadioManager().stopStream();

        getRadioManager().playStream(streamUrl);



    }

    @Override
    public void onDMMessages(List<MessageDTO> messageDTOList)
    {
        super.onDMMessages(messageDTOList);


        // The list is kept even when another wall is showing; the messages wall redraws at once
        // only when it is the current one.
        this.currentMessages = messageDTOList;

        if(pageInfoView != null && pageInfoView.getCurrentInfoWallId() != null && pageInfoView.getCurrentInfoWallId().equalsIgnoreCase("messages"))
            updateInfoViewForMessages();

    }


    @Override
    public void onDMOnair(PalinsestoDTO palinsestoDTO)
    {
        super.onDMOnair(palinsestoDTO);

        // Only stored here; it becomes visible the next time non-song metadata arrives or a like
        // or reaction targets the programme.
        currentPalinsesto = palinsestoDTO;


    }


    @Override
    public void onDMMessageWasDelivered(boolean sent)
    {
        super.onDMMessageWasDelivered(sent);

        // A delivered message triggers a refresh, which later replaces the locally inserted copy
        // through onDMMessages.
        if(sent)
        {
            getDataManager().updateMessages();
        }
    }



    @Override
    public void onDMBraniTrasmessi(PlaylistDTO playlistDTO, int brani)
    {
        super.onDMBraniTrasmessi(playlistDTO,brani);

        // Stored always, and redrawn at once only while the played-songs wall is the current one.
        currentBraniTrasmessi = playlistDTO;

        if(pageInfoView != null && pageInfoView.getCurrentInfoWallId() != null && pageInfoView.getCurrentInfoWallId().equalsIgnoreCase("brani"))
            updateInfoViewForBrani();

    }



    @Override
    public void onDMBackstage(boolean enabled)
    {
        super.onDMBackstage(enabled);

        // The backstage toggle follows the server flag only in video mode; audio mode keeps it
        // hidden.
        if(pageInfoView != null && getNextApp().isVideoOn())
            pageInfoView.showHideDietroLeQuinte(enabled);

    }

    @Override
    public void onDMContest()
    {
        super.onDMContest();


        // Recomputes the contest entry of the navigation bar from the newly cached contest.
        checkContest();

    }

    @Override
    public void onDMStreamLogoUpdate(Bitmap logoBitmap)
    {
        super.onDMStreamLogoUpdate(logoBitmap);

        // The logo stays hidden, as lookupUI leaves it, until the first bitmap arrives.
        if(streamLogoImageView != null)
        {
            streamLogoImageView.setImageBitmap(logoBitmap);
            streamLogoImageView.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onVMStreamDidFinishBuffering()
    {
        // Re-centres the video once buffering ends and its size is known.
        if(pageMainVideoView != null)
            pageMainVideoView.centerVideo();
    }

    @Override
    public void onVMPaused()
    {

    }

    @Override
    public void onVMResumed()
    {

    }

    @Override
    public void onVMStreamDidStartBuffering() {

    }

    @Override
    public void onVMStreamDidFinishPlaying()
    {

    }

    @Override
    public void onVMTap(float x, float y, boolean doubleTap)
    {
    }

    @Override
    public void onVMStreamError(int errorCode)
    {

    }

    @Override
    public void onVMPlaybackPositionWithCurrent(long pos, long len)
    {

    }

    // Audio Reaction Listener
    @Override
    public void onSingleAudioLike(SingleAudioDTO songDTO, String songUrl)
    {
        // Needs both the item and its URL, then toggles the like keyed by the item's object id
        // after the auth check.
        if(songDTO != null && songUrl != null)
        {
            if (checkAuthAction())
                addSongLike(songDTO.getObjId());
        }
    }

    @Override
    public void onSingleAudioPlay(SingleAudioDTO songDTO, String songUrl)
    {

    }

    @Override
    public void onSingleAudioStop(SingleAudioDTO songDTO, String songUrl)
    {

    }
}
