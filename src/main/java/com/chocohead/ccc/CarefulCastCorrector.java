package com.chocohead.ccc;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;
import cpw.mods.fml.relauncher.IFMLLoadingPlugin.Name;
import cpw.mods.fml.relauncher.IFMLLoadingPlugin.SortingIndex;

import java.util.ListIterator;
import java.util.Map;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LocalVariableNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

@SortingIndex(1001)
@Name("Careful Cast Corrector")
public class CarefulCastCorrector implements IFMLLoadingPlugin, IClassTransformer {
	@Override
	public String[] getASMTransformerClass() {
		return new String[] { CarefulCastCorrector.class.getName() };
	}

	@Override
	public String getModContainerClass() {
		return null;
	}

	@Override
	public String getSetupClass() {
		return null;
	}

	@Override
	public void injectData(Map<String, Object> data) {}

	@Override
	public String getAccessTransformerClass() {
		return null;
	}

	@Override
	public byte[] transform(String name, String transformName, byte[] basicClass) {
		if ("net.minecraft.world.gen.feature.WorldGenDungeons".equals(transformName)) {
			ClassNode wgd = new ClassNode();
			// Reading with no flags keeps the existing stack map frames, so the frame edited below
			// is present in the tree.
			new ClassReader(basicClass).accept(wgd, 0);

			PICKING: for (MethodNode method : wgd.methods) {
				if (!"func_76484_a".equals(method.name) && !"generate".equals(method.name)) continue;

				for (LocalVariableNode local : method.localVariables) {
					//Check the declared types of the TileEntity variables
					if ((local.index == 15 || local.index == 13) && local.desc.startsWith("Lnet/minecraft/tileentity/")) {
						//TileEntity can be a supertype for both subtypes, so replace to that
						local.desc = "Lnet/minecraft/tileentity/TileEntity;";
					}
				}

				//Scan instructions for direct chest and spawner filling
				ListIterator<AbstractInsnNode> it = method.instructions.iterator();
				while (it.hasNext()) {
					AbstractInsnNode insn = it.next();
					if (insn.getType() == AbstractInsnNode.METHOD_INSN) {
						MethodInsnNode min = (MethodInsnNode) insn;
						if ("net/minecraft/world/World".equals(min.owner)
								&& "(III)Lnet/minecraft/tileentity/TileEntity;".equals(min.desc)
								&& ("func_147438_o".equals(min.name) || "getTileEntity".equals(min.name))) {
							//Tile entity lookup, the cast should follow directly
							insn = it.next();
							// Anything other than a checkcast straight after the lookup aborts the
							// transform rather than patching unknown code.
							if (insn.getType() == AbstractInsnNode.TYPE_INSN && insn.getOpcode() == Opcodes.CHECKCAST) {
								switch (((TypeInsnNode) insn).desc) {
									case "net/minecraft/tileentity/TileEntityMobSpawner":
										it.remove();
										//Use the next jump to get the label past the vanilla spawner setup
										while ((insn = it.next()).getType() != AbstractInsnNode.JUMP_INSN);
										LabelNode endLabel = ((JumpInsnNode) insn).label;

										//Change the cast to instanceof check
										it.set(new TypeInsnNode(Opcodes.INSTANCEOF, "net/minecraft/tileentity/TileEntityMobSpawner"));
										//If not a spawner -> skip past the vanilla setup
										it.add(new JumpInsnNode(Opcodes.IFEQ, endLabel));

										//Use the stack change to get us to when the TileEntity is loaded
										while ((insn = it.next()).getType() != AbstractInsnNode.VAR_INSN || ((VarInsnNode) insn).var != 13);

										//Forcing down cast of 'te' at index 13
										it.add(new TypeInsnNode(Opcodes.CHECKCAST, "net/minecraft/tileentity/TileEntityMobSpawner"));

										//Find the frame we predict is coming up so we can adjust the local variables list to reflect the down cast
										while ((insn = it.next()).getType() != AbstractInsnNode.FRAME);
										FrameNode f = ((FrameNode) insn);
										// The stored value is no longer cast, so the frame must
										// record this local as TileEntity or the frame would
										// disagree with the code.
										f.local.set(2, "net/minecraft/tileentity/TileEntity");

										while ((insn = it.previous()).getType() != AbstractInsnNode.JUMP_INSN);
										InsnList list = new InsnList();

										list.add(new VarInsnNode(Opcodes.ALOAD, 13));
										LabelNode errorLabel = new LabelNode();
										// IFNULL consumes the loaded value, so the stack is empty
										// again at both branches.
										list.add(new JumpInsnNode(Opcodes.IFNULL, errorLabel));

										//Pick the mob as vanilla would and pass it with the tile entity to the delegation
										list.add(new VarInsnNode(Opcodes.ALOAD, 13));
										// Loading this is needed because the mob picker is called
										// with INVOKESPECIAL; its name follows the same naming
										// form as the enclosing method.
										list.add(new VarInsnNode(Opcodes.ALOAD, 0));
										list.add(new VarInsnNode(Opcodes.ALOAD, 2));
										list.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, "net/minecraft/world/gen/feature/WorldGenDungeons",
												"func_76484_a".equals(method.name) ? "func_76543_b" : "pickMobSpawner", "(Ljava/util/Random;)Ljava/lang/String;", false));
										list.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "com/chocohead/ccc/api/CarefullyCastMobSpawnerSetters",
												"handleSpawner", "(Lnet/minecraft/tileentity/TileEntity;Ljava/lang/String;)Z", false));
										//Jump over the rest of the spawner handling if the delegation managed to handle it
										list.add(new JumpInsnNode(Opcodes.IFNE, ((JumpInsnNode) insn).label));

										list.add(errorLabel);
										// The ClassWriter computes no frames, so every new jump
										// target needs its own frame; F_SAME fits because locals
										// and stack match the preceding frame.
										list.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));

										// Inserting after the frame puts the delegation at the
										// start of that branch target.
										method.instructions.insert(f, list);

										//Both points have been modified by now, so stop looking
										break PICKING;
									case "net/minecraft/tileentity/TileEntityChest":
										it.remove();
										//Use the next jump to get the label past the vanilla chest filling
										while ((insn = it.next()).getType() != AbstractInsnNode.JUMP_INSN);
										LabelNode endLabel2 = ((JumpInsnNode) insn).label;
										//Label for the code handling tile entities which aren't chests
										LabelNode elseLabel2 = new LabelNode();

										//Change the cast to instanceof check
										it.set(new TypeInsnNode(Opcodes.INSTANCEOF, "net/minecraft/tileentity/TileEntityChest"));
										//If it isn't a TileEntityChest, go to "else" label
										it.add(new JumpInsnNode(Opcodes.IFEQ, elseLabel2));

										//Find where the TileEntity is loaded to modify it
										while ((insn = it.next()).getType() != AbstractInsnNode.VAR_INSN || ((VarInsnNode) insn).var != 15);

										//Forcing down cast of 'te' at index 15
										it.add(new TypeInsnNode(Opcodes.CHECKCAST, "net/minecraft/tileentity/TileEntityChest"));

										//Find the next jump, after which the "else" code goes
										while ((insn = it.next()).getType() != AbstractInsnNode.JUMP_INSN);

										InsnList list2 = new InsnList();
										list2.add(elseLabel2);
										//Local 15 is in the frames for the else branch alone
										list2.add(new FrameNode(Opcodes.F_APPEND, 1, new Object[] { "net/minecraft/tileentity/TileEntity" }, 0, null));
										list2.add(new VarInsnNode(Opcodes.ALOAD, 15));
										// A null tile entity skips both the delegation and the
										// vanilla filling.
										list2.add(new JumpInsnNode(Opcodes.IFNULL, endLabel2));
										//Hand any other non-null tile entity and the random to the delegation
										list2.add(new VarInsnNode(Opcodes.ALOAD, 15));
										list2.add(new VarInsnNode(Opcodes.ALOAD, 2));
										list2.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "com/chocohead/ccc/api/CarefullyCastChestContentFillers",
												"fillChest", "(Lnet/minecraft/tileentity/TileEntity;Ljava/util/Random;)V", false));
										list2.add(new FrameNode(Opcodes.F_CHOP, 1, null, 0, null));
										//We will have run the delegation, so just jump over the vanilla filling code
										list2.add(new JumpInsnNode(Opcodes.GOTO, endLabel2));

										method.instructions.insert(insn, list2);
										// The scan keeps going because the spawner lookup is still
										// to come; only that case leaves the outer loop.
										continue;
									default:
										throw new IllegalStateException("Unexpected class cast to " + ((TypeInsnNode) insn).desc);
								}
							} else
								throw new IllegalStateException("Unexpected subsequent instruction: " + insn);
						}
					}
				}

				// This is reached when a matching method ends without a spawner cast.
				throw new IllegalStateException("Unable to find both modification points!");
			}

			// Flags 0 mean max stack and frames are not recomputed, so the inserted code must stay
			// within the original limits.
			ClassWriter cw = new ClassWriter(0);
			wgd.accept(cw);
			return cw.toByteArray();
		} else return basicClass;
	}
}
