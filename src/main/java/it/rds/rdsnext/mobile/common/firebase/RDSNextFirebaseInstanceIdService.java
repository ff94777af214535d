/*
 * Stores each new push token in the data manager and, if available, in the tracker manager, after
 * the parent class has handled it.
 */
package it.rds.rdsnext.mobile.common.firebase;

import com.solterix.rds.library.radio.firebase.RDSFirebaseInstanceIdService;

import it.rds.rdsnext.mobile.common.manager.RDSNextDataManager;
import it.rds.rdsnext.mobile.common.manager.RDSNextTrackerManager;

public class RDSNextFirebaseInstanceIdService extends RDSFirebaseInstanceIdService {

    @Override
    protected void registerToken(String token) {
        super.registerToken(token);
        RDSNextDataManager dataManager = RDSNextDataManager.getInstance(this);
        dataManager.setDeviceToken(token);

        // The tracker may not exist yet. Any failure is swallowed, leaving the token stored only
        // in the data manager.
        try {
            RDSNextTrackerManager trackerManager = RDSNextTrackerManager.getCurrentInstance();
            trackerManager.setDeviceToken(token);
        } catch (Exception ex) {}
    }
}
