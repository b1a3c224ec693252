package internal.concurrent;

import kotlinx.coroutines.MainCoroutineDispatcher;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Mechanism with which MainDispatcher is loaded.
 *
 */
public interface MainDispatcherFactory {
    /**
     * Resolve Dispatcher for Main with regard to provided list of main dispatchers.
     */
    public MainCoroutineDispatcher createDispatcher(List allFactories) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException ;

    /**
     * Defines priority with which factory applicable for creating Main dispatcher.
     * Factory with the highest priority will be used for creating Main.
     */
    public int loadPriority();

    /**
     * Passed as the hint message when createDispatcher throws for this factory.
     */
    public String factoryName();
}
