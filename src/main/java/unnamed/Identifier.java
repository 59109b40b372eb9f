/*
 * Wraps a UUID as a value type: equality, hash, string form and ordering all come from the UUID,
 * and the public constructor makes a random one.
 */
package unnamed;

import java.io.Serializable;
import java.util.UUID;

/**
 * Comparable identifier backed by a UUID.
 */
public final class Identifier implements Serializable, Comparable {
    private final UUID value;

    public Identifier() {
        this.value = UUID.randomUUID();
    }

    private Identifier(UUID value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof Identifier &&
                ((Identifier) obj).value.equals(this.value);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        return this.value.toString();
    }

    @Override
    public final int compareTo(Object o) {
        // A non-Identifier argument throws ClassCastException. Ordering follows UUID.compareTo,
        // which compares the high halves and then the low halves as signed longs.
        Identifier id = (Identifier) o;
        return this.value.compareTo(id.value);
    }

    /**
     * Both halves are Long.MAX_VALUE, so under that signed ordering MAX compares greater than or
     * equal to every identifier.
     */
    public static final Identifier MAX = new Identifier(new UUID(Long.MAX_VALUE, Long.MAX_VALUE));
}
