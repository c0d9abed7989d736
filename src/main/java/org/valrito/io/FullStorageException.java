/*
 * Checked exception carrying no message, fields or constructors of its own.
 */
package org.valrito.io;

@SuppressWarnings("serial")
public class FullStorageException extends Exception {
}
