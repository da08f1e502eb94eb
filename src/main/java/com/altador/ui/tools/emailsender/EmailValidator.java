/*
 * Checks only the rough shape of an address with one regular expression.
 */
package com.altador.ui.tools.emailsender;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailValidator {

	public static boolean validate(String email){
		Pattern pattern = Pattern.compile("^[_,a-z]+.*@[a-z,0-9,_].*");
		Matcher matcher = pattern.matcher(email);
	    return matcher.find();
	}
}
