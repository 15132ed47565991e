//Plain stand-in for Minecraft's dungeon generator, in its bytecode shape: chest in local 15, spawner in 13
package net.minecraft.world.gen.feature;

import java.util.Random;

import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.tileentity.TileEntityMobSpawner;
import net.minecraft.world.World;

public class WorldGenDungeons {
	private static final String[] LOOT = { "saddle", "iron_ingot", "bread", "redstone" };
	private static final String[] MOBS = { "Skeleton", "Zombie", "Zombie", "Spider" };

	/**
	 * Always returns true and places only the chests and a spawner, unlike Minecraft's generator,
	 * which checks the site, builds the room and can return false.
	 */
	public boolean generate(World world, Random random, int x, int y, int z) {
		int radiusX = random.nextInt(2) + 2;
		int radiusZ = random.nextInt(2) + 2;
		int minX = x - radiusX;
		int minZ = z - radiusZ;

		for (int chests = 0; chests < 2; chests++) {
			for (int attempt = 0; attempt < 3; attempt++) {
				int chestX = minX + random.nextInt(radiusX * 2 + 1);
				int chestY = y;
				int chestZ = minZ + random.nextInt(radiusZ * 2 + 1);
				//Chests stand against exactly one wall
				if ((Math.abs(chestX - x) == radiusX) == (Math.abs(chestZ - z) == radiusZ)) continue;

				world.setBlock(chestX, chestY, chestZ, "chest");
				TileEntityChest chest = (TileEntityChest) world.getTileEntity(chestX, chestY, chestZ);
				if (chest != null) {
					chest.contents.add(LOOT[random.nextInt(LOOT.length)]);
				}
				break;
			}
		}

		int spawnerX = minX + radiusX;
		int spawnerY = y;
		int spawnerZ = minZ + radiusZ;
		world.setBlock(spawnerX, spawnerY, spawnerZ, "mob_spawner");
		TileEntityMobSpawner spawner = (TileEntityMobSpawner) world.getTileEntity(spawnerX, spawnerY, spawnerZ);
		if (spawner != null) {
			spawner.mob = pickMobSpawner(random);
		} else {
			System.err.println("Failed to fetch mob spawner entity at (" + spawnerX + ", " + spawnerY + ", " + spawnerZ + ")");
		}
		return true;
	}

	private String pickMobSpawner(Random random) {
		return MOBS[random.nextInt(MOBS.length)];
	}
}
