/*
 * Computes whole years between a birth date and a reference date, or the current date, using the
 * default Calendar. A birth date after the reference date throws IllegalArgumentException.
 */
package com.altador.ui.tools.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils 
{
	public static int getAge(Date dateOfBirth,Date dateToCalc) 
	{
		Calendar calcDate = Calendar.getInstance();
		Calendar birthDate = Calendar.getInstance();
		
		int age = 0;

		calcDate.setTime(dateToCalc);
		birthDate.setTime(dateOfBirth);

		if (birthDate.after(calcDate)) 
		{
			throw new IllegalArgumentException("Can't be born in the future");
		}

		// Starts from the difference in calendar years, which the checks below lower by one when
		// the birthday is judged not yet reached.
		age = calcDate.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

		if ( (birthDate.get(Calendar.DAY_OF_YEAR) - calcDate.get(Calendar.DAY_OF_YEAR) > 3) || (birthDate.get(Calendar.MONTH) > calcDate.get(Calendar.MONTH) ))
		{
			age--;

		} 
		else if ((birthDate.get(Calendar.MONTH) == calcDate.get(Calendar.MONTH)) && (birthDate.get(Calendar.DAY_OF_MONTH) > calcDate.get(Calendar.DAY_OF_MONTH) )) 
		{
			// Same month with a later day of month means the birthday hasn't come yet in the
			// reference year.
			age--;
		}

		return age;
	}

	public static int getAge(Date dateOfBirth) 
	{
		return getAge(dateOfBirth, new Date());
	} 
}
