/*
 * Plain record naming a particle effect, the file it comes from and whether it loops.
 */
package net.evmerix.data;

public class ParticleData 
{
	public String key;
	public String file;
	public boolean loop;
}
