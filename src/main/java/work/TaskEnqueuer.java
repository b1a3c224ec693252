/*
 * Declares one call that queues a WorkSpec under a request UUID and returns a raw
 * ListenableFuture.
 */
package work;

import android.content.Context;

import androidx.work.impl.model.WorkSpec;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

public interface TaskEnqueuer {
    ListenableFuture enqueueWork(Context context, UUID requestID, WorkSpec workSpec);
}
