package BellaTra;

/**
 * Generic data size constants.
 */
public interface CONSTANTS {

    /// Maximum transmission length
    public static final int TX_MAX_LEN = 2048;            // Max len
}
