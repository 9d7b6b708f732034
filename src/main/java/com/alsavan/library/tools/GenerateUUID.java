/*
 * Returns a new random UUID in its standard 36-character hyphenated text form.
 */
package com.alsavan.library.tools;

import java.util.UUID;

public class GenerateUUID {

    public static String generateUUID() {
        UUID id = UUID.randomUUID();
        return id.toString();
    }
}
