/* Stand-in for React Native (com.facebook.react), which cannot run on the JVM: only the members this project calls. */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
