package cybemex.project.common.union;

/**
 * A message that came in through the bridge, as handed to a UnifiedBridgeHandler.
 */
public class UnifiedBridgeEvent {

    private final UnifiedBridgeModel model;

    public UnifiedBridgeEvent(UnifiedBridgeModel model) {
        this.model = model;
    }

    public UnifiedBridgeModel getModel() {
        return model;
    }

    @Override
    public String toString() {
        return model.toString();
    }
}
