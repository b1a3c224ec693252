/*
 * Resolves the Main dispatcher once, in the static initializer, and stores it in mainDispatcher.
 * It finds MainDispatcherFactory services through ServiceLoader with that interface's class
 * loader. It then picks the one with the highest loadPriority and hands it, with the full factory
 * list, to DispatcherUtilsKt.tryCreateDispatcher.
 */
package internal.concurrent;

import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.SystemPropsKt;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import kotlin.sequences.SequencesKt;

public final class MainDispatcherLoader {

    public static final MainDispatcherLoader INSTANCE = new MainDispatcherLoader();

    public static final MainCoroutineDispatcher mainDispatcher;

    static {
        SystemPropsKt.systemProp("kotlinx.coroutines.fast.service.loader", true);
        // Static initializers run in textual order, so INSTANCE is already set here.
        mainDispatcher = INSTANCE.loadMainDispatcher();
    }

    private MainDispatcherLoader() {
    }

    private MainCoroutineDispatcher loadMainDispatcher() {
        try {
            List factories = SequencesKt.toList(SequencesKt.asSequence(
                    ServiceLoader.load(MainDispatcherFactory.class, MainDispatcherFactory.class.getClassLoader()).iterator()));
            MainDispatcherFactory factory = null;
            Iterator it = factories.iterator();

            if (!it.hasNext()){
                factory = null;
            }else {
                Object maxElem = it.next();
                if (!it.hasNext()) {
                    factory = (MainDispatcherFactory) maxElem;
                } else {
                    // Only a strictly greater priority replaces the current pick, so ties keep the
                    // earlier factory; priorities 2, 5, 5 select the second one.
                    int maxValue = ((MainDispatcherFactory) maxElem).loadPriority();
                    do {
                        Object e = it.next();
                        int v = ((MainDispatcherFactory) e).loadPriority();
                        if (maxValue < v) {
                            maxElem = e;
                            maxValue = v;
                        }
                    } while (it.hasNext());
                    factory = (MainDispatcherFactory) maxElem;
                }
            }
            if (factory != null){
                MainCoroutineDispatcher tmp = DispatcherUtilsKt.tryCreateDispatcher(factory, factories);
                if (tmp != null){
                    return tmp;
                }
            }

            // Reached with no factory; this throws the missing-module IllegalStateException, which
            // the catch below receives.
            return DispatcherUtilsKt.createMissingDispatcher(null,null);
        } catch (Throwable e) {

            // Rethrows e unchanged, so any failure escapes the static initializer.
            return DispatcherUtilsKt.createMissingDispatcher(e,null);
        }
    }

}
