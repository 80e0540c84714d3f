/*
 * Checks printModel's text for one resource with one object. The object's URI comes first, then
 * one tab-indented line per feature with its values in list form, then two blank lines.
 */
package uk.ac.le.cs.moment2.bridge.test;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.junit.Test;

public class ParserPrettyPrintingTest {

	@Test
	public void printsEachObjectWithItsFeatures() {
		Map<String, List<String>> features = Collections.singletonMap("members", Arrays.asList("a", "b"));
		Map<Resource, Map<URI, Map<String, List<String>>>> models = Collections.singletonMap((Resource) new ResourceImpl(),
				Collections.singletonMap(URI.createURI("m.xmi#/"), features));
		assertEquals("m.xmi#/\n\tfeature: members  --> [a, b]\n\n\n", ParserPrettyPrinting.printModel(models));
	}
}
