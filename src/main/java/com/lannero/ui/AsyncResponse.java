/*
 * Implementers receive a list of statsObjects rows, a plain string or an account-balance string,
 * each through its own method.
 */
package com.lannero.ui;

import com.lannero.objects.statsObjects;

import java.util.ArrayList;

/**
 * Hands a task's parsed result back to the fragment that started it.
 */
public interface AsyncResponse {
	void processFinish(ArrayList<statsObjects> output);

	void processFinish(String output);

	void processFinishAccountBalance(String output);
}
