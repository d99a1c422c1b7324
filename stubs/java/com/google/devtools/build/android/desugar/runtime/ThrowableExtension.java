// Stand-in for the desugar runtime's ThrowableExtension (a build-tool artifact, not served as a
// library): the code calls only printStackTrace, which here prints as Throwable itself does.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static void printStackTrace(Throwable throwable, java.io.PrintStream stream) {
        throwable.printStackTrace(stream);
    }
}
