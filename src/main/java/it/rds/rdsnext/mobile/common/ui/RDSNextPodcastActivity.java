/*
 * Shows one podcast episode with its program or host details and plays it as video or audio
 * through an RDSNextMediaVideoView, with play/pause, 10-step seek, seek bar, like, share and
 * full-screen controls. The base activity drives setup: lookupUI binds views and listeners,
 * startUp reads the "program", "conduttore", "podcast" and "videoSelected" intent extras and fills
 * the header, and onPageContentSize sizes the 16:9 player area. Playback starts only from the play
 * button, which registers this activity as the video view listener, so the onVM callbacks then
 * update the button icon, seek bar and time labels. The backFromFullScreen and firstStart flags
 * carry state from goFullScreen and the first layout into later onPageContentSize calls.
 */
package it.rds.rdsnext.mobile.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solterix.rds.library.media.view.RDSMediaVideoView;
import com.solterix.rds.library.model.RDSConduttoreDTO;
import com.solterix.rds.library.model.RDSConduzioneDTO;
import com.solterix.rds.library.model.RDSConduzionePodcastDTO;
import com.solterix.rds.library.util.ActionIntentUtil;
import com.solterix.rds.library.util.DateUtil;
import com.solterix.rds.library.util.MemoryCache;
import com.solterix.rds.library.view.SolterixImageView;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.RDSNextApplication;
import it.rds.rdsnext.mobile.common.RDSNextMediaVideoView;
import it.rds.rdsnext.mobile.common.RDSNextUtil;
import it.rds.rdsnext.mobile.common.manager.RDSNextLikesManager;

import java.util.HashMap;
import java.util.Map;

