package fenmedex.outputv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.tools.ToolProvider;

import org.jacop.api.SatisfiedPresent;
import org.jacop.core.IntVar;
import org.jacop.core.IntervalDomain;
import org.junit.Test;

import mainClasses.Cli;
import scampi.cp.core.CPOutcome;
import scampi.cp.core.CPVarInt;
import scampi.cp.core.Store;

/**
 * -t oscar and -t jacop on javaout.idx: the classes compile, prune as the indexicals say (with set
 * difference, an int[][] table and an indexed intersection), and fail.
 */
public class JavaOutputsTest {

	/** Runs the program on idx with -t target -o out, compiles out/cstrs and loads the classes. */
	private static ClassLoader generate(String idx, String target, int files) throws Exception {
		File dir = Cli.folderWith(idx);
		Cli r = Cli.run(dir, "-f", idx, "-t", target, "-o", "out");
		File[] sources = new File(dir, "out/cstrs").listFiles();
		assertEquals(r.out, files, sources.length); // Constraints and one class per propagator
		File classes = new File(dir, "classes");
		List<String> args = new ArrayList<>(Arrays.asList("-d", classes.getPath(), "-cp", System.getProperty("java.class.path")));
		for (File f : sources)
			args.add(f.getPath());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
		return new URLClassLoader(new URL[] { classes.toURI().toURL() }, JavaOutputsTest.class.getClassLoader());
	}

	/** Calls the method of cstrs.Constraints that posts the constraint name. */
	private static Object post(ClassLoader l, String name, Object... args) throws Exception {
		for (Method m : l.loadClass("cstrs.Constraints").getMethods())
			if (m.getName().equals(name))
				return m.invoke(null, args);
		throw new NoSuchMethodException(name);
	}

	@Test
	public void oscarClassesPruneAndFail() throws Exception {
		ClassLoader l = generate("javaout.idx", "oscar", 7);
		Store s = new Store();
		CPVarInt x = new CPVarInt(s, 1, 5), y = new CPVarInt(s, 3, 9);
		assertEquals(CPOutcome.Success, post(l, "eq", s, x, y));
		assertEquals("[3, 4, 5] [3, 4, 5]", x + " " + y);
		y.removeValue(4); // wakes the domain propagator, which removes 4 from x
		s.propagate();
		assertEquals("[3, 5]", x.toString());
		CPVarInt z = new CPVarInt(s, 3, 9);
		CPVarInt[] a = { new CPVarInt(s, 2, 6), new CPVarInt(s, 0, 8) };
		assertEquals(CPOutcome.Success, post(l, "leqall", s, z, a));
		assertEquals("[3, 4, 5, 6] [3, 4, 5, 6] [3, 4, 5, 6, 7, 8]", z + " " + a[0] + " " + a[1]);
		CPVarInt o = new CPVarInt(s, 0, 6), r = new CPVarInt(s, 0, 9);
		post(l, "outside", s, o, new TreeSet<>(Arrays.asList(1, 2)), new TreeSet<>(Arrays.asList(5)));
		post(l, "transition", s, new CPVarInt(s, 1, 2), new CPVarInt(s, 0, 1), r, new int[][] { { 7, 7 }, { 1, 2 }, { 4, 2 } });
		assertEquals("[0, 3, 4, 6] [1, 2, 4]", o + " " + r);
		CPVarInt w = new CPVarInt(s, 0, 9);
		post(l, "window", s, w); // the intersection of i..i+5 for i in 1..3
		assertEquals("[3, 4, 5, 6]", w.toString());
		Store f = new Store();
		assertEquals(CPOutcome.Failure, post(l, "eq", f, new CPVarInt(f, 1, 2), new CPVarInt(f, 5, 6)));
	}

