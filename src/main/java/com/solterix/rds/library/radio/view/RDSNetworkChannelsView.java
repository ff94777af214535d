package com.solterix.rds.library.radio.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solterix.rds.library.model.MusicLogDTO;
import com.solterix.rds.library.model.RDSNetworkChannelDTO;
import com.solterix.rds.library.model.SingleAudioDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the network's channels. Each row shows the channel's name, its previous, current and
 * next song once it is selected, a play/pause button and a button that opens the channel's app,
 * or installs it when missing. A tap on a row selects the channel. The channel the user comes
 * from starts selected.
 */
public class RDSNetworkChannelsView extends LinearLayout {

    public interface RDSNetworkChannelsListener {
        void onSelectedChannel(RDSNetworkChannelDTO channel);
        void onSelectedChannelPlayPause(SingleAudioDTO singleAudio);
        void onOpenChannel(String channelId);
        void onDownloadChannel(String channelId);
        void onClose();
    }

    private static final int BACKGROUND_COLOR = Color.BLACK;
    private static final int SELECTED_BACKGROUND_COLOR = Color.DKGRAY;

    /** One channel's row, with the audio item that stands for its stream. */
    private static class ChannelRow {
        RDSNetworkChannelDTO channel;
        SingleAudioDTO audio;
        View rowView;
        TextView[] songTextViews = new TextView[3]; // previous, current, next
        ImageButton playPauseButton;
    }

    private RDSNetworkChannelsListener listener;
    private LinearLayout listContainer;
    private final List<ChannelRow> rows = new ArrayList<ChannelRow>();
    private boolean loaded;
    private boolean downloadRequested;

    public RDSNetworkChannelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(BACKGROUND_COLOR);

        ImageButton closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.END;
        addView(closeButton, closeParams);

        ScrollView scrollView = new ScrollView(context);
        listContainer = new LinearLayout(context);
        listContainer.setOrientation(VERTICAL);
        scrollView.addView(listContainer);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setListener(RDSNetworkChannelsListener listener) {
        this.listener = listener;
    }

    /**
     * True when the list must be asked for again: the last load failed, or the user went to
     * install a channel's app, whose button then has to open it.
     */
    public boolean needToRefresh() {
        return !loaded || downloadRequested;
    }

    /**
     * Lists the channels; null means the load failed and leaves the list empty. The channel whose
     * id is sourceId is selected.
     */
    public void updateWithChannels(List<RDSNetworkChannelDTO> channels, String sourceId) {
        rows.clear();
        listContainer.removeAllViews();
        loaded = channels != null;
        downloadRequested = false;
        if (channels == null) {
            return;
        }
        ChannelRow sourceRow = null;
        for (RDSNetworkChannelDTO channel : channels) {
            ChannelRow row = createRow(channel);
            rows.add(row);
            listContainer.addView(row.rowView);
            if (sourceId != null && sourceId.equals(channel.getAppID())) {
                sourceRow = row;
            }
        }
        if (sourceRow != null) {
            selectRow(sourceRow);
        }
    }

    /**
     * Shows the channel's previous, current and next song ("artist - title") under its row, one
     * line each; a null song hides its line.
     */
    public void updateWithCurrentSong(MusicLogDTO currentSong, MusicLogDTO previousSong, MusicLogDTO nextSong, String channelId) {
        ChannelRow row = findRow(channelId);
        if (row == null) {
            return;
        }
        MusicLogDTO[] songs = {previousSong, currentSong, nextSong};
        for (int i = 0; i < songs.length; i++) {
            if (songs[i] != null) {
                String artist = songs[i].getMusic_log_artist();
                String title = songs[i].getMusic_log_title();
                row.songTextViews[i].setText(artist != null && artist.length() > 0 ? artist + " - " + title : title);
                row.songTextViews[i].setVisibility(VISIBLE);
            } else {
                row.songTextViews[i].setVisibility(GONE);
            }
        }
    }

