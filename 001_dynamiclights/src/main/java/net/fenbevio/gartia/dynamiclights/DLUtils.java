/*
 * Declares a public class with no fields or methods.
 */
package net.fenbevio.gartia.dynamiclights;

public class DLUtils {
}
