package app.random

import java.util.Random

/**
 * A [RandomProvider] that takes its [Random] from a [RandomThreadLocal].
 */
class ThreadLocalRandomSource : RandomProvider() {
	private val threadLocal = RandomThreadLocal()
	/**
	 * Fetched from threadLocal on every call and never cached in a field.
	 */
	override fun getRandom(): Random {
		return threadLocal.get()
	}
}