	@Test
	public void jacopClassesPruneFailAndCheck() throws Exception {
		ClassLoader l = generate("javaout.idx", "jacop", 7);
		org.jacop.core.Store s = new org.jacop.core.Store();
		IntVar x = new IntVar(s, 1, 5), y = new IntVar(s, 3, 9);
		post(l, "eq", s, x, y);
		assertTrue(s.consistency());
		assertEquals("{3..5} {3..5}", x.dom() + " " + y.dom());
		s.setLevel(1);
		y.domain.inComplement(1, y, 4); // wakes the domain propagator, which removes 4 from x
		assertTrue(s.consistency());
		assertEquals("{3, 5}", x.dom().toString());
		IntVar z = new IntVar(s, 3, 9);
		IntVar[] a = { new IntVar(s, 2, 6), new IntVar(s, 0, 8) };
		post(l, "leqall", s, z, a);
		assertTrue(s.consistency());
		assertEquals("{3..6} {3..6} {3..8}", z.dom() + " " + a[0].dom() + " " + a[1].dom());
		IntVar o = new IntVar(s, 0, 6), r = new IntVar(s, 0, 9);
		post(l, "outside", s, o, new IntervalDomain(1, 2), new IntervalDomain(5, 5));
		post(l, "transition", s, new IntVar(s, 1, 2), new IntVar(s, 0, 1), r, new int[][] { { 7, 7 }, { 1, 2 }, { 4, 2 } });
		assertTrue(s.consistency());
		assertEquals("{0, 3..4, 6} {1..2, 4}", o.dom() + " " + r.dom());
		org.jacop.core.Store f = new org.jacop.core.Store();
		post(l, "eq", f, new IntVar(f, 1, 2), new IntVar(f, 5, 6));
		assertFalse(f.consistency());
		// satisfied() is the checker val(X) == val(Y)
		Class<?> eq = l.loadClass("cstrs.eq_vv_bounds");
		IntVar four = new IntVar(f, 4, 4), five = new IntVar(f, 5, 5);
		assertTrue(((SatisfiedPresent) eq.getConstructors()[0].newInstance(four, four)).satisfied());
		assertFalse(((SatisfiedPresent) eq.getConstructors()[0].newInstance(four, five)).satisfied());
	}

