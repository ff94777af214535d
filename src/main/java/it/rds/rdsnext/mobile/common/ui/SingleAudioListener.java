/*
 * Callbacks for play, stop and like on a single audio item, each tagged with the id of the
 * originating wall.
 */
package it.rds.rdsnext.mobile.common.ui;

import com.solterix.rds.library.model.SingleAudioDTO;

public interface SingleAudioListener {
    public void onSingleAudioPlay(SingleAudioDTO audio, String wallId);
    public void onSingleAudioStop(SingleAudioDTO audio, String wallId);
    public void onSingleAudioLike(SingleAudioDTO audio, String wallId);
}
