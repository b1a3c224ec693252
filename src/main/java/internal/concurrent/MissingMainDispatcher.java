package internal.concurrent;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * Marker type checked by DispatcherUtilsKt.isMissing.
 */
abstract class MissingMainDispatcher extends MainCoroutineDispatcher implements Delay {

}
