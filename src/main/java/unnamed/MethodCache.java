/*
 * Holds one static, shared map from a class to a list of reflected methods.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class MethodCache
{
    private static final HashMap<Class<?>,ArrayList<Method>> methodsByClass = new HashMap<Class<?>, ArrayList<Method>>();
}
