/*
 * Assigns each reminder repeat interval an integer code equal to its ordinal, from 0 at FREQ_NEVER
 * to 6.
 */
package hu.calreno.ladiesdiary.enums;

public enum ReminderFrequency {
	FREQ_NEVER(0), 
	FREQ_DAILY(1), 
	FREQ_WEEKLY(2), 
	FREQ_MONTHLY(3), 
	FREQ_3MONTHLY(4), 
	FREQ_6MONTHLY(5), 
	FREQ_YEARLY(6);

	private int value;

	ReminderFrequency(int value) {
		this.value = value;
	}

	public int toInteger() {
		return value;
	}
}
