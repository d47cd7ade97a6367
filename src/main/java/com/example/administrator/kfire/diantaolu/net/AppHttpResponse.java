/*
 * Holds one reply's result code (default "0"), error text and payload.
 */
package com.example.administrator.kfire.diantaolu.net;

public class AppHttpResponse {

	public String retCode = "0";
	public String errorInfo;
	public Object retObject;


}
