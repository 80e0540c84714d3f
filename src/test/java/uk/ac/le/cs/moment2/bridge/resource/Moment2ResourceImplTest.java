package uk.ac.le.cs.moment2.bridge.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Test;

import uk.ac.le.cs.moment2.registry.Moment2Registry;

public class Moment2ResourceImplTest {

	@Test
	public void savesAModelAsATermAndLoadsItBack() throws Exception {
		Moment2Registry registry = new Moment2Registry();
		registry.loadMetamodel("src/test/resources/cli/fam.ecore");
		Resource xmi = registry.loadModel("src/test/resources/cli/in.xmi", false);
		URI uri = URI.createFileURI(new java.io.File("target/in.maude").getAbsolutePath());
		Moment2ResourceImpl term = new Moment2ResourceImpl(uri, registry);
		term.getContents().addAll(EcoreUtil.copyAll(xmi.getContents()));
		term.save(null);
		assertTrue(term.getTerm().startsWith("***$* nsUri(\"http://fam\")\n\n<<\n \t< metaOid(\"oid#fam/Family\",'"));

		Moment2ResourceImpl loaded = new Moment2ResourceImpl(uri, registry);
		loaded.load(java.util.Collections.emptyMap());
		assertEquals(1, loaded.getContents().size());
		assertTrue(EcoreUtil.equals(xmi.getContents(), loaded.getContents()));
	}
}
