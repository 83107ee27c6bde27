package fenmedex.compilation;

/** some options, see code javadoc.
 * set by the compiler or by user */
public class CompilationOptions {
	/** showing the structure after each transformations helps a lot to understand the compilation */
	public boolean print=false;
	
	/** if it exists, the user can prog ranges of set but do not reason on it */
	public boolean hasRanges=false;
	/** detect entailment within propagation */
	public boolean withEntail=false;
	/** keep at the set level the compilation */
	public boolean keepAllSetsOccurrences=false;
	/** the algo run with a state */
	public boolean idemp=false;
	/** Whether it use DP programs or naive programs  */
	public boolean optimAllWithDP = true;
	/** Whether it use optimized MOB to first/last */
	public boolean optimAllWithSpecOps = true;
	/** add program state for fixed set (only relevant with DP programs) */
	public boolean addStateForFixedPartOfNaryOps;
	/** put guards on checker */
	public boolean guardChecker=false;


}
