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
 * difference and an int[][] table), and fail.
 */
public class JavaOutputsTest {

	/** Runs the program with -t target -o out, compiles out/cstrs and loads the classes. */
	private static ClassLoader generate(String target) throws Exception {
		File dir = Cli.folderWith("javaout.idx");
		Cli r = Cli.run(dir, "-f", "javaout.idx", "-t", target, "-o", "out");
		File[] sources = new File(dir, "out/cstrs").listFiles();
		assertEquals(r.out, 6, sources.length); // Constraints and one class per propagator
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
		ClassLoader l = generate("oscar");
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
		Store f = new Store();
		assertEquals(CPOutcome.Failure, post(l, "eq", f, new CPVarInt(f, 1, 2), new CPVarInt(f, 5, 6)));
	}

	@Test
	public void jacopClassesPruneFailAndCheck() throws Exception {
		ClassLoader l = generate("jacop");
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
}
