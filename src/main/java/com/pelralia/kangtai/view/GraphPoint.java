package com.pelralia.kangtai.view;

/**
 * One point of a LineGraph: its x slot, the label drawn under it, and its value.
 */
public class GraphPoint {

	/**
	 * The x slot; two points with the same index are drawn on top of each other.
	 */
	private int index;
	private String label;
	private float value;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
