//Plain stand-in for Minecraft's TileEntity
package net.minecraft.tileentity;

/**
 * Empty here, unlike Minecraft's TileEntity, which holds its world and coordinates.
 */
public class TileEntity {
}
