/*
 * Builds a settings screen whose controls read and write values on the shared settings object
 * returned by getDataManager().getSettings(). The controls cover streaming quality, radio and game
 * notifications, and two notification time bands. lookupUI finds each view the first time it is
 * null and attaches its listener, and startUp then copies the stored values into the controls and
 * requests the contact list. The toggles save at once through updateSettings, while the two range
 * bars only refresh their labels and are saved by saveFasce from onStop. getValueFromTime and
 * getTimeFromValue convert between stored "HH:mm" strings and bar positions.
 */
package it.rds.rdsnext.mobile.notifiche;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solterix.rds.library.model.RDSContactDTO;
import com.solterix.rds.library.model.RDSWebRequestDTO;
import com.solterix.rds.library.util.ActionIntentUtil;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.RDSNextUtil;
import it.rds.rdsnext.mobile.common.manager.RDSNextTrackerManager;
import it.rds.rdsnext.mobile.common.ui.RDSNextActivity;
import it.rds.rdsnext.mobile.web.RDSNextWebActivity;

import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * Holds no model state of its own: every setting lives in the data manager's settings object, and
 * the fields below are only cached view references filled by lookupUI.
 */
public class RDSNextNotificheActivity extends RDSNextActivity {

    private TextView settingsTitleTextView;
    private TextView settingsVideoQualityTextView;
    private TextView settingsVideoQualityDescTextView;
    private ToggleButton settingsVideoQualityTB;

    private TextView notificheTitleTextView;
    private TextView settingsNotificheRadioTextview;
    private TextView settingsNotificheGiochiTextview;
    private TextView settingsNotificheRadioDescTextView;
    private TextView settingsNotificheGiochiDescTextView;
    private ToggleButton settingsNotificheTB;
    private ToggleButton settingsNotificheGiochiTB;

    private TextView settingsNotificheFasciaTextView;
    private TextView settingsNotificheFasciaDescTextView;

    /**
     * Widgets for the first time band, which are the range bar and the labels that show its start
     * and end as "HH:mm" text.
     */
    private TextView settingsNotificheFascia1DescTextView;
    private RangeSeekBar settingsNotificheFascia1SeekBar;
    private TextView settingsNotificheFascia1StartValueTextView;
    private TextView settingsNotificheFascia1EndValueTextView;

    /**
     * Widgets for the second time band, handled the same way as the first through their own
     * listener.
     */
    private TextView settingsNotificheFascia2DescTextView;
    private RangeSeekBar settingsNotificheFascia2SeekBar;
    private TextView settingsNotificheFascia2StartValueTextView;
    private TextView settingsNotificheFascia2EndValueTextView;

    private RelativeLayout contactsContainer;
    private TextView contactsTitleTextView;

    private TextView musictestTitleTextView;
    private TextView musictestyDescTextView;
    private RelativeLayout musictestSubmit;
    private TextView musictestSubmitTextView;

    private TextView settingsCopyrightTextView;
    private TextView settingsTerminiTextView;
    private TextView settingsPrivacyTextView;

    private RelativeLayout settingsPrivacyContainer;
    private TextView settingsPrivacyPolicyTextView;
    private TextView settingsPrivacyPolicyDescTextView;

    /**
     * Only sets the layout and the page title here, so findViewById works only once setContentView
     * has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifiche);
        pageTitle = "Impostazioni";
    }

    /**
     * Each view is looked up and wired only while its field is null, so running this method again
     * does not register duplicate listeners. The fonts of the few title views outside their null
     * checks are set again on every call.
     */
    @Override
    protected void lookupUI() {
        super.lookupUI();
        if (settingsTitleTextView == null) {
            settingsTitleTextView = (TextView) findViewById(R.id.settingsTitleTextView);
        }
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14, settingsTitleTextView);

