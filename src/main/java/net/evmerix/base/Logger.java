/*
 * Accepts log text or any object and discards it, as both method bodies are empty.
 */
package net.evmerix.base;

public class Logger
{
	
	public static void Log(String text)
	{
	}
	
	public static void Log(Object text)
	{
	}
}
