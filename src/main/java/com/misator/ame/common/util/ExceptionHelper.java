package com.misator.ame.common.util;

import org.wcc.framework.business.service.client.RpcClientException;

/**
 * <p>
 * ExceptionHelper
 * </p>
 *
 */
public class ExceptionHelper {

    /**
     * Gets the part of the message after "Caused by: ".
     *
     * @param e e
     * @return str
     */
    private static String getCausePart(RpcClientException e) {
        String message = e.getMessage();
        if (message == null) {
            return "";
        }

        // Only the text between the first and second "Caused by: " is kept. Example: "x Caused by:
        // a.B: m Caused by: c.D" gives "a.B: m ".
        String[] splits = message.split("Caused by: ");
        if (splits.length > 1) {
            return splits[1];
        }

        return "";
    }

    /**
     * <p>
     * Whether the cause exception is of the given class
     * </p>
     *
     * @param e e
     * @param clazz clazz
     * @return boolean
     */
    public static <T> boolean causeExceptionIs(RpcClientException e, Class<T> clazz) {
        String str = getCausePart(e);
        String name = clazz.getName();
        // The class name must be followed by the end of the text or a character that cannot
        // continue a class name.
        if (str.startsWith(name) && (str.length() == name.length()
                || (!Character.isJavaIdentifierPart(str.charAt(name.length()))
                        && str.charAt(name.length()) != '.'))) {
            return true;
        }
        return false;
    }
}
