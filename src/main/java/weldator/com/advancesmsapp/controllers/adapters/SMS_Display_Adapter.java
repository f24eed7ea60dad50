/*
 * Lists conversations as rows with a shortened last message, the contact's name or number, a time
 * and an avatar image loaded through Glide. searchList swaps the whole backing list and refreshes
 * every row. Each Holder reads dataList by position when bound. It reports taps and long presses
 * to the SmsClickCallBack with that Conversation_Item.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;

import weldator.com.R;
import weldator.com.advancesmsapp.modal.Conversation_Item;

public class SMS_Display_Adapter extends RecyclerView.Adapter<SMS_Display_Adapter.Holder> {

    private List<Conversation_Item> dataList;
    private SmsClickCallBack itemClick;
    private LayoutInflater inflater;

    private RequestManager glide;

    public SMS_Display_Adapter(Context context, SmsClickCallBack callBack, List<Conversation_Item> dataList) {
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
        itemClick = callBack;

        glide = Glide.with(context);
    }

    public void searchList(List<Conversation_Item> dataList) {

        // The new list replaces the old reference instead of being merged, and the full notify
        // rebinds every row.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.custom_sms_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.onBindUI(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        private TextView message, time, sender;
        private ImageView imageView;

        Holder(@NonNull View view) {
            super(view);

            time = view.findViewById(R.id.custom_sms_layout_time_id);
            message = view.findViewById(R.id.custom_sms_layout_body_id);
            sender = view.findViewById(R.id.custom_sms_layout_sender_tv_id);
            imageView = view.findViewById(R.id.custom_sms_layout_iv_id1);
        }

        private void onBindUI(int position) {

            // getBody must not be null, because trim runs before getShortMessage's null check.
            message.setText(getShortMessage(dataList.get(position).getBody().trim()));
            sender.setText(getShortMessage(getPerson(position)));
            time.setText(dataList.get(position).getTime());

            // A bitmap that fails to load shows custom_user_2 instead.
            glide.load(dataList.get(position).getBitmap())
                    .error(R.drawable.custom_user_2)
                    .into(imageView);

            itemView.setOnClickListener(v -> itemClick.onItemClick(dataList.get(position)));
            itemView.setOnLongClickListener(v -> {
                itemClick.onItemLongClick(dataList.get(position));
                // Returning false leaves the long press unconsumed, so Android may still deliver a
                // click when the finger lifts.
                return false;
            });
        }

        private String getPerson(int position) {

            // Only a null name falls back to the number; an empty name is shown as blank.
            if (dataList.get(position).getName() != null)
                return dataList.get(position).getName();
            else
                return dataList.get(position).getNumber();
        }

        private String getShortMessage(String message) {

            if (message == null)
                return "";

            // Text over 20 characters keeps its first 20 plus "...", so a 25-character body
            // becomes 23 characters. Text of exactly 20 is left as is.
            if (message.length() > 20)
                message = message.substring(0, 20) + "...";
            return message;
        }
    }

    public interface SmsClickCallBack {
        void onItemClick(Conversation_Item conversationItem);

        void onItemLongClick(Conversation_Item conversationItem);
    }
}
