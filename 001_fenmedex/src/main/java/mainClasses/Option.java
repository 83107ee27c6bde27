package mainClasses;

import java.util.List;

public abstract class Option{

	private int nbParam;
	private String prefix,desc;
	public Option(List<Option> opts,int nbParam, String prefix, String desc){
		opts.add(this);
		this.nbParam = nbParam;
		this.prefix = prefix;
		this.desc = desc;
	}

	/** Tries to read this option from args, starting at position i.
	 * Returns the new value of i, i.e., i plus the number of arguments consumed. If the option is not activated, returns the current value of i.
	 */
	public int tryRead(String[] args, int i){
		// An option whose parameters would run past the end is not read, so a trailing "-f" falls
		// through as unused.
		if(i+nbParam>=args.length) return i;
		if(args[i].equals("-"+prefix)){
			// params[0] holds the flag itself and parameters start at index 1; e.g. "-f a.idx"
			// read at i=0 returns 2.
			String[] params = new String[nbParam+1];
			for(int j = 0 ; j <= nbParam ; j++) params[j] = args[i+j];
			activate(params);
			return i+nbParam+1;
		}
		return i;
	}

	public abstract void activate(String[] args);

	public String toString(){
		return "-"+prefix+" ["+nbParam+" arg(s)]\t: "+desc;
	}
}
