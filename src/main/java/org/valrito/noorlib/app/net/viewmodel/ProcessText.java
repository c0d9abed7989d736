/*
 * An empty class that declares no fields, constructors or methods.
 */
package org.valrito.noorlib.app.net.viewmodel;

public class ProcessText {
}
