/*
 * Integer 2D point with in-place addition, a one-unit step toward a target, and a generic clamp
 * helper.
 */
package net.evmerix.base;

public class Point
{
	public int X;
	public int Y;
	
	public Point()
	{
		this(0, 0);
	}
	
	public Point(int x, int y)
	{
		X = x;
		Y = y;
	}
	
	/**
	 * Returns min below range and max above it; when min exceeds max, a low value still gets min.
	 */
	public static <T extends Comparable<T>> T Clamp(T value, T min, T max)
	{
		T result = value;
		
		if (value.compareTo(min) < 0)
		{
			result = min;
		}
		else if (value.compareTo(max) > 0)
		{
			result = max;
		}
		
		return result;
	}
	
	public void Add(Point pntToAdd)
	{
		X += pntToAdd.X;
		Y += pntToAdd.Y;
	}
	
	/**
	 * Moves each axis at most one unit per call, e.g. (0,5) toward (3,5) becomes (1,5).
	 */
	public void Lerp(int x, int y)
	{
		if (X < x)
		{
			X++;
		}
		else if (X > x)
		{
			X--;
		}
		
		if (Y < y)
		{
			Y++;
		}
		else if (Y > y)
		{
			Y--;
		}
	}
}
