/*
 * A flag option that takes no argument and turns true once its prefix appears in the arguments.
 */
package mainClasses;

import java.util.List;

public class BooleanOption extends Option {
	private boolean b = false;
	
	public BooleanOption(List<Option> opts, String prefix, String desc) {
		super(opts,0,prefix,desc);
	}

	@Override
	public void activate(String[] args) {
		b = true;
	}

	public boolean get(){
		return b;
	}
	
}
