/*
 * Checks that DateUtils.getAge counts whole years from a birth date to a reference date, and that
 * it rejects a birth date after the reference date.
 */
package com.altador.ui.tools.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DateUtilsTest 
{
	private static Date date(String text) throws Exception
	{
		return new SimpleDateFormat("yyyy-MM-dd").parse(text);
	}

	@Test
	public void ageTurnsOnTheBirthday() throws Exception
	{
		// For a birth on 15 June 2000 the age is 19 on the day before the 2020 birthday and in an
		// earlier month, and 20 from the birthday on.
		assertEquals(19, DateUtils.getAge(date("2000-06-15"), date("2020-06-14")));
		assertEquals(20, DateUtils.getAge(date("2000-06-15"), date("2020-06-15")));
		assertEquals(19, DateUtils.getAge(date("2000-06-15"), date("2020-05-30")));
		assertEquals(20, DateUtils.getAge(date("2000-06-15"), date("2020-12-31")));
	}

	@Test(expected = IllegalArgumentException.class)
	public void birthInTheFutureIsRejected() throws Exception
	{
		DateUtils.getAge(date("2030-01-01"), date("2020-01-01"));
	}
}
