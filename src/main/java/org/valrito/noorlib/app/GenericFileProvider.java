/*
 * Subclasses the AndroidX FileProvider unchanged, giving the app its own provider class.
 */
package org.valrito.noorlib.app;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
