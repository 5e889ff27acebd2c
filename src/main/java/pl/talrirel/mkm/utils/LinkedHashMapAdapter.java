/*
 * Backs Android list and dropdown widgets with an insertion-ordered map, showing each entry's
 * value as text and filtering entries by a typed prefix. It keeps two maps: mOriginalMapData holds
 * every entry and receives put, remove and clear, while getCount, getItem, get and the views read
 * mMapData. MapFilter builds a filtered copy of the full map on the filter thread, and
 * publishResults swaps it in as mMapData. Writes therefore reach the widget's item methods only
 * after a filter pass.
 */
package pl.talrirel.mkm.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

import pl.tallatia.api.util.Log;

/**
 * General map adapter with filtering for suggestions dropdowns
 */
public class LinkedHashMapAdapter<K, V> extends BaseAdapter implements Filterable {

    /**
     * Displayed entries; starts as the map passed to the constructor and is replaced by each
     * filter result.
     */
    private LinkedHashMap<K, V> mMapData;
    private int mResource;
    private int mDropDownResource;
    /**
     * Id of the TextView inside each row layout; 0 means the row layout itself is the TextView.
     */
    private int mFieldId = 0;
    /**
     * Cleared by setNotifyOnChange(false) and set again by every notifyDataSetChanged call.
     */
    private boolean mNotifyOnChange = true;
    private Context mContext;
    /**
     * Bit flags combined with |: match on key, match on value, and return the value rather than
     * the key from convertResultToString. For example, FLAG_FILTER_ON_KEY | FLAG_FILTER_ON_VALUE
     * (3) matches on either.
     */
    public static final int FLAG_FILTER_ON_KEY = 0x1;
    public static final int FLAG_FILTER_ON_VALUE = 0x1 << 1;
    public static final int FLAG_FILTER_RESULT_USE_VALUE = 0x1 << 2;
    private int mFlags = FLAG_FILTER_ON_KEY;
    private LinkedHashMapAdapter<K, V>.MapFilter mFilter;
    /**
     * Full set of entries the filter works from; init makes it a separate copy, so filtering never
     * shrinks it.
     */
    private LinkedHashMap<K, V> mOriginalMapData;
    /**
     * Held while put, remove, clear, get, containsValue and the filter read or write the maps.
     */
    private final Object mLock = new Object();
    private LayoutInflater mInflater;

    public LinkedHashMapAdapter(Context context, int resource) {
        this.init(context, resource, 0, new LinkedHashMap(), FLAG_FILTER_ON_KEY);
    }

    public LinkedHashMapAdapter(Context context, int resource, int flags) {
        this.init(context, resource, 0, new LinkedHashMap(), flags);
    }

    public LinkedHashMapAdapter(Context context, int resource, int textViewResourceId, int flags) {
        this.init(context, resource, textViewResourceId, new LinkedHashMap(), flags);
    }

    public LinkedHashMapAdapter(Context context, int resource, int textViewResourceId, LinkedHashMap<K, V> objects) {
        this.init(context, resource, textViewResourceId, objects, FLAG_FILTER_ON_KEY);
    }

    public LinkedHashMapAdapter(Context context, int resource, int textViewResourceId, LinkedHashMap<K, V> objects, int flags) {
        this.init(context, resource, textViewResourceId, objects, flags);
    }

    public LinkedHashMapAdapter(Context context, int resource, LinkedHashMap<K, V> objects) {
        this.init(context, resource, 0, objects, FLAG_FILTER_ON_KEY);
    }

    public LinkedHashMapAdapter(Context context, int resource, LinkedHashMap<K, V> objects, int flags) {
        this.init(context, resource, 0, objects, flags);
    }

