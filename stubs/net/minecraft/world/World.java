//Plain stand-in for Minecraft's World, keeping only the tile entities that blocks make
package net.minecraft.world;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.tileentity.TileEntityMobSpawner;

public class World {
	public final Map<String, Supplier<TileEntity>> tileEntityFactories = new HashMap<>();
	private final Map<List<Integer>, TileEntity> tileEntities = new HashMap<>();

	public World() {
		tileEntityFactories.put("chest", TileEntityChest::new);
		tileEntityFactories.put("mob_spawner", TileEntityMobSpawner::new);
	}

	/**
	 * Only stores a tile entity here; Minecraft's setBlock takes a Block and sets the block
	 * itself.
	 */
	public void setBlock(int x, int y, int z, String block) {
		tileEntities.put(Arrays.asList(x, y, z), tileEntityFactories.get(block).get());
	}

	public TileEntity getTileEntity(int x, int y, int z) {
		return tileEntities.get(Arrays.asList(x, y, z));
	}
}
