/*
 * Maps tile entity classes to chest filler callbacks that other mods register; fillChest looks one
 * up and runs it, and does nothing when none is found.
 */
package com.chocohead.ccc.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.tileentity.TileEntity;

public class CarefullyCastChestContentFillers {
	public interface IChestContentFiller {
		void fillChest(TileEntity tile, Random random);
	}

	private static final Map<Class<? extends TileEntity>, IChestContentFiller> FILLERS = new HashMap<>();

	public static void register(Class<? extends TileEntity> type, IChestContentFiller filler) {
		FILLERS.put(type, filler);
	}

	//Called by dungeons for a chest spot's tile entity that isn't a TileEntityChest
	public static void fillChest(TileEntity tile, Random random) {
		// The lookup uses the exact runtime class, so a subclass of a registered type gets no
		// filler.
		IChestContentFiller filler = FILLERS.get(tile.getClass());
		if (filler != null) filler.fillChest(tile, random);
	}
}
