package internal.concurrent;

public abstract class AbstractHandler {
    public abstract Object handle(Object obj)  ;

    @Override
    public String toString() {
        // The debug form is the simple class name, an '@', then the hex identity address.
        return coroutines.DebugStrings.classSimpleName(this) + "@" + coroutines.DebugStrings.hexAddress(this);
    }
}
