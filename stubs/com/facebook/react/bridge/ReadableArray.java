/* Stand-in for React Native (com.facebook.react), which cannot run on the JVM: only the members this project calls. */
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    String getString(int index);

    ReadableMap getMap(int index);

    /** Nested maps and arrays become HashMap and ArrayList; numbers are Double, as JS sends them. */
    ArrayList<Object> toArrayList();
}
