/*
 * Holds one monster's display settings as public fields and turns its idle and attack strings into
 * SpriteMovementType values by matching each string against the enum constant names, ignoring
 * case.
 */
package net.evmerix.data;

import net.evmerix.base.SpriteMovementType;

public class MonsterData 
{
	public String name;
	public String idle;
	public String attack;
	public String sprite;
	public String auxsprite;
	public int xoffset;
	public int yoffset;
	public int aux_xoffset;
	public int aux_yoffset;
	public boolean attackflip;
	
	/**
	 * Scans the enum in declaration order and returns the first constant whose name equals attack
	 * ignoring case, so "NONE" gives None; a null attack or no match also gives None.
	 */
	public SpriteMovementType GetAttackMovementType()
	{
		SpriteMovementType mType;
		
		if (attack != null)
		{
			SpriteMovementType[] types = SpriteMovementType.values();

			for (int index=0; index < types.length; index++)
			{
				mType = types[index];

				if (attack.toLowerCase().equals(mType.toString().toLowerCase()))
				{
					return mType;
				}
			}
		}
		
		mType = SpriteMovementType.None;
		return mType;
	}

	/**
	 * Same lookup as GetAttackMovementType, applied to idle.
	 */
	public SpriteMovementType GetIdleMovementType()
	{
		SpriteMovementType mType;
		
		if (idle != null)
		{
			SpriteMovementType[] types = SpriteMovementType.values();

			for (int index=0; index < types.length; index++)
			{
				mType = types[index];

				if (idle.toLowerCase().equals(mType.toString().toLowerCase()))
				{
					return mType;
				}
			}
		}
		
		mType = SpriteMovementType.None;
		return mType;
	}
}
