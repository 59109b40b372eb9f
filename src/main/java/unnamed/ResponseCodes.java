/*
 * Turns an integer code into a readable name by reflection over the int fields declared on
 * ResponseCodes, with a fallback text when nothing matches.
 */
package unnamed;

import java.lang.reflect.Field;

public interface ResponseCodes {
    public final class CodeNames {
        /**
         * Stops at the first int field equal to the code, or equal to code − 1 with " (response)"
         * added; a field of 10 turns code 11 into "NAME (response)".
         */
        public static String codeName(int code) {
            Field[] fields = ResponseCodes.class.getDeclaredFields();
            String name = "Unknown (" + code + ")";

            for (Field field : fields)
                try {
                    if(field.getType().equals(int.class)) {
                        if(field.getInt(null) == code) {
                            name = field.getName();
                            break;
                        }
                        else if(field.getInt(null) == code - 1) {
                            name = field.getName() + " (response)";
                            break;
                        }
                    }
                }
                catch (IllegalAccessException ignored) {}

            return name;
        }
    }
}
