package com.pelralia.kangtai.domain;

/**
 * Holds power, current, energy and status values for one device.
 */
public class MeterReading {
    private float power;
	private float current;
	/**
	 * Energy is kept as a double while power and current are floats.
	 */
	private double energy;
    private int status;
    private float voltage;
    public MeterReading(){

    }

	public void setEnergy(double energy){
		this.energy = energy;
	}
	
	public int getStatus(){
		return status;
	}

	public void setPower(float power) {
		this.power = power;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	public float getPower(){
		return power;
	}
	
	public void setCurrent(float current){
		this.current = current;
	}
	
	public double getEnergy(){
		return energy;
	}

	public float getCurrent(){
		return current;
	}

	public void setVoltage(float voltage){
		this.voltage = voltage;
	}

	public float getVoltage(){
		return voltage;
	}
}
