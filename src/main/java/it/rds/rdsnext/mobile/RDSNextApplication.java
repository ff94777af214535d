/*
 * Application class that starts tracking and consent setup at launch, supplies the settings and
 * radio managers, and listens to the media player manager. Metadata callbacks store the latest
 * metadata and switch the videoOn flag from the extracted metadata: switching on mutes the stream,
 * switching off unmutes it, and each switch is broadcast. State changes are broadcast too; PLAY
 * while video is on mutes again, and STOP clears the flag without unmuting. Every notification
 * leaves through sendRadioManagerMessage as a broadcast, so receivers tell them apart by the
 * "message" extra.
 */
package it.rds.rdsnext.mobile;

import android.content.Intent;
import android.util.Log;

import com.solterix.rds.library.media.manager.RDSMediaPlayerManager;
import com.solterix.rds.library.media.player.RDSExtrMetadataDTO;
import com.solterix.rds.library.media.player.RDSMediaPlayerItemDTO;
import com.solterix.rds.library.media.player.RDSRadioMetadata;
import com.solterix.rds.library.media.service.RDSMediaService;
import com.solterix.rds.library.media.util.RDSMediaUtil;
import com.solterix.rds.library.radio.RDSApplication;
import com.solterix.rds.library.radio.manager.RDSSettingsManager;

import it.rds.rdsnext.mobile.common.manager.RDSNextRadioManager;
import it.rds.rdsnext.mobile.common.manager.RDSNextSettingsManager;
import it.rds.rdsnext.mobile.common.manager.RDSNextTrackerManager;

import java.io.Serializable;

public class RDSNextApplication extends RDSApplication implements RDSMediaPlayerManager.RDSMediaPlayerManagerListener {
    private static final String TAG = "RDSNextApplication";

    private boolean videoOn;
    private RDSRadioMetadata lastMetadata;
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"onCreate");
        videoOn= false;

        RDSNextTrackerManager trackerManager=RDSNextTrackerManager.getInstance(this);
        if(trackerManager!=null){
            trackerManager.initTracker();
            trackerManager.initGartetro(this,"YOUR_SITE_ID","YOUR_COOKIE_POLICY_ID",true,true,R.raw.gartetro_config);
        }
    }

    @Override
    public RDSSettingsManager getSettings() {
        return RDSNextSettingsManager.getInstance(this);
    }
    /**
     * Looked up through getInstance on every call instead of being kept in a field.
     */
    public RDSNextRadioManager getRadioManager() {
        return RDSNextRadioManager.getInstance(this,this);
    }
    public RDSRadioMetadata getLastMetadata(){
        return lastMetadata;
    }
    public boolean isVideoOn(){
        return videoOn;
    }

    /**
     * Action MAIN with "message" naming the event and "data" carrying the payload; Boolean and
     * Integer values are boxed, and enums are Serializable.
     */
    private void sendRadioManagerMessage(String message,Serializable data){
        Intent intent=new Intent("android.intent.action.MAIN");
        intent.putExtra("message",message);
        intent.putExtra("data",data);
        sendBroadcast(intent);
    }

    /**
     * Acts only on transitions: repeated metadata with the same video state changes nothing, and
     * null metadata or null extracted metadata leave the flag alone.
     */
    private void parseRadioMetadata(RDSRadioMetadata radioMetadata){
        if(radioMetadata!=null){
            RDSExtrMetadataDTO extrMetadataDTO=RDSMediaUtil.getExtrMetadata(radioMetadata);
            if(extrMetadataDTO!=null){
                if(extrMetadataDTO.isVideoOn()){
                    if(!videoOn){
                        Log.d(TAG,"EXTR SET VIDEOON =  TRUE");
                        videoOn=true;
                        getRadioManager().muteStream();
                        sendRadioManagerMessage("onRDSMediaPlayerServiceVideoOn",true);
                    }
                }else {
                    if(videoOn){
                        Log.d(TAG,"EXTR SET VIDEOON =  FALSE");
                        videoOn=false;
                        getRadioManager().unmuteStream();
                        sendRadioManagerMessage("onRDSMediaPlayerServiceVideoOn",false);
                    }
                }
            }
        }
    }
    /**
     * Parsing comes before the metadata broadcast, so a video on or off message reaches receivers
     * ahead of the metadata that caused it.
     */
    @Override
    public void onRDSMediaPlayerManagerMetadata(RDSRadioMetadata radioMetadata,RDSMediaPlayerItemDTO item) {
        Log.d(TAG,"onRDSMediaPlayerServiceMetadata");
        lastMetadata=radioMetadata;
        parseRadioMetadata(radioMetadata);
        sendRadioManagerMessage("onRDSMediaPlayerServiceMetadata",radioMetadata);
    }

    /**
     * STOP clears videoOn without unmuting or broadcasting; later metadata that still shows video
     * on counts as a new transition, so it mutes and broadcasts again.
     */
    @Override
    public void onRDSMediaPlayerManagerStateChanged(RDSMediaService.MusicPlayerState state,RDSMediaPlayerItemDTO item) {
        Log.d(TAG,"onRDSMediaPlayerServiceStateChanged");
        sendRadioManagerMessage("onRDSMediaPlayerServiceStateChanged",state);

        if(state== RDSMediaService.MusicPlayerState.PLAY){
            if(videoOn){
                getRadioManager().muteStream();
            }
        }else if(state== RDSMediaService.MusicPlayerState.STOP){
            Log.d(TAG,"SET VIDEOON =  FALSE");
            videoOn=false;
        }
    }
    @Override
    public void onRDSMediaPlayerManagerError(int error,RDSMediaPlayerItemDTO item) {
        Log.d(TAG,"onRDSMediaPlayerServiceError");
        sendRadioManagerMessage("onRDSMediaPlayerServiceError",error);
    }
    @Override
    public void onRDSMediaPlayerManagerDestroyed() {
        Log.d(TAG,"onRDSMediaPlayerServiceDestroyed");
    }

    /**
     * Position and play-time updates are ignored.
     */
    @Override
    public void onRDSMediaPlayerManagerAudioPositionChanged(float position, float duration,RDSMediaPlayerItemDTO item) {

    }

    @Override
    public void onRDSMediaPlayerManagerPlayTimeNotification(int playTime,RDSMediaPlayerItemDTO item) {

    }
}
