/*
 * Accepts strings that start with a lowercase letter, underscore or comma and have an @ followed
 * by a lowercase letter, digit, underscore or comma.
 */
package com.altador.ui.tools.mailsender;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailValidator {

	public static boolean validate(String email) {

		Pattern pattern = Pattern.compile("^[_,a-z]+.*@[a-z,0-9,_].*");

		Matcher matcher = pattern.matcher(email);
		return matcher.find();
	}
}
