package cybemex.project.common.union;

/**
 * Sees every incoming bridge message before the handlers; returning true means it took the
 * message and the handlers are skipped.
 */
public interface UnifiedBridgeFilter {

    boolean filter(UnifiedBridgeModel model);

    void destroy();
}