    /**
     * The audio item that plays the channel's stream. A listed channel always gives the same item,
     * so the playing state stays with it.
     */
    public SingleAudioDTO singleAudioFromChannel(RDSNetworkChannelDTO channel) {
        ChannelRow row = findRow(channel.getAppID());
        return row != null ? row.audio : newAudio(channel);
    }

    /**
     * Marks the channel of the given audio as playing when the audio is, and every other channel
     * as stopped, since one stream plays at a time.
     */
    public void updatePlayingStatus(SingleAudioDTO singleAudio) {
        for (ChannelRow row : rows) {
            boolean playing = singleAudio != null && singleAudio.isPlaying()
                    && row.audio.getObjId() != null && row.audio.getObjId().equals(singleAudio.getObjId());
            row.audio.setPlaying(playing);
            row.playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    private ChannelRow createRow(RDSNetworkChannelDTO channel) {
        Context context = getContext();
        final ChannelRow row = new ChannelRow();
        row.channel = channel;
        row.audio = newAudio(channel);

        LinearLayout rowView = new LinearLayout(context);
        rowView.setOrientation(VERTICAL);
        rowView.setBackgroundColor(BACKGROUND_COLOR);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        rowView.setPadding(padding, padding, padding, padding);
        rowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRow(row);
            }
        });

        LinearLayout topLine = new LinearLayout(context);
        topLine.setOrientation(HORIZONTAL);
        topLine.setGravity(Gravity.CENTER_VERTICAL);

        TextView nameTextView = new TextView(context);
        nameTextView.setText(channel.getNome());
        nameTextView.setTextColor(Color.WHITE);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        topLine.addView(nameTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        row.playPauseButton = new ImageButton(context);
        row.playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        row.playPauseButton.setBackgroundColor(Color.TRANSPARENT);
        row.playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectedChannelPlayPause(row.audio);
                }
            }
        });
        topLine.addView(row.playPauseButton);

        // The app is installed when the system can launch it.
        final boolean installed = channel.getAppID() != null
                && context.getPackageManager().getLaunchIntentForPackage(channel.getAppID()) != null;
        ImageButton appButton = new ImageButton(context);
        appButton.setImageResource(installed ? android.R.drawable.ic_menu_send : android.R.drawable.stat_sys_download);
        appButton.setBackgroundColor(Color.TRANSPARENT);
        appButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (installed) {
                    listener.onOpenChannel(row.channel.getAppID());
                } else {
                    downloadRequested = true;
                    listener.onDownloadChannel(row.channel.getAppID());
                }
            }
        });
        topLine.addView(appButton);
        rowView.addView(topLine);

        for (int i = 0; i < row.songTextViews.length; i++) {
            row.songTextViews[i] = new TextView(context);
            row.songTextViews[i].setTextColor(i == 1 ? Color.LTGRAY : Color.GRAY);
            row.songTextViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            row.songTextViews[i].setVisibility(GONE);
            rowView.addView(row.songTextViews[i]);
        }

        row.rowView = rowView;
        return row;
    }

    private static SingleAudioDTO newAudio(RDSNetworkChannelDTO channel) {
        SingleAudioDTO audio = new SingleAudioDTO();
        audio.setObjId(channel.getAppID());
        audio.setObjUrl(channel.getStreamUrl());
        return audio;
    }

    private void selectRow(ChannelRow selected) {
        for (ChannelRow row : rows) {
            row.rowView.setBackgroundColor(row == selected ? SELECTED_BACKGROUND_COLOR : BACKGROUND_COLOR);
            if (row != selected) {
                for (TextView songTextView : row.songTextViews) {
                    songTextView.setVisibility(GONE);
                }
            }
        }
        if (listener != null) {
            listener.onSelectedChannel(selected.channel);
        }
    }

    private ChannelRow findRow(String channelId) {
        for (ChannelRow row : rows) {
            if (channelId != null && channelId.equals(row.channel.getAppID())) {
                return row;
            }
        }
        return null;
    }
}
