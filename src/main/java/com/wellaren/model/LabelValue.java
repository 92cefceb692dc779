/*
 * Holds a label and a value as two public, mutable strings.
 */
package com.wellaren.model;

public class LabelValue {
	public String label;
	public String value;
}
