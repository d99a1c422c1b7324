package cn.sytarex.support;

/**
 * A simple interface used to listen the event.
 */
public interface Listener {
    /**
     * A callback method be invoke when trigger this event.
     *
     * @param on Listener that trigger this event.
     */
    public void accept(Listener on);
}
