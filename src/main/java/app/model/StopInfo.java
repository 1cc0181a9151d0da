/*
 * Plain holder for one stop's code, name, address and index, each set and read through its own
 * accessor; index is 0 and the strings are null until set.
 */
package app.model;

public class StopInfo {

	private String code;
	private int index;
	private String name;
	private String address;

	public int getIndex() {
		return index;
	}
	
	public String getName() {
		return name;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getAddress() {
		return address;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
}
