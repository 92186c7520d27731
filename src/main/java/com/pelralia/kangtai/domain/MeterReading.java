package com.pelralia.kangtai.domain;

/**
 * Holds power, power factor, reactive energy, energy and status values for one device.
 */
public class MeterReading {
    private float power;
	private float powerFactor;
	/**
	 * Energy is kept as a double while power and power factor are floats.
	 */
	private double energy;
    private int status;
    private float reactiveEnergy;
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
	
	public void setPowerFactor(float powerFactor){
		this.powerFactor = powerFactor;
	}
	
	public double getEnergy(){
		return energy;
	}

	public float getPowerFactor(){
		return powerFactor;
	}

	public void setReactiveEnergy(float reactiveEnergy){
		this.reactiveEnergy = reactiveEnergy;
	}

	public float getReactiveEnergy(){
		return reactiveEnergy;
	}
}
