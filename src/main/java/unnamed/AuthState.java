/*
 * Plain serializable pair of public fields with no behaviour of its own.
 */
package unnamed;

import java.io.Serializable;

/**
 * Auth state sent as 3030: userToken holds the user token (null when no account), userName the user name.
 */
public final class AuthState implements Serializable {
    public String userToken;
    public String userName;
}
