/*
 * Lists the notification history and lets the user delete single entries or mark them all as read.
 * startUp shows a loading indicator and requests the history, and onDMNotifHistory hides it and
 * pushes the received list into an adapter created on first use. A row's delete tap reaches the
 * data manager through the item listener, and the deletion callback then reloads the whole list.
 * The read button appears when the status callback reports unread notifications or when a new
 * notification arrives, and it hides once pressed.
 */
package it.rds.rdsnext.mobile.notifiche;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solterix.rds.library.api.response.NotifHistoryResponse;
import com.solterix.rds.library.api.response.NotificationStatusResponse;
import com.solterix.rds.library.model.NotificationDTO;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.RDSNextUtil;
import it.rds.rdsnext.mobile.common.ui.RDSNextActivity;

import java.util.List;

public class RDSNextNotifHistoryActivity extends RDSNextActivity implements RDSNextNotificationItemView.RDSNextNotificationItemListener {

    private TextView sectionTitleTextView;
    private Button readHistoryButton;
    private ListView historyListView;

    /**
     * Stays null until a non-null history response arrives, and a later null response does not
     * clear it.
     */
    private List<NotificationDTO> currentHistory = null;
    private RDSNextNotificationAdapter notificationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_history);
        pageTitle = "Notifiche";
    }

    @Override
    protected void lookupUI() {
        super.lookupUI();
        if(sectionTitleTextView == null) sectionTitleTextView = (TextView)findViewById(R.id.sectionTitleTextView);
        if(readHistoryButton == null) readHistoryButton = (Button)findViewById(R.id.readHistoryButton);
        if(historyListView == null) historyListView = (ListView)findViewById(R.id.historyListView);

        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 16, sectionTitleTextView);
        RDSNextUtil.setTextFont(RDSNextUtil.FontStyle.FONT_BOLD, false, 12, readHistoryButton);

        readHistoryButton.setOnClickListener(readHistoryButtonListener);
    }

    @Override
    protected void startUp() {
        super.startUp();
        updateNavigationBar(false, 0);
        updateMenuBarWithSelectedButton(-1);
        showLoading();
        getDataManager().getNotifHistory();
    }

    @Override
    public void onDMNotifHistory(NotifHistoryResponse response) {
        super.onDMNotifHistory(response);
        hideLoading();
        // With a null response the previous list is kept, so the screen keeps showing the old
        // data.
        if(response != null){
            currentHistory = response.getReceived();
        }
        // The adapter is built on the first response, even if the list is still null, in which
        // case it reports zero rows; later responses only swap its dataset.
        if(notificationAdapter == null) {
            notificationAdapter = new RDSNextNotificationAdapter(this, currentHistory, this);
            historyListView.setAdapter(notificationAdapter);
        }
        notificationAdapter.updateDataset(currentHistory);
    }

    @Override
    public void onRDSNextNotificationItemDelete(NotificationDTO item) {
        if(item != null) getDataManager().deleteNotifFromHistory(item, false);
    }

    @Override
    public void onDMNotifHistoryDeleted(boolean success) {
        // The list is reloaded whatever the success flag says, so a failed delete simply redraws
        // the unchanged history.
        super.onDMNotifHistoryDeleted(success);
        showLoading();
        getDataManager().getNotifHistory();
    }

    @Override
    protected void showNotificationView(String messaggio) {
        showLoading();
        getDataManager().getNotifHistory();
        readHistoryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDMNotificationStatus(NotificationStatusResponse response) {
        super.onDMNotificationStatus(response);
        if(response != null && response.getNotificheToRead() > 0){
            readHistoryButton.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the button's space reserved in the layout.
            readHistoryButton.setVisibility(View.INVISIBLE);
        }
    }

    private View.OnClickListener readHistoryButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button and the navigation badge are reset straight away, without waiting for any
            // reply from the data manager.
            getDataManager().readNotifHistory();
            if(navigationBarView != null) navigationBarView.updateUIWithNotifBadge(0);
            readHistoryButton.setVisibility(View.INVISIBLE);
        }
    };
}
