/*
 * Backs an autocomplete field with the contacts that match the typed text, plus a "Send to" row
 * when the text is a whole number. getCount, getItem and getView read only filteredContacts, which
 * stays empty until a filter run publishes, so nothing shows before the first query. ContactFilter
 * builds the matches in performFiltering, off the UI thread. publishResults then refills
 * filteredContacts and notifies. Tapping a row hands its Contact to the OnContactSelect callback.
 */
package weldator.com.advancesmsapp.controllers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import weldator.com.R;
import weldator.com.advancesmsapp.modal.Contact;

public class ContactsAdapter extends ArrayAdapter<Contact> {

    /**
     * Refilled in place by each publishResults; counts and rows come only from this list, never
     * from contacts.
     */
    private List<Contact> filteredContacts = new ArrayList<>();
    private List<Contact> contacts;
    private LayoutInflater inflater;
    private OnContactSelect click;

    public ContactsAdapter(Context context, List<Contact> contacts, OnContactSelect click) {
        super(context, R.layout.autocomplete_contacts_layout, contacts);
        this.contacts = contacts;
        this.click = click;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filteredContacts.size();
    }

    @Override
    public Contact getItem(int position) {
        return filteredContacts.get(position);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new ContactFilter(this, contacts);
    }

    public Contact getFirstFilteredItem() {

        // Null when the last filter run matched nothing, so callers must check the result before
        // use.
        if (!filteredContacts.isEmpty())
            return filteredContacts.get(0);
        return null;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {

        return bindView(position, getLayoutView(position, parent));
    }

    private View getLayoutView(int position, ViewGroup parent) {

        // The row that ContactFilter adds is known only by its name, so a real contact named
        // exactly "Send to" also gets the new_conversation layout.
        if (filteredContacts.get(position).getName().equals("Send to"))
            return inflater.inflate(R.layout.new_conversation, parent, false);
        else
            return inflater.inflate(R.layout.autocomplete_contacts_layout, parent, false);
    }

    private View bindView(int position, View parent) {

        Contact item = filteredContacts.get(position);

        TextView name = parent.findViewById(R.id.contactName);
        TextView number = parent.findViewById(R.id.contactNumber);

        name.setText(item.getName());
        number.setText(item.getNumber());

        // The lambda captures item itself, so the callback gets that Contact object rather than a
        // position.
        parent.setOnClickListener(v -> click.ContactClick(item));

        return parent;
    }

    private class ContactFilter extends Filter {

        List<Contact> originalList;
        List<Contact> filteredList;
        ContactsAdapter contactsAdapter;

        ContactFilter(ContactsAdapter contactsAdapter, List<Contact> originalList) {
            this.contactsAdapter = contactsAdapter;
            this.originalList = originalList;
            this.filteredList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Each run fills a new list, which results.values points to, so a run never changes
            // a list that is still being published.
            filteredList = new ArrayList<>();
            final FilterResults results = new FilterResults();

            try {
                // The "Send to" row is added first only for text that Long.parseLong accepts:
                // "5551234" adds it, while "555-1234" and "abc" throw and skip it. A null
                // constraint becomes "null" and skips it too, as does a number too large for a
                // long.
                Long.parseLong(String.valueOf(constraint));
                filteredList.add(new Contact("Send to", "" + constraint));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (constraint == null || constraint.length() == 0)
                filteredList.addAll(originalList);
            else {
                // Matching is a case-insensitive substring test on name or number: "AL " becomes
                // "al" and matches both "Alice" and "Sal". The "Send to" row keeps the raw,
                // untrimmed text.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (final Contact item : originalList) {
                    if (isExists(filterPattern, item))
                        filteredList.add(item);
                }
            }

            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            contactsAdapter.filteredContacts.clear();
            contactsAdapter.filteredContacts.addAll((List) results.values);
            contactsAdapter.notifyDataSetChanged();
        }

        private boolean isExists(String filterPattern, Contact contact) {
            // Every contact needs a non-null name and number, or filtering throws
            // NullPointerException.
            return contact.getName().toLowerCase().contains(filterPattern) || contact.getNumber().toLowerCase().contains(filterPattern);
        }
    }

    public interface OnContactSelect {
        void ContactClick(Contact contact);
    }
}
