package org.belvebex.jdependency;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Extracts dependencies that are declared in resources rather than referenced
 * in bytecode and therefore invisible to the bytecode scan, such as SPI
 * provider declarations.
 *
 * <p>Each entry maps a resource to the class or service that depends on the
 * referenced class, e.g. for a {@code javax.cache.Caching} entry in
 * {@code META-INF/services/javax.cache.spi.CachingProvider} the entry reported
 * is {@code javax.cache.spi.CachingProvider -> javax.cache.Caching}.
 */
public interface DeclaredDependencies {

	/**
	 * @param pResourceName the name of a resource inside a scanned artifact
	 * @return true if this extractor handles the resource
	 */
	boolean accepts(String pResourceName);

	/**
	 * Reports the declared dependencies of the given resource.
	 *
	 * @param pResourceName the name of the accepted resource
	 * @param pInputStream the resource contents
	 * @param pDependency a callback receiving the referencing class/service and the referenced class
	 */
	void extract(String pResourceName, InputStream pInputStream, BiConsumer<String, String> pDependency)
			throws IOException;

	/**
	 * Generic extractor for resources that enumerate fully-qualified class names,
	 * one per line, in text files (e.g. {@code META-INF/services/*},
	 * {@code META-INF/sisu/javax.inject.Named},
	 * {@code META-INF/spring/*.imports}).
	 *
	 * @param pPrefix the resource name prefix that triggers this extractor
	 * @param pSuffix the resource name suffix that triggers this extractor
	 */
	static DeclaredDependencies classList(final String pPrefix, final String pSuffix) {
		// A name is accepted only if it starts with the prefix and ends with the suffix. The part
		// between them must be non-empty and contain no '/'. That part is reported as the
		// referencing side.
		return new Declarations.ClassList(pPrefix, pSuffix);
	}

	/** {@code META-INF/services/*} service provider interface declarations */
	static DeclaredDependencies services() {
		// With an empty suffix, the whole file name is the service. E.g. "META-INF/services/x.Y"
		// reports x.Y -> each class listed inside.
		return classList("META-INF/services/", "");
	}

	/** {@code module-info.class} JPMS service declarations */
	static DeclaredDependencies moduleInfo() {
		return new Declarations.ModuleInfo();
	}

	/** {@code META-INF/spring/*.imports} Spring Boot auto-configuration imports */
	static DeclaredDependencies springImports() {
		// The suffix is stripped, so "META-INF/spring/a.B.imports" reports a.B as the referencing
		// side.
		return classList("META-INF/spring/", ".imports");
	}

	/** {@code META-INF/spring.factories} Spring factories */
	static DeclaredDependencies springFactories() {
		return new Declarations.SpringFactories();
	}

	/** {@code META-INF/sisu/*} Sisu declarations */
	static DeclaredDependencies sisuIndex() {
		// Any file directly under META-INF/sisu/ qualifies, with its file name as the referencing
		// side.
		return classList("META-INF/sisu/", "");
	}

	/** All declared dependencies extractors supported by default */
	static List<DeclaredDependencies> all() {
		// The prefixes don't overlap, so any resource name is accepted by at most one of these.
		// The list is fixed-size, and each call creates new instances.
		return Arrays.asList(services(), moduleInfo(), springImports(), springFactories(), sisuIndex());
	}
}
