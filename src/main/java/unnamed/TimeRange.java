/*
 * Immutable span between two Timestamps, exposed only through preset constants; a null end becomes
 * Timestamp.BEGINNING.
 */
package unnamed;

public final class TimeRange implements Sized
{
    private TimeRange(Timestamp start, Timestamp end)
    {
        this.start = start == null ? Timestamp.BEGINNING : start;
        this.end = end == null ? Timestamp.BEGINNING : end;
    }
    
    public static final TimeRange EMPTY = new TimeRange(Timestamp.BEGINNING, Timestamp.BEGINNING);
    /**
     * BEGINNING_ALT has the same millis as BEGINNING but is a different object, so these starts do
     * not report isNull.
     */
    public static final TimeRange MIN_TO_ZERO = new TimeRange(Timestamp.BEGINNING_ALT, Timestamp.ZERO);
    public static final TimeRange MIN_TO_MAX = new TimeRange(Timestamp.BEGINNING_ALT, Timestamp.END);
    public static final TimeRange ZERO_TO_MAX = new TimeRange(Timestamp.ZERO, Timestamp.END);
    public static final TimeRange ZERO_TO_ZERO = new TimeRange(Timestamp.ZERO, Timestamp.ZERO);
    public static final TimeRange ZERO_TO_FIVE_SECONDS = new TimeRange(Timestamp.ZERO, new Timestamp(5000));
    
    public final Timestamp start;
    public final Timestamp end;
    
    @Override
    public final boolean isNull()
    {
        return this == EMPTY;
    }
}
