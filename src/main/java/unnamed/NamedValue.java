package unnamed;

import java.io.Serializable;

/**
 * Auth state sent as 3030: name holds the user token (null when no account), value the user name.
 */
public final class NamedValue implements Serializable {
    public String name;
    public String value;
}