    /**
     * Rows and dropdown rows use the same layout until setDropDownViewResource changes the
     * dropdown one. The given map becomes the displayed map as is, and its entries are copied into
     * the full map.
     */
    private void init(Context context, int resource, int textViewResourceId, LinkedHashMap<K, V> objects, int flags) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mResource = this.mDropDownResource = resource;
        this.mMapData = objects;
        this.mOriginalMapData = new LinkedHashMap();
        this.mOriginalMapData.putAll(this.mMapData);
        this.mFieldId = textViewResourceId;
        this.mFlags = flags;
    }

    /**
     * Writes to the full map and returns the value previously stored under the key, or null;
     * observers are notified unless notification was switched off.
     */
    public V put(K key, V value) {
        V entry = null;
        synchronized (this.mLock) {
            if (this.mOriginalMapData != null) {
                entry = this.mOriginalMapData.put(key, value);
            } else {
                entry = this.mMapData.put(key, value);
            }
        }

        if (this.mNotifyOnChange) {
            this.notifyDataSetChanged();
        }
        return entry;
    }

    public V remove(K key) {
        V result = null;
        synchronized (this.mLock) {
            if (this.mOriginalMapData != null) {
                result = this.mOriginalMapData.remove(key);
            } else {
                result = this.mMapData.remove(key);
            }
        }
        if (this.mNotifyOnChange) {
            this.notifyDataSetChanged();
        }
        return result;
    }

    /**
     * Reads the displayed map, so a key hidden by the current filter gives null.
     */
    public V get(K key) {
        V object = null;
        synchronized (this.mLock) {
            object = this.mMapData.get(key);
        }
        return object;
    }

    public boolean containsValue(V value) {
        boolean contains = false;
        synchronized (this.mLock) {
            contains = this.mMapData.containsValue(value);
        }
        return contains;
    }

    public void clear() {
        synchronized (this.mLock) {
            if (this.mOriginalMapData != null) {
                this.mOriginalMapData.clear();
            } else {
                this.mMapData.clear();
            }
        }
        if (this.mNotifyOnChange) {
            this.notifyDataSetChanged();
        }

    }

    /**
     * Re-enables automatic notification, so setNotifyOnChange(false) lasts for one batch. For
     * example: turn it off, put three entries, then call this once to refresh a single time and
     * turn auto-notify back on.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        this.mNotifyOnChange = true;
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.mNotifyOnChange = notifyOnChange;
    }

    public Context getContext() {
        return this.mContext;
    }

    public int getCount() {
        return this.mMapData.entrySet().size();
    }

    /**
     * Walks the map in insertion order to the requested entry, so cost grows with position. For
     * position 2, entries 0 and 1 are passed while count goes from 0 to 2, and entry 2 ends the
     * loop. A negative position, or one at or past the size, runs out of entries and returns null.
     */
    public Entry<K, V> getItem(int position) {
        int count = 0;
        Iterator entryIterator = this.mMapData.entrySet().iterator();

        Entry entity;
        do {
            if (!entryIterator.hasNext()) {
                return null;
            }

            entity = (Entry) entryIterator.next();
        } while (count++ != position);

        return entity;
    }

    /**
     * The entry's hash code serves as id, with 0 when the position has no entry.
     */
    public long getItemId(int position) {
        Entry entity = this.getItem(position);
        return entity == null ? 0L : (long) entity.hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return this.createViewFromResource(position, convertView, parent, this.mResource);
    }

    /**
     * Reuses convertView when given, otherwise inflates the layout without attaching it to the
     * parent. The text is the entry's value: CharSequence values are set as they are, others
     * through toString. A row that is not a TextView is rethrown as IllegalStateException.
     */
    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        TextView v;
        if (convertView == null) {
            convertView = this.mInflater.inflate(resource, parent, false);
        }

        try {
            if (this.mFieldId == 0) {
                v = (TextView) convertView;
            } else {
                v = (TextView) convertView.findViewById(this.mFieldId);
            }
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
        }

        Entry item = this.getItem(position);
        if (item.getValue() instanceof CharSequence) {
            v.setText((CharSequence) item.getValue());
        } else {
            v.setText(item.getValue().toString());
        }

        return convertView;
    }

    public void setDropDownViewResource(int resource) {
        this.mDropDownResource = resource;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return this.createViewFromResource(position, convertView, parent, this.mDropDownResource);
    }

    /**
     * Created on first use and reused afterwards.
     */
    public Filter getFilter() {
        if (this.mFilter == null) {
            this.mFilter = new MapFilter();
        }

        return this.mFilter;
    }

    public void setFlags(int flags) {
        this.mFlags = flags;
    }

    private class MapFilter extends Filter {
        private MapFilter() {
        }

        /**
         * Runs on the Filter worker thread and iterates a copy of the full map taken under the
         * lock, so concurrent writes cannot disturb the iteration. Keys and values are turned into
         * lowercase text with toString, so neither may be null.
         */
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (LinkedHashMapAdapter.this.mOriginalMapData == null) {
                synchronized (LinkedHashMapAdapter.this.mLock) {
                    LinkedHashMapAdapter.this.mOriginalMapData = new LinkedHashMap(LinkedHashMapAdapter.this.mMapData);
                }
            }

            // A null or empty prefix yields a copy of every entry.
            if (prefix != null && prefix.length() != 0) {
                String prefixString = prefix.toString().toLowerCase();
                LinkedHashMap values = null;
                LinkedHashMap newValues;
                synchronized (LinkedHashMapAdapter.this.mLock) {
                    values = new LinkedHashMap(LinkedHashMapAdapter.this.mOriginalMapData);
                }

                newValues = new LinkedHashMap();
                Iterator iterator = values.entrySet().iterator();

                while (iterator.hasNext()) {
                    Entry entry = (Entry) iterator.next();
                    Object key = entry.getKey();
                    String keyString = key.toString().toLowerCase();
                    Object dataValue = entry.getValue();
                    String dataValueString = dataValue.toString().toLowerCase();
                    boolean isAdded = false;
                    int length;
                    String[] words;
                    int index;
                    String word;
                    // An entry matches when the whole lowercased key starts with the prefix, or
                    // when any space-separated word of it does. For example, with key "Nowa Huta"
                    // and prefix "hu", the whole key fails but the word "huta" matches.
                    if ((LinkedHashMapAdapter.this.mFlags & FLAG_FILTER_ON_KEY) == FLAG_FILTER_ON_KEY && !isAdded) {
                        if (!keyString.startsWith(prefixString)) {
                            words = keyString.split(" ");
                            length = words.length;

                            for (index = 0; index < length; ++index) {
                                word = words[index];
                                if (word.startsWith(prefixString)) {
                                    isAdded = true;
                                    break;
                                }
                            }
                        } else {
                            isAdded = true;
                        }
                    }

                    // Values are tested only when the value flag is set and the key did not
                    // already match, so each entry is added at most once.
                    if ((LinkedHashMapAdapter.this.mFlags & FLAG_FILTER_ON_VALUE) == FLAG_FILTER_ON_VALUE && !isAdded) {
                        if (!dataValueString.startsWith(prefixString)) {
                            words = dataValueString.split(" ");
                            length = words.length;

                            for (index = 0; index < length; ++index) {
                                word = words[index];
                                if (word.startsWith(prefixString)) {
                                    isAdded = true;
                                    break;
                                }
                            }
                        } else {
                            isAdded = true;
                        }
                    }

                    if (isAdded) {
                        newValues.put(key, dataValue);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            } else {
                LinkedHashMap values1;
                synchronized (LinkedHashMapAdapter.this.mLock) {
                    values1 = new LinkedHashMap(LinkedHashMapAdapter.this.mOriginalMapData);
                }

                results.values = values1;
                results.count = values1.size();
            }

            return results;
        }

        /**
         * Gives the text an autocomplete widget puts in its input box when a result is picked: the
         * value with FLAG_FILTER_RESULT_USE_VALUE, otherwise the key. Whichever is chosen must be
         * a CharSequence, or the cast throws.
         */
        public CharSequence convertResultToString(Object entity) {
            return (LinkedHashMapAdapter.this.mFlags & FLAG_FILTER_RESULT_USE_VALUE) == FLAG_FILTER_RESULT_USE_VALUE ? (CharSequence) ((Entry) entity).getValue() : (CharSequence) ((Entry) entity).getKey();
        }

        /**
         * Runs on the UI thread; the filtered copy becomes the displayed map, and an empty result
         * invalidates the data set instead of reporting a change.
         */
        protected void publishResults(CharSequence constraint, FilterResults results) {
            LinkedHashMapAdapter.this.mMapData = (LinkedHashMap) results.values;
            if (results.count > 0) {
                LinkedHashMapAdapter.this.notifyDataSetChanged();
            } else {
                LinkedHashMapAdapter.this.notifyDataSetInvalidated();
            }

        }
    }
}
