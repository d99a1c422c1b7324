package cybemex.project.voice.model;

/**
 * The spy game's settings as the master last sent them: the two words and the rule switches.
 */
public class VoiceSpyConfigBean {
    public String first = "";
    public String second = "";
    public boolean can_cut_speaker;
    public boolean can_guess;
    public boolean has_ghost;
    public boolean more_undercover;
}
