package BellaTra;

/// Enum interface for alarm limits
public interface ALARMLIMITTYPE {
    /// Maximum
    public final static int ALARMLIMIT_MAXMAX = 0;
    /// Intermediate maximum
    public final static int ALARMLIMIT_MAX = 1;
    /// Intermediate minimum
    public final static int ALARMLIMIT_MIN = 2;
    /// Minimum
    public final static int ALARMLIMIT_MINMIN = 3;
    /// Normal condition
    public final static int ALARMLIMIT_NORMAL = 4;
    /// Return to normal condition
    public final static int ALARMLIMIT_HYSTERESIS = 5;

}
