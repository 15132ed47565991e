//Plain stand-in for Minecraft's mob spawner tile entity
package net.minecraft.tileentity;

public class TileEntityMobSpawner extends TileEntity {
	/**
	 * The mob name is a bare field here, whereas Minecraft's spawner keeps it in a spawner logic
	 * object.
	 */
	public String mob;
}
