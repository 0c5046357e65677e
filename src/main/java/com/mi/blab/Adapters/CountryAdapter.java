/*
 * Builds and shows a phone-country picker. populateList runs off the main thread: it reads every
 * region the phone-number library supports, splits them into a small top group (five fixed regions
 * plus the given locale's country) and the rest, sorts each group by display name, and joins them
 * with a null entry that marks the header row. reloadDataSet then swaps that list in on the UI
 * thread. getView draws a country row or the header depending on that null marker, and highlights
 * the row whose country matches the current locale. The filter rebuilds the same top, null, bottom
 * shape from the two stored groups, matching names without regard to accents or case.
 */
package com.mi.blab.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.annotations.UiThread;
import com.mi.blab.Holders.CountryHolder;
import com.mi.blab.Holders.CountryViewHolder;
import com.mi.blab.R;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * As an AndroidAnnotations bean this class is used through CountryAdapter_, which fills mContext
 * and moves populateList and reloadDataSet onto their threads.
 */
@EBean
public class CountryAdapter extends BaseAdapter implements Filterable {
    /**
     * Filled from the context the adapter was built or rebound with; it is used only to get the
     * LayoutInflater.
     */
    @RootContext
    Context mContext;
    /**
     * topCountries and bottomCountries keep the full, unfiltered groups that every filter pass
     * starts from, while countries is what the list shows and may be a filtered copy. countries
     * stays null, so getCount returns 0, until populateList's result is published.
     */
    ArrayList<CountryHolder> topCountries;
    ArrayList<CountryHolder> countries;
    ArrayList<CountryHolder> bottomCountries;
    /**
     * The country whose row is drawn as activated. It is set by populateList or setLocale, and
     * getView dereferences it, so one of them must run before rows are drawn.
     */
    private Locale locale;

    private static final int ROW = 0;
    private static final int HEADER = 1;

    /**
     * Uses String.compareTo on display names, so order is by raw UTF-16 code units: case-sensitive
     * and not locale-collated.
     */
    static class CountryCompare implements Comparator<CountryHolder> {
        @Override
        public int compare(CountryHolder c1, CountryHolder c2) {
            return c1.country.compareTo(c2.country);
        }
    }

    @Background
    public void populateList(Locale pLocale) {
        locale = pLocale;
        CountryCompare comparer = new CountryCompare();
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Set<String> regions = phoneNumberUtil.getSupportedRegions();
        // Because this is a set, a locale whose country is already one of the five adds nothing,
        // so the top group holds five or six regions.
        Set<String> topRegions = new HashSet<String>(Arrays.asList(new String[]{"US", "FR", "GB", "IT", "JP", locale.getCountry()}));
        bottomCountries = new ArrayList<CountryHolder>();
        String language = Locale.getDefault().getDisplayLanguage();

        // Only regions outside the top set go to the bottom group, so no country appears in both
        // groups.
        for (String region : regions) {
            if (!topRegions.contains(region)) {
                Locale l = new Locale(language, region);
                bottomCountries.add(new CountryHolder(l, l.getDisplayCountry(), phoneNumberUtil.getCountryCodeForRegion(region)));
            }
        }
        Collections.sort(bottomCountries, comparer);

        topCountries = new ArrayList<CountryHolder>();
        // HashSet iteration order is unspecified, which is why the sort below is needed.
        for (String region : topRegions) {
            Locale l = new Locale(language, region);
            topCountries.add(new CountryHolder(l, l.getDisplayCountry(), phoneNumberUtil.getCountryCodeForRegion(region)));
        }
        Collections.sort(topCountries, comparer);

        ArrayList<CountryHolder> list = new ArrayList<CountryHolder>();

        // The result is top countries, one null header marker, then the rest. For example, with a
        // French locale the five top names fill positions 0 to 4, null sits at 5, and the bottom
        // group starts at 6.
        list.addAll(topCountries);
        list.add(null);
        list.addAll(bottomCountries);

        // Through CountryAdapter_ this call is posted to the handler's thread rather than run here
        // on the background thread.
        reloadDataSet(list);
    }

