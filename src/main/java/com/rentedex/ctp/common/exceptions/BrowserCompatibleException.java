/*
 * Unchecked exception type declaring no fields, messages or constructors of its own.
 */
package com.rentedex.ctp.common.exceptions;

public class BrowserCompatibleException extends RuntimeException {
}
