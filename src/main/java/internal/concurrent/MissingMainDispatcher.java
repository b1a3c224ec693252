package internal.concurrent;

import coroutines.DispatcherFeature;
import coroutines.MainDispatcher;

/**
 * Marker type checked by DispatcherUtilsKt.isMissing.
 */
abstract class MissingMainDispatcher extends MainDispatcher implements DispatcherFeature {

}