    /**
     * Publishes the list built in the background on the UI thread, so the ListView never reads it
     * while it is filled.
     */
    @UiThread
    public void reloadDataSet(ArrayList<CountryHolder> list) {
        countries = list;
        notifyDataSetInvalidated();
    }

    @Override
    public Object getItem(int i) {
        // Out-of-range indexes return null, which getItemViewType then reports as HEADER, the same
        // as the real header marker.
        if (countries != null && i < countries.size() && i >= 0)
            return countries.get(i);
        else
            return null;
    }

    @Override
    public int getCount() {
        return countries == null ? 0 : countries.size();
    }

    @Override
    public int getViewTypeCount() {
        // Scans the whole list on each call. A list with no null marker, such as a filtered list
        // with no top matches, reports one type.
        if (countries != null && countries.contains(null)) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) == null) {
            return HEADER;
        } else {
            return ROW;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CountryViewHolder holder;
        switch (getItemViewType(i)) {
            case ROW:
                // A recycled view is reused only if its class is exactly RelativeLayout.
                // Otherwise, for example when a header view is passed in, a new row is inflated
                // and tagged with its CountryViewHolder.
                if (view == null || view.getClass() != RelativeLayout.class) {
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.view_country, viewGroup, false);
                    holder = new CountryViewHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (CountryViewHolder) view.getTag();
                }

                // Not null here, since ROW is chosen only when getItem returns an entry.
                CountryHolder country = (CountryHolder) getItem(i);

                holder.country = country;

                // Both states are set explicitly because recycled rows keep their previous
                // activated state.
                if (locale.getCountry().equals(country.locale.getCountry())) {
                    holder.view.setActivated(true);
                } else {
                    holder.view.setActivated(false);
                }

                if (holder.name != null) {
                    if (country != null) {
                        holder.name.setText(country.country);
                    } else {
                        holder.name.setText("");
                    }
                }

                if (holder.code != null) {
                    if (country != null) {
                        // Shows the dialling code with a plus sign, for example 33 becomes "+33".
                        holder.code.setText("+" + String.valueOf(country.code));
                    } else {
                        holder.code.setText("");
                    }
                }
                break;
            case HEADER:
                // Any convertView that is not exactly a FrameLayout is replaced by a freshly
                // inflated header.
                if (view == null || view.getClass() != FrameLayout.class) {
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.view_country_header, viewGroup, false);
                }
                break;
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only countries is replaced. topCountries and bottomCountries stay whole, so the
                // next constraint filters the full set again.
                countries = (ArrayList<CountryHolder>) results.values; // has the filtered values
                notifyDataSetChanged(); // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<CountryHolder> filteredList = new ArrayList<CountryHolder>();

                // The null header is added only when at least one top country matched, so a search
                // with no top matches yields only bottom rows, with no header.
                filterCountries(topCountries, filteredList, constraint);
                if (filteredList.size() > 0) {
                    filteredList.add(null);
                }
                filterCountries(bottomCountries, filteredList, constraint);

                results.values = filteredList;
                return results;
            }
        };

        return filter;
    }

    /**
     * Appends, in source order, each country whose lowercased, accent-stripped name contains the
     * lowercased, accent-stripped constraint. An empty constraint matches every entry, and accents
     * are ignored, so "cote" matches a name spelled with "ô".
     */
    protected static void filterCountries(ArrayList<CountryHolder> source, ArrayList<CountryHolder> dest, CharSequence constraint) {
        CountryHolder country;
        for (Iterator<CountryHolder> it = source.iterator(); it.hasNext(); ) {
            country = it.next();
            if (stripAccents(country.country.toLowerCase()).contains(stripAccents(constraint.toString().toLowerCase()))) {
                dest.add(country);
            }
        }
    }

    private static String stripAccents(String s) {
        // NFD splits an accented letter into a base letter plus a combining mark, for example "é"
        // into "e" and U+0301, and the next line deletes the combining marks.
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        s = s.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
        return s;
    }

    /**
     * Changes only which row is highlighted; the list contents stay the same, and
     * notifyDataSetChanged makes the visible rows redraw their activated state.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
        notifyDataSetChanged();
    }
}
