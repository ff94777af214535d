/*
 * Builds the browsable media tree for a media client: a root with an on-air tab holding one live
 * stream item, and a podcast tab holding programmes with their episodes. A single shared instance
 * comes from getInstance. updateData rebuilds the tab contents from RDSNextDataManager under a
 * lock on the instance, while updateTitle stores the now-playing text that getCurrentTitle and
 * getCurrentSubtitle report. getItemByTitle maps requests for the live station onto the on-air
 * item and passes other titles to the base lookup.
 */
package it.rds.rdsnext.mobile.common.media;

import android.content.Context;
import android.util.Log;

import com.solterix.rds.library.media.browser.RDSMediaBrowser;
import com.solterix.rds.library.media.browser.RDSMediaBrowserItemDTO;
import com.solterix.rds.library.media.browser.RDSMediaBrowserPlayableItemDTO;
import com.solterix.rds.library.model.MusicLogDTO;
import com.solterix.rds.library.model.RDSConduzioneDTO;
import com.solterix.rds.library.model.RDSConduzionePodcastDTO;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.manager.RDSNextDataManager;

import java.util.ArrayList;
import java.util.List;

public class RDSNextMediaBrowser extends RDSMediaBrowser {

    private static RDSNextMediaBrowser _instance;

    private String title;
    private String subtitle;

    private RDSNextMediaBrowser(Context ctx) {
        super(ctx);
        Log.d("RDSMediaBrowser", "create");
    }

    /**
     * The context is kept only from the first call; the media service passes the application
     * context.
     */
    public static RDSNextMediaBrowser getInstance(Context ctx) {
        if(_instance == null) {
            _instance = new RDSNextMediaBrowser(ctx);
        }
        return _instance;
    }

    @Override
    public void updateData(int userStatus, boolean proxyUp) {
        super.updateData(userStatus,proxyUp);
        // The base update runs before the lock is taken; the rebuild itself is serialized on this
        // instance.
        synchronized (this) {
            defaultMediaImage = "rdsapp_androidauto_placeholder";
            try {
                // The two tabs are created once, when currentItems is still null; later calls keep
                // them and only refresh their children.
                if (currentItems == null) {
                    currentItems = new ArrayList<RDSMediaBrowserItemDTO>();
                    RDSMediaBrowserItemDTO onAirTab = new RDSMediaBrowserItemDTO();
                    onAirTab.setItemId("onair_tab");
                    onAirTab.setTitle("ONAIR");
                    onAirTab.setArtworkImageName("rdsnext_androidauto_onair");
                    RDSMediaBrowserItemDTO podcastTab = new RDSMediaBrowserItemDTO();
                    podcastTab.setItemId("podcast_tab");
                    podcastTab.setTitle("Podcast");
                    podcastTab.setArtworkImageName("rdsnext_androidauto_podcasts");
                    currentItems.add(onAirTab);
                    currentItems.add(podcastTab);
                    // Tabs are also passed to addItem, and the update steps then find them through
                    // getItemById by these ids.
                    addItem(onAirTab);
                    addItem(podcastTab);
                }
                // An exception in either update is logged, and the tree stays as far as the update
                // got.
                updateOnAir();
                updatePodcast();
            }catch(Exception e){
                Log.e("RDSMediaBrowser", String.valueOf(e.getMessage()));
            }
        }
    }

    private void updateOnAir(){
        RDSMediaBrowserItemDTO onAirTab = getItemById("onair_tab");
        if(onAirTab != null) {
            // The on-air tab is emptied and gets one new child on every update.
            onAirTab.clear();
            RDSNextDataManager dataManager = RDSNextDataManager.getInstance(context);
            MusicLogDTO currentMusicLog = dataManager.getCurrentMusicLog();
            RDSMediaBrowserPlayableItemDTO onAirItem = new RDSMediaBrowserPlayableItemDTO();
            // With no current music log, the item falls back to the string resources and the
            // on-air artwork; both cases point at the same stream URL and use content type 2.
            if(currentMusicLog != null) {
                onAirItem.setItemId("onair_item");
                onAirItem.setTitle(currentMusicLog.getMusic_log_title());
                onAirItem.setSubtitle(currentMusicLog.getMusic_log_artist());
                onAirItem.setArtworkImageName(currentMusicLog.getMusic_log_cover_200x200());
                onAirItem.setItemUrl(dataManager.getStreamUrl());
                onAirItem.setContentType(2);
            }else{
                onAirItem.setItemId("onair_item");
                onAirItem.setTitle(context.getResources().getString(R.string.mediasession_title));
                onAirItem.setSubtitle(context.getResources().getString(R.string.mediasession_sub_title));
                onAirItem.setArtworkImageName("rdsnext_androidauto_onair");
                onAirItem.setItemUrl(dataManager.getStreamUrl());
                onAirItem.setContentType(2);
            }
            onAirTab.getChildren().add(onAirItem);
            addItem(onAirItem);
        }
    }

