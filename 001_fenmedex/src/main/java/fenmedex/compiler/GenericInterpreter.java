/*
 * Runs statements by name. Statements can come from the input tree, from a string split on
 * semicolons, or from lines read by changeInput from standard input, a file or quoted text.
 * interpretThis sends each statement to a Command registered under its name or, failing that, to
 * the pattern matcher of that name, applied to the nodes getNode resolves from the arguments.
 * Named collections stored by addNode win over constraint names during that resolution. A
 * RuntimeException in a statement is printed and the session goes on, and the sanitary check is
 * rerun over all constraints after each statement.
 */
package fenmedex.compiler;

import fenmedex.Constraints;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.Type;
import fenmedex.pattern.MatchAndReplace;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GenericInterpreter extends Environment {

	/**
	 * A statement handler, called with the statement's argument nodes.
	 */
	private abstract class Command {
		public abstract void execute(Collection<Node> ns);
	}

	/**
	 * This map hides Environment's collection of deferred statements, so inside this class the
	 * name commands refers to the registered handlers.
	 */
	private Map<String, Command> commands;
	private Map<String, Collection<Node>> nodes;

	public GenericInterpreter(Node n) {
		super(n);
		// The input tree's statements run here, after Environment has registered the constraints
		// and applied pass1. Only commands that a subclass adds in initInterpreter are known at
		// this point; any other statement goes to the matcher fallback.
		interpretThis(n);
	}

	/**
	 * Called from the Environment constructor, before this class's constructor body, so both maps
	 * exist before the first statement is interpreted.
	 */
	protected void initInterpreter() {
		super.initInterpreter();
		commands = new HashMap<String, Command>();
		nodes = new HashMap<String, Collection<Node>>();
	}

	/**
	 * Each piece between semicolons is trimmed, empty pieces are skipped, and the rest is split on
	 * runs of spaces. The first word becomes a STATEMENT and the others become ID children of
	 * UNKNOWN type, so "read foo; help" runs read with the argument foo, then help.
	 */
	public void interpretThis(String s) {
		for (String com : s.split(";")) {
			com = com.trim();
			if (com.length() > 0) {
				String[] parts = com.split(" +");
				Node n = new Node(parts[0], Form.STATEMENT, Type.VOID);
				for (int i = 1; i < parts.length; i++) {
					n.addChild(new Node(parts[i], Form.ID, Type.UNKNOWN));
				}
				interpretThis(n);
			}
		}
	}

	public void interpretThis(Node n) {
		switch (n.getForm()) {
		case Form.CONTAINER:
		case Form.CSTRS:
			// Walks a snapshot, so a statement that changes the tree does not disturb the loop.
			for (Node child : new ArrayList<Node>(n.getChildren())) {
				interpretThis(child);
			}
			break;
		case Form.STATEMENT:
			String stat = n.getText();
			try {
				// A registered command takes precedence over a matcher with the same name, and it
				// is echoed to msg before it runs.
				if (commands.containsKey(stat)) {
					msg(stat + " " + paramToString(n.getChildren()));
					getCommand(stat).execute(n.getChildren());
				} else {
					if (!defaultStatement(stat, n.getChildren())) {
						err
								.println("Statement not recognized: "
										+ stat);
					}
				}
			} catch (RuntimeException e) {
				e.printStackTrace(err);
				warning("Error catched. Continue at your own peril.");
			}
			// Runs after every statement, including ones that failed or were not recognized.
			sc.check(c.getAllCstrs());
			break;
		// INCLUDE and CSTR nodes were already handled in the Environment constructor, so they are
		// skipped here.
		case Form.INCLUDE:
		case Form.CSTR:
			break;
		default:
			throw new RuntimeException(
					"Should not be given to the interpreter: " + n.toString());
		}		
	}

	/**
	 * Returns false only when no matcher has this name, and the caller then reports the statement
	 * as not recognized.
	 */
	private boolean defaultStatement(String name, List<Node> children) {
		MatchAndReplace mar = getMatchers().getMatcher(name);
		if (mar != null) {
			msg("(def) " + name + " " + paramToString(children));
			Collection<Node> n = getNode(children);
			mar.apply(n);
			return true;
		} else {
			return false;
		}
	}

	public void addCommand(String name, Command c) {
		commands.put(name, c);
	}

	public Set<String> getCommandNames() {
		return commands.keySet();
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	/**
	 * "stdin", in any case, reads standard input. An argument starting with a double quote is read
	 * as the text inside its first and last characters, and anything else is taken as a file name.
	 * Lines are interpreted one by one until "quit" or the end of input, and empty lines are
	 * skipped. Standard input is left open so that later reads can still use it.
	 */
	public void changeInput(List<Node> args) {
		if (args.size() > 0) {
			try {
				BufferedReader br = null;
				if (args.get(0).getText().equalsIgnoreCase("stdin")) {
					br = new BufferedReader(new InputStreamReader(System.in));
				} else {
					if (args.get(0).getText().startsWith("\"")) {
						br = new BufferedReader(new StringReader(args.get(0)
								.getText().substring(1,
										args.get(0).getText().length() - 1)));
					} else {
						br = new BufferedReader(new FileReader(args.get(0)
								.getText()));
					}
				}
				String s = "quit";
				prompt();
				while ((s = br.readLine()) != null) {
					if (s.equals("quit")) {
						break;
					}
					if (s.equals("")) {
						continue;
					}
					interpretThis(s);
					prompt();
				}
				if (!args.get(0).getText().equalsIgnoreCase("stdin")) br.close();
			} catch (IOException e) {
				e.printStackTrace(err);
			}
		} else {
			err.println("usage: \"read stdin\" or \"read somefilename\".");
		}
	}

	/**
	 * The argument must be wrapped in quotes, which are removed before the command is split on
	 * spaces. Standard output and standard error of the process are merged and copied to out line
	 * by line before the exit code is checked, and a non-zero code only raises a warning.
	 */
	public void exec(List<Node> args) {
		String command = args.get(0).getText();
		command = command.substring(1, command.length() - 1);
		String[] commandParts = command.trim().split(" +");
		ProcessBuilder pb;
		try {
			pb = new ProcessBuilder(commandParts);
			pb.redirectErrorStream(true);
			Process p = pb.start();
			BufferedReader br = new BufferedReader(new InputStreamReader(p
					.getInputStream()));
			String line;
			while ((line = br.readLine()) != null) {
				out.println(line);
			}
			int res = p.waitFor();
			if (res != 0) {
				warning("external command returned with error code "
						+ res);
			}
		} catch (IOException e) {
			e.printStackTrace(err);
		} catch (InterruptedException e) {
			e.printStackTrace(err);
		}
	}

	public void printHelp(List<Node> args) {
		msg("list of available commands:");
		for (String key : getCommandNames()) {
			msg("\t" + key);
		}
	}

	/**
	 * Replaces any collection already stored under the same name.
	 */
	public void addNode(String dest, Collection<Node> n) {
		nodes.put(dest, n);
	}

	/**
	 * Each argument is looked up first among the stored collections, then among the constraint
	 * names, and is skipped with a warning if neither has it. After a hit, the following arguments
	 * may be taken as filters: a type filter, then a propagator filter, then a type filter again
	 * if none was taken so far. Each filter is consumed only when it returns a non-null list. For
	 * example, with name x y, if x filters by type then y is tried as a propagator filter, and if
	 * x filters propagators then y is tried by type. With no arguments, all constraints are
	 * returned without normalization.
	 */
	protected Collection<Node> getNode(List<Node> args) {
		if (args.size() > 0) {
			List<Node> res = new ArrayList<Node>();
			for (int i = 0; i < args.size(); i++) {
				String name = args.get(i).getText();
				Collection<Node> toadd = null;
				if (nodes.containsKey(name)) {
					toadd = nodes.get(name);
				} else {
					if (getConstraints().hasConstraint(name)) {
						toadd = c.getConstraints(name);
					} else {
						warning("Warning: constraint does not exists: " + name);
					}
				}
				if (toadd != null) {
					boolean typefiltered = false;
					if (i + 1 < args.size()) {
						String p = args.get(i + 1).getText();
						List<Node> tmp = Constraints.filterTypedConstraint(
								toadd, p);
						if (tmp != null) {
							i++;
							toadd = tmp;
							typefiltered = true;
						}
					}
					if (i + 1 < args.size()) {
						String p = args.get(i + 1).getText();
						List<Node> tmp = Constraints.filterPropagators(toadd, p);
						if (tmp != null) {
							i++;
							warning("Warning: getting individual propagators makes a copy");
							toadd = tmp;
						}
					}
					if (!typefiltered && i + 1 < args.size()) {
						String p = args.get(i + 1).getText();
						List<Node> tmp = Constraints.filterTypedConstraint(
								toadd, p);
						if (tmp != null) {
							i++;
							toadd = tmp;
						}
					}
					res.addAll(toadd);
				}
			}
			for (Node r : res) {
				r.normalizeChildren();
			}
			return res;
		} else {
			warning("No argument given, supposing \"allcstrs\"");
			return getConstraints().getAllCstrs();
		}
	}
}
