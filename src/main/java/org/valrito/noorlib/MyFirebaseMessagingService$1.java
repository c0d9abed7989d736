package org.valrito.noorlib;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The anonymous subclass keeps ArrayList<Integer> as a concrete generic type for Gson.
 */
class MyFirebaseMessagingService$1 extends TypeToken<ArrayList<Integer>> {
	public MyFirebaseMessagingService$1() {
	}
}
