/*
 * Groups values under keys computed by a KeyExtractor. Keys are kept in first-seen order in a
 * list, and each key's values in a list held in a map. Groups are addressed by their index in the
 * key list, so sortKeys reorders the groups. getGroup and getItem resolve an index to a key and
 * then to its list.
 */
package com.landalia.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class GroupedList<K,V> {

    private KeyExtractor<K,V> keyExtractor;
    private List<K> keys = new ArrayList<K>();
    private HashMap<K,List<V>> values = new HashMap<K,List<V>>();

    public GroupedList(KeyExtractor<K,V> keyExtractor) {
        this.keyExtractor = keyExtractor;
    }

    public K keyOf(V v){
        return keyExtractor.extractKey(v);
    }

    public void sortKeys(Comparator<K> comp){
        Collections.sort(keys,comp);
    }

    public int indexOfKey(K k){
        return keys.indexOf(k);
    }

    public K keyAt(int index){
        return keys.get(index);
    }

    public List<V> getGroup(int index){
        return values.get(keyAt(index));
    }

    public V getItem(int groupIndex, int itemIndex){
        return getGroup(groupIndex).get(itemIndex);
    }

    public int groupCount(){
        return keys.size();
    }

    /**
     * Takes an Object and casts it unchecked. A new key is appended and gets a one-item list,
     * while a known key adds to its existing list. Returns false in every case.
     */
    public boolean add2(Object o) {
        K key = keyOf((V) o);
        if(!values.containsKey(key)){
            List<V> vs = new ArrayList<V>();
            vs.add((V) o);
            keys.add(key);
            values.put(key,vs);
        }else{
            values.get(key).add((V) o);
        }
        return false;
    }
}
