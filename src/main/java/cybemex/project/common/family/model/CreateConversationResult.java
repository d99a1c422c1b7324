package cybemex.project.common.family.model;

/**
 * Sent to the React Native page after a family chat was created: its conversation id, or why it
 * could not be created.
 */
public class CreateConversationResult {
    public String conversationId;
    public String reason;
}
