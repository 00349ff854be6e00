package game.syronor.activation;

/**
 * One failed activation: a code and what the server or the device said, as the support mail lists
 * them.
 */
public class ActivationError {
    /** The activation server refused; info is its reply. */
    public static final int REFUSED = 1;
    /** The activation server gave no answer. */
    public static final int NO_ANSWER = 2;

    public final int code;
    public final String info;

    public ActivationError(int code, String info) {
        this.code = code;
        this.info = info;
    }
}
