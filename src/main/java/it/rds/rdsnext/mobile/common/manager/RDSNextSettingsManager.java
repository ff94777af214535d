/*
 * Stores the app's settings in the "RDSNextSettings" preferences file through one shared instance
 * built on RDSSettingsManager. Each setting is a getter and setter pair over the inherited
 * sharedPreferences, and each key belongs to one pair. Setters write with commit, which is
 * synchronous, so the value is on disk when they return. Getters return a fixed default when a key
 * has never been written. The programs list is stored as JSON wrapped in an
 * RDSApiProgrammiResponse, so that it reads back through the same type.
 */
package it.rds.rdsnext.mobile.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.solterix.rds.library.api.response.RDSApiProgrammiResponse;
import com.solterix.rds.library.model.RDSConduzioneDTO;
import com.solterix.rds.library.radio.manager.RDSSettingsManager;
import com.solterix.rds.library.util.GsonUtil;

import java.util.List;

public class RDSNextSettingsManager extends RDSSettingsManager {

    /**
     * Name of the preferences file handed to the parent constructor; changing it would leave
     * previously stored settings unread.
     */
    private static final String settingsName = "RDSNextSettings";
    private static RDSNextSettingsManager _instance = null;

    //Setting
    private String SETTINGS_STREAM_HD_URL = "streamUrlHD";
    private String SETTINGS_STREAM_NORMAL_URL = "streamUrl";
    private String SETTINGS_STREAM_QUALITY = "streamQuality";

    private String SETTINGS_STREAM_AUDIO_URL = "streamAudioUrl";


    private String SETTINGS_STREAM_VIDEO_URL = "streamVideoUrl";
    private String SETTINGS_STREAM_VIDEO_LOW_URL = "streamVideoUrlLow";

    private String SETTING_RADIO_NOTIFICATION       = "RadioNotification";
    private String SETTING_GAME_NOTIFICATION        = "GameNotification";
    private String SETTING_FASCIA1START_NOTIFICATION = "fascia1StartNotification";
    private String SETTING_FASCIA1END_NOTIFICATION  = "fascia1EndNotification";
    private String SETTING_FASCIA2START_NOTIFICATION = "fascia2StartNotification";
    private String SETTING_FASCIA2END_NOTIFICATION  = "fascia2EndNotification";

    private String SETTING_BACKSTAGE_ALERT = "BackstageAlert";

    private String SETTING_PROGRAMMI_LIST = "ProgrammiList";

