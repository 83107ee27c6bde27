/*
 * Option taking one argument, stored as given; get returns null if the option never appeared.
 */
package mainClasses;

import java.util.List;

public class StringOption extends Option {
	
	private String str = null;
	
	public StringOption(List<Option> opts, String prefix, String desc) {
		super(opts,1,prefix,desc);
	}

	@Override
	public void activate(String[] args) {
		str = args[1];
	}

	public String get(){
		return str;
	}
}
