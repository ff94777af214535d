/*
 * Keeps the app's like state in one shared instance and periodically pushes pending like changes
 * to the data manager. Each item kind (song, program, host, comment, podcast) has two structures.
 * One is a pending map of RDSLikeDTO keyed by id, whose likes value is 1 or -1. The other is a
 * Boolean map of what the user has liked. The add and remove methods update both, and every add
 * fires a tracking event; program reactions only have a pending map. startLikeUpdater schedules
 * updateLikes on a Handler every ten seconds, and updateLikes sends a snapshot of all pending maps
 * and re-posts itself until stopLikeUpdater removes it.
 */
package it.rds.rdsnext.mobile.common.manager;

import android.os.Handler;
import android.util.Log;

import com.solterix.rds.library.model.RDSLikeDTO;
import com.solterix.rds.library.model.RDSLikeGroupDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RDSNextLikesManager
{
    private final static String TAG = RDSNextLikesManager.class.getSimpleName();
    /**
     * Single shared instance, created by the first getInstance call and never reset within this
     * class.
     */
    private static RDSNextLikesManager _instance = null;

    /* Time in milliseconds to execute like update. */
    private static final int LIKE_UPDATER_INTERVAL = 10000;

    private RDSNextDataManager dataManager;
    private Handler likeUpdaterHandler;
    private Runnable likeUpdaterRunnable;
    private boolean taskIsRunning;

    /**
     * Pending changes per item kind, keyed by item id and created lazily by their getters. A like
     * DTO holds the last value set (1 for like, -1 for unlike), not a running total; clearAll
     * empties all six.
     */
    private HashMap<String, RDSLikeDTO> songLikes;
    private HashMap<String, RDSLikeDTO> programLikes;
    private HashMap<String, RDSLikeDTO> programReaction;
    private HashMap<String, RDSLikeDTO> conduttoreLike;
    private HashMap<String, RDSLikeDTO> commentoLike;
    private HashMap<String, RDSLikeDTO> podcastLikes;

    /**
     * Liked flags per item kind. They are created in getInstance and untouched by clearAll, so
     * they survive both initLikes and every send cycle.
     */
    private Map<String, Boolean> messagesLiked;
    private Map<String, Boolean> songsLiked;
    private Map<String, Boolean> programsLiked;
    private Map<String, Boolean> conduttoresLiked;
    private Map<String, Boolean> podcastsLiked;



    private RDSNextLikesManager()
    {
    }

    /**
     * Creates the instance on the first call only. Later calls return it unchanged and ignore the
     * dataManager they pass, so updateLikes always uses the first caller's data manager.
     */
    public static RDSNextLikesManager getInstance(RDSNextDataManager dataManager)
    {
        if(_instance==null){
            _instance = new RDSNextLikesManager();
            _instance.dataManager = dataManager;
            _instance.taskIsRunning = false;

            _instance.messagesLiked = new HashMap<String, Boolean>();
            _instance.songsLiked = new HashMap<String, Boolean>();
            _instance.programsLiked = new HashMap<String, Boolean>();
            _instance.conduttoresLiked = new HashMap<String, Boolean>();
            _instance.podcastsLiked = new HashMap<String, Boolean>();
        }

        return _instance;
    }

    /**
     * Returns null if getInstance has not run yet.
     */
    public static RDSNextLikesManager getCurrentInstance()
    {
        return _instance;
    }

    private HashMap<String,RDSLikeDTO> getSongLikes(){
        if(songLikes==null){
            songLikes = new HashMap<String, RDSLikeDTO>();
        }

        return songLikes;
    }

    /**
     * Overwrites rather than adds. Liking then unliking id "a" leaves one DTO for "a" with likes
     * -1, and liking it again sets it back to 1. The other like edit methods follow the same rule
     * on their own maps.
     */
    private void editSongLike(String id, int value){
        RDSLikeDTO dto = getSongLikes().get(id);

        if(dto==null){
            dto = new RDSLikeDTO(id, value);
        }
        else{
            dto.setLikes(value);
        }

        getSongLikes().put(id,dto);
    }

    /**
     * A null id is accepted here: HashMap stores it as a null key in both maps. The flag and
     * tracking step run for any instance built by getInstance, since that creates every liked map.
     */
    public void addSongLike(String brano_id){
        editSongLike(brano_id,1);

        if(songsLiked!=null){
            songsLiked.put(brano_id, new Boolean(true));
            trackLike("song",brano_id);
        }
    }

    /**
     * Gives true only for an id present with a true flag; null ids, unknown ids and ids removed by
     * removeSongLike give false.
     */
    public boolean isSongLiked(String brano_id){
        boolean result = false;
        if(brano_id!=null && songsLiked!=null){
            Boolean val = songsLiked.get(brano_id);
            if(val!=null && val){
                result = true;
            }
        }
        return result;
    }

    /**
     * A null id is ignored. Otherwise it stages -1 for the id even if it was never liked, and
     * drops its liked flag.
     */
    public void removeSongLike(String brano_id){
        if(brano_id!=null){
            editSongLike(brano_id, -1);

            if(songsLiked!=null){
                songsLiked.remove(brano_id);
            }
        }
    }

    private HashMap<String,RDSLikeDTO> getProgramLikes(){
        if(programLikes==null){
            programLikes = new HashMap<String, RDSLikeDTO>();
        }

        return programLikes;
    }

    private void editProgramLike(String id, int value){
        RDSLikeDTO dto = getProgramLikes().get(id);

        if(dto==null){
            dto = new RDSLikeDTO(id,value);
        }
        else{
            dto.setLikes(value);
        }

        getProgramLikes().put(id,dto);
    }

    public void addProgramLike(String broadcast_id){
        editProgramLike(broadcast_id, 1);

        if(programsLiked!=null){
            programsLiked.put(broadcast_id, new Boolean(true));
            trackLike("program",broadcast_id);
        }
    }

    public boolean isProgramLiked(String broadcast_id){
        boolean result = false;
        if(broadcast_id!=null && programsLiked!=null){
            Boolean val = programsLiked.get(broadcast_id);
            if(val!=null && val){
                result = true;
            }
        }
        return result;
    }

    public void removeProgramLike(String broadcast_id){
        if(broadcast_id!=null){
            editProgramLike(broadcast_id, -1);

            if(programsLiked!=null){
                programsLiked.remove(broadcast_id);
            }
        }
    }

    private HashMap<String,RDSLikeDTO> getConduttoreLikes(){
        if(conduttoreLike==null){
            conduttoreLike = new HashMap<String, RDSLikeDTO>();
        }

        return conduttoreLike;
    }

    private void editConduttoreLike(String id, int value){
        RDSLikeDTO dto = getConduttoreLikes().get(id);

        if(dto==null){
            dto = new RDSLikeDTO(id, value);
        }
        else{
            dto.setLikes(value);
        }

        getConduttoreLikes().put(id,dto);
    }

    public void addConduttoreLike(String conduttore_id){
        editConduttoreLike(conduttore_id, 1);

        if(conduttoresLiked!=null){
            conduttoresLiked.put(conduttore_id, new Boolean(true));
            trackLike("conduttore",conduttore_id);
        }
    }

    public boolean isConduttoreLiked(String conduttore_id){
        boolean result = false;
        if(conduttore_id!=null && conduttoresLiked!=null){
            Boolean val = conduttoresLiked.get(conduttore_id);
            if(val!=null && val){
                result = true;
            }
        }
        return result;
    }

    public void removeConduttoreLike(String conduttore_id){
        if(conduttore_id!=null){
            editConduttoreLike(conduttore_id, -1);

            if(conduttoresLiked!=null){
                conduttoresLiked.remove(conduttore_id);
            }
        }
    }

    private HashMap<String,RDSLikeDTO> getCommentoLikes(){
        if(commentoLike ==null){
            commentoLike = new HashMap<String, RDSLikeDTO>();
        }

        return commentoLike;
    }

    private void editCommentoLike(String id, int value){
        RDSLikeDTO dto = getCommentoLikes().get(id);

        if(dto==null){
            dto = new RDSLikeDTO(id, value);
        }
        else{
            dto.setLikes(value);
        }

        getCommentoLikes().put(id,dto);
    }

    /**
     * Comment likes are staged in the commento map but flagged in messagesLiked, which
     * isMessageLiked and removeMessageLike read, and are tracked with item type "commento".
     */
    public void addCommentoLike(String comment_id){
        editCommentoLike(comment_id,1);

        if(messagesLiked!=null){
            messagesLiked.put(comment_id,new Boolean(true));
            trackLike("commento",comment_id);
        }
    }

    public boolean isMessageLiked(String comment_id){
        boolean result = false;
        if(comment_id!=null && messagesLiked!=null){
            Boolean val = messagesLiked.get(comment_id);
            if(val!=null && val){
                result = true;
            }
        }
        return result;
    }

    public void removeMessageLike(String comment_id){
        if(comment_id!=null){
            editCommentoLike(comment_id,-1);

            if(messagesLiked!=null){
                messagesLiked.remove(comment_id);
            }
        }
    }

    private HashMap<String,RDSLikeDTO> getPodcastLikes(){
        if(podcastLikes ==null){
            podcastLikes = new HashMap<String, RDSLikeDTO>();
        }

        return podcastLikes;
    }

    private void editPodcastLike(String id, int value){
        RDSLikeDTO dto = getPodcastLikes().get(id);

        if(dto==null){
            dto = new RDSLikeDTO(id, value);
        }
        else{
            dto.setLikes(value);
        }

        getPodcastLikes().put(id,dto);
    }

    public void addPodcastLike(String podcast_id){
        editPodcastLike(podcast_id,1);

        if(podcastsLiked!=null){
            podcastsLiked.put(podcast_id,new Boolean(true));
            trackLike("podcast",podcast_id);
        }
    }

    public boolean isPodcastLiked(String podcast_id){
        boolean result = false;
        if(podcast_id!=null && podcastsLiked!=null){
            Boolean val = podcastsLiked.get(podcast_id);
            if(val!=null && val){
                result = true;
            }
        }
        return result;
    }

    public void removePodcastLike(String podcast_id){
        if(podcast_id!=null){
            editPodcastLike(podcast_id,-1);

            if(podcastsLiked!=null){
                podcastsLiked.remove(podcast_id);
            }
        }
    }

    private HashMap<String,RDSLikeDTO> getProgramReactions(){
        if(programReaction ==null){
            programReaction = new HashMap<String, RDSLikeDTO>();
        }

        return programReaction;
    }

    /**
     * Unlike the like maps this one accumulates, and the value argument has no effect. The first
     * reaction creates a DTO through the id-only constructor, and each later one adds 1 to its
     * likes. Three reactions on one id leave that constructor's starting value plus 2.
     */
    private void editProgramReaction(String id, int value){
        RDSLikeDTO dto = getProgramReactions().get(id);

        if(dto==null){
            dto = new RDSLikeDTO(id);
        }
        else{
            dto.setLikes(dto.getLikes()+1);
        }

        getProgramReactions().put(id,dto);
    }

    /**
     * Reactions set no liked flag, and a REACTION event is tracked on every call.
     */
    public void addProgramReaction(String broadcast_id){
        editProgramReaction(broadcast_id,1);

        trackReaction(broadcast_id);
    }


    /**
     * A Handler built with no arguments uses the calling thread's Looper, so updateLikes later
     * runs on that thread. A runnable is posted only when none exists, so repeat calls keep a
     * single ten-second cycle.
     */
    public void startLikeUpdater() {
        if (likeUpdaterHandler == null) {
            likeUpdaterHandler = new Handler();
        }

        if (likeUpdaterRunnable == null) {
            taskIsRunning = false;

            likeUpdaterRunnable = new Runnable() {
                @Override
                public void run() {
                    updateLikes();
                }
            };
            likeUpdaterHandler.postDelayed(likeUpdaterRunnable, LIKE_UPDATER_INTERVAL);
        }
    }

    /**
     * Removes the pending run and nulls both fields, so the next startLikeUpdater builds a fresh
     * Handler and runnable. Staged pending likes are kept.
     */
    public void stopLikeUpdater() {

        if (likeUpdaterHandler != null) {
            if (likeUpdaterRunnable != null) {
                likeUpdaterHandler.removeCallbacks(likeUpdaterRunnable);
                likeUpdaterRunnable = null;
            }

            likeUpdaterHandler = null;
        }

    }

    /**
     * Replays server likes through the add methods so the liked flags get set, which also fires
     * one tracking event per item. A null group does nothing, and null items or items without an
     * object id are skipped. Program reactions are not loaded.
     */
    public void initLikes(RDSLikeGroupDTO likeGroup){

        if(likeGroup!=null){
            // load all likes records
            // and save one by one into like HashMaps and session stored vars

            if(likeGroup.getSongLikes()!=null && likeGroup.getSongLikes().size()>0){
                for(int idx=0;idx<likeGroup.getSongLikes().size(); idx++){
                    RDSLikeDTO item = likeGroup.getSongLikes().get(idx);

                    if(item!=null && item.getObjId()!=null){
                        addSongLike(item.getObjId());
                    }
                }
            }

            if(likeGroup.getCommentoLikes()!=null && likeGroup.getCommentoLikes().size()>0){
                for(int idx=0;idx<likeGroup.getCommentoLikes().size(); idx++){
                    RDSLikeDTO item = likeGroup.getCommentoLikes().get(idx);

                    if(item!=null && item.getObjId()!=null){
                        addCommentoLike(item.getObjId());
                    }
                }
            }

            if(likeGroup.getConduttoreLikes()!=null && likeGroup.getConduttoreLikes().size()>0){
                for(int idx=0;idx<likeGroup.getConduttoreLikes().size(); idx++){
                    RDSLikeDTO item = likeGroup.getConduttoreLikes().get(idx);

                    if(item!=null && item.getObjId()!=null){
                        addConduttoreLike(item.getObjId());
                    }
                }
            }

            if(likeGroup.getProgramLikes()!=null && likeGroup.getProgramLikes().size()>0){
                for(int idx=0;idx<likeGroup.getProgramLikes().size(); idx++){
                    RDSLikeDTO item = likeGroup.getProgramLikes().get(idx);

                    if(item!=null && item.getObjId()!=null){
                        addProgramLike(item.getObjId());
                    }
                }
            }

            if(likeGroup.getPodcastLikes()!=null && likeGroup.getPodcastLikes().size()>0){
                for(int idx=0;idx<likeGroup.getPodcastLikes().size(); idx++){
                    RDSLikeDTO item = likeGroup.getPodcastLikes().get(idx);

                    if(item!=null && item.getObjId()!=null){
                        addPodcastLike(item.getObjId());
                    }
                }
            }

            // Must stay after the loops: the adds staged +1 entries that the next updateLikes
            // would otherwise send back. The liked flags set by the loops remain.
            clearAll();

        }
    }




    /**
     * Empties only the six pending maps and leaves every liked flag in place.
     */
    public void clearAll(){
        getSongLikes().clear();
        getProgramLikes().clear();
        getConduttoreLikes().clear();
        getCommentoLikes().clear();
        getPodcastLikes().clear();
        getProgramReactions().clear();

        taskIsRunning = false;
    }


    /**
     * Copies each pending map's values into a new list, so later edits do not alter the group
     * being sent. It calls dataManager.updateLikes only when at least one list is non-empty. The
     * pending maps are not cleared here, so the same entries are sent again each cycle until
     * clearAll runs.
     */
    private void updateLikes(){

        if(dataManager!=null){
            RDSLikeGroupDTO likeGroup = new RDSLikeGroupDTO();
            likeGroup.setSongLikes(new ArrayList<RDSLikeDTO>(getSongLikes().values()));
            likeGroup.setProgramLikes(new ArrayList<RDSLikeDTO>(getProgramLikes().values()));
            likeGroup.setConduttoreLikes(new ArrayList<RDSLikeDTO>(getConduttoreLikes().values()));
            likeGroup.setCommentoLikes(new ArrayList<RDSLikeDTO>(getCommentoLikes().values()));
            likeGroup.setPodcastLikes(new ArrayList<RDSLikeDTO>(getPodcastLikes().values()));
            likeGroup.setProgramReaction(new ArrayList<RDSLikeDTO>(getProgramReactions().values()));

            if((likeGroup.getSongLikes()!=null && likeGroup.getSongLikes().size()>0) ||
               (likeGroup.getProgramLikes()!=null && likeGroup.getProgramLikes().size()>0) ||
               (likeGroup.getConduttoreLikes()!=null && likeGroup.getConduttoreLikes().size()>0) ||
               (likeGroup.getCommentoLikes()!=null && likeGroup.getCommentoLikes().size()>0) ||
               (likeGroup.getPodcastLikes()!=null && likeGroup.getPodcastLikes().size()>0) ||
               (likeGroup.getProgramReaction()!=null && likeGroup.getProgramReaction().size()>0)){
                dataManager.updateLikes(likeGroup);
            }
        }

        // Re-posting keeps the ten-second cycle going. If stopLikeUpdater has nulled the handler,
        // the exception is caught and logged, and no further run is scheduled.
        try{
            likeUpdaterHandler.postDelayed(likeUpdaterRunnable, LIKE_UPDATER_INTERVAL);
        }
        catch(Exception ex){
            Log.e(TAG,"");
        }
    }

    // Tracking
    private void trackLike(String itemType, String objId){
        // Sends a LIKE event carrying the item type and id. Any failure, including no tracker
        // instance yet, is swallowed, so tracking never interrupts a like change.
        try{
            RDSNextTrackerManager trackManager = RDSNextTrackerManager.getCurrentInstance();
            Map<String,String> properties = new HashMap<String,String>();

            properties.put("itemType", itemType);
            properties.put("itemName", objId);

            trackManager.trackEvent("LIKE", properties);
        }
        catch(Exception ex){}

    }

    /**
     * Works as trackLike does, but sends a REACTION event whose item type is always program.
     */
    private void trackReaction(String objId){
        try{
            RDSNextTrackerManager trackManager = RDSNextTrackerManager.getCurrentInstance();
            Map<String,String> properties = new HashMap<String,String>();

            properties.put("itemType", "program");
            properties.put("itemName",objId);

            trackManager.trackEvent("REACTION", properties);
        }
        catch(Exception ex){}
    }
}
