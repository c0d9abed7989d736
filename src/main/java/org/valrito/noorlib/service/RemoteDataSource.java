/*
 * Holds only a shared instance slot, which Repository fills on its first construction.
 */
package org.valrito.noorlib.service;

public class RemoteDataSource {

    public static RemoteDataSource instance;

}
