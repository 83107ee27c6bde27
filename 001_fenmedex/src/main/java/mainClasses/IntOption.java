/*
 * Option taking one argument parsed as an int; it stays 0 if absent, and a non-numeric value
 * throws NumberFormatException.
 */
package mainClasses;

import java.util.List;

public class IntOption extends Option {

	private int i =0;
	public IntOption(List<Option> opts, String prefix, String desc) {
		super(opts,1,prefix,desc);
	}

	@Override
	public void activate(String[] args) {
		i = Integer.parseInt(args[1]);
	}
	
	public int get(){
		return i;
	}
}
