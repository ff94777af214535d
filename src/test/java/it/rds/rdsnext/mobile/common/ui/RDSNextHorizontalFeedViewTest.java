/*
 * Robolectric tests of the horizontal feed view and its adapter. The first test gives the view
 * three songs with a fixed item size and lays it out by hand, then taps it; the info panel should
 * show the chosen song, and its play and like buttons should report that song to the listener. The
 * second test puts the feed adapter in a plain horizontal RecyclerView and checks that a tap on a
 * row's image reports the song and its position. The listener below records every callback in
 * calls and keeps the last song in called, and the assertions read both back.
 */
package it.rds.rdsnext.mobile.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solterix.rds.library.model.PlaylistItemDTO;
import com.solterix.rds.library.model.SingleAudioDTO;
import com.solterix.rds.library.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.rds.rdsnext.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class RDSNextHorizontalFeedViewTest {

    /**
     * Each listener callback appends its verb and wall id here, so a test can check both which
     * callbacks ran and in what order.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The song passed to the latest play or like callback; stop leaves it unchanged.
     */
    private SingleAudioDTO called;

    private final SingleAudioListener listener = new SingleAudioListener() {
        @Override
        public void onSingleAudioPlay(SingleAudioDTO audio, String wallId) {
            calls.add("play " + wallId);
            called = audio;
        }

        @Override
        public void onSingleAudioStop(SingleAudioDTO audio, String wallId) {
            calls.add("stop " + wallId);
        }

        @Override
        public void onSingleAudioLike(SingleAudioDTO audio, String wallId) {
            calls.add("like " + wallId);
            called = audio;
        }
    };

    /**
     * Builds a playlist item through the app's own JSON mapping, with only objId, title and artist
     * set; the values are pasted into the JSON unescaped, so they must hold no quotes or
     * backslashes.
     */
    private static PlaylistItemDTO song(String id, String title, String artist) {
        return GsonUtil.fromJson("{\"objId\":\"" + id + "\",\"title\":\"" + title + "\",\"artist\":\"" + artist + "\"}",
                PlaylistItemDTO.class);
    }

    /**
     * Sends a down and then an up at the same point by reusing one MotionEvent with its action
     * changed, so both events share one down time and one event time; recycle hands the event back
     * to the platform pool afterwards.
     */
    private static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(event);
        event.setAction(MotionEvent.ACTION_UP);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void showsItsItemsAndATapSelectsOne() {
        RDSNextHorizontalFeedView feed = new RDSNextHorizontalFeedView(RuntimeEnvironment.getApplication());
        feed.setListener(listener);
        List<PlaylistItemDTO> songs = Arrays.asList(song("11", "Primo", "Anna"), song("12", "Secondo", "Bruno"),
                song("13", "Terzo", "Carla"));
        // Items are 300 by 200 pixels. The exact 600 by 400 measure and layout that follow are
        // needed because the view is never attached to a window, and without them the children
        // would have no positions.
        feed.updateWithItems(songs, 300, 200);
        feed.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 600, 400);

        ViewGroup items = feed.findViewById(R.id.listItemsContainer);
        assertEquals(3, items.getChildCount());
        // Items lie end to end: the third starts at 2 × 300 = 600, right where the 600-pixel-wide
        // view ends, so the row of items is wider than the view.
        assertEquals(600, items.getChildAt(2).getLeft());
        assertEquals(300, items.getChildAt(2).getWidth());
        View info = feed.findViewById(R.id.itemContainer);
        // The info panel stays hidden until an item is tapped.
        assertEquals(View.INVISIBLE, info.getVisibility());

        // The view counts a tap only if its up comes within 200 ms of wall-clock time after its
        // down, which a busy machine can miss once; a tap that never counts still fails.
        for (int i = 0; i < 3 && info.getVisibility() != View.VISIBLE; i++) {
            // x = 350 lies between 300 and 600, inside the second item, so the panel should show
            // "Secondo" by "Bruno".
            tap(feed, 350, 100);
        }
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("Secondo", ((TextView) feed.findViewById(R.id.itemTitleTextView)).getText().toString());
        assertEquals("Bruno", ((TextView) feed.findViewById(R.id.itemSubtitleTextView)).getText().toString());

        // The panel buttons pass the tapped song and the wall id "feedItem" to the listener;
        // performClick avoids the timing that touch events depend on.
        feed.findViewById(R.id.itemPlayButton).performClick();
        assertSame(songs.get(1), called);
        feed.findViewById(R.id.itemLikeButton).performClick();
        // Only these two callbacks may have run, in this order; a stop or an extra play would fail
        // the check.
        assertEquals(Arrays.asList("play feedItem", "like feedItem"), calls);
    }

    @Test
    public void adapterRowsReportTheTappedItem() {
        List<PlaylistItemDTO> songs = Arrays.asList(song("21", "Uno", "Dario"), song("22", "Due", "Elena"));
        Object[] tapped = new Object[2];
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication(), LinearLayoutManager.HORIZONTAL, false));
        // Rows are 200 by 150 pixels; the callback stores both the song and the position so the
        // asserts can check each.
        list.setAdapter(new RDSNextFeedAdapter(RuntimeEnvironment.getApplication(), songs, 200, 150, (audio, position) -> {
            tapped[0] = audio;
            tapped[1] = position;
        }));
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 150);

        // At a width of 600 both 200-pixel rows fit, so both are laid out, and the second starts
        // at 1 × 200 = 200.
        assertEquals(2, list.getChildCount());
        assertEquals(200, list.getChildAt(1).getLeft());
        list.getChildAt(1).findViewById(R.id.feedItemImageView).performClick();
        assertSame(songs.get(1), tapped[0]);
        assertEquals(1, tapped[1]);
    }
}
