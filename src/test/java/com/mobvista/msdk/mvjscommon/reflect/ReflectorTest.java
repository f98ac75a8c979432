/*
 * Checks that Reflector finds a private static method by name and parameter types and calls it. It
 * also checks that a missing class or method surfaces as ReflectException, carrying the underlying
 * reflection exception as its cause.
 */
package com.mobvista.msdk.mvjscommon.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ReflectorTest {

    private static String hidden(int n) {
        return "hidden " + n;
    }

    @Test
    public void callsMethodsEvenPrivateOnesAndThrowsWhatItCannotFind() throws Throwable {
        ClassLoader loader = getClass().getClassLoader();
        // Invoked with a null target since hidden is static; the argument 7 comes back as hidden
        // 7.
        assertEquals("hidden 7", Reflector.forName(loader, ReflectorTest.class.getName())
                .getMethod("hidden", int.class).invoke(null, 7));
        try {
            Reflector.forName(loader, "no.such.Type");
            fail();
        } catch (Reflector.Exceptions.ReflectException e) {
            assertTrue(e.getCause() instanceof ClassNotFoundException);
        }
        try {
            Reflector.forName(loader, "java.lang.String").getMethod("noSuchMethod");
            fail();
        } catch (Reflector.Exceptions.ReflectException e) {
            assertTrue(e.getCause() instanceof NoSuchMethodException);
        }
    }
}
