/*
 * Reads command-line arguments into registered options, parses an indexical file into a tree,
 * applies the requested transformations through an Interpreter, then writes the result in the
 * chosen target format. Options add themselves to a shared list when constructed, and the argument
 * loop offers each position to every option in turn. With the bench flag, a fixed set of example
 * files is parsed instead, and a small suite of tests runs on a fresh copy of each tree.
 * Reification, propagator generation and domain-to-bounds conversion run before commands execute,
 * and tests run after commands but before output.
 */
package mainClasses;

import fenmedex.AR.Simplification;
import fenmedex.Node;
import fenmedex.compiler.Environment;
import fenmedex.compiler.Interpreter;
import fenmedex.compiler.Statistics;
import fenmedex.compiler.TargetsV4;
import fenmedex.parserv4.IdxParser;
import fenmedex.scopesAndVariables.ScopeFinder;
import fenmedex.tools.Copier;
import fenmedex.tools.Viewer;
import fenmedex.transformation.CheckSatisEntailReplacement;
import fenmedex.transformation.CstrTmplRemover;
import fenmedex.transformation.LocalVarReplacement;
import fenmedex.transformation.PostReplacement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommandLineReader {


	public static void main(String[] args) throws Exception{
		
		// Each option constructor appends itself here, so this order is both the order options are
		// tried in and the order help prints them.
		List<Option> opts = new ArrayList<>();
		StringOption fname = new StringOption(opts, "f", "The input file name. Must be specified");
		StringOption oname = new StringOption(opts, "o", "The output file name. If not specified, stdout");
		StringOption tname = new StringOption(opts, "t", "The type of output. Possible values are: idxs (default), gecode, comet, oscar, jacop, gecode/fzn, list, none");
		StringOption cname = new StringOption(opts, "c", "The constraint to deal with. If not specified, all constraints");
		// Prefixes that already start with "-" become double-dash flags, because tryRead prepends
		// one more "-"; for example, this option matches "--genReif".
		StringOption genReif = new StringOption(opts, "-genReif", "Reified versions of the constraints are generated. Argument gives the suffix to add.");
		BooleanOption genProp = new BooleanOption(opts, "-genProp", "Propagators are generated from checkers, if not yet present.");
		BooleanOption genPropForce = new BooleanOption(opts, "-genPropForce", "Propagators are generated from checkers, even if already present.");
		BooleanOption dom2bnd = new BooleanOption(opts, "-dom2bnd", "Propagators are transformed from Domain reasoning to bounds reasoning.");
		BooleanOption stats = new BooleanOption(opts, "s", "Prints stats to stdout");
		BooleanOption noinline = new BooleanOption(opts, "-no-inline", "Does not inline calls to other constraints");
		BooleanOption testcommands = new BooleanOption(opts, "-activateTests", "Activates test commands (after all transformations but before output)");
		BooleanOption testdomains = new BooleanOption(opts, "-testFullDomain", "If tests are active, they are performed on all domains, not only singletons.");
		BooleanOption usev4 = new BooleanOption(opts, "v4", "Use the new version of the parser");
		HelpOption help = new HelpOption(opts, "h", "Prints this help message and quit.");

		BooleanOption test = new BooleanOption(opts, "-bench", "Runs a set of tests!");
		
		
		// The index only advances inside the body. A matching option jumps past its prefix and
		// parameters; otherwise the argument is reported and skipped, so the loop always ends.
		// Because tryRead refuses when too few arguments remain, {"-f"} alone gives "Arg not used:
		// -f".
		for(int i = 0 ; i < args.length ; ){
			boolean found=false;
			for(Option opt:opts){
				int j = opt.tryRead(args, i);
				// A returned index greater than i means the option matched, and the first such
				// option wins.
				if(j>i){
					i = j;
					found = true;
					break;
				}
			}
			if(!found){
				System.out.println("Arg not used: "+args[i]);
				i++;
			}
		}

		// Help takes precedence over bench, and both return before any input file is required.
		if(help.get()){
			help.printHelp();
			return;
		}
		else if(test.get()){
			new CommandLineReader().runTests();
			return;
		}
		
		
		if(fname.get()==null){
			System.out.println("No input file given (\"-f fname\"). Use \"-h\" to see the usage. Abort");
			return;
		}

		// The v4 flag selects the newer parser; the default parser also follows includes.
		Node n = null;
		if(usev4.get()){			
			n = IdxParser.readFenmedexFromFile(fname.get());
		}
		else{
			n = fenmedex.parser.IdxParser.readFenmedexFromFileWithIncludes(fname.get());
		}
		// An empty root is the only failure checked here, so a missing file, a wrong extension and
		// a file without fenmedex all end the same way.
		if(n.getNChildren()==0){
			System.out.println("The file does not exist or does not end with \".idx\" (or does not contain any indexical). Abort");
			return;
		}
		
		// Inlining stays on unless --no-inline was given.
		Interpreter inter = new Interpreter(n, !noinline.get());

		// Without -c, the name "allcstrsalpha" is used, and it must exist among the parsed
		// constraints like any other name.
		String cstr = cname.get()==null?"allcstrsalpha":cname.get();
		if(!inter.getConstraints().hasConstraint(cstr)){
			System.out.println(cstr+" is not a recognized constraint. Abort");
			return;
		}

		if(genReif.get()!=null){
			inter.generateReifiedConstraint(false, cstr, genReif.get());
		}

		// If both flags are given, forced generation wins; both paths pass "gen".
		if(genPropForce.get()) {
			inter.generatePropagators(true, "gen", cstr);
		}
		else if(genProp.get()) {
			inter.generatePropagators(false, "gen", cstr);
		}

		if(dom2bnd.get()){
			inter.dom2bounds(cstr);
		}		

		inter.executeCommands();

		if(testcommands.get()){
			inter.executeTests(testdomains.get());
		}

		// A missing -t or "idxs" gives index output. "none" writes nothing, and an unknown value
		// prints the valid choices through inter.out without writing output.
		if(tname.get()==null || tname.get().equals("idxs"))
			inter.outputIdxTo(oname.get(), cstr);
		else if(tname.get().equals("gecode"))
			inter.outputGecodeTo(oname.get(),cstr);
		else if(tname.get().equals("comet"))
			inter.outputCometTo(oname.get(),cstr);
		else if(tname.get().equals("oscar"))
			inter.outputOscarTo(oname.get(),cstr);
		else if(tname.get().equals("jacop"))
			inter.outputJacopTo(oname.get(),cstr);
		else if(tname.get().equals("gecode/fzn"))
			inter.outputGecodeFZNTo(oname.get(),cstr);
		else if(tname.get().equals("list"))
			inter.outputListTo(oname.get(),cstr);
		else if(!tname.get().equals("none"))
			inter.out.println("Choose a valid value for \"-t\": idxs, gecode, comet, oscar, gecode/fzn, list, none");
			
		
		// Statistics go to inter.out after the output step.
		if(stats.get()){
			Statistics.printStats(inter.getConstraints().getConstraints(cstr),inter.out);
		}
	}


	/**
	 * Cached test list, built on first use by getTests.
	 */
	private List<Test> tests;
	/**
	 * Runs the whole suite on each listed file and prints the total failures against files times
	 * tests, which is 8 × 2 = 16 with the two tests built below.
	 */
	private void runTests(){
		int failed = 0;
		List<String> testFiles = new ArrayList<>();
		testFiles.add("examples/automata.idx");
		testFiles.add("examples/basis.idx");
		testFiles.add("examples/meta.idx");
		testFiles.add("examples/globals.idx");
		testFiles.add("examples/CP2012/all_cstrs_CP2012.idx");
		testFiles.add("examples/CP2012/XPs_CP2012.idx");
		testFiles.add("examples/mzn/flatzinc.idx");
		testFiles.add("examples/mzn/minizinc_globals.idx");
		for(String fname:testFiles){
			failed += runTests(fname);
		}
		System.out.println(failed+" failed tests out of "+testFiles.size()*getTests().size());
	}

	/**
	 * Counts failed tests for one file. A parse exception counts every test as failed, while an
	 * empty tree returns 0, so a missing file adds no failures but still counts in the total.
	 */
	private int runTests(String fileName){
		int failed = 0;
		try{
			Node n0 = IdxParser.readFenmedexFromFile(fileName);
			new Viewer("version 4", n0);
			if(n0.getNChildren()==0){
				System.out.println("File not found (or not containing indexical code): "+fileName);
				return 0;
			}
			List<Test> tests = getTests();
			for(Test t:tests){
				System.out.println("Test "+t.name+ " on "+fileName);
				try{
					// Each test works on its own copy, so transformations made by one test do not
					// carry into the next.
					Node n = Copier.copy(n0);
					t.run(n);
				}catch(Exception e){
					e.printStackTrace();
					failed++;
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			failed += getTests().size();
		}
		return failed;
	}

	/**
	 * Builds the list once; later calls return the same list.
	 */
	private List<Test> getTests(){
		if(tests==null){
			tests = new ArrayList<>();
			// Passes as long as building an Interpreter with inlining throws nothing.
			tests.add(new Test("Interpreter"){
				public void run(Node n) {
					new Interpreter(n, true);
				}
			});			
			// Applies simplification, post and check/entail replacement, template removal, local
			// variable replacement and propagator generation in that order, calling inter.sc.check
			// between steps, then compiles a copy to idx.
			tests.add(new Test2("Test getChecker, without replace call before"){
				public void run2() {
					for(Node n2:cstrs) Simplification.simplify(n2);
					inter.sc.check(cstrs);
					for(Node n2:cstrs){
						new ScopeFinder(n2,inter.getConstraints());
						new PostReplacement(n2,inter.getConstraints(),true);
						inter.sc.check(n2);
						new CheckSatisEntailReplacement(n2,inter.getConstraints(),true);
						inter.sc.check(n2);
						new ScopeFinder(n2,inter.getConstraints());
						new CstrTmplRemover(n2);
						inter.sc.check(n2);
					}
					for(Node n2:cstrs) new ScopeFinder(n2,inter.getConstraints());
					inter.sc.check(cstrs);
					for(Node n2:cstrs) new LocalVarReplacement(n2);
					inter.sc.check(cstrs);
					for(Node n2:cstrs) inter.generatePropagatorFromAChecker(n2, true, "gen");
					inter.sc.check(cstrs);
					TargetsV4 t = new TargetsV4(inter);
					Node n = t.getCompilableCopy(cstrs);
					t.compileToIdx(n);
					System.out.println(true);
				}
			});
		}
		return tests;
	}


	/**
	 * A named test run on one parsed tree; any exception it throws is counted as a failure.
	 */
	abstract class Test{
		public String name;
		public Test(String name){
			this.name = name;
		}
		public abstract void run(Node n);
	}


	/**
	 * Builds an Environment from the tree, collects all its constraints and calls check on them
	 * before and after run2, so subclasses only implement run2 using inter and cstrs.
	 */
	abstract class Test2 extends Test{

		protected Environment inter;
		protected Collection<Node> cstrs;
		public Test2(String name) {
			super(name);
		}
		public void run(Node n) {
			inter = new Environment(n);
			cstrs = inter.getConstraints().getAllCstrs();
			inter.sc.check(cstrs);
			run2();
			inter.sc.check(cstrs);
		}
		public abstract void run2();
	}

}
