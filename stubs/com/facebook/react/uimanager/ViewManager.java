/* Stand-in for React Native (com.facebook.react), which cannot run on the JVM: only the members this project calls. */
package com.facebook.react.uimanager;

/** A native view that JS can place; this project registers none. */
public abstract class ViewManager {
}
