/*
 * Plain holder for one cell's identifiers and signal strength, all defaulting to zero.
 */
package ums.model;

public class CellInfo {
	public int CellId;
	public int MCC;
	public int MNC;
	public int lac;
	public int SignalStrength;
	
	
}
