package app.random

import platform.PlatformSupport

import java.io.Serializable

/**
 * A source of random `int` values.
 *
 * The companion object delegates every call to a shared default source.
 */
abstract class RandomSource {
	/**
	 * Returns the next random `int` value from this source.
	 */
	abstract fun nextInt(): Int

	/**
	 * Returns the next random `int` value from this source, limited by [bound].
	 */
	abstract fun nextIntBounded(bound: Int): Int

	/**
	 * Forwards all calls to the shared default source.
	 */
	companion object DelegatingRandomSource : RandomSource(), Serializable {
		/**
		 * Resolved once, when the companion is first initialized; every later call reuses it.
		 */
		private val defaultSource: RandomSource = PlatformSupport.implementation.defaultRandom()

		override fun nextInt(): Int = defaultSource.nextInt()

		/**
		 * The bound is passed through unchanged, so any checks on it are the default source's.
		 */
		override fun nextIntBounded(bound: Int): Int = defaultSource.nextIntBounded(bound)
	}
}
