/*
 * Command-line entry point that runs a compiled model transformation through Maude. main parses
 * the options with JSAP and maps the OS name to one of the OS constants. It then starts Maude with
 * the kernel through InitializeEngineStandalone and wraps the process in a
 * SecureMaudeProcessBatch. Next it reads the transformation file into a string and hands
 * everything to Moment2InterpreterStandalone. Maude is killed after execution ends or when the
 * transformation file cannot be read.
 */
package uk.ac.le.cs.moment2.standalone;

import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPResult;

import es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.internal.SimpleMaudeProcessBatch;
import es.valtavia.dsic.issi.moment.maudedaemon.simple.messages.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import uk.ac.le.cs.moment2.extendedmdt.SecureMaudeProcessBatch;
import uk.ac.le.cs.moment2.registry.Moment2Registry;
import uk.ac.le.cs.moment2.registry.utils.StreamProcessing;

public class Moment2CmdLauncher { 

	/**
	 * These codes are matched by the switch in InitializeEngineStandalone.initializeMaudeProcess
	 * to pick the launch command.
	 */
	public static final int OS_WIN9X = 0;
	public static final int OS_WINNT = 1;
	public static final int OS_LINUX = 2;
	public static final int OS_MACOSX = 3;

	/**
	 * Every option is required and has only a long flag. When parsing fails, the method prints
	 * each error, the usage line and the help text, then exits with status 1. Any exception thrown
	 * while building or parsing is printed, and config is returned as it stands at that point,
	 * which is null if parse never completed.
	 */
	public static JSAPResult parseArguments(String[] args){
		JSAPResult config = null;
		try {
			JSAP jsap = new JSAP();

			// A short flag of '\0' means the option has no short form in JSAP, so it is given only
			// as --os.
			FlaggedOption os = new FlaggedOption("os")
			.setStringParser(JSAP.STRING_PARSER)
			.setRequired(true)
			.setShortFlag('\0')
			.setLongFlag("os");
			os.setHelp("Operative system: win9x | winnt | linux | macosx .");
			jsap.registerParameter(os);

			FlaggedOption maudePath = new FlaggedOption("maude")
			.setStringParser(JSAP.STRING_PARSER)
			.setRequired(true)
			.setShortFlag('\0')
			.setLongFlag("maude");
			maudePath.setHelp("Path to maude binary.");
			jsap.registerParameter(maudePath);

			FlaggedOption logPath = new FlaggedOption("logPath")
			.setStringParser(JSAP.STRING_PARSER)
			.setRequired(true)
			.setShortFlag('\0')
			.setLongFlag("logPath");
			logPath.setHelp("Path to log file (without name file).");
			jsap.registerParameter(logPath);

			FlaggedOption logName = new FlaggedOption("logName")
			.setStringParser(JSAP.STRING_PARSER)
			.setRequired(true)
			.setShortFlag('\0')
			.setLongFlag("logName");
			logName.setHelp("Log file name. The file logPath + \"/\" + logName will contain a record of all commands that are sent to Maude to execute the model transformation.");
			jsap.registerParameter(logName);

			FlaggedOption kernelPath = new FlaggedOption("kernelPath")
			.setStringParser(JSAP.STRING_PARSER)
			.setRequired(true)
			.setShortFlag('\0')
			.setLongFlag("kernelPath");
			kernelPath.setHelp("Path to MOMENT2 kernel.");
			jsap.registerParameter(kernelPath);

			FlaggedOption transformationName = new FlaggedOption("transformationName")
			.setStringParser(JSAP.STRING_PARSER)
			.setRequired(true)
			.setShortFlag('\0')
			.setLongFlag("transformationName");
			transformationName.setHelp("Transformation name.");
			jsap.registerParameter(transformationName);

			// Values are looked up by the id "transformation", but on the command line the option
			// is written --t. The same applies to --mm, --i and --o below.
			FlaggedOption trafo = new FlaggedOption("transformation")
			.setStringParser(JSAP.STRING_PARSER)
			.setRequired(true)
			.setShortFlag('\0')
			.setLongFlag("t");
			trafo.setHelp("Path to transformation to be executed (file with extension .gt). "+
				  "This file should be the result of compiling a model transformation .mgt into"+
				  " MOMENT2 internal format: "+
				  "in Eclipse, option right click on model transformation file .mgt > MOMENT2 > as MOMENT2 Code (in Maude).");
			jsap.registerParameter(trafo);

			// A list option splits its value at commas, so --domainNames a,b yields ["a", "b"].
			// The list options are meant to be given in the order of the transformation signature,
			// one entry per domain.
			FlaggedOption domainNames = new FlaggedOption("domainNames")
			.setList(true)
			.setListSeparator(',')
			.setStringParser(JSAP.STRING_PARSER)
			.setRequired(true)
			.setShortFlag('\0')
			.setLongFlag("domainNames");
			domainNames.setHelp("List of domains as they appear in the transformation signature.");
			jsap.registerParameter(domainNames);

			FlaggedOption nsPrefixes = new FlaggedOption("nsPrefixes")
			.setList(true)
			.setListSeparator(',')
			.setStringParser(JSAP.STRING_PARSER)
			.setRequired(true)
			.setShortFlag('\0')
			.setLongFlag("nsPrefixes");
			nsPrefixes.setHelp("List of nsPrefixes as they appear in the transformation signature.");
			jsap.registerParameter(nsPrefixes);

			FlaggedOption mm = new FlaggedOption("metamodel")
			.setStringParser(JSAP.STRING_PARSER)
			.setRequired(true)
			.setList(true).setListSeparator(',')
			.setShortFlag('\0')
			.setLongFlag("mm");
			mm.setHelp("Path to metamodels, as they appear in the signature of the model transformation.");
			jsap.registerParameter(mm);

			FlaggedOption input = new FlaggedOption("input")
			.setStringParser(JSAP.STRING_PARSER)
			.setRequired(true)
			.setList(true).setListSeparator(',')
			.setShortFlag('\0')
			.setLongFlag("i");
			input.setHelp("Path to input models as they appear in the signature of the model transformation. "+
				      "Write \"none\" when no input model should be provided. "+
				      "For instance, \"--i none\" for a model transformation with one domain and no input model.");
			jsap.registerParameter(input);

			FlaggedOption output = new FlaggedOption("output")
			.setStringParser(JSAP.STRING_PARSER)
			.setRequired(true)
			.setList(true).setListSeparator(',')
			.setShortFlag('\0')
			.setLongFlag("o");
			output.setHelp("Path to output models as they appear in the signature of the model transformation. " +
				       "Write \"none\" when no output model should be provided. "+
				       "For instance, \"--o none, output2\" for a model transformation with two domains, "+
				       "no output model for the first one and an output model for the second one.");
			jsap.registerParameter(output);
			
			
			// On success, config holds every option under the id given to its FlaggedOption.
			config = jsap.parse(args);

			// check whether the usage was correct
			if (!config.success()) {
				System.err.println();

				for (Iterator errs = config.getErrorMessageIterator(); errs.hasNext(); ) {
					System.err.println("Error: " + errs.next());
				}

				System.err.println();
				System.err.println("Usage: java " + Moment2CmdLauncher.class.getName());
				System.err.println("                " + jsap.getUsage());
				System.err.println();
				System.err.println(jsap.getHelp());
				System.exit(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return config;

	}


	/**
	 * Matches the name exactly and case-sensitively against the values held in Messages. A name
	 * that matches none of them gives -1.
	 */
	public static int getMaudeOSConstant(String os){
		if (os.equals(Messages.getString("MaudeDaemon.PREF_WINDOWS9X_VALUE")))
			return OS_WIN9X;
		else if(os.equals(Messages.getString("MaudeDaemon.PREF_WINDOWSNT_VALUE")))
			return OS_WINNT;
		else if(os.equals(Messages.getString("MaudeDaemon.PREF_MACOSX_VALUE")))
			return OS_MACOSX;
		else if(os.equals(Messages.getString("MaudeDaemon.PREF_LINUX_VALUE")))
			return OS_LINUX;
		else
			return -1;
	}

	 /**
	  * Each item is printed with a leading space and a trailing ", ". For metamodels ["a", "b"]
	  * the line reads "metamodels:  a,  b, ".
	  */
	 private static void print(final JSAPResult config){

			 System.out.println("transformation: "+config.getString("transformation"));

			 System.out.print("metamodels: ");
			 for (int i=0; i<config.getStringArray("metamodel").length;i++)
				 System.out.print(" " +config.getStringArray("metamodel")[i]+ ", ");
			 System.out.println();

			 System.out.print("inputs: ");
			 for (int i=0; i<config.getStringArray("input").length;i++)
				 System.out.print(" " +config.getStringArray("input")[i]+ ", ");
			 System.out.println();

			 System.out.print("outputs: ");
			 for (int i=0; i<config.getStringArray("output").length;i++)
				 System.out.print(" " +config.getStringArray("output")[i]+ ", ");
			 System.out.println();

		 }


	 /**
	  * The order matters: Maude must be running with the kernel before the interpreter executes
	  * the transformation on it.
	  */
	 public static void main(String [] args) throws Exception {

		 JSAPResult config = parseArguments(args);
		 String maudePath = config.getString("maude");
		 String os = config.getString("os");
		 String kernelPath = config.getString("kernelPath");
		 String logPath = config.getString("logPath");
		 String logName = config.getString("logName");
		 // The single --maude value is passed as both the Maude path and the full Maude path.
		 InitializeEngineStandalone engine = new InitializeEngineStandalone (maudePath,maudePath,getMaudeOSConstant(os),kernelPath, logPath, logName);
		 // Blocks until the kernel has been run, and throws a RuntimeException if Maude cannot be
		 // started or the kernel cannot be written or read.
		 SimpleMaudeProcessBatch maudeProcess = engine.initializeMaudeProcess();
		 SecureMaudeProcessBatch sMaudeProcess = new SecureMaudeProcessBatch(maudeProcess);

		 ArrayList<String> domainNames   = new ArrayList<String> (Arrays.asList(config.getStringArray("domainNames")));
		 ArrayList<String> nsPrefixes     = new ArrayList<String> (Arrays.asList(config.getStringArray("nsPrefixes")));
		 ArrayList<String> metamodelPaths = new ArrayList<String> (Arrays.asList(config.getStringArray("metamodel")));
		 ArrayList<String> inputModelPaths    = new ArrayList<String> (Arrays.asList(config.getStringArray("input")));
		 // An entry of exactly "none" becomes an empty string, so --i none,in.xmi gives ["",
		 // "in.xmi"] while keeping each position matched to its domain.
		 for(int i=0;i< inputModelPaths.size();i++)
			 if (inputModelPaths.get(i).equals("none"))
				 inputModelPaths.set(i,"");
		 ArrayList<String> outputModelPaths   = new ArrayList<String> (Arrays.asList(config.getStringArray("output")));
		 for(int i=0;i< outputModelPaths.size();i++)
			 if (outputModelPaths.get(i).equals("none"))
				 outputModelPaths.set(i,"");

		 String trafoName = config.getString("transformationName");
		 String trafoFullPath = config.getString("transformation");
		 File fin = new File(trafoFullPath);
		 String transformation= "";
		// If the file cannot be read, the stack trace is printed, Maude is killed and the run
		// exits with status 1.
		try (FileInputStream sourceIS = new FileInputStream(fin)) {
			transformation=StreamProcessing.inputStreamAsString(sourceIS);
		} catch (IOException e1) {
			e1.printStackTrace();
			maudeProcess.killMaude();
			System.exit(1);
		}

		 Moment2Registry registry = new Moment2Registry();

		 // Consistent destroy, remove and update are turned on, and both sampling strategies and
		 // the search and model-checking modes are off. The interpreter therefore runs a plain
		 // transformation with no extra compile options from its flags.
		 Moment2InterpreterStandalone interpreter = new Moment2InterpreterStandalone(registry,trafoName,transformation, domainNames,nsPrefixes,
				 metamodelPaths,inputModelPaths,outputModelPaths ,true, true, true, false,false, false,false);

		 // Maude is killed however execute ends, so that the run ends.
		 try {
			 // The finally block kills Maude whether execute returns or throws, so that the run
			 // ends.
			 interpreter.execute(sMaudeProcess);
		 } finally {
			 maudeProcess.killMaude();
		 }
	 }


}
