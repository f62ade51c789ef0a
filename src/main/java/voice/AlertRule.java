package voice;

/**
 * One kind of voice announcement the user can switch on. type is the id VoiceAssistant.hasAlert
 * checks, key the value stored in the "voice_assist_options" set and labelRes its picker label.
 */
public final class AlertRule {

    public final int type;
    public final String key;
    public final int labelRes;

    public AlertRule(int type, String key, int labelRes) {
        this.type = type;
        this.key = key;
        this.labelRes = labelRes;
    }
}
