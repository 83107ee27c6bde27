/*
 * A help flag that also keeps the shared option list, so printHelp can print a usage line for
 * every registered option, including ones created after it.
 */
package mainClasses;

import java.util.List;

public class HelpOption extends BooleanOption{
	
	private List<Option> opts;
	
	public HelpOption(List<Option> opts, String prefix, String desc) {
		super(opts,prefix,desc);
		this.opts = opts;
	}

	public void printHelp() {
		String res = "This is the indexical interpreter. \nWritten by Sam Doe @ Example University.\n"
				   + "Usage: java -jar fenmedex.jar [options] where [options] are the following ones:\n";
		for(Option opt:opts){
			res += "\t"+opt.toString()+"\n";
		}
		System.out.println(res);
	}

	
}
