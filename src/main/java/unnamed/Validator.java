/*
 * Extends Checkable with validate, which takes an int and returns a boolean.
 */
package unnamed;

public interface Validator extends Checkable
{
    boolean validate(int value);
}
