/*
 * Plain mutable holder of an integer id, a name and a long timestamp, each at its Java default (0,
 * null, 0) until a setter runs.
 */
package com.pelralia.kangtai.domain;

public class Record {
	
	private int id; 
	private String name;
	private long timestamp;
	
	public Record(){
		
	}

	public int getId(){
		return id;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setId(int id){
		this.id = id;
	}
	
	public void setTimestamp(long time){
		timestamp = time;
	}
	
	public String getName(){
		return name;
	}
	
	
}
