/*
 * Checks Moment2ResourceImpl, which turns EMF models into Maude object terms and back, using a
 * Moment2Registry that holds the loaded metamodel. Each test builds its own registry and loads an
 * Ecore file into it. One test saves an XMI model as a term file and reloads it. Another parses a
 * term passed as a string and checks how its literals become attribute values. A third expects a
 * term naming a class absent from the metamodel to fail loading with an IOException.
 */
package uk.ac.le.cs.moment2.bridge.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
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
		// Save writes this file and the second resource reads it back, so both halves must share
		// this URI.
		URI uri = URI.createFileURI(new java.io.File("target/in.maude").getAbsolutePath());
		Moment2ResourceImpl term = new Moment2ResourceImpl(uri, registry);
		term.getContents().addAll(EcoreUtil.copyAll(xmi.getContents()));
		term.save(null);
		// The saved term opens with a namespace header comment, then the << object collection,
		// starting with the Family object's metaOid.
		assertTrue(term.getTerm().startsWith("***$* nsUri(\"http://fam\")\n\n<<\n \t< metaOid(\"oid#fam/Family\",'"));

		Moment2ResourceImpl loaded = new Moment2ResourceImpl(uri, registry);
		loaded.load(java.util.Collections.emptyMap());
		assertEquals(1, loaded.getContents().size());
		// EcoreUtil.equals compares structure, so every attribute and reference of the reloaded
		// model must match the XMI copy.
		assertTrue(EcoreUtil.equals(xmi.getContents(), loaded.getContents()));
	}

	@Test
	public void readsNumbersDatesAndDecimals() throws Exception {
		Moment2Registry registry = new Moment2Registry();
		registry.loadMetamodel("src/test/resources/resource/ledger.ecore");
		Moment2ResourceImpl term = new Moment2ResourceImpl(URI.createFileURI(new java.io.File("target/ledger.maude").getAbsolutePath()), registry);
		// The term carries an integer, a slash-separated date, a decimal and an integer too large
		// for a long. The assertions below check that each is read into its attribute's Java type.
		term.load("<< < metaOid(\"oid#ledger/Entry\",'e) : ledger/Entry | (class : \"ledger/Entry\"), property : \"count\" = 40,"
				+ " (property : \"day\" = 2024/01/15), (property : \"amount\" = 2.50), (property : \"serial\" = 12345678901234567890) > >>");
		EObject entry = term.getContents().get(0);
		assertEquals(40, entry.eGet(entry.eClass().getEStructuralFeature("count")));
		// %tF formats only a date value as year-month-day, so this passes only if the literal
		// became a date.
		assertEquals("2024-01-15", String.format("%tF", entry.eGet(entry.eClass().getEStructuralFeature("day"))));
		assertEquals(new BigDecimal("2.50"), entry.eGet(entry.eClass().getEStructuralFeature("amount")));
		assertEquals(new BigInteger("12345678901234567890"), entry.eGet(entry.eClass().getEStructuralFeature("serial")));
	}

	@Test(expected = IOException.class)
	public void loadOfATermWithAnUnknownClassFails() throws Exception {
		Moment2Registry registry = new Moment2Registry();
		registry.loadMetamodel("src/test/resources/cli/fam.ecore");
		// The test relies on fam.ecore having no Pet class, so the object's class cannot be
		// resolved and load throws.
		new Moment2ResourceImpl(URI.createFileURI(new java.io.File("target/pet.maude").getAbsolutePath()), registry)
				.load(new ByteArrayInputStream("<< < metaOid(\"oid#fam/Pet\",'p) : fam/Pet | (class : \"fam/Pet\") > >>".getBytes()), null);
	}
}
