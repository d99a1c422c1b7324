package cybemex.project.common.union;

/**
 * Handles the bridge messages of one action, registered through UnifiedBridge.RegisterHandler.
 */
public interface UnifiedBridgeHandler {
    void handle(UnifiedBridgeEvent event);
}
