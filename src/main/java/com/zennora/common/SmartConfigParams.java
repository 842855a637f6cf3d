/*
 * Mutable settings for one provisioning run: a one-minute timeout and 50 ms between packets by
 * default.
 */
package com.zennora.common;

public class SmartConfigParams
{
	public String ssid = "";
	public String password = "";
	public String prefix = "";
	public String suffix = "";
	public int timeoutMs = 1 * 60 * 1000;
	public int intervalMs = 50;
}
