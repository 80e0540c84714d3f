/*
 * Checks that parseNsPrefixes reads one OrderedSet per line. Each set holds a prefix, then nested
 * sets whose first string is a class and whose other strings are its properties. Spaces around the
 * braces are accepted.
 */
package uk.ac.le.cs.moment2.bridge.simplifier;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class ParseClassNamesTest {

	@Test
	public void givesEachPrefixItsClassesAndTheirProperties() {
		Map<String, Map<String, java.util.ArrayList<String>>> names = ParseClassNames.parseNsPrefixes(
				"OrderedSet{\"p\" :: OrderedSet{\"C\" :: \"a\" :: \"b\"} :: OrderedSet{\"D\" :: \"c\"}}\n"
				+ "OrderedSet { \"q\" :: OrderedSet { \"E\" :: \"d\" } }");
		assertEquals(2, names.size());
		assertEquals(2, names.get("p").size());
		assertEquals(Arrays.asList("a", "b"), names.get("p").get("C"));
		assertEquals(Arrays.asList("c"), names.get("p").get("D"));
		assertEquals(Arrays.asList("d"), names.get("q").get("E"));
	}
}
