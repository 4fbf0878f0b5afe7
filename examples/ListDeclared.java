/*
 * Walks every entry of the jar named by the first argument and offers it to each extractor from
 * DeclaredDependencies.all(). Each extractor that accepts the entry name reads it and prints its
 * pairs as "referencing -> referenced".
 */
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.belvebex.jdependency.DeclaredDependencies;

/** Prints each dependency that the jar named by the first argument declares in its resources. */
public class ListDeclared {

	public static void main(final String[] pArgs) throws Exception {
		final List<DeclaredDependencies> extractors = DeclaredDependencies.all();
		try (ZipFile jar = new ZipFile(pArgs[0])) {
			for (final Enumeration<? extends ZipEntry> entries = jar.entries(); entries.hasMoreElements();) {
				final ZipEntry entry = entries.nextElement();
				for (final DeclaredDependencies extractor : extractors) {
					if (extractor.accepts(entry.getName())) {
						// A fresh stream is opened for each accepting extractor, so every
						// extractor reads the entry from its start.
						try (InputStream in = jar.getInputStream(entry)) {
							extractor.extract(entry.getName(), in,
									(referencing, referenced) -> System.out.println(referencing + " -> " + referenced));
						}
					}
				}
			}
		}
	}
}
