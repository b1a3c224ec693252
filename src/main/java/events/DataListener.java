package events;

/**
 * Receives the events of the app's buses: the event code and its data (null where the bus sends
 * none). Returns true when the event was handled.
 */
public interface DataListener {
    /**
     * Only ContentEventHub.publish uses the returned value; the other buses ignore it.
     */
    boolean onEvent(int event, Object data);
}
