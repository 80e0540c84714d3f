/*
 * Tests for Moment2Registry. They check that loading a metamodel links it to the metamodel family
 * it references, and that classes and features can be looked up by namespace prefix. They also
 * check that family members which were never loaded are left out, and that a failed model load
 * reports the file path in its error.
 */
package uk.ac.le.cs.moment2.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.junit.Test;

public class Moment2RegistryTest {

	@Test
	public void loadsAMetamodelWithTheFamilyItReferences() throws Exception {
		// The file URI is built from an absolute path. club.ecore references fam.ecore, so two
		// locations come back and the second one points at fam.ecore.
		List<String> locations = MetamodelFamily.getMetamodelFamilyLocationURIs(URI.createFileURI(
				new java.io.File("src/test/resources/cli/club.ecore").getAbsolutePath()));
		assertEquals(2, locations.size());
		assertTrue(locations.get(1).endsWith("cli/fam.ecore"));

		Moment2Registry registry = new Moment2Registry();
		registry.loadMetamodel("src/test/resources/cli/club.ecore");
		// Both metamodels must be loaded for the family lookups below to include Family and
		// Member.
		registry.loadMetamodel("src/test/resources/cli/fam.ecore");
		assertTrue(registry.registeredNsPrefix("club"));
		assertEquals("http://club", registry.getEPackage("club").getNsURI());
		List<String> classes = new ArrayList<String>();
		for (EClass c : registry.getAllEClassesFromFamily("club"))
			classes.add(c.getName());
		// Comparing the toString of the name list checks both the contents and the order in which
		// the registry returns the classes.
		assertEquals("[Club, Family, Member]", classes.toString());
		// a class of the family is found through the prefix of the metamodel that references it
		assertEquals("Member", registry.getEClass("club", "Member").getName());
		assertEquals("players", registry.getEStructuralFeature("club", "Club", "players").getName());
	}

	@Test
	public void aFamilyMemberThatWasNeverLoadedIsLeftOut() throws Exception {
		Moment2Registry registry = new Moment2Registry();
		registry.loadMetamodel("src/test/resources/cli/club.ecore");
		// Only club.ecore is loaded here, so Club is the family's single class and the family has
		// no enums.
		assertEquals("Club", registry.getAllEClassesFromFamily("club").get(0).getName());
		assertEquals(1, registry.getAllEClassesFromFamily("club").size());
		assertEquals(0, registry.getAllEEnumsFromFamily("club").size());
	}

	@Test
	public void aModelThatCannotBeLoadedGivesItsError() {
		Moment2Registry registry = new Moment2Registry();
		try {
			registry.loadModel("src/test/resources/cli/missing.xmi", false);
			// This is reached only if loadModel returns normally instead of throwing.
			fail();
		} catch (Exception e) {
			// The error message must name the file that could not be loaded.
			assertTrue(e.getMessage().contains("missing.xmi"));
		}
	}
}
