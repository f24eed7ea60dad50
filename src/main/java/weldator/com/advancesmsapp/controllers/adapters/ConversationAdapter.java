/*
 * Shows one conversation's messages as sent or received rows in a RecyclerView. Each
 * ContactConversation's view type picks the layout in onCreateViewHolder. onBindViewHolder hands
 * the position to a SentHolder or a ReceivedHolder, and each reads dataList directly. Sent rows
 * report plain taps and retry taps to the SmsClick callback by adapter position.
 */
package weldator.com.advancesmsapp.controllers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import weldator.com.R;
import weldator.com.advancesmsapp.modal.ContactConversation;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Plain static ints compared with each item's getViewType: 0 means sent and 1 means received.
     */
    public static int SENT_VIEW = 0;
    public static int RECEIVED_VIEW = 1;
    private List<ContactConversation> dataList;
    private LayoutInflater inflater;
    private SmsClick smsClick;

    public ConversationAdapter(Context context, List<ContactConversation> dataList, SmsClick smsClick) {
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
        this.smsClick = smsClick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any type other than 0 or 1 falls back to the sent layout, so such rows bind as sent
        // messages.
        if (viewType == SENT_VIEW)
            return new SentHolder(inflater.inflate(R.layout.layout_sent_sms, parent, false));
        else if (viewType == RECEIVED_VIEW)
            return new ReceivedHolder(inflater.inflate(R.layout.layout_receieved_sms, parent, false));
        else
            return new SentHolder(inflater.inflate(R.layout.layout_sent_sms, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return dataList.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Only SentHolder and ReceivedHolder are ever created, so a holder that is not a
        // SentHolder is a ReceivedHolder and the cast holds.
        if (holder instanceof SentHolder)
            ((SentHolder) holder).onBindUI(position);
        else
            ((ReceivedHolder) holder).onBindUI(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class ReceivedHolder extends RecyclerView.ViewHolder {

        private TextView receivedSMSBody, receivedSMSTime, receivedSMSSim;

        ReceivedHolder(@NonNull View itemView) {
            super(itemView);

            receivedSMSBody = itemView.findViewById(R.id.receivedSMSBody);
            receivedSMSTime = itemView.findViewById(R.id.receivedSMSTime);
            receivedSMSSim = itemView.findViewById(R.id.receivedSMSSim);
        }

        void onBindUI(int position) {

            receivedSMSBody.setText(dataList.get(position).getBody());
            receivedSMSTime.setText(dataList.get(position).getTime());
            // For received rows getSim holds the SIM label; sent rows reuse the same field as
            // their status text.
            receivedSMSSim.setText(dataList.get(position).getSim());
        }
    }

    class SentHolder extends RecyclerView.ViewHolder {

        private TextView sentSMSBody, sentSMSTime, sentSMSStatus;
        private ImageView failedIcon;

        SentHolder(@NonNull View itemView) {
            super(itemView);

            sentSMSBody = itemView.findViewById(R.id.sentSMSBody);
            sentSMSTime = itemView.findViewById(R.id.sentSMSTime);
            sentSMSStatus = itemView.findViewById(R.id.sentSMSStatus);
            failedIcon = itemView.findViewById(R.id.failedIcon);
        }

        void onBindUI(int position) {

            // The position is captured at bind time, so the callback gets the index this row had
            // when it was last bound.
            itemView.setOnClickListener(v -> smsClick.onSmsClick(position));

            sentSMSBody.setText(dataList.get(position).getBody());
            sentSMSTime.setText(dataList.get(position).getTime());

            // Only the exact string "Failed" shows the retry icon; "failed" or any other status
            // hides it. A null value throws here, so sent items need a non-null status.
            if (dataList.get(position).getSim().equals("Failed"))
                failedIcon.setVisibility(View.VISIBLE);
            else
                failedIcon.setVisibility(View.GONE);
            sentSMSStatus.setText(dataList.get(position).getSim());
            // The retry listener is set on every bind, even while the icon is GONE and so cannot
            // be tapped.
            failedIcon.setOnClickListener(v -> smsClick.onRetry(position));
        }
    }

    public interface SmsClick {
        void onSmsClick(int position);

        void onRetry(int position);
    }
}
