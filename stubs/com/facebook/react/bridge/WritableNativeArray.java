/* Stand-in for React Native (com.facebook.react), which cannot run on the JVM: only the members this project calls. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Any WritableMap is accepted here, while React Native's array rejects maps that are not its
 * native ones.
 */
public class WritableNativeArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) {
            list.add(WritableNativeMap.toPlain(value));
        }
        return list;
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    @Override
    public void pushMap(WritableMap map) {
        values.add(map);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
