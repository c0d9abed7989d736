/*
 * Visit-history entry extended with the last viewed text and a flag marking the latest visit.
 */
package org.valrito.noorlib.app.net;

public class LocalLastVisitedPage extends LocalVisitedBookHistory {
    public String lastVisitedText;
    public boolean isLastVisit;
}
