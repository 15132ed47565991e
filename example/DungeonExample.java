/*
 * Runs the dungeon generator, patched by the coremod, first in a plain world and then in one whose
 * chest and spawner blocks make another mod's tile entities, and prints what each chest and
 * spawner gets. The coremod is loaded through a LaunchClassLoader, which applies the coremod's
 * transformers to the generator class as it loads that class. Fillers and setters go into the
 * API's static maps before generation, so the patched generator can pass the replaced tile
 * entities to them.
 */
import java.util.Random;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;
import cpw.mods.fml.relauncher.IFMLLoadingPlugin.Name;
import cpw.mods.fml.relauncher.IFMLLoadingPlugin.SortingIndex;

import net.minecraft.launchwrapper.LaunchClassLoader;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.tileentity.TileEntityMobSpawner;
import net.minecraft.world.World;

import com.chocohead.ccc.api.CarefullyCastChestContentFillers;
import com.chocohead.ccc.api.CarefullyCastMobSpawnerSetters;

public class DungeonExample {
	//Another mod's own chest and spawner
	static class Crate extends TileEntity {}
	static class Cage extends TileEntity {}

	public static void main(String[] args) throws Exception {
		//Forge's part: load the coremod, register its transformers
		LaunchClassLoader loader = new LaunchClassLoader(DungeonExample.class.getClassLoader());
		Class<?> coremod = loader.loadClass("com.chocohead.ccc.CarefulCastCorrector");
		System.out.println(coremod.getAnnotation(Name.class).value() + ", sorting index " + coremod.getAnnotation(SortingIndex.class).value());
		IFMLLoadingPlugin plugin = (IFMLLoadingPlugin) coremod.newInstance();
		// These are registered before the generator class is loaded, because the loader transforms
		// a class only when it first defines it.
		for (String transformer : plugin.getASMTransformerClass()) loader.registerTransformer(transformer);

		//Another mod's part: its tile entities replace the chest and spawner
		CarefullyCastChestContentFillers.register(Crate.class, (tile, random) -> System.out.println("Filler got " + tile));
		CarefullyCastMobSpawnerSetters.register(Cage.class, (tile, mob) -> System.out.println("Setter got " + tile + ", " + mob));
		World modded = new World();
		// From here on, setBlock builds a Crate or Cage, and the generator's plain casts to
		// TileEntityChest and TileEntityMobSpawner would throw ClassCastException on these.
		modded.tileEntityFactories.put("chest", Crate::new);
		modded.tileEntityFactories.put("mob_spawner", Cage::new);

		//Minecraft's part: a vanilla dungeon, then the modded one
		Class<?> dungeons = loader.loadClass("net.minecraft.world.gen.feature.WorldGenDungeons");
		for (World world : new World[] {new World(), modded}) {
			dungeons.getMethod("generate", World.class, Random.class, int.class, int.class, int.class).invoke(dungeons.newInstance(), world, new Random(1), 0, 64, 0);
			// The room's radius is 2 or 3, so the range -3 to 3 covers every chest spot as well as
			// the spawner at the centre.
			for (int x = -3; x <= 3; x++) {
				for (int z = -3; z <= 3; z++) {
					TileEntity tile = world.getTileEntity(x, 64, z);
					if (tile instanceof TileEntityChest) System.out.println("Chest holds " + ((TileEntityChest) tile).contents);
					if (tile instanceof TileEntityMobSpawner) System.out.println("Spawner spawns " + ((TileEntityMobSpawner) tile).mob);
				}
			}
		}
	}
}
