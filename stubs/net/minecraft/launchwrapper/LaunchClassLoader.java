//Plain stand-in for LaunchWrapper's class loader, transforming world generation classes
package net.minecraft.launchwrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassReader;

public class LaunchClassLoader extends ClassLoader {
	private final List<IClassTransformer> transformers = new ArrayList<>();

	public LaunchClassLoader(ClassLoader parent) {
		super(parent);
	}

	public void registerTransformer(String transformerClassName) throws ReflectiveOperationException {
		transformers.add((IClassTransformer) loadClass(transformerClassName).newInstance());
	}

	@Override
	protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		// Only classes under net.minecraft.world.gen. pass through the transformers here, unlike
		// LaunchWrapper, which transforms every class that isn't excluded.
		if (!name.startsWith("net.minecraft.world.gen.")) return super.loadClass(name, resolve);
		Class<?> loaded = findLoadedClass(name);
		if (loaded != null) return loaded;

		try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
			byte[] basicClass = new ClassReader(in).b;
			for (IClassTransformer transformer : transformers) basicClass = transformer.transform(name, name, basicClass);
			return defineClass(name, basicClass, 0, basicClass.length);
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
	}
}
