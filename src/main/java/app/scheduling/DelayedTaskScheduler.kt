/*
 * Stops work a fixed delay after it is scheduled, ninety minutes by default: schedule records one
 * runnable per token under the lock and posts it, and cancel removes and unposts it before it
 * fires.
 */
package app.scheduling

import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncher
import androidx.work.RunnableScheduler

import java.util.concurrent.TimeUnit

class DelayedTaskScheduler @JvmOverloads constructor(
	private val runnableScheduler: RunnableScheduler,
	private val launcher: WorkLauncher,
	private val delayMillis: Long = TimeUnit.MINUTES.toMillis(90)
) {
	private val lock = Any()
	private val runnables = mutableMapOf<StartStopToken, Runnable>()

	private fun onDelayElapsed(token: StartStopToken) {
		launcher.stopWork(token, 3)
	}

	fun cancel(token: StartStopToken) {
		val runnable = synchronized(lock) { runnables.remove(token) }
		if (runnable != null) {
			runnableScheduler.cancel(runnable)
		}
	}

	fun schedule(token: StartStopToken) {
		val runnable = Runnable {
			onDelayElapsed(token)
		}
		synchronized(lock) {
			// Scheduling the same token twice replaces the stored runnable, so cancel reaches only
			// the newest one.
			runnables.put(token, runnable)
		}

		runnableScheduler.scheduleWithDelay(delayMillis, runnable)
	}
}
