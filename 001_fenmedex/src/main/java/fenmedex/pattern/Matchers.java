/*
 * Keeps rule groups by name, loaded from a pattern file, and hands out a new MatchAndReplace over
 * one group, or null if the name is absent.
 */
package fenmedex.pattern;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class Matchers {

	private Map<String, List<Rule>> rules;

	public Matchers(String fname) {
		rules = PatternParser.readPatternFenmedexFromFile(fname);
	}

	public MatchAndReplace getMatcher(String name) {		
		if (rules.containsKey(name)) {
			return new MatchAndReplace(rules.get(name));
		}
		return null;
	}

	public Set<String> getMatcherNames() {
		return rules.keySet();
	}

	public boolean hasMatcher(String name) {
		return rules.containsKey(name);
	}

	public void readFile(String fname) {
		Map<String, List<Rule>> tmp = PatternParser.readPatternFenmedexFromFile(fname);
		for (String g: tmp.keySet()) {
			if (rules.containsKey(g)) {
				// This list object is the one passed to earlier matchers, so they see the added
				// rules too.
				rules.get(g).addAll(tmp.get(g));
			} else {
				rules.put(g, tmp.get(g));
			}
		}
	}

}
