/*
 * Maps tile entity classes to spawner setter callbacks; handleSpawner runs the setter registered
 * for a tile's exact runtime class and returns false when there is none, so the caller can keep
 * its own failure handling.
 */
package com.chocohead.ccc.api;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.tileentity.TileEntity;

public class CarefullyCastMobSpawnerSetters {
	public interface IMobSpawnerSetter {
		void setMob(TileEntity tile, String mob);
	}

	private static final Map<Class<? extends TileEntity>, IMobSpawnerSetter> SETTERS = new HashMap<>();

	public static void register(Class<? extends TileEntity> type, IMobSpawnerSetter setter) {
		SETTERS.put(type, setter);
	}

	//Called by dungeons for a spawner spot's tile entity that isn't a TileEntityMobSpawner, true if handled
	public static boolean handleSpawner(TileEntity tile, String mob) {
		IMobSpawnerSetter setter = SETTERS.get(tile.getClass());
		if (setter == null) return false;

		setter.setMob(tile, mob);
		return true;
	}
}
