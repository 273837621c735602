import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.emf.codegen.ecore.generator.Generator;
import org.eclipse.emf.codegen.ecore.genmodel.GenModel;
import org.eclipse.emf.codegen.ecore.genmodel.GenModelPackage;
import org.eclipse.emf.codegen.ecore.genmodel.generator.GenBaseGeneratorAdapter;
import org.eclipse.emf.codegen.ecore.genmodel.generator.GenModelGeneratorAdapterFactory;
import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.plugin.EcorePlugin;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;
import org.eclipse.emf.codegen.ecore.generator.GeneratorAdapterFactory;

/**
 * Build step: generates the model code of each .genmodel given after the output folder. The
 * genmodels write to the platform project "stamp", which is mapped onto the output folder. The
 * hand-written members of a generated class (marked "@generated NOT") stand in a "seed" folder
 * beside the genmodel; they are copied in first, and EMF's merge keeps them.
 */
public class GenerateModels {
	public static void main(String[] args) throws IOException {
		File out = new File(args[0]).getAbsoluteFile();
		EcorePlugin.getPlatformResourceMap().put("stamp", URI.createFileURI(out.getPath() + "/"));
		ResourceSet resourceSet = new ResourceSetImpl();
		resourceSet.getPackageRegistry().put(EcorePackage.eNS_URI, EcorePackage.eINSTANCE);
		resourceSet.getPackageRegistry().put(GenModelPackage.eNS_URI, GenModelPackage.eINSTANCE);
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new EcoreResourceFactoryImpl());
		GeneratorAdapterFactory.Descriptor.Registry.INSTANCE.addDescriptor(GenModelPackage.eNS_URI,
			GenModelGeneratorAdapterFactory.DESCRIPTOR);
		for (String arg : List.of(args).subList(1, args.length)) {
			File file = new File(arg).getAbsoluteFile();
			copySeeds(new File(file.getParentFile(), "seed").toPath(), new File(out, "java").toPath());
			GenModel genModel = (GenModel) resourceSet.getResource(URI.createFileURI(file.getPath()), true)
				.getContents().get(0);
			genModel.reconcile();
			genModel.setCanGenerate(true);
			Generator generator = new Generator();
			generator.setInput(genModel);
			Diagnostic diagnostic = generator.generate(genModel, GenBaseGeneratorAdapter.MODEL_PROJECT_TYPE,
				new BasicMonitor());
			if (diagnostic.getSeverity() == Diagnostic.ERROR) {
				System.err.println(diagnostic);
				System.exit(1);
			}
		}
	}

	private static void copySeeds(Path seeds, Path target) throws IOException {
		if (!Files.isDirectory(seeds)) {
			return;
		}
		try (Stream<Path> files = Files.walk(seeds)) {
			for (Path seed : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Path copy = target.resolve(seeds.relativize(seed));
				if (!Files.exists(copy)) {
					Files.createDirectories(copy.getParent());
					Files.copy(seed, copy);
				}
			}
		}
	}
}
