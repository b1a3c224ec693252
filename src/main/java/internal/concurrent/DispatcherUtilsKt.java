/*
 * Helpers for getting the Main dispatcher. tryCreateDispatcher asks a factory for one and passes
 * any failure to createMissingDispatcher, which always throws. isMissing spots a placeholder by
 * checking whether its immediate dispatcher is a MissingMainDispatcher.
 */
package internal.concurrent;

import kotlinx.coroutines.MainCoroutineDispatcher;

import java.util.List;

import kotlin.KotlinNothingValueException;

public abstract class DispatcherUtilsKt {

    /**
     * Never returns normally: a non-null cause is rethrown as is, a null cause leads to
     * throwMissingDispatcher's IllegalStateException, and sneakyThrow passes either out unwrapped.
     */
    static final MissingMainDispatcher createMissingDispatcher(Throwable cause, String hintMessage) {
        try {
            if (cause != null) {
                throw cause;
            }
            throwMissingDispatcher();
            throw new KotlinNothingValueException();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final boolean isMissing(MainCoroutineDispatcher dispatcher) {
        return dispatcher.getImmediate() instanceof MissingMainDispatcher;
    }

    public static final Void throwMissingDispatcher() {
        throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
    }

    public static final MainCoroutineDispatcher tryCreateDispatcher(MainDispatcherFactory factory, List allFactories) {
        MainCoroutineDispatcher tmp;
        try {
            tmp = factory.createDispatcher(allFactories);
        } catch (Throwable e) {
            // createMissingDispatcher rethrows this failure, so the method returns only when the
            // factory succeeds.
            tmp = createMissingDispatcher(e, factory.factoryName());
        }
        return tmp;
    }

    // rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
