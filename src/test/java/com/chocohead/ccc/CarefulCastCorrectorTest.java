package com.chocohead.ccc;

import static org.junit.Assert.*;

import java.io.*;
import java.util.*;

import net.minecraft.launchwrapper.LaunchClassLoader;
import net.minecraft.tileentity.*;
import net.minecraft.world.World;

import org.junit.Test;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;
import org.objectweb.asm.tree.*;

import com.chocohead.ccc.api.*;

public class CarefulCastCorrectorTest {
	private static final String DUNGEONS = "net.minecraft.world.gen.feature.WorldGenDungeons";
	private static final List<String> MOBS = Arrays.asList("Skeleton", "Zombie", "Spider");

	/**
	 * Neither class extends the vanilla chest or spawner class, so the generator's casts cannot
	 * succeed on them.
	 */
	static class Crate extends TileEntity {}
	static class Cage extends TileEntity {}

	//Returns what generating a dungeon at (0, 64, 0) through the coremod printed to System.err
	private static String generate(World world, Random random) throws Exception {
		// A fresh loader defines the generator class anew, so the transformers run on every call
		// and no patched class is shared between tests.
		LaunchClassLoader loader = new LaunchClassLoader(CarefulCastCorrectorTest.class.getClassLoader());
		for (String transformer : new CarefulCastCorrector().getASMTransformerClass()) loader.registerTransformer(transformer);
		Class<?> dungeons = loader.loadClass(DUNGEONS);
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			dungeons.getMethod("generate", World.class, Random.class, int.class, int.class, int.class).invoke(dungeons.newInstance(), world, random, 0, 64, 0);
		} finally {
			// This runs in finally so that an exception from invoke doesn't leave System.err
			// redirected for later tests.
			System.setErr(err);
		}
		return out.toString();
	}

	@Test
	public void vanillaDungeonIsFilledAsBefore() throws Exception {
		World world = new World();
		assertEquals("", generate(world, new Random(1)));
		assertTrue(MOBS.contains(((TileEntityMobSpawner) world.getTileEntity(0, 64, 0)).mob));
		//Random(1) places one chest, here
		assertEquals(1, ((TileEntityChest) world.getTileEntity(-3, 64, -1)).contents.size());
	}

	@Test
	public void replacedChestGoesToItsFiller() throws Exception {
		List<Object> filled = new ArrayList<>();
		// Each call records its arguments, so the list shows both how often the filler ran and
		// what it received.
		CarefullyCastChestContentFillers.register(Crate.class, (tile, random) -> Collections.addAll(filled, tile, random));
		World world = new World();
		world.tileEntityFactories.put("chest", Crate::new);
		Random random = new Random(1);
		generate(world, random);
		// The Random is the same instance, which shows that the patched generator passes its own
		// random on to the filler.
		assertEquals(Arrays.asList(world.getTileEntity(-3, 64, -1), random), filled);

		//With no filler registered, or no tile entity at all, nothing more is filled
		world.tileEntityFactories.put("chest", TileEntity::new);
		generate(world, new Random(1));
		world.tileEntityFactories.put("chest", () -> null);
		generate(world, new Random(1));
		// The list still holds only the first run's tile and random: neither a plain TileEntity,
		// which has no filler, nor a missing tile entity led to a call.
		assertEquals(2, filled.size());

		//Class version 51 gets no fallback verifier for a missing frame
		byte[] patched = new CarefulCastCorrector().transform(DUNGEONS, DUNGEONS, new ClassReader(DUNGEONS).b);
		// Byte 7 is the low byte of the class file's major version, so this relabels the patched
		// class as Java 7 bytecode.
		patched[7] = 51;
		// The class is defined in a plain loader and instantiated; instantiating links it, and
		// linking verifies it, so bad frames would throw VerifyError here.
		new ClassLoader() {{ defineClass(DUNGEONS, patched, 0, patched.length).newInstance(); }};
	}

	@Test
	public void replacedSpawnerGoesToItsSetter() throws Exception {
		List<Object> set = new ArrayList<>();
		CarefullyCastMobSpawnerSetters.register(Cage.class, (tile, mob) -> Collections.addAll(set, tile, mob));
		World world = new World();
		world.tileEntityFactories.put("mob_spawner", Cage::new);
		assertEquals("", generate(world, new Random(1)));
		assertSame(world.getTileEntity(0, 64, 0), set.get(0));
		// The mob handed to the setter is the generator's own pick, so it must be one of MOBS.
		assertTrue(MOBS.contains(set.get(1)));

		//With no setter registered, or no tile entity at all, vanilla's failure message stays
		String failure = "Failed to fetch mob spawner entity at (0, 64, 0)" + System.lineSeparator();
		world.tileEntityFactories.put("mob_spawner", TileEntity::new);
		assertEquals(failure, generate(world, new Random(1)));
		world.tileEntityFactories.put("mob_spawner", () -> null);
		assertEquals(failure, generate(world, new Random(1)));
	}

	@Test
	public void runtimeNamesArePatched() throws Exception {
		ClassWriter writer = new ClassWriter(0);
		new ClassReader(DUNGEONS).accept(new RemappingClassAdapter(writer, new Remapper() {
			@Override
			public String mapMethodName(String owner, String name, String desc) {
				return "generate".equals(name) ? "func_76484_a" : "pickMobSpawner".equals(name) ? "func_76543_b" : "getTileEntity".equals(name) ? "func_147438_o" : name;
			}
		}), ClassReader.EXPAND_FRAMES);

		ClassNode node = new ClassNode();
		new ClassReader(new CarefulCastCorrector().transform(DUNGEONS, DUNGEONS, writer.toByteArray())).accept(node, 0);
		List<String> calls = new ArrayList<>();
		for (MethodNode method : node.methods) {
			for (AbstractInsnNode insn : method.instructions.toArray()) {
				if (insn instanceof MethodInsnNode) calls.add(((MethodInsnNode) insn).name);
			}
		}
		assertTrue(calls.contains("fillChest") && calls.contains("handleSpawner"));
		//Vanilla's own pick and the one handed to the setters
		assertEquals(2, Collections.frequency(calls, "func_76543_b"));
	}

	/**
	 * These three classes have a generate method but not the expected shape: a cast to another
	 * type, no cast at all, or no getTileEntity call.
	 */
	static class CastsToAnotherType {
		Object generate(World world) {
			return (Crate) world.getTileEntity(0, 0, 0);
		}
	}

	static class Uncast {
		Object generate(World world) {
			return world.getTileEntity(0, 0, 0);
		}
	}

	static class NoTileEntity {
		void generate() {
		}
	}

	@Test
	public void unexpectedClassesAreRefused() throws Exception {
		byte[] other = new byte[1];
		// Any other class must come back as the same array, untouched; a single byte would not
		// even parse as a class.
		assertSame(other, new CarefulCastCorrector().transform("net.minecraft.world.World", "net.minecraft.world.World", other));

		for (Class<?> input : Arrays.asList(CastsToAnotherType.class, Uncast.class, NoTileEntity.class)) {
			try {
				// Each shape is passed in under the generator's name, so the transformer must try
				// to patch it and throw IllegalStateException.
				new CarefulCastCorrector().transform(DUNGEONS, DUNGEONS, new ClassReader(input.getName()).b);
				fail(input.getName());
			} catch (IllegalStateException expected) {
			}
		}
	}
}
