/*
 * Turns resource contents into pairs of a referencing name and a referenced class name, passed to
 * a callback. A caller asks accepts with a resource name, then calls extract with that resource's
 * stream. ClassList and ModuleInfo work the name out again inside extract rather than keeping it
 * from accepts. ClassList reads plain text lines, SpringFactories reads a properties file whose
 * values are comma lists, and ModuleInfo parses module descriptor bytecode for its provides
 * clauses.
 */
package org.belvebex.jdependency;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

import org.belvebex.jdeb.shaded.objectweb.asm.ClassReader;
import org.belvebex.jdeb.shaded.objectweb.asm.ClassVisitor;
import org.belvebex.jdeb.shaded.objectweb.asm.ModuleVisitor;
import org.belvebex.jdeb.shaded.objectweb.asm.Opcodes;

final class Declarations {

	private Declarations() {
	}

	/**
	 * Generic extractor for resources that enumerate fully-qualified class names,
	 * one per line, in text files (e.g. {@code META-INF/services/*},
	 * {@code META-INF/sisu/javax.inject.Named},
	 * {@code META-INF/spring/*.imports}).
	 */
	static final class ClassList implements DeclaredDependencies {

		private final String prefix;
		private final String suffix;

		ClassList(final String pPrefix, final String pSuffix) {
			prefix = pPrefix;
			suffix = pSuffix;
		}

		/**
		 * Returns the text between prefix and suffix, or null when that text is empty or contains
		 * a slash, so only direct children match; e.g. prefix "META-INF/spring/", suffix
		 * ".imports" and name "META-INF/spring/a.b.imports" give "a.b", while
		 * "META-INF/spring/x/a.imports" gives null.
		 */
		private String trigger(final String pResourceName) {
			if (pResourceName.startsWith(prefix) && pResourceName.endsWith(suffix)) {
				final String trigger = pResourceName.substring(prefix.length(),
						pResourceName.length() - suffix.length());
				return (trigger.isEmpty() || trigger.contains("/")) ? null : trigger;
			}
			return null;
		}

		@Override
		public boolean accepts(final String pResourceName) {
			return trigger(pResourceName) != null;
		}

		@Override
		public void extract(final String pResourceName, final InputStream pInputStream,
				final BiConsumer<String, String> pDependency) throws IOException {
			// Relies on accepts having returned true for this name; otherwise trigger is null and
			// every pair is reported with a null first argument.
			final String trigger = trigger(pResourceName);
			final BufferedReader reader = new BufferedReader(new InputStreamReader(pInputStream, StandardCharsets.UTF_8));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				// Anything after the first '#' is a comment; e.g. " com.x.Impl # note" yields
				// "com.x.Impl", and blank or comment-only lines are skipped.
				final String className = line.split("#", 2)[0].trim();
				if (!className.isEmpty()) {
					pDependency.accept(trigger, className);
				}
			}
		}
	}

	/** {@code META-INF/spring.factories} */
	static final class SpringFactories implements DeclaredDependencies {

		private static final Pattern COMMA = Pattern.compile(",");

		@Override
		public boolean accepts(final String pResourceName) {
			return "META-INF/spring.factories".equals(pResourceName);
		}

		@Override
		public void extract(final String pResourceName, final InputStream pInputStream,
				final BiConsumer<String, String> pDependency) throws IOException {
			final Properties properties = new Properties();
			properties.load(pInputStream);
			for (final String key : properties.stringPropertyNames()) {
				// Each comma-separated value becomes its own pair under the trimmed key; e.g.
				// "k=a.A, b.B" reports k to a.A and k to b.B, and empty entries from stray commas
				// are dropped.
				for (final String value : COMMA.split(properties.getProperty(key))) {
					final String className = value.trim();
					if (!className.isEmpty()) {
						pDependency.accept(key.trim(), className);
					}
				}
			}
		}
	}

	/** {@code module-info.class} and {@code META-INF/versions/NN/module-info.class} */
	static final class ModuleInfo implements DeclaredDependencies {

		/**
		 * Matches the root descriptor or a numbered versioned one such as
		 * "META-INF/versions/11/module-info.class", but no descriptor under any other directory.
		 */
		private static final Pattern NAME = Pattern
				.compile("^(?:META-INF/versions/\\d+/)?module-info\\.class$");

		@Override
		public boolean accepts(final String pResourceName) {
			return NAME.matcher(pResourceName).matches();
		}

		@Override
		public void extract(final String pResourceName, final InputStream pInputStream,
				final BiConsumer<String, String> pDependency) throws IOException {
			// Only the module attribute is needed, so code, debug info and frames are skipped;
			// each provides clause reports its service against every provider, with internal slash
			// names turned into dotted ones, e.g. "a/b/Spi" becomes "a.b.Spi".
			new ClassReader(pInputStream).accept(new ClassVisitor(Opcodes.ASM9) {
				@Override
				public ModuleVisitor visitModule(final String name, final int access, final String version) {
					return new ModuleVisitor(Opcodes.ASM9) {
						@Override
						public void visitProvide(final String service, final String... providers) {
							for (final String provider : providers) {
								pDependency.accept(service.replace('/', '.'), provider.replace('/', '.'));
							}
						}
					};
				}
			}, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
		}
	}
}
