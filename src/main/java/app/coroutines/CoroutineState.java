/*
 * Three coroutine status constants, also held as a Kotlin EnumEntries list.
 */
package app.coroutines;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;
    private static final EnumEntries stateMap = EnumEntriesKt.enumEntries(values());
}
