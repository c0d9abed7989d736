/*
 * Stateless class with only a no-argument constructor and no members of its own.
 */
package org.valrito.noorlib.app.net.eventmodel;

public class SseEventModel{

    public SseEventModel() {
    }
}
