package cybemex.project.common;

/**
 * What a global-service handler may ask of the service: send a message on the global (lobby)
 * socket.
 */
public interface IGlobalService {

    void sendMessage(String type, String payload);
}
