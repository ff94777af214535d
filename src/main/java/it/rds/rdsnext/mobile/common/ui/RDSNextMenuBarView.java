/*
 * Menu bar with four section buttons and a play/pause button, each click forwarded to its own
 * RDSNextMenuBarListener method. The owner drives the bar's look from outside:
 * updateWithSelectedButton marks the active section, and updateWithStreamState swaps the
 * play/pause icon to match the player state. Clicks are ignored until a listener is set.
 */
package it.rds.rdsnext.mobile.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.solterix.rds.library.media.service.RDSMediaService;

import it.rds.rdsnext.mobile.R;

public class RDSNextMenuBarView extends RelativeLayout {

    private ImageButton homeButton;
    private ImageButton notificheButton;
    private ImageButton palinsestoButton;
    private ImageButton postButton;
    private ImageButton playpauseButton;

    private RDSNextMenuBarListener listener;

    public RDSNextMenuBarView(Context context) {
        super(context);
        this.initView(context);
    }

    public RDSNextMenuBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public RDSNextMenuBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    /**
     * Inflates the layout into this view and wires each button to its own click listener; every
     * constructor calls it.
     */
    public void initView(Context context) {

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(infService);
        View rootView = inflater.inflate(R.layout.menubar_view, this, true);

        homeButton = (ImageButton) rootView.findViewById(R.id.homeButton);
        postButton = (ImageButton) rootView.findViewById(R.id.postButton);
        palinsestoButton = (ImageButton) rootView.findViewById(R.id.palinsestoButton);
        notificheButton = (ImageButton) rootView.findViewById(R.id.notificheButton);
        playpauseButton = (ImageButton) rootView.findViewById(R.id.playpauseButton);

        homeButton.setOnClickListener(homeButtonListener);
        postButton.setOnClickListener(postButtonListener);
        palinsestoButton.setOnClickListener(palinsestoButtonListener);
        notificheButton.setOnClickListener(notificheButtonListener);
        playpauseButton.setOnClickListener(playpauseButtonListener);
    }

    /**
     * PLAY shows the pause icon and STOP shows the play icon, so the button offers the opposite
     * action. BUFFERING and any other state keep the current icon.
     */
    public void updateWithStreamState(RDSMediaService.MusicPlayerState state) {

        if (state == RDSMediaService.MusicPlayerState.PLAY) {
            if (playpauseButton != null)
                playpauseButton.setImageResource(R.drawable.pausa);
        }
        else if (state == RDSMediaService.MusicPlayerState.BUFFERING) {
            // the current icon is kept while buffering
        }
        else if (state == RDSMediaService.MusicPlayerState.STOP) {
            if (playpauseButton != null)
                playpauseButton.setImageResource(R.drawable.play);
        }
    }

    /**
     * Clears the selection of the four section buttons, then selects one: 0 home, 1 palinsesto, 2
     * post, 3 notifiche. The index order differs from the order of the fields. Any other index,
     * such as -1, leaves no button selected. The play/pause button is not touched here.
     */
    public void updateWithSelectedButton(int index) {

        homeButton.setSelected(false);
        postButton.setSelected(false);
        palinsestoButton.setSelected(false);
        notificheButton.setSelected(false);

        switch (index) {
            case 0:
                homeButton.setSelected(true);
                break;
            case 1:
                palinsestoButton.setSelected(true);
                break;
            case 2:
                postButton.setSelected(true);
                break;
            case 3:
                notificheButton.setSelected(true);
                break;
        }
    }


    public void setListener(RDSNextMenuBarListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks fired by the five buttons, one method per button, each with no arguments.
     */
    public interface RDSNextMenuBarListener {
        public void onMenuBarHome();
        public void onMenuBarPost();
        public void onMenuBarPalinsesto();
        public void onMenuBarNotifiche();
        public void onMenuBarPlayPause();
    }


    /**
     * Each click listener below calls the matching interface method only when a listener is set.
     */
    private View.OnClickListener homeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onMenuBarHome();
            }
        }
    };

    private View.OnClickListener postButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onMenuBarPost();
            }
        }
    };

    private View.OnClickListener palinsestoButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onMenuBarPalinsesto();
            }
        }
    };

    private View.OnClickListener notificheButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onMenuBarNotifiche();
            }
        }
    };

    private View.OnClickListener playpauseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onMenuBarPlayPause();
            }
        }
    };
}
