package unnamed;

/**
 * Status byte of a door RESULT frame, by ordinal.
 */
public enum ResponseStatus {OK, INVALID_AUTHENTICITY, EXPIRED, INVALID_SEQUENCE, UNSUPPORTED, ERROR}
