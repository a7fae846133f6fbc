/*
 * Declares a checked exception under IllegalAccessException that adds no members of its own.
 */
package com.drasatia.frame.exception;

public class ParserException extends IllegalAccessException {

}
