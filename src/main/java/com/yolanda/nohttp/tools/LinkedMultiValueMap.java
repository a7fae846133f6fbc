/*
 * Multimap that keeps an ordered list of values per key, with keys in first-insertion order. Every
 * add and set path ends in add(K, V), which creates a key's list on its first value. The set
 * variants remove the key before re-adding, and values() concatenates the lists in key order.
 */
package com.yolanda.nohttp.tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LinkedMultiValueMap<K, V> implements MultiValueMap<K, V> {

    protected Map<K, List<V>> mSource;

    public LinkedMultiValueMap() {
        this.mSource = new LinkedHashMap<>();
    }

    @Override
    public void add(K key, V value) {
        // Null keys are dropped silently; null values are stored.
        if (key != null) {
            List<V> values = this.mSource.get(key);
            if (!this.mSource.containsKey(key)) {
                values = new ArrayList<>(2);
                this.mSource.put(key, values);
            }
            values.add(value);
        }
    }

    @Override
    public void clear() {
        this.mSource.clear();
    }

    @Override
    public boolean containsKey(K key) {
        return this.mSource.containsKey(key);
    }

    @Override
    public V getValue(K key, int index) {
        List<V> values = this.mSource.get(key);
        if (values == null || index >= values.size()) {
            return null;
        }
        return values.get(index);
    }

    @Override
    public List<V> getValues(K key) {
        // Returns the stored list itself, so changes to it change the map; null for an absent key.
        return this.mSource.get(key);
    }

    @Override
    public boolean isEmpty() {
        return this.mSource.isEmpty();
    }

    @Override
    public Set<K> keySet() {
        return this.mSource.keySet();
    }

    @Override
    public List<V> remove(K key) {
        return this.mSource.remove(key);
    }

    @Override
    public void set(K key, V value) {
        // Removing first moves the key to the end: with keys a then b, set(a, x) leaves b then a,
        // with a holding only x.
        this.mSource.remove(key);
        add(key, value);
    }

    @Override
    public int size() {
        return this.mSource.size();
    }

    @Override
    public List<V> values() {
        List<V> source = new ArrayList<>();
        for (K k : this.mSource.keySet()) {
            source.addAll(this.mSource.get(k));
        }
        return source;
    }

    @Override
    public void set(K key, List<V> valueList) {
        this.mSource.remove(key);
        // An empty list leaves the key removed, since add loops over nothing.
        add(key, valueList);
    }

    @Override
    public void add(K key, List<V> valueList) {
        for (V value : valueList) {
            add(key, value);
        }
    }

    @Override
    public void set(Map<K, List<V>> map) {
        this.mSource.clear();
        for (Map.Entry<K, List<V>> entry : map.entrySet()) {
            add(entry.getKey(), entry.getValue());
        }
    }
}
