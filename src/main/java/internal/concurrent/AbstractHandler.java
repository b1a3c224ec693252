/*
 * Base for handlers that implement handle; toString prints simple class name, "@", and hex
 * address.
 */
package internal.concurrent;

public abstract class AbstractHandler {
    public abstract Object handle(Object obj)  ;

    @Override
    public String toString() {
        return kotlinx.coroutines.DebugStringsKt.getClassSimpleName(this) + "@" + kotlinx.coroutines.DebugStringsKt.getHexAddress(this);
    }
}
