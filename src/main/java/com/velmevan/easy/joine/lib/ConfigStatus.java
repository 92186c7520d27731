/*
 * Plain data holder for a public int count and two public strings.
 */
package com.velmevan.easy.joine.lib;

public class ConfigStatus {
	
	public int successAmount ;
	public String ip ;
	public String mac ;
}
