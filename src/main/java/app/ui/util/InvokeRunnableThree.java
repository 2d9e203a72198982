/*
 * Adapts a Kotlin Function0 to Runnable by invoking it on each run and discarding its result.
 */
package app.ui.util;

import kotlin.jvm.functions.Function0;

public final class InvokeRunnableThree implements Runnable {
    final  Function0 function;

    public final void run() {
        this.function.invoke();
    }

    public InvokeRunnableThree(Function0 function) {
        this.function = function;
    }
}