    private void updatePodcast(){
        RDSMediaBrowserItemDTO podcastTab = getItemById("podcast_tab");
        if(podcastTab != null) {
            List<RDSConduzioneDTO> conduzioni = RDSNextDataManager.getInstance(context).getLastProgrammi();
            // The tab is cleared only when a non-empty list arrives, so a null or empty fetch
            // keeps the previous podcasts.
            if(conduzioni != null && conduzioni.size() > 0) {
                podcastTab.clear();
                for (int i = 0; i < conduzioni.size(); i++) {
                    RDSConduzioneDTO conduzione = conduzioni.get(i);
                    // Null programmes and null episodes are skipped; item ids are prefixed with
                    // the programme or podcast id, for example conduzione_item_42.
                    if(conduzione == null) continue;
                    RDSMediaBrowserItemDTO conduzioneItem = new RDSMediaBrowserItemDTO();
                    conduzioneItem.setItemId("conduzione_item_" + conduzione.getConduzioneId());
                    conduzioneItem.setTitle(conduzione.getConduzioneProg());
                    conduzioneItem.setSubtitle(conduzione.getConduzioneConduttoriDescription());
                    conduzioneItem.setArtworkImageName("rdsnext_androidauto_podcasts");
                    // Every programme gets a child list, even with no episodes, so it appears as
                    // an empty node.
                    conduzioneItem.setChildren(new ArrayList<>());
                    if(conduzione.getPodcasts() != null && conduzione.getPodcasts().size() > 0){
                        conduzioneItem.setChildren(new ArrayList<>());
                        for(int podcastIndex = 0; podcastIndex < conduzione.getPodcasts().size(); podcastIndex++){
                            RDSConduzionePodcastDTO podcast = conduzione.getPodcasts().get(podcastIndex);
                            if(podcast == null) continue;
                            RDSMediaBrowserPlayableItemDTO podcastItem = new RDSMediaBrowserPlayableItemDTO();
                            podcastItem.setItemId("podcast_item_" + podcast.getPodcastId());
                            podcastItem.setTitle(podcast.getPalinsestoData());
                            podcastItem.setSubtitle(conduzione.getConduzioneProg());
                            podcastItem.setArtworkImageName("rdsnext_androidauto_podcast");
                            // Episodes carry the podcast object as well as its audio URL, with
                            // content type 3 and the programme name as subtitle.
                            podcastItem.setSingleAudio(podcast);
                            podcastItem.setItemUrl(podcast.getAudioUrl());
                            podcastItem.setContentType(3);
                            conduzioneItem.getChildren().add(podcastItem);
                            addItem(podcastItem);
                        }
                    }
                    podcastTab.getChildren().add(conduzioneItem);
                    addItem(conduzioneItem);
                }
            }
        }
    }

    @Override
    public String getCurrentTitle() {
        // Falls back to RDS Next until updateTitle has set a title.
        return title == null ? "RDS Next" : title;
    }

    @Override
    public String getCurrentSubtitle() {
        return subtitle == null ? "" : subtitle;
    }

    @Override
    public RDSMediaBrowserItemDTO getItemByTitle(String title) {
        Log.d("RDSMediaBrowser", getClass().getSimpleName()+" getItemByTitle " + title);
        if(title != null){
            // Matching uses the lower-cased title: Play RDS Next contains play and returns the
            // on-air item, while Morning Show goes to the base lookup as morning show.
            title = title.toLowerCase();
            // An empty title, or one that mentions play, on air, onair, on-air, diretta or next,
            // means the live station.
            if(!title.equalsIgnoreCase("") && title.indexOf("play") == -1 && title.indexOf("on air") == -1 &&  title.indexOf("onair") == -1 && title.indexOf("on-air") == -1 && title.indexOf("diretta") == -1 ){
                if(title.indexOf("next") == -1 && title.indexOf("rdsnext") == -1 && title.indexOf("rds next") == -1) {
                    return super.getItemByTitle(title);
                }
            }
            return getItemById("onair_item");
        }
        // Only a null title yields null here.
        return null;
    }

    public void updateTitle(String title,String subtitle, int playerState){
        this.title = title;
        this.subtitle = subtitle;
        // playerState is a base-class field; the title values are read back by getCurrentTitle and
        // getCurrentSubtitle.
        this.playerState = playerState;
    }

}
