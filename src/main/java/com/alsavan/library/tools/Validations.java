package com.alsavan.library.tools;

import android.util.Patterns;

public class Validations {

    /**
     * True when the text is an e-mail address: a local part, an @ and a domain with a dot.
     */
    public static boolean emailValidator(String email) {
        // Spaces around the address are ignored. Null gives false, not an exception.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
