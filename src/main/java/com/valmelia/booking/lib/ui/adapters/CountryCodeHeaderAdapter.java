/*
 * Backs a sticky-header country list. update stores the full list and selection, setFilter stores
 * a trimmed query, and both rebuild the shown list that every position lookup, header letter and
 * click reads. Header ids are upper-cased first letters, so grouping follows whatever order the
 * caller supplies.
 */
package com.valmelia.booking.lib.ui.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.CountryCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Country codes grouped under sticky headers by the first letter of the country name, in the
 * order given. A filter keeps the countries whose name or phone code contains it.
 */
public class CountryCodeHeaderAdapter extends RecyclerView.Adapter<CountryCodeHeaderAdapter.CountryViewHolder>
        implements StickyRecyclerHeadersAdapter<CountryCodeHeaderAdapter.HeaderViewHolder> {

    /**
     * Full list as last given; starts empty so the count is 0 before the first update.
     */
    private List<CountryCode> countries = Collections.emptyList();
    /**
     * Filtered subset that every position refers to.
     */
    private List<CountryCode> shown = Collections.emptyList();
    private CountryCode selected;
    /**
     * Kept so that update re-applies the current query to new data.
     */
    private String filter = "";
    /**
     * Emits only to current subscribers; earlier clicks are not replayed.
     */
    private final PublishSubject<CountryCode> codeSelectSubject = PublishSubject.create();

    public Observable<CountryCode> getOnCodeSelectListener() {
        return codeSelectSubject;
    }

    /**
     * selected is drawn highlighted and may be null.
     */
    public void update(List<CountryCode> countries, CountryCode selected) {
        // Stored as given; each later setFilter scans it again.
        this.countries = countries;
        this.selected = selected;
        applyFilter();
    }

    public void setFilter(String filter) {
        // Null or blank becomes an empty string, which every non-null name matches, so clearing
        // the query shows the whole list; "  de " becomes "de".
        this.filter = StringUtils.trimToEmpty(filter);
        applyFilter();
    }

    private void applyFilter() {
        List<CountryCode> result = new ArrayList<>();
        for (CountryCode country : countries) {
            // The name match ignores case, so "uni" keeps "United Kingdom"; the phone code match
            // is a plain substring, so "44" keeps "+44". With a null name, only the phone code can
            // match.
            if (StringUtils.containsIgnoreCase(country.getName(), filter)
                    || StringUtils.contains(country.getPhoneCode(), filter)) {
                result.add(country);
            }
        }
        // A new list replaces shown, and a full change notification redraws rows and headers
        // together.
        shown = result;
        notifyDataSetChanged();
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The NO_POSITION filter below drops a click that arrives while the holder has no adapter
        // position.
        CountryViewHolder holder = new CountryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.i_country_code, parent, false));
        // The position is read at click time, so a recycled holder reports its current country.
        RxView.clicks(holder.itemView)
                .map(aVoid -> holder.getAdapterPosition())
                .filter(position -> position != RecyclerView.NO_POSITION)
                .subscribe(position -> codeSelectSubject.onNext(shown.get(position)));
        return holder;
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        CountryCode country = shown.get(position);
        holder.name.setText(country.getName());
        holder.code.setText(country.getPhoneCode());
        // Matched by code with null-tolerant equality, so a selected object from another list
        // still highlights.
        boolean isSelected = selected != null && StringUtils.equals(selected.getCode(), country.getCode());
        // Set in both branches so a recycled holder never keeps bold from a previous country.
        holder.name.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public long getHeaderId(int position) {
        // The id is the letter's char value, so 'A' gives 65; adjacent rows with equal ids share
        // one header.
        return getHeaderLetter(position);
    }

    private char getHeaderLetter(int position) {
        String name = shown.get(position).getName();
        // A null or empty name falls under a blank header; upper-casing puts "albania" and
        // "Algeria" under 'A'.
        return StringUtils.isEmpty(name) ? ' ' : Character.toUpperCase(name.charAt(0));
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.i_country_code_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // Uses the same letter as getHeaderId, so the title matches its group.
        holder.title.setText(String.valueOf(getHeaderLetter(position)));
    }

    /**
     * Text views are looked up once per holder, not on each bind.
     */
    public static class CountryViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;

        CountryViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.text_country_name);
            code = (TextView) itemView.findViewById(R.id.text_phone_code);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.text_header);
        }
    }
}
