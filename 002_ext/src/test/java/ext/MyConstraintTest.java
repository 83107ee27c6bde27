/*
 * Checks helpers inherited from MyConstraint, through an anonymous subclass whose setup and
 * propagate only return Suspend: restricting a variable to another domain's values, and bound
 * updates that never widen a domain.
 */
package ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import scampi.cp.core.CPOutcome;
import scampi.cp.core.CPVarInt;
import scampi.cp.core.Store;

public class MyConstraintTest {
	private final Store s = new Store();
	private final MyConstraint c = new MyConstraint(s) {
		@Override
		public CPOutcome setup() {
			return CPOutcome.Suspend;
		}

		@Override
		public CPOutcome propagate() {
			return CPOutcome.Suspend;
		}
	};

	@Test
	public void doInSetXKeepsTheValuesOfAnotherDomain() {
		CPVarInt x = new CPVarInt(s, 1, 6), y = new CPVarInt(s, 2, 8);
		// y becomes {2, 4, 6, 7, 8}, so keeping only those values in x's 1..6 leaves [2, 4, 6].
		y.removeValue(3);
		y.removeValue(5);
		assertFalse(new MyDomain(y).isEmpty());
		assertEquals(CPOutcome.Suspend, c.doInSetX(x, new MyDomain(y)));
		assertEquals("[2, 4, 6]", x.toString());
	}

	@Test
	public void boundsOnlyTighten() {
		CPVarInt x = new CPVarInt(s, 1, 6);
		assertEquals(CPOutcome.Suspend, c.updateMinX(x, 0));
		assertEquals(CPOutcome.Suspend, c.updateMaxX(x, 4));
		assertEquals("[1, 2, 3, 4]", x.toString());
	}
}
