//Plain stand-in for Minecraft's chest tile entity
package net.minecraft.tileentity;

import java.util.ArrayList;
import java.util.List;

public class TileEntityChest extends TileEntity {
	/**
	 * Loot is kept as plain strings here, whereas Minecraft's chest holds ItemStack slots.
	 */
	public final List<String> contents = new ArrayList<>();
}
