/*
 * Loads the first package of an .ecore file, builds a generator model around it and runs EMF's
 * model-code generation. The platform-resource name "model" is mapped to the output folder, so the
 * model directory "/model/src" lands in that folder's src. The program exits with status 1 when
 * the generator reports an error.
 */
import java.io.File;
import java.util.Collections;

import org.eclipse.emf.codegen.ecore.generator.Generator;
import org.eclipse.emf.codegen.ecore.generator.GeneratorAdapterFactory;
import org.eclipse.emf.codegen.ecore.genmodel.GenJDKLevel;
import org.eclipse.emf.codegen.ecore.genmodel.GenModel;
import org.eclipse.emf.codegen.ecore.genmodel.GenModelFactory;
import org.eclipse.emf.codegen.ecore.genmodel.GenModelPackage;
import org.eclipse.emf.codegen.ecore.genmodel.generator.GenBaseGeneratorAdapter;
import org.eclipse.emf.codegen.ecore.genmodel.generator.GenModelGeneratorAdapterFactory;
import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.plugin.EcorePlugin;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

/**
 * Build step, run as a single-file program: generates the model code of an .ecore file.
 * Arguments: the .ecore file, the folder that receives the generated project (its code goes to
 * src/ in it) and the base package of the generated Java package.
 */
public class GenerateModel {

	public static void main(String[] args) {
		ResourceSet rs = new ResourceSetImpl();
		// The "*" key makes the XMI factory serve every extension, so the .ecore file loads
		// without the Ecore plug-in's registrations.
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
		EPackage ePackage = (EPackage) rs.getResource(URI.createFileURI(new File(args[0]).getAbsolutePath()), true).getContents().get(0);

		// The trailing slash makes the mapping a folder URI; without it "/model/src" would not
		// resolve inside the output folder.
		EcorePlugin.getPlatformResourceMap().put("model", URI.createFileURI(new File(args[1]).getAbsolutePath() + "/"));
		GenModel genModel = GenModelFactory.eINSTANCE.createGenModel();
		genModel.initialize(Collections.singleton(ePackage));
		genModel.setModelDirectory("/model/src");
		// initialize makes one GenPackage for each given package, and only one is given, so index
		// 0 is it.
		genModel.getGenPackages().get(0).setBasePackage(args[2]);
		genModel.setCanGenerate(true);
		genModel.setComplianceLevel(GenJDKLevel.JDK80_LITERAL);

		// Without this descriptor the generator has no adapter for a GenModel and generates
		// nothing.
		GeneratorAdapterFactory.Descriptor.Registry.INSTANCE.addDescriptor(GenModelPackage.eNS_URI, GenModelGeneratorAdapterFactory.DESCRIPTOR);
		Generator generator = new Generator();
		generator.setInput(genModel);
		Diagnostic diagnostic = generator.generate(genModel, GenBaseGeneratorAdapter.MODEL_PROJECT_TYPE, new BasicMonitor());
		// Only ERROR fails the build; warnings are ignored.
		if (diagnostic.getSeverity() == Diagnostic.ERROR) {
			System.err.println(diagnostic);
			System.exit(1);
		}
	}
}
