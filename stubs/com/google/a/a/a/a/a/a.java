// Stand-in for ThrowableExtension under its shrunk name (com.google.a.a.a.a.a.a.b): hands on to it.
package com.google.a.a.a.a.a;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public final class a {

    public static void b(Throwable throwable) {
        ThrowableExtension.printStackTrace(throwable);
    }
}
