/*
 * Wraps a millisecond count, taken from System.currentTimeMillis by now(), with sentinel instances
 * compared by identity and ordering by millis.
 */
package unnamed;

public final class Timestamp implements Sized, Comparable
{
    public static final Timestamp BEGINNING = new Timestamp(Long.MIN_VALUE);
    /**
     * Same Long.MIN_VALUE as BEGINNING but a separate object, so isNull returns false for it.
     */
    public static final Timestamp BEGINNING_ALT = new Timestamp(Long.MIN_VALUE);
    public static final Timestamp END = new Timestamp(Long.MAX_VALUE);
    public static final Timestamp ZERO = new Timestamp(0);
    
    public static Timestamp now()
    {
        return new Timestamp();
    }
    
    public final long millis;
    
    public Timestamp()
    {
        this(System.currentTimeMillis());
    }
    
    public Timestamp(long millis)
    {
        this.millis = millis;
    }

    @Override
    public final boolean isNull()
    {
        return this == BEGINNING;
    }

    @Override
    public final int compareTo(Object object)
    {
        // The cast runs before the null check: a non-Timestamp argument throws ClassCastException,
        // while null returns 1, ranking this after null.
        Timestamp o = (Timestamp) object;
        
        if( o == null )
        {
            return 1;
        }
        
        if( this.millis < o.millis )
        {
            return -1;
        }
        
        if( this.millis == o.millis )
        {
            return 0;
        }
        
        return 1;
    }
    
    @Override
    public final String toString()
    {
        return "" + millis;
    }
}
