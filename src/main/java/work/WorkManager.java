/*
 * Defines the public entry point for queuing work. The static initialize and getInstance methods
 * delegate to WorkManagerImpl. The single-item enqueue methods wrap their argument in a
 * one-element list and forward it to the abstract batch methods that subclasses implement.
 */
package work;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;

import java.util.Collections;
import java.util.List;

public abstract class WorkManager {

    public static void initialize(Context context, Configuration configuration) {
        WorkManagerImpl.initialize(context, configuration);
    }

    public static WorkManager getInstance(Context context) {
        return WorkManagerImpl.getInstance(context);
    }

    public final Operation enqueue(HttpRequest httpRequest) {
        // singletonList is immutable, so an enqueueAll implementation that tried to modify it
        // would throw UnsupportedOperationException.
        return this.enqueueAll(Collections.singletonList(httpRequest));
    }

    public abstract Operation enqueueAll(List<? extends  HttpRequest> list);

    public Operation enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy existingWorkPolicy,
                                       OneTimeWorkRequest work) {
        return this.enqueueUniqueWorkAll(uniqueWorkName, existingWorkPolicy, Collections.singletonList(work));
    }

    public abstract Operation enqueueUniqueWorkAll(String uniqueWorkName, ExistingWorkPolicy existingWorkPolicy
            , List< ? extends OneTimeWorkRequest> list);

    protected WorkManager() {
    }
}