	/** firstlast.idx: the bounds of the ranges once B >= 1, no pruning before. */
	@Test
	public void oscarClassesFirstAndLastOfAConditionWithoutTheIndex() throws Exception {
		ClassLoader l = generate("firstlast.idx", "oscar", 3);
		Store s = new Store();
		CPVarInt x = new CPVarInt(s, 0, 9), y = new CPVarInt(s, 0, 9);
		assertEquals(CPOutcome.Success, post(l, "atmost", s, x, new CPVarInt(s, 0, 1)));
		assertEquals(CPOutcome.Success, post(l, "atmost", s, y, new CPVarInt(s, 1, 2)));
		assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9] [2, 3, 4, 5]", x + " " + y);
	}

	/** firstlast.idx in JaCoP: the smallest value of {1,4,7} at least min(B) = 2 is 4. */
	@Test
	public void jacopClassesMinOfAFilterOverADomain() throws Exception {
		ClassLoader l = generate("firstlast.idx", "jacop", 3);
		org.jacop.core.Store s = new org.jacop.core.Store();
		IntVar x = new IntVar(s, 0, 9), y = new IntVar(s, 1, 1);
		y.addDom(4, 4);
		y.addDom(7, 7);
		post(l, "above", s, x, y, new IntVar(s, 2, 9));
		assertTrue(s.consistency());
		assertEquals("{4..9}", x.dom().toString());
	}

	/** shift.idx: an array over 2..4 of prefix sums (the compiler shifts it to 0..2 once). */
	@Test(timeout = 120000)
	public void oscarClassesShiftARangeThatDoesNotStartAtZero() throws Exception {
		ClassLoader l = generate("shift.idx", "oscar", 2);
		Store s = new Store();
		CPVarInt[] a = new CPVarInt[5], v = new CPVarInt[5];
		for (int i = 0; i < 5; i++) {
			a[i] = new CPVarInt(s, i, 9);
			v[i] = new CPVarInt(s, 0, 20);
		}
		post(l, "running", s, v, a);
		assertEquals("2 5 9", v[2].getMin() + " " + v[3].getMin() + " " + v[4].getMin()); // sums of min(A[j]) for j in 2..i
	}

	/**
	 * sets.idx with X = {6,7,9}: ops with Y in 2..3 and divs with Y = {0,2} (the variables in
	 * -50..50), sums with A = [1..2, {10,20}]. A divisor 0 makes / give every value; SetOps.div
	 * (/f) keeps the exact quotients, of which 0 gives none but 0.
	 */
	@Test
	public void oscarClassesComputeSetArithmetic() throws Exception {
		ClassLoader l = generate("sets.idx", "oscar", 8);
		Store s = new Store();
		CPVarInt x = new CPVarInt(s, 6, 9), sum = new CPVarInt(s, 0, 50), y0 = new CPVarInt(s, 0, 2);
		x.removeValue(8);
		y0.removeValue(1);
		CPVarInt[] r = new CPVarInt[8];
		for (int i = 0; i < r.length; i++)
			r[i] = new CPVarInt(s, -50, 50);
		post(l, "ops", s, x, new CPVarInt(s, 2, 3), r[0], r[1], r[2], r[3], r[4], r[5]);
		post(l, "divs", s, x, y0, r[6], r[7]);
		CPVarInt[] a = { new CPVarInt(s, 1, 2), new CPVarInt(s, 10, 20) };
		for (int v = 11; v < 20; v++)
			a[1].removeValue(v);
		post(l, "sums", s, a, sum);
		assertEquals("[8, 9, 10, 11, 12] [3, 4, 5, 6, 7] [12, 14, 18, 21, 27] [2, 3, 4] [2, 3] [0, 1] [3] [11, 12, 21, 22]",
				r[0] + " " + r[1] + " " + r[2] + " " + r[3] + " " + r[4] + " " + r[5] + " " + r[7] + " " + sum);
		assertEquals(101, r[6].getSize());
	}

	/** The same in JaCoP, where /f also gives every value for a divisor 0; mem makes a union of 100 values. */
	@Test
	public void jacopClassesComputeSetArithmeticAndWideUnions() throws Exception {
		ClassLoader l = generate("sets.idx", "jacop", 8);
		org.jacop.core.Store s = new org.jacop.core.Store();
		IntVar x = new IntVar(s, new IntervalDomain(6, 7)), sum = new IntVar(s, 0, 50);
		x.addDom(9, 9);
		IntVar[] r = new IntVar[8];
		for (int i = 0; i < r.length; i++)
			r[i] = new IntVar(s, -50, 50);
		post(l, "ops", s, x, new IntVar(s, 2, 3), r[0], r[1], r[2], r[3], r[4], r[5]);
		IntVar y0 = new IntVar(s, 0, 0);
		y0.addDom(2, 2);
		post(l, "divs", s, x, y0, r[6], r[7]);
		IntVar a1 = new IntVar(s, 10, 10);
		a1.addDom(20, 20);
		post(l, "sums", s, new IntVar[] { new IntVar(s, 1, 2), a1 }, sum);
		IntVar m = new IntVar(s, new IntervalDomain(4, 4)), y = new IntVar(s, 3, 9);
		m.addDom(100, 100);
		m.addDom(150, 150);
		post(l, "mem", s, m, y);
		assertTrue(s.consistency());
		StringBuilder doms = new StringBuilder();
		for (IntVar v : new IntVar[] { r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], sum, m, y })
			doms.append(v.dom()).append(' ');
		assertEquals("{8..12} {3..7} {12, 14, 18, 21, 27} {2..4} {2..3} {0..1} {-50..50} {-50..50} {11..12, 21..22} {4, 100} {3..5} ",
				doms.toString());
	}
}
