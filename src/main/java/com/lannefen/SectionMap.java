package com.lannefen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Use this for saving a map of string sections and objects. 
 * @param <S> The value of the section title
 * @param <O> The object associated with the title
 */
public class SectionMap<S,O> {
    /**
     * Sections keep their insertion order, and each Group's position in that order equals its
     * groupId.
     */
    LinkedHashMap<S, Group> map = new LinkedHashMap<S, Group>();
    ArrayList<Item> list = new ArrayList<Item>();
    
    /**
     * Constructor
     */
    public SectionMap() {
    }
    
    /**
     * Adds an object to the map.
     * @param section the section
     * @param o The object
     * @return the position in the list
     */
    public int add(S section, O o) {
        // Returns the item's index in the flat list, which equals the number of items added before
        // it.
        int index = list.size();
        Group g;
        if (!map.containsKey(section)) {
            // A new section gets the next id, and its range starts at the current end of the list.
            g = new Group(map.size());
            g.fromIndex = index;
            map.put(section, g);
        } else {
            g = map.get(section);
        }
        
        Item it = new Item(o, g.groupId);        
        list.add((Item) it);
        // Lookups use fromIndex + offset, so they assume each section's items were added
        // consecutively.
        g.length++;
        
        return index;
    }
    
    /**
     * Gets the index of first object in the specified section
     * @param section Section to search from
     * @return The index of the first object of this section
     */
    public int getFirstIndexInSection(int section) throws IndexOutOfBoundsException {
        // Copies the keys into a list to index sections by position. An out-of-range section
        // throws.
        List<S> keys = new ArrayList<S>(map.keySet());
        S key = keys.get(section);
        Group g = (Group) map.get(key);
        return g.fromIndex;
    }
    
    /**
     * Gets the section that this object resides in
     * @param index The index of object searching for
     * @return The section number
     */
    public int getSectionFromIndex(int index) throws IndexOutOfBoundsException {
        return (list.get(index)).groupId;
    }

    /**
     * Get all sections from map
     * @return All of the sections in the map
     */
    public Object[] getSections() {
    	return map.keySet().toArray();
    }
    
    /**
     * Get the count of objects in this section
     * @param section The section
     * @return The number of objects
     */
    public int getCountForGroup(int section) {
        // Looks the section up as a key first, which matches when S is Integer, and otherwise by
        // position.
        Group g = (Group) map.get(section);
        if (g == null) {
        	// Fall back to looking the section up by its position
        	g = (Group) ((Map.Entry<?, ?>) map.entrySet().toArray()[section]).getValue();
        }
        return g != null ? g.length : 0;
    }

    /**
     * Get the object in the map
     * @param secCount The group position
     * @param childPos the section position
     * @return The object
     */
    public O getChild(int secCount, int childPos) {
        Set<S> key = map.keySet();
        Object[] sections = key.toArray();
        // The cast requires section keys to be Strings.
        String section = (String) sections[secCount];
        Group g = (Group) map.get(section);
        int newPos = g.fromIndex + childPos;
        Item it = (Item) list.get(newPos);
        return it.obj;
    }

    /**
     * Get the object position in list from group pos and section
     * @param secCount The group position
     * @param childPos the section position
     * @return The object index in list
     */
    public int getChildPosition(int secCount, int childPos) {
        Set<S> key = map.keySet();
        Object[] sections = key.toArray();
        String section = (String) sections[secCount];
        Group g = (Group) map.get(section);
        int newPos = g.fromIndex + childPos;
        return newPos;
    }

    /**
     * Section objekt
     */
    private final class Group {
        final public int groupId;
        int length = 0;
        int fromIndex = 0;
        
        Group(int id) {
            this.groupId = id;
        }
    }

    /**
     * Item in the object map
     */
    private final class Item {
        final int groupId; 
        final O obj;
        
        Item(O o, int gid){
            this.obj = o;
            this.groupId = gid;            
        }
    }
}
