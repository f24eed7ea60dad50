/*
 * Shows a list of ComposeDto entries in a RecyclerView as two kinds of row: header rows with one
 * text, and contact rows with a coloured one-letter avatar, a name and a number. getItemViewType
 * reads each entry's own view type. onCreateViewHolder turns type 0 into a HeaderHolder and any
 * other type into an ItemHolder. onBindViewHolder then sends each position to the matching
 * holder's onBind. Both holders read the adapter's contactsList by position, so the list's size
 * must not change without a notify call.
 */
package weldator.com.advancesmsapp.controllers.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import weldator.com.R;
import weldator.com.advancesmsapp.modal.ComposeDto;

public class ComposeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so changes made through the caller's list show once the
     * adapter is notified.
     */
    private List<ComposeDto> contactsList;
    private LayoutInflater inflater;

    public ComposeAdapter(Context context, List<ComposeDto> contactsList) {
        inflater = LayoutInflater.from(context);
        this.contactsList = contactsList;
    }

    @Override
    public int getItemViewType(int position) {
        return contactsList.get(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only 0 picks the header layout; any other value, such as 1 or -1, gets an item row.
        if (viewType == 0)
            return new HeaderHolder(inflater.inflate(R.layout.compose_header, parent, false));
        else
            return new ItemHolder(inflater.inflate(R.layout.compose_items, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // A holder is built for its position's view type, so a holder that is not a HeaderHolder
        // is an ItemHolder and the cast holds.
        if (holder instanceof HeaderHolder)
            ((HeaderHolder) holder).onBind(position);
        else
            ((ItemHolder) holder).onBind(position);
    }

    @Override
    public int getItemCount() {
        return contactsList.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        private TextView avatar, name, number;

        ItemHolder(@NonNull View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            number = itemView.findViewById(R.id.number);
        }

        private void onBind(int position) {

            // setColor also sets the avatar's letter, so this one call fills both its text and its
            // background.
            setColor(avatar, position);
            name.setText(contactsList.get(position).getName());
            number.setText(contactsList.get(position).getNumber());
        }

        /**
         * Avatar text is the name's first character, so "Bob" gives "B". A null or empty name falls
         * back to "a".
         */
        private String getAvatarText(int position) {

            if (!TextUtils.isEmpty(contactsList.get(position).getName()))
                return contactsList.get(position).getName().charAt(0) + "";
            else
                return "a";
        }

        private void setColor(TextView t, int position) {

            t.setText(getAvatarText(position));
            // The avatar's background in compose_items must be a GradientDrawable, or this cast
            // throws ClassCastException. mutate() gives this row its own colour instead of the
            // state that every avatar shares.
            GradientDrawable drawable = (GradientDrawable) t.getBackground().mutate();
            drawable.setColor(contactsList.get(position).getColor());
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder {

        private TextView header;

        HeaderHolder(@NonNull View itemView) {
            super(itemView);

            header = itemView.findViewById(R.id.header);
        }

        private void onBind(int position) {

            // Header rows read only getHeader; the entry's name, number and colour go unused here.
            header.setText(contactsList.get(position).getHeader());
        }
    }
}
