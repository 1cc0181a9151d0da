/*
 * One schedule entry with a title, hour, minute, note and enabled flag. hour and minute are boxed
 * Integers and stay null until set, so unboxing them earlier throws; enabled defaults to false.
 */
package app.model;

/*
	 * таблица расписания для маршрута
	 * 
	 */

public class TimeSlot {

	private String title;
	private Integer hour;
	private Integer minute;

	private String note;

	private boolean enabled;


	public String getNote() {
		return note;
	}
	
	public Integer getMinute() {
		return minute;
	}
	
	public String getTitle() {
		return title;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public void setHour(Integer hour) {
		this.hour = hour;
	}


	public void setNote(String note) {
		this.note = note;
	}

	
	public void setMinute(Integer minute) {
		this.minute = minute;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
