/*
 * Serializable type that exposes an integer code through getCode.
 */
package unnamed;

import java.io.Serializable;

public interface Coded extends Serializable
{
	int getCode();
}