        if (settingsVideoQualityTextView == null) {
            settingsVideoQualityTextView = (TextView) findViewById(R.id.settingsVideoQualityTextView);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14, settingsVideoQualityTextView);
        }

        if (settingsVideoQualityDescTextView == null) {
            settingsVideoQualityDescTextView = (TextView) findViewById(R.id.settingsVideoQualityDescTextView);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 13, settingsVideoQualityDescTextView);
        }

        // The listener is attached only here, so any setChecked call made after this point can
        // fire it.
        if (settingsVideoQualityTB == null) {
            settingsVideoQualityTB = (ToggleButton) findViewById(R.id.settingsVideoQualityTB);
            settingsVideoQualityTB.setOnCheckedChangeListener(onVideoQualityChangeListener);
        }

        if (notificheTitleTextView == null) {
            notificheTitleTextView = (TextView) findViewById(R.id.notificheTitleTextView);
        }
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14, notificheTitleTextView);

        if (settingsNotificheRadioTextview == null) {
            settingsNotificheRadioTextview = (TextView) findViewById(R.id.settingsNotificheRadioTextview);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14, settingsNotificheRadioTextview);
        }
        if (settingsNotificheGiochiTextview == null) {
            settingsNotificheGiochiTextview = (TextView) findViewById(R.id.settingsNotificheGiochiTextview);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14, settingsNotificheGiochiTextview);
        }

        if (settingsNotificheRadioDescTextView == null) {
            settingsNotificheRadioDescTextView = (TextView) findViewById(R.id.settingsNotificheRadioDescTextView);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 13, settingsNotificheRadioDescTextView);
        }
        if (settingsNotificheGiochiDescTextView == null) {
            settingsNotificheGiochiDescTextView = (TextView) findViewById(R.id.settingsNotificheGiochiDescTextView);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 13, settingsNotificheGiochiDescTextView);
        }

        // Radio and game toggles each get their own listener, and each listener writes one
        // settings flag.
        if (settingsNotificheTB == null) {
            settingsNotificheTB = (ToggleButton) findViewById(R.id.settingsNotificheTB);
            settingsNotificheTB.setOnCheckedChangeListener(onRadioNoficationChangeListener);
        }
        if (settingsNotificheGiochiTB == null) {
            settingsNotificheGiochiTB = (ToggleButton) findViewById(R.id.settingsNotificheGiochiTB);
            settingsNotificheGiochiTB.setOnCheckedChangeListener(onGameNoficationChangeListener);
        }

        if (settingsNotificheFasciaTextView == null) {
            settingsNotificheFasciaTextView = (TextView) findViewById(R.id.settingsNotificheFasciaTextView);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14, settingsNotificheFasciaTextView);
        }

        if (settingsNotificheFasciaDescTextView == null) {
            settingsNotificheFasciaDescTextView = (TextView) findViewById(R.id.settingsNotificheFasciaDescTextView);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 13, settingsNotificheFasciaDescTextView);
        }

        if (settingsNotificheFascia1DescTextView == null) {
            settingsNotificheFascia1DescTextView = (TextView) findViewById(R.id.settingsNotificheFascia1DescTextView);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 13, settingsNotificheFascia1DescTextView);
        }

        // Notify-while-dragging makes the listener fire on every move instead of only on release,
        // so the labels track the thumb live.
        if (settingsNotificheFascia1SeekBar == null) {
            settingsNotificheFascia1SeekBar = (RangeSeekBar) findViewById(R.id.settingsNotificheFascia1SeekBar);
            settingsNotificheFascia1SeekBar.setOnRangeSeekBarChangeListener(onRangeSeekbar1ChangeListener);
            settingsNotificheFascia1SeekBar.setNotifyWhileDragging(true);
        }

        if (settingsNotificheFascia1StartValueTextView == null) {
            settingsNotificheFascia1StartValueTextView = (TextView) findViewById(R.id.settingsNotificheFascia1StartValueTextView);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 13, settingsNotificheFascia1StartValueTextView);
        }
        if (settingsNotificheFascia1EndValueTextView == null) {
            settingsNotificheFascia1EndValueTextView = (TextView) findViewById(R.id.settingsNotificheFascia1EndValueTextView);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 13, settingsNotificheFascia1EndValueTextView);
        }

        if (settingsNotificheFascia2DescTextView == null) {
            settingsNotificheFascia2DescTextView = (TextView) findViewById(R.id.settingsNotificheFascia2DescTextView);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 13, settingsNotificheFascia2DescTextView);
        }

        if (settingsNotificheFascia2SeekBar == null) {
            settingsNotificheFascia2SeekBar = (RangeSeekBar) findViewById(R.id.settingsNotificheFascia2SeekBar);
            settingsNotificheFascia2SeekBar.setOnRangeSeekBarChangeListener(onRangeSeekbar2ChangeListener);
            settingsNotificheFascia2SeekBar.setNotifyWhileDragging(true);
        }

        if (settingsNotificheFascia2StartValueTextView == null) {
            settingsNotificheFascia2StartValueTextView = (TextView) findViewById(R.id.settingsNotificheFascia2StartValueTextView);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 13, settingsNotificheFascia2StartValueTextView);
        }
        if (settingsNotificheFascia2EndValueTextView == null) {
            settingsNotificheFascia2EndValueTextView = (TextView) findViewById(R.id.settingsNotificheFascia2EndValueTextView);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 13, settingsNotificheFascia2EndValueTextView);
        }

        // The container gets no listener here and is filled later by createContacts.
        if (contactsContainer == null) {
            contactsContainer = (RelativeLayout) findViewById(R.id.contactsContainer);
        }
        if (contactsTitleTextView == null) {
            contactsTitleTextView = (TextView) findViewById(R.id.contactsTitleTextView);
        }
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14, contactsTitleTextView);

        if (musictestTitleTextView == null) {
            musictestTitleTextView = (TextView) findViewById(R.id.musictestTitleTextView);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14, musictestTitleTextView);
        }
        if (musictestyDescTextView == null) {
            musictestyDescTextView = (TextView) findViewById(R.id.musictestyDescTextView);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 13, musictestyDescTextView);
        }

        // Tapping the whole row, not only its text, opens the music test page.
        if (musictestSubmit == null) {
            musictestSubmit = (RelativeLayout) findViewById(R.id.musictestSubmit);
            musictestSubmit.setOnClickListener(musictestSubmitListener);
        }

        if (musictestSubmitTextView == null) {
            musictestSubmitTextView = (TextView) findViewById(R.id.musictestSubmitTextView);
        }
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 15, musictestSubmitTextView);

        if (settingsCopyrightTextView == null) {
            settingsCopyrightTextView = (TextView) findViewById(R.id.settingsCopyrightTextView);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_LIGHT, false, 13, settingsCopyrightTextView);
        }

        if (settingsTerminiTextView == null) {
            settingsTerminiTextView = (TextView) findViewById(R.id.settingsTerminiTextView);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_LIGHT, false, 13, settingsTerminiTextView);
            // Opens the terms document in an external viewer through the application context. Any
            // exception is swallowed, so a failed open leaves the screen unchanged with no
            // message.
            settingsTerminiTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ActionIntentUtil.openWebUrl(RDSNextNotificheActivity.this.getApplicationContext(), "https://docs.example/web/web-site/doc/app/terms.pdf");
                    } catch (Exception exp) {
                    }
                }
            });
        }

        if (settingsPrivacyTextView == null) {
            settingsPrivacyTextView = (TextView) findViewById(R.id.settingsPrivacyTextView);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_LIGHT, false, 13, settingsPrivacyTextView);
            // Same pattern as the terms link, for the privacy document.
            settingsPrivacyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ActionIntentUtil.openWebUrl(RDSNextNotificheActivity.this.getApplicationContext(), "https://docs.example/web/web-site/doc/app/privacy.pdf");
                    } catch (Exception exp) {
                    }
                }
            });
        }

        if (settingsPrivacyContainer == null) {
            settingsPrivacyContainer = (RelativeLayout) findViewById(R.id.settingsPrivacyContainer);
            // This container opens the privacy preferences through openPrivacyDialog rather than a
            // URL, unlike the privacy text link above.
            settingsPrivacyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPrivacyDialog();
                }
            });

        }
        if (settingsPrivacyPolicyTextView == null) {
            settingsPrivacyPolicyTextView = (TextView) findViewById(R.id.settingsPrivacyPolicyTextView);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 14, settingsPrivacyPolicyTextView);
        }
        if (settingsPrivacyPolicyDescTextView == null) {
            settingsPrivacyPolicyDescTextView = (TextView) findViewById(R.id.settingsPrivacyPolicyDescTextView);
            RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_REGULAR, false, 13, settingsPrivacyPolicyDescTextView);
        }
    }

    /**
     * Pushes the stored settings into the controls. It uses settingsVideoQualityTB and the two
     * toggles without null checks, so those must already have been looked up. If a listener is
     * already attached, setChecked fires it only when the state changes, and the listener writes
     * the same value back and calls updateSettings.
     */
    @Override
    protected void startUp() {
        super.startUp();
        updateNavigationBar(false, 0);
        updateMenuBarWithSelectedButton(3);
        // The quality toggle is inverted: checked means the low-quality setting is false, so a
        // stored low setting of true shows the toggle off.
        if (getDataManager().getSettings().getStreamingQualityLowSetting()) {
            settingsVideoQualityTB.setChecked(false);
        } else {
            settingsVideoQualityTB.setChecked(true);
        }

        if (getDataManager().getSettings().getRadioNotificationSetting()) {
            settingsNotificheTB.setChecked(true);
        } else {
            settingsNotificheTB.setChecked(false);
        }

        if (getDataManager().getSettings().getGameNotificationSetting()) {
            settingsNotificheGiochiTB.setChecked(true);
        } else {
            settingsNotificheGiochiTB.setChecked(false);
        }

        // The band limits are stored as "HH:mm" strings, and each is both placed on its bar as a
        // position and shown as text in its label.
        String fascia1Start = getDataManager().getSettings().getFascia1StartNotificationSetting();
        String fascia1End = getDataManager().getSettings().getFascia1EndNotificationSetting();
        String fascia2Start = getDataManager().getSettings().getFascia2StartNotificationSetting();
        String fascia2End = getDataManager().getSettings().getFascia2EndNotificationSetting();

        // The labels show the stored strings as they are, while the bar gets the converted
        // position. A stored "07:15" shows as 07:15 even though the bar sits at position 30, which
        // saveFasce would later write back as "07:00".
        if (settingsNotificheFascia1SeekBar != null) {
            settingsNotificheFascia1SeekBar.setSelectedMinValue(getValueFromTime(fascia1Start));
            settingsNotificheFascia1SeekBar.setSelectedMaxValue(getValueFromTime(fascia1End));
        }
        if (settingsNotificheFascia1StartValueTextView != null) {
            settingsNotificheFascia1StartValueTextView.setText(fascia1Start);
        }
        if (settingsNotificheFascia1EndValueTextView != null) {
            settingsNotificheFascia1EndValueTextView.setText(fascia1End);
        }

        if (settingsNotificheFascia2SeekBar != null) {
            settingsNotificheFascia2SeekBar.setSelectedMinValue(getValueFromTime(fascia2Start));
            settingsNotificheFascia2SeekBar.setSelectedMaxValue(getValueFromTime(fascia2End));
        }
        if (settingsNotificheFascia2StartValueTextView != null) {
            settingsNotificheFascia2StartValueTextView.setText(fascia2Start);
        }
        if (settingsNotificheFascia2EndValueTextView != null) {
            settingsNotificheFascia2EndValueTextView.setText(fascia2End);
        }

        // Requests the contacts; the rows are built by createContacts when onDMContacts is invoked
        // with the list.
        getDataManager().getContacts();
    }

    /**
     * Data-manager callback whose only job is to hand the received list to createContacts, which
     * rebuilds the container from scratch.
     */
    @Override
    public void onDMContacts(List<RDSContactDTO> contactList) {
        createContacts(contactList);
    }

    /**
     * The time bands are saved here rather than while dragging, so a band change that never
     * reaches onStop is not stored.
     */
    @Override
    protected void onStop() {
        // Runs before super.onStop so the settings are written while the bars still hold the
        // user's positions.
        saveFasce();

        super.onStop();
    }

    /**
     * Stores the negation of the toggle state as the low-quality flag and persists it at once.
     * Reading settingsVideoQualityTB gives the same value as isChecked, because this listener is
     * attached only to that button.
     */
    private CompoundButton.OnCheckedChangeListener onVideoQualityChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            getDataManager().getSettings().setStreamingQualityLowSetting(!settingsVideoQualityTB.isChecked());
            getDataManager().updateSettings();
        }
    };

    /**
     * Copies the radio toggle state straight into the settings and calls updateSettings on every
     * change.
     */
    private CompoundButton.OnCheckedChangeListener onRadioNoficationChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            getDataManager().getSettings().setRadioNotificationSetting(settingsNotificheTB.isChecked());
            getDataManager().updateSettings();
        }
    };

    /**
     * Same as the radio listener, for the game notification flag.
     */
    private CompoundButton.OnCheckedChangeListener onGameNoficationChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            getDataManager().getSettings().setGameNotificationSetting(settingsNotificheGiochiTB.isChecked());
            getDataManager().updateSettings();
        }
    };

    /**
     * Only reformats the first band's labels from the bar positions. Nothing is written to the
     * settings until saveFasce runs.
     */
    private RangeSeekBar.OnRangeSeekBarChangeListener onRangeSeekbar1ChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Integer minValue, Integer maxValue) {
            // Unboxing assumes the bar reports non-null Integer values, which holds for the
            // Integer-typed bar this listener is declared for.
            int min = minValue;
            int max = maxValue;
            if (settingsNotificheFascia1StartValueTextView != null) {
                settingsNotificheFascia1StartValueTextView.setText(getTimeFromValue(min));
            }
            if (settingsNotificheFascia1EndValueTextView != null) {
                settingsNotificheFascia1EndValueTextView.setText(getTimeFromValue(max));
            }
        }
    };

    // Maps a 0-100 seek bar value to an "HH:mm" time in 30-minute steps.
    private String getTimeFromValue(int value) {
        // Any value of 99 or more is treated as end of day, so position 99 gives "23:59", not
        // "23:30".
        if (value < 99) {
            // A day has 48 half-hour slots, so the position is scaled by 0.48 and rounded.
            // Position 50 gives 24.0, so 24 slots, 720 minutes and "12:00". Position 98 gives
            // 47.04, rounded to 47 slots, 1410 minutes and "23:30". Position 1 gives 0.48, rounded
            // to 0, so "00:00".
            double fascie30Minuti = ((48.0 / 100.0) * value);
            int fascie = (int) Math.round(fascie30Minuti);
            int fasciaMinuti = fascie * 30;
            // The division is already integer division, so the round has nothing to round. For
            // example, 1410 minutes gives 23 hours, and 1410 % 60 gives 30 minutes.
            int oraStart = Math.round(fasciaMinuti / 60);
            int minutoStart = fasciaMinuti % 60;
            StringBuffer buffer = new StringBuffer();
            // Zero-pads both parts so each result is exactly five characters, like "07:30", which
            // getValueFromTime can parse back.
            if (oraStart < 10) {
                buffer.append("0");
            }
            buffer.append(oraStart);
            buffer.append(":");
            if (minutoStart < 10) {
                buffer.append("0");
            }
            buffer.append(minutoStart);
            return buffer.toString();
        } else {
            return "23:59";
        }

    }

    // Maps an "HH:mm" time to its 0-100 position within the day.
    private int getValueFromTime(String time) {
        // Returns 0 for null input, for text that does not split into exactly two parts (such as
        // "12:00:00"), or for non-numeric parts. Each of these puts the thumb at the start of the
        // bar.
        int value = 0;
        try {
            if (time != null) {
                String[] list = time.split(":");
                // Requires exactly one colon. A string with no colon yields one part, so the
                // method returns 0.
                if (list != null && list.length == 2) {
                    int oraStart = Integer.parseInt(list[0]);
                    int minutoStart = Integer.parseInt(list[1]);
                    int totaleMinuti = oraStart * 60 + minutoStart;
                    // The result is the fraction of a 1440-minute day, scaled to 100 and
                    // truncated. "12:00" gives 720/1440 = 0.5, so 50. "23:59" gives 0.9993, so 99,
                    // which getTimeFromValue turns back into "23:59". "23:30" gives 97, which
                    // converts back to 47 slots and "23:30", so half-hour values survive the round
                    // trip.
                    double rapportoTotaleMinuti = totaleMinuti / 1440.0;
                    value = (int) (rapportoTotaleMinuti * 100.0);
                }
            }
        } catch (Exception exp) {
            // Parse failures are logged and the method falls through to return the initial 0.
            Log.e("RDSNextActivity", exp.getMessage());
        }

        return value;
    }

    /**
     * Mirror of the first band's listener, bound to the second band's labels.
     */
    private RangeSeekBar.OnRangeSeekBarChangeListener onRangeSeekbar2ChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Integer minValue, Integer maxValue) {
            int min = minValue;
            int max = maxValue;
            if (settingsNotificheFascia2StartValueTextView != null) {
                settingsNotificheFascia2StartValueTextView.setText(getTimeFromValue(min));
            }
            if (settingsNotificheFascia2EndValueTextView != null) {
                settingsNotificheFascia2EndValueTextView.setText(getTimeFromValue(max));
            }
        }
    };

    /**
     * Converts each bar's current positions back to "HH:mm" through getTimeFromValue, so saved
     * times are always snapped to half hours or "23:59". A band whose bar was never looked up
     * keeps its previously stored strings.
     */
    private void saveFasce() {
        if (settingsNotificheFascia1SeekBar != null) {
            int min = settingsNotificheFascia1SeekBar.getSelectedMinValue().intValue();
            int max = settingsNotificheFascia1SeekBar.getSelectedMaxValue().intValue();
            String start = getTimeFromValue(min);
            String end = getTimeFromValue(max);
            getDataManager().getSettings().setFascia1StartNotificationSetting(start);
            getDataManager().getSettings().setFascia1EndNotificationSetting(end);
        }
        if (settingsNotificheFascia2SeekBar != null) {
            int min = settingsNotificheFascia2SeekBar.getSelectedMinValue().intValue();
            int max = settingsNotificheFascia2SeekBar.getSelectedMaxValue().intValue();
            String start = getTimeFromValue(min);
            String end = getTimeFromValue(max);
            getDataManager().getSettings().setFascia2StartNotificationSetting(start);
            getDataManager().getSettings().setFascia2EndNotificationSetting(end);
        }
        // Called once after both bands are set, so the two bands are saved together.
        getDataManager().updateSettings();
    }

    /**
     * Rebuilds the contact rows inside a RelativeLayout, stacking each row under the previous one
     * by view id. A null or empty list leaves the container empty.
     */
    private void createContacts(List<RDSContactDTO> contacts) {
        if (contactsContainer != null) {
            int previousId = 0;
            // Clearing first means repeated callbacks replace the rows instead of appending
            // duplicates.
            contactsContainer.removeAllViews();
            if (contacts != null && contacts.size() > 0) {
                int size = contacts.size();
                for (int i = 0; i < size; i++) {
                    RDSContactDTO item = contacts.get(i);
                    if (item != null) {
                        RDSNextContactView itemView = new RDSNextContactView(this);
                        // View.generateViewId never returns 0, so 0 can serve as the
                        // no-previous-row marker in previousId.
                        itemView.setId(View.generateViewId());
                        // Every row gets the same fixed pixel height from the dimension resource,
                        // and its width fills the container.
                        int itemHeight = getResources().getDimensionPixelSize(R.dimen.settings_contact_height);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
                        layoutParams.setMargins(0, 0, 0, 0);
                        // The first row has no rule and sits at the top. Null items are skipped
                        // without breaking the chain, since previousId only advances for rows
                        // actually added.
                        if (previousId != 0) {
                            layoutParams.addRule(RelativeLayout.BELOW, previousId);
                        }
                        itemView.setLayoutParams(layoutParams);
                        itemView.updateItem(item);
                        contactsContainer.addView(itemView);
                        previousId = itemView.getId();
                    }
                }
            }
        }
    }

    /**
     * Listener attached to the music test row in lookupUI.
     */
    private View.OnClickListener musictestSubmitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startMyMusicTest();
        }
    };

    /**
     * Opens the music test page inside the app's own web activity rather than an external browser.
     */
    private void startMyMusicTest() {
        Intent intent = new Intent(this, RDSNextWebActivity.class);
        RDSWebRequestDTO dto = new RDSWebRequestDTO();
        dto.setUrl("http://musictest.example/");
        // The web activity has to read the request under the same "webRequest" key, so renaming it
        // here alone would break the hand-off.
        intent.putExtra("webRequest", dto);
        startActivity(intent);
    }

    /**
     * Delegates to the tracker manager singleton obtained with the Application, passing this
     * activity as the host for the preferences screen.
     */
    private void openPrivacyDialog() {
        RDSNextTrackerManager.getInstance(getApplication()).openGartetroPreferences(this);
    }
}
