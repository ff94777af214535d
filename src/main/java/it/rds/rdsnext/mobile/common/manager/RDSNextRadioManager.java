/*
 * Provides one shared media player manager, bound to RDSNextMediaService through the
 * "RDSNextMediaServiceIntent" intent name.
 */
package it.rds.rdsnext.mobile.common.manager;

import android.content.Context;

import com.solterix.rds.library.media.manager.RDSMediaPlayerManager;

import it.rds.rdsnext.mobile.common.media.RDSNextMediaService;

public class RDSNextRadioManager extends RDSMediaPlayerManager
{
    private static final String TAG = RDSNextRadioManager.class.getSimpleName();

    private static RDSNextRadioManager _appInstance;

    private RDSNextRadioManager(Context context, Class serviceClass, String intentName, RDSMediaPlayerManagerListener listener) {
        super(context, serviceClass,intentName,listener);
    }

    /**
     *
     * Returns the singleton object creating it if not already instantiated
     */
    public static RDSNextRadioManager getInstance(Context context, RDSMediaPlayerManagerListener listener)
    {
        // The context and service binding are fixed by the first call; every later call only swaps
        // in the new listener, replacing the previous one.
        if(_appInstance==null){
            _appInstance = new RDSNextRadioManager(context, RDSNextMediaService.class, "RDSNextMediaServiceIntent", listener);
        }
        else{
            _appInstance.setListener(listener);
        }

        return _appInstance;
    }
}