public class RDSNextPodcastActivity extends RDSNextActivity implements
		RDSMediaVideoView.RDSMediaVideoViewListener {

	private RelativeLayout infoContainer;
	private RelativeLayout mediaContainer;

	private RDSNextMediaVideoView podcastVideoView;
	private SolterixImageView programImageView; 
	
	private TextView programTitleTextView;
	private TextView programSubtitleTextView;
	private TextView podcastTextView;
	private TextView positionCurrentTextView;
	private TextView positionTotalTextView;
	private SeekBar positionSeekBar;

	private ImageButton playpauseButton;
	private ImageButton reviewButton;
	private ImageButton forwardButton;
	private ImageButton podcastLikeButton;
	private ImageButton fullScreenButton;
	private ImageButton podcastShareButton;
	
	private RDSConduzioneDTO currentProgram;
	private RDSConduttoreDTO currentConduttore;
	private RDSConduzionePodcastDTO currentPodcast;

	/**
	 * Read from the "videoSelected" extra in startUp; chooses between the video and audio URL for
	 * playback, and between the video and audio link for sharing.
	 */
	private boolean videoSelected;
	
	/**
	 * Set in goFullScreen so that the next onPageContentSize resumes the existing player instead
	 * of laying it out again; cleared there once used.
	 */
	private boolean backFromFullScreen;
	
	/**
	 * True only until the end of the first onPageContentSize call, which uses it to keep the
	 * player invisible until play is pressed.
	 */
	private boolean firstStart;
	
	/**
	 * Seek bar value captured in goFullScreen just before the player is paused.
	 */
	private int progress;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_podcast);
		
		this.backFromFullScreen=false;
		this.firstStart=true;
	}
	
	@Override
	protected void lookupUI() {
		super.lookupUI();
		
		// Each lookup runs only while its field is still null, so repeated calls keep the views
		// already bound.
		if(mediaContainer==null) {
			mediaContainer=(RelativeLayout)findViewById(R.id.mediaContainer);
		}
		
		if(podcastVideoView==null) {
			podcastVideoView=(RDSNextMediaVideoView)findViewById(R.id.podcastVideoView);
		}
		if(programImageView==null){
			programImageView=(SolterixImageView)findViewById(R.id.programImageView);
		}
		
		if(programTitleTextView==null) {
			programTitleTextView=(TextView)findViewById(R.id.programTitleTextView);
		}
		
		if(programSubtitleTextView==null) {
			programSubtitleTextView=(TextView)findViewById(R.id.programSubtitleTextView);
		}
		
		if(infoContainer==null) {
			infoContainer=(RelativeLayout)findViewById(R.id.infoContainer);
		}
		
		if(podcastTextView==null) {
			podcastTextView=(TextView)findViewById(R.id.podcastTextView);
		}
		
		if(positionCurrentTextView==null) {
			positionCurrentTextView=(TextView)findViewById(R.id.positionCurrentTextView);
		}
		
		if(positionTotalTextView==null) {
			positionTotalTextView=(TextView)findViewById(R.id.positionTotalTextView);
		}
		
		if(positionSeekBar==null) {
			positionSeekBar=(SeekBar)findViewById(R.id.positionSeekBar);
		}
		
		if(playpauseButton==null) {
			playpauseButton=(ImageButton)findViewById(R.id.playpauseButton);
		}
		
		if(reviewButton==null) {
			reviewButton=(ImageButton)findViewById(R.id.reviewButton);
		}
		
		if(forwardButton==null) {
			forwardButton=(ImageButton)findViewById(R.id.forwardButton);
		}
		
		if(podcastLikeButton==null) {
			podcastLikeButton=(ImageButton)findViewById(R.id.podcastLikeButton);
		}
		
		if(fullScreenButton==null) {
			fullScreenButton=(ImageButton)findViewById(R.id.fullScreenButton);
		}
		
		if(podcastShareButton==null) {
			podcastShareButton=(ImageButton)findViewById(R.id.podcastShareButton);
		}
		
		RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 13.0f, programTitleTextView);
		RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 12.0f, programSubtitleTextView);
		RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 13.0f, podcastTextView);
		RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 10.0f, positionCurrentTextView);
		RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 10.0f, positionTotalTextView);
		
		playpauseButton.setOnClickListener(playpauseButtonListener);
		reviewButton.setOnClickListener(reviewButtonListener);
		forwardButton.setOnClickListener(forwardButtonListener);
		podcastLikeButton.setOnClickListener(podcastLikeButtonListener);
		fullScreenButton.setOnClickListener(fullScreenButtonListener);
		podcastShareButton.setOnClickListener(podcastShareButtonListener);
		positionSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		positionSeekBar.setProgress(0);
		
		// Placeholder labels shown before any position callback arrives;
		// onVMStreamDidFinishPlaying restores the same values.
		positionCurrentTextView.setText("00:00");
		positionTotalTextView.setText("1:00:00");
		
	}
	@Override
	protected void startUp() {
		super.startUp();
		updateNavigationBar(false,0);
		// Each extra overwrites its field only when present, so a missing extra leaves the earlier
		// value in place.
		if(getIntent().getSerializableExtra("program")!=null){
			currentProgram=(RDSConduzioneDTO) getIntent().getSerializableExtra("program");
		}
		if(getIntent().getSerializableExtra("conduttore")!=null){
			currentConduttore=(RDSConduttoreDTO) getIntent().getSerializableExtra("conduttore");
		}
		if(getIntent().getSerializableExtra("podcast")!=null){
			currentPodcast=(RDSConduzionePodcastDTO) getIntent().getSerializableExtra("podcast");
		}
		videoSelected = getIntent().getBooleanExtra("videoSelected", false);
		// A program takes precedence over a host: with both extras present, only updateWithProgram
		// runs and menu button 2 is selected; a host alone selects button 1, and with neither the
		// header stays empty.
		if(currentProgram!=null)
		{
			updateWithProgram(currentProgram);
			updateMenuBarWithSelectedButton(2);
		}else if(currentConduttore!=null)
		{
			updateWithConduttore(currentConduttore);
			updateMenuBarWithSelectedButton(1);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();	
	}
	
		
	@Override
	protected void onPageContentSize(int contentWidth, int contentHeight) {
		super.onPageContentSize(contentWidth, contentHeight);
		
			// After returning from full screen the existing layout is kept and only playback
			// resumes.
			if(this.backFromFullScreen)
			{
				Log.d("RDSNextActivity", "BACK FROM FULLSCREEN");
				this.backFromFullScreen=false;
				
				if(this.podcastVideoView!=null)
				{
					this.podcastVideoView.setVisibility(View.VISIBLE);
					this.podcastVideoView.resumeVideo();
				}
				else
				{
					Log.d("RDSNextActivity", "podcastVideoView is NULL");
				}
				
			}
			else
			{
				Log.d("RDSNextActivity", "backFromFullScreen=false");
				
			
				Log.d("RDSNextActivity", "INIT VIDEO VIEW");
				
				// lookupUI normally binds these views; the null checks let this path work even if
				// it has not run yet.
				if(mediaContainer==null) {
					mediaContainer=(RelativeLayout)findViewById(R.id.mediaContainer);
				}
				
				// 16:9 video area filling the content width
				RelativeLayout.LayoutParams mcLayout=(RelativeLayout.LayoutParams) mediaContainer.getLayoutParams();
				mcLayout.width=contentWidth;
				// 0.5625 is 9/16, giving a 16:9 area; for example a width of 1080 gives 607.5,
				// truncated by the int cast to 607.
				int videoHeight=(int) (contentWidth*0.5625f);
				mcLayout.height=videoHeight;
				mediaContainer.setLayoutParams(mcLayout);
				if(podcastVideoView==null) {
					podcastVideoView=(RDSNextMediaVideoView)findViewById(R.id.podcastVideoView);
				}
				
			
				
				RelativeLayout.LayoutParams videoParams=(RelativeLayout.LayoutParams) podcastVideoView.getLayoutParams();
				videoParams.width=contentWidth;
				videoParams.height=videoHeight;
				podcastVideoView.setLayoutParams(videoParams);
				podcastVideoView.layoutVideoSize(contentWidth, 
						videoHeight,
						contentWidth, 
						videoHeight);
				
				
				
				// On the first layout the player stays hidden, so the program image shows until
				// the play button makes the video view visible.
				if(firstStart)
				{
					podcastVideoView.setVisibility(View.INVISIBLE);
				}
				podcastVideoView.enableTimeObserver(true);
			}
		
		
		// Cleared after the first pass whichever branch ran, so later layouts leave the player's
		// visibility alone.
		if(this.firstStart)
		{
			this.firstStart=false;
		}
	}
	/**
	 * Fills the header from the program (title, host description, remote image through the shared
	 * memory cache) and, when a podcast was passed, sets the like state and the podcast text; a
	 * null program leaves the views untouched.
	 */
	private void updateWithProgram(RDSConduzioneDTO program)
	{
		if(program!=null)
		{
			programTitleTextView.setText(program.getConduzioneProg());
			programSubtitleTextView.setText(program.getConduzioneConduttoriDescription());
			if(program.getConduzioneImmagine()!=null)
			{
				
				MemoryCache cache=RDSNextApplication.getMemoryCache();
	    		programImageView.loadBitmap(program.getConduzioneImmagine(), SolterixImageView.ResType.REMOTE_FILE, cache, null, 0, false,true);
	    			
			}
			if(currentPodcast!=null)
			{
				RDSNextLikesManager likesManager=RDSNextLikesManager.getCurrentInstance();
				boolean liked=false;
				// Without a likes manager instance the button shows as not liked.
				if(likesManager!=null)
				{
					liked=likesManager.isPodcastLiked(String.valueOf(currentPodcast.getPodcastId()));	
				}
				podcastLikeButton.setSelected(liked);
				if(podcastTextView!=null)
				{
					podcastTextView.setText(currentPodcast.getPalinsestoData());
				}
			}
		}
	}
	/**
	 * Takes its header text and image from currentPodcast rather than from the host object, so
	 * nothing is shown when the podcast extra is missing even if the host is set.
	 */
	private void updateWithConduttore(RDSConduttoreDTO conduttore)
	{
		if(conduttore!=null)
	 	{
			if(currentPodcast!=null)
			{
				programTitleTextView.setText(currentPodcast.getConduzioneNome());
				programSubtitleTextView.setText(currentPodcast.getConduzioneTitolo());
				if(currentPodcast.getConduzioneImmagine()!=null)
				{
					
					MemoryCache cache=RDSNextApplication.getMemoryCache();
		    		programImageView.loadBitmap(currentPodcast.getConduzioneImmagine(), SolterixImageView.ResType.REMOTE_FILE, cache, null, 0, false,true);
		    			
				}
				if(currentPodcast!=null)
				{
					RDSNextLikesManager likesManager=RDSNextLikesManager.getCurrentInstance();
					boolean liked=false;
					if(likesManager!=null)
					{
						liked=likesManager.isPodcastLiked(String.valueOf(currentPodcast.getPodcastId()));
					}
					podcastLikeButton.setSelected(liked);
					if(podcastTextView!=null)
					{
						podcastTextView.setText(currentPodcast.getPalinsestoData());
					}
				}
			}
	 	}
	}
	
	/**
	 * Toggles the like for the podcast id: removes it when already liked, adds it otherwise, then
	 * sets the button's selected state to the new value; a null podcast does nothing.
	 */
	private void addLike(RDSConduzionePodcastDTO podcast)
	{
		if(podcast!=null)
		{
			String podcastID=String.valueOf(podcast.getPodcastId());
			// Unlike the header methods, this uses the activity's getLikeManager and calls it
			// without a null check.
			RDSNextLikesManager likesManager=getLikeManager();
			boolean liked=likesManager.isPodcastLiked(podcastID);
			if(liked)
			{
				likesManager.removePodcastLike(podcastID);
			}
			else
			{
				likesManager.addPodcastLike(podcastID);
			}
			podcastLikeButton.setSelected(!liked);
		}
	}
	
	/**
	 * BUTTON EVENT LISTENERS
	 */
	private View.OnClickListener playpauseButtonListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Three states: playing pauses, paused resumes, and neither (nothing loaded yet or
			// playback finished) starts a fresh load.
			if(podcastVideoView!=null && 
					programImageView!=null)
			{
				if(!podcastVideoView.isPlaying())
				{
					if(!podcastVideoView.isPaused())
					{
						// stopMainStream is called before loading the podcast source.
						stopMainStream();
						
						// The listener is set before loading so buffering and position callbacks
						// reach this activity from the start.
						podcastVideoView.setVideoViewListener(RDSNextPodcastActivity.this);
						// Video mode shows the player in place of the program image; audio mode
						// keeps the image visible and hides the player.
						if(videoSelected) {
							podcastVideoView.loadVideo(RDSNextPodcastActivity.this, currentPodcast.getVideoUrl(), R.id.player_view, R.id.videoContainerLoaderImageView);
							podcastVideoView.setVisibility(View.VISIBLE);
							programImageView.setVisibility(View.GONE);
						}
						else {
							podcastVideoView.loadAudio(RDSNextPodcastActivity.this, currentPodcast.getAudioUrl());
							podcastVideoView.setVisibility(View.GONE);
							programImageView.setVisibility(View.VISIBLE);
						}
						trackPodcastEvent("PLAY");
					}
					else
					{
						podcastVideoView.resumeVideo();
						trackPodcastEvent("PLAY");
					}
				}
				else
				{
					podcastVideoView.pauseVideo();
					trackPodcastEvent("PAUSE");
				}
			}
		}
	};
	
	private View.OnClickListener reviewButtonListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(podcastVideoView!=null && 
					podcastVideoView.isPlaying())
			{
				// The seek bar holds the percentage written by onVMPlaybackPositionWithCurrent, so
				// this steps back 10 of those units, clamped at 0; e.g. 7 becomes 0 and 45 becomes
				// 35.
				int currentProgress=positionSeekBar.getProgress();
				int newProgress=currentProgress-10;
				if(newProgress<0) newProgress=0;
				podcastVideoView.seekToPosition(newProgress);
			}
		}
	};
	
	private View.OnClickListener forwardButtonListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(podcastVideoView!=null && 
					podcastVideoView.isPlaying())
			{
				int currentProgress=positionSeekBar.getProgress();
				// Steps forward 10 units from the current seek bar value; e.g. 45 becomes 55,
				// passed to seekToPosition as is.
				int newProgress=currentProgress+10;
				podcastVideoView.seekToPosition(newProgress);
			}
		}
	};
	
	private View.OnClickListener podcastLikeButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// checkAuthAction gates both the toggle and the tracking event; when it returns false
			// nothing happens.
			if(checkAuthAction()) {
				addLike(currentPodcast);
				trackPodcastEvent("LIKE");
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener=new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeking applies only when the thumb is released and only while playing; drags while
			// paused move the bar without seeking.
			if(podcastVideoView!=null && 
					podcastVideoView.isPlaying())
			{
				int currentProgress=seekBar.getProgress();
				podcastVideoView.seekToPosition(currentProgress);
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
		}
	};
	
	private View.OnClickListener fullScreenButtonListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			goFullScreen();
		}
	};
	
	private View.OnClickListener podcastShareButtonListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(currentPodcast != null) {
				// Shares the link that matches the chosen mode, with the app name as the title
				// argument.
				String podcastURL = videoSelected ? 
										currentPodcast.getShareVideoUrl() : 
											currentPodcast.getShareAudioUrl();
				
				ActionIntentUtil.shareContentAsText(RDSNextPodcastActivity.this, podcastURL, RDSNextPodcastActivity.this.getString(R.string.app_name));
				trackPodcastEvent("SHARE");
			}
			
		}
	};
	
	/**
	 * PRIVATE METHODS
	 */
	private void goFullScreen()
	{	
		try{
			if(podcastVideoView!=null)
			{
				// The position is read before pausing and passed to the full-screen activity as
				// the "progress" extra.
				this.progress=positionSeekBar.getProgress();
				
				
	    		podcastVideoView.pauseVideo();
			}
			// Set before starting the activity so onPageContentSize resumes playback instead of
			// re-laying out when this screen shows again.
			this.backFromFullScreen=true;
    		Intent goFullScreen=new Intent(getApplicationContext(),RDSNextFullScreenVideoActivity.class);
    		goFullScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		goFullScreen.putExtra("videoUrl", currentPodcast.getVideoUrl());
    		goFullScreen.putExtra("progress", positionSeekBar.getProgress());
    		startActivity(goFullScreen);
    	}
    	catch(Exception ex){}
		
	}
	
	/**
	 * Sends the event with the header title and subtitle joined by a space as item name and
	 * "podcast" as item type; any exception during this is only logged.
	 */
	private void trackPodcastEvent(final String eventName) {
		try {
			String itemName = programTitleTextView.getText().toString()  +" "+programSubtitleTextView.getText().toString();
			Map<String, String> params = new HashMap<String, String>();
			params.put("itemName", itemName);
			params.put("itemType", "podcast");
			
			getTrackerManager().trackEvent(eventName,params);
		}
		catch (Exception e) {
			Log.d("RDSNextActivity", "error in trackPodcastEvent "+e.getMessage());
		}
	}
	
	@Override
	protected boolean onPlayPause() {
		
		// When the podcast is playing, its player is paused, destroyed and hidden, and the program
		// image restored, before the base class handles the action.
		if(this.podcastVideoView!=null && this.podcastVideoView.isPlaying())
		{
			this.podcastVideoView.pauseVideo();
			this.podcastVideoView.destroyVideo();
			this.podcastVideoView.setVisibility(View.GONE);
			this.programImageView.setVisibility(View.VISIBLE);
		}
		
		return super.onPlayPause();
	}
	
	@Override
	public void onBackPressed() {
		// Same teardown as onPlayPause, done only while playing; a paused player is left as it is.
		if(this.podcastVideoView!=null && this.podcastVideoView.isPlaying())
		{
			this.podcastVideoView.pauseVideo();
			this.podcastVideoView.destroyVideo();
			this.podcastVideoView.setVisibility(View.GONE);
			this.programImageView.setVisibility(View.VISIBLE);
		}
		super.onBackPressed();
	}
	
	@Override
	public void onVMStreamDidStartBuffering() {
		Log.d("RDSNextActivity", "PODCAST onVMStreamDidStartBuffering");
	}
	@Override
	public void onVMStreamDidFinishBuffering() {
		Log.d("RDSNextActivity", "PODCAST onVMStreamDidFinishBuffering");
		if(playpauseButton != null) {
			// The pause icon is shown once buffering finishes.
			playpauseButton.setImageResource(R.drawable.pausa_pag_interna);
		}
	}
	@Override
	public void onVMStreamDidFinishPlaying() {
		Log.d("RDSNextActivity", "PODCAST onVMStreamDidFinishPlaying");
		// Returns the controls to the idle state: play icon, seek bar at 0 and the same
		// placeholder labels set in lookupUI.
		if(playpauseButton != null) {
			playpauseButton.setImageResource(R.drawable.play_pagina_interna);
		}
		positionSeekBar.setProgress(0);
		positionCurrentTextView.setText("00:00");
		positionTotalTextView.setText("1:00:00");
	}
	@Override
	public void onVMStreamError(int code) {
		Log.d("RDSNextActivity", "PODCAST onVMStreamDidStartBuffering");
	}
	@Override
	public void onVMPaused() {
		if(playpauseButton != null) {
			playpauseButton.setImageResource(R.drawable.play_pagina_interna);
		}
	}
	@Override
	public void onVMResumed() {
		if(playpauseButton != null) {
			playpauseButton.setImageResource(R.drawable.pausa_pag_interna);
		}
	}
	@Override
	public void onVMPlaybackPositionWithCurrent(long current, long total) {
		Log.d("RDSNextActivity", "current="+current+"   total="+total);
		if(positionSeekBar!=null)
		{
			// Progress is the played share of the total as a whole percentage, truncated; e.g.
			// current 90 and total 3600 give 2.5, stored as 2.
			int percent=(int) (((double)current/(double)total)*100d);
			positionSeekBar.setProgress(percent);
		}
		if(positionCurrentTextView!=null)
		{
			// Both values are cast to int and formatted with DateUtil.secondsToString.
			positionCurrentTextView.setText(DateUtil.secondsToString((int) current));
		}
		if(positionTotalTextView!=null)
		{
			positionTotalTextView.setText(DateUtil.secondsToString((int) total));
		}
	}
	@Override
	public void onVMTap(float x, float y, boolean hit) {
		
	}
	
}
