// Stand-in for the solver core scampi.cp.core, which no registry serves: just what 002_ext and
// the generated constraints call.
package scampi.cp.core;

/** The result of a domain change or a propagation. */
public enum CPOutcome {
	Failure, Success, Suspend
}