    private RDSNextSettingsManager(Context context, String settings_file_name) {
        super(context, settings_file_name);
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static RDSNextSettingsManager getInstance(Context context)
    {
        if(_instance==null){
            _instance = new RDSNextSettingsManager(context, settingsName);
        }

        return _instance;
    }

    /**
     * Defaults to true when never set, so the low quality stream is the starting choice.
     */
    public boolean getStreamingQualityLowSetting(){
        SharedPreferences settings = this.sharedPreferences;
        return settings.getBoolean(SETTINGS_STREAM_QUALITY,true);
    }

    public void setStreamingQualityLowSetting(boolean value){
        SharedPreferences settings = this.sharedPreferences;
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(SETTINGS_STREAM_QUALITY,value);
        edit.commit();
    }


    /**
     * Gives an empty string rather than null when no URL has been stored; the other URL getters do
     * the same.
     */
    public String getHDStreamingUrlSetting(){
        SharedPreferences settings = this.sharedPreferences;
        return settings.getString(SETTINGS_STREAM_HD_URL,"");
    }

    public void setHDStreamingUrlSetting(String url){
        SharedPreferences settings = this.sharedPreferences;
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(SETTINGS_STREAM_HD_URL,url);
        edit.commit();
    }



    public String getStreamingUrlSetting(){
        SharedPreferences settings = this.sharedPreferences;
        return settings.getString(SETTINGS_STREAM_NORMAL_URL,"");
    }

    public void setStreamingUrlSetting(String url){
        SharedPreferences settings = this.sharedPreferences;
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(SETTINGS_STREAM_NORMAL_URL,url);
        edit.commit();
    }

    public String getStreamingAudioUrlSetting(){
        SharedPreferences settings = this.sharedPreferences;
        return settings.getString(SETTINGS_STREAM_AUDIO_URL,"");
    }

    public void setStreamingAudioUrlSetting(String url){
        SharedPreferences settings = this.sharedPreferences;
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(SETTINGS_STREAM_AUDIO_URL,url);
        edit.commit();
    }



    /**
     * Video has separate normal and low definition URL keys, each defaulting to an empty string.
     */
    public String getStreamingVideoUrlSetting(){
        SharedPreferences settings = this.sharedPreferences;
        return settings.getString(SETTINGS_STREAM_VIDEO_URL,"");
    }

    public void setStreamingVideoUrlSetting(String url){
        SharedPreferences settings = this.sharedPreferences;
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(SETTINGS_STREAM_VIDEO_URL,url);
        edit.commit();
    }

    /**
     * Low Definition
     */
    public String getStreamingVideoUrlLowSetting(){
        SharedPreferences settings = this.sharedPreferences;
        return settings.getString(SETTINGS_STREAM_VIDEO_LOW_URL,"");
    }

    public void setStreamingVideoUrlLowSetting(String url){
        SharedPreferences settings = this.sharedPreferences;
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(SETTINGS_STREAM_VIDEO_LOW_URL,url);
        edit.commit();
    }

    /**
     * Radio notifications default to on, while game notifications and backstage alerts default to
     * off.
     */
    public boolean getRadioNotificationSetting(){
        SharedPreferences settings = this.sharedPreferences;
        return settings.getBoolean(SETTING_RADIO_NOTIFICATION,true);
    }

    public void setRadioNotificationSetting(boolean value){
        SharedPreferences settings = this.sharedPreferences;
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(SETTING_RADIO_NOTIFICATION,value);
        edit.commit();
    }


    public boolean getGameNotificationSetting(){
        SharedPreferences settings = this.sharedPreferences;
        return settings.getBoolean(SETTING_GAME_NOTIFICATION, false);
    }

    public void setGameNotificationSetting(boolean value){
        SharedPreferences settings = this.sharedPreferences;
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(SETTING_GAME_NOTIFICATION, value);
        edit.commit();
    }

    /**
     * Times are kept as plain strings and never checked for format. The first window defaults to
     * "08:00" to "19:00" when unset.
     */
    public String getFascia1StartNotificationSetting(){
        SharedPreferences settings = this.sharedPreferences;
        return settings.getString(SETTING_FASCIA1START_NOTIFICATION, "08:00");
    }

    public void setFascia1StartNotificationSetting(String value){
        SharedPreferences settings = this.sharedPreferences;
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(SETTING_FASCIA1START_NOTIFICATION, value);
        edit.commit();
    }


    public String getFascia1EndNotificationSetting(){
        SharedPreferences settings = this.sharedPreferences;
        return settings.getString(SETTING_FASCIA1END_NOTIFICATION, "19:00");
    }

    public void setFascia1EndNotificationSetting(String value){
        SharedPreferences settings = this.sharedPreferences;
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(SETTING_FASCIA1END_NOTIFICATION, value);
        edit.commit();
    }


    /**
     * The second window defaults to "10:00" to "19:00".
     */
    public String getFascia2StartNotificationSetting(){
        SharedPreferences settings = this.sharedPreferences;
        return settings.getString(SETTING_FASCIA2START_NOTIFICATION, "10:00");
    }

    public void setFascia2StartNotificationSetting(String value){
        SharedPreferences settings = this.sharedPreferences;
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(SETTING_FASCIA2START_NOTIFICATION, value);
        edit.commit();
    }


    public String getFascia2EndNotificationSetting(){
        SharedPreferences settings = this.sharedPreferences;
        return settings.getString(SETTING_FASCIA2END_NOTIFICATION, "19:00");
    }

    public void setFascia2EndNotificationSetting(String value){
        SharedPreferences settings = this.sharedPreferences;
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(SETTING_FASCIA2END_NOTIFICATION, value);
        edit.commit();
    }



    public boolean getBackstageAlertSetting(){
        SharedPreferences settings = this.sharedPreferences;
        return settings.getBoolean(SETTING_BACKSTAGE_ALERT, false);
    }

    public void setBackstageAlertSetting(boolean value){
        SharedPreferences settings = this.sharedPreferences;
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(SETTING_BACKSTAGE_ALERT, value);
        edit.commit();
    }

    /**
     * Reads the JSON written by setProgrammiListSetting and gives back its data list. When nothing
     * is stored, the text "{ }" is parsed instead, so the result is whatever data that parse
     * yields. Null is returned directly only when GsonUtil produces no response.
     */
    public List<RDSConduzioneDTO> getProgrammiListSetting(){
        SharedPreferences settings = this.sharedPreferences;
        String json = settings.getString(SETTING_PROGRAMMI_LIST, "{ }");

        RDSApiProgrammiResponse response = GsonUtil.fromJson(json, RDSApiProgrammiResponse.class);
        if(response!=null){
            return response.getData();
        }

        return null;
    }

    /**
     * Wraps the list in a response object so the stored JSON has the shape that
     * getProgrammiListSetting parses back.
     */
    public void setProgrammiListSetting(List<RDSConduzioneDTO> values){

        RDSApiProgrammiResponse response = new RDSApiProgrammiResponse();
        response.setData(values);

        String json = GsonUtil.ToJson(response);

        SharedPreferences settings = this.sharedPreferences;
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(SETTING_PROGRAMMI_LIST, json);
        edit.commit();
    }
}
