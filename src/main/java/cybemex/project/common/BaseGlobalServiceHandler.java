package cybemex.project.common;

/**
 * Takes the global-socket messages of the envelope types it cares about. GlobalService calls
 * handleMessage with the inner type of the payload and the payload as JSON text.
 */
public abstract class BaseGlobalServiceHandler {

    protected IGlobalService mGlobalService;

    public BaseGlobalServiceHandler(IGlobalService globalService) {
        mGlobalService = globalService;
    }

    public abstract boolean isCareType(String type);

    public abstract void handleMessage(String type, String payload);

    public void destroy() {
        mGlobalService = null;
    }
}
