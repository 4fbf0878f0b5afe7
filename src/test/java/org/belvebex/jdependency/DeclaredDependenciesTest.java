/*
 * Feeds in-memory resource bytes to each DeclaredDependencies factory and compares the reported
 * pairs, in order, with expected lists. Separately, it checks which resource names accepts
 * matches. For the module-info case, the test builds the class bytes with the shaded ClassWriter.
 */
package org.belvebex.jdependency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.belvebex.jdeb.shaded.objectweb.asm.ClassWriter;
import org.belvebex.jdeb.shaded.objectweb.asm.ModuleVisitor;
import org.belvebex.jdeb.shaded.objectweb.asm.Opcodes;
import org.junit.jupiter.api.Test;

class DeclaredDependenciesTest {

	/** Runs the extractor on the given content and returns each pair as "referencing -> referenced". */
	private static List<String> extract(final DeclaredDependencies pExtractor, final String pResourceName,
			final byte[] pContent) throws IOException {
		final List<String> pairs = new ArrayList<>();
		pExtractor.extract(pResourceName, new ByteArrayInputStream(pContent), (a, b) -> pairs.add(a + " -> " + b));
		return pairs;
	}

	private static byte[] bytes(final String pText) {
		return pText.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	void classListsReportTheTriggerAndEachListedClass() throws IOException {
		final DeclaredDependencies services = DeclaredDependencies.services();
		// The trigger is the file name after the services directory. Blank lines and '#' comments
		// are dropped and the rest is trimmed, so only the two class names are reported.
		assertEquals(Arrays.asList("x.y.Service -> x.y.ImplA", "x.y.Service -> x.y.ImplB"),
				extract(services, "META-INF/services/x.y.Service", bytes("x.y.ImplA\n# comment\n\n  x.y.ImplB  # note\n")));
		// A name with nothing after the directory, or with a further subdirectory, is rejected.
		assertFalse(services.accepts("META-INF/services/"));
		assertFalse(services.accepts("META-INF/services/sub/x.Y"));

		// For Spring imports the trigger is the file name without its ".imports" suffix, while the
		// Sisu index uses the whole file name.
		assertEquals(Arrays.asList("a.B -> c.D"),
				extract(DeclaredDependencies.springImports(), "META-INF/spring/a.B.imports", bytes("c.D\n")));
		assertEquals(Arrays.asList("javax.inject.Named -> c.D"),
				extract(DeclaredDependencies.sisuIndex(), "META-INF/sisu/javax.inject.Named", bytes("c.D\n")));
	}

	@Test
	void springFactoriesSplitContinuedValuesAndSkipEmptyItems() throws IOException {
		// The backslash joins the next line onto the value, and the trailing comma yields an empty
		// item that is not reported.
		assertEquals(Arrays.asList("a.Key -> b.One", "a.Key -> b.Two"), extract(DeclaredDependencies.springFactories(),
				"META-INF/spring.factories", bytes("a.Key=b.One,\\\n  b.Two,\n")));
	}

	@Test
	void moduleInfoReportsEachProviderInDottedForm() throws IOException {
		// Flags 0 means no frames or maxima are computed; a module-info class has no methods that
		// would need them.
		final ClassWriter writer = new ClassWriter(0);
		writer.visit(Opcodes.V9, Opcodes.ACC_MODULE, "module-info", null, null, null);
		final ModuleVisitor module = writer.visitModule("m", 0, null);
		module.visitProvide("x/y/Service", "x/y/ImplA", "x/y/ImplB");
		module.visitEnd();
		writer.visitEnd();

		final DeclaredDependencies moduleInfo = DeclaredDependencies.moduleInfo();
		assertEquals(Arrays.asList("x.y.Service -> x.y.ImplA", "x.y.Service -> x.y.ImplB"),
				extract(moduleInfo, "module-info.class", writer.toByteArray()));
		// A copy under META-INF/versions is accepted for a numeric version but not for "x".
		assertEquals(Arrays.asList(true, true, false),
				Arrays.asList(moduleInfo.accepts("module-info.class"),
						moduleInfo.accepts("META-INF/versions/11/module-info.class"),
						moduleInfo.accepts("META-INF/versions/x/module-info.class")));
	}

	@Test
	void allAcceptsEachKindByExactlyOneExtractor() {
		for (final String name : Arrays.asList("META-INF/services/x.Y", "module-info.class",
				"META-INF/spring/a.B.imports", "META-INF/spring.factories", "META-INF/sisu/javax.inject.Named")) {
			// Exactly one match per kind keeps all() from reporting the same pair twice through
			// overlapping extractors.
			assertEquals(1, DeclaredDependencies.all().stream().filter(d -> d.accepts(name)).count(), name);
		}
	}
}
