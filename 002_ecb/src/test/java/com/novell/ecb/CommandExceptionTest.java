/*
 * Tests CommandException cause chaining and Value ordering. printCauseStackTrace should print the
 * innermost trace first, and getRootCause should return the direct cause. Sequences should compare
 * element by element, and integers should compare without overflow.
 */
package com.novell.ecb;

import static org.junit.Assert.*;

import com.novell.ecb.value.BasicIntegerValue;
import com.novell.ecb.value.BasicSequenceValue;
import com.novell.ecb.value.BasicStringValue;
import com.novell.ecb.value.Value;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class CommandExceptionTest {

	@Test
	public void nestedRootCausesPrintInnermostFirst() {
		IllegalStateException inner = new IllegalStateException("inner");
		CommandException middle = new CommandException("middle", inner);
		CommandException outer = new CommandException("outer", middle);
		StringWriter sw = new StringWriter();
		outer.printCauseStackTrace(new PrintWriter(sw, true));
		String s = sw.toString();
		// The expected order of the three messages in the output is inner, then middle, then
		// outer.
		int i = s.indexOf("inner"), m = s.indexOf("CommandException: middle"), o = s.indexOf("CommandException: outer");
		assertTrue(s, i >= 0 && i < m && m < o);
		// getRootCause gives the immediate cause, middle, not the innermost exception.
		assertSame(middle, outer.getRootCause());
	}

	@Test
	public void sequencesCompareElementWise() {
		Value[] a = { new BasicIntegerValue("n", 1), new BasicStringValue("s", "b") };
		Value[] b = { new BasicIntegerValue("n", 1), new BasicStringValue("s", "c") };
		// The first elements are equal, so "b" against "c" decides the result.
		assertTrue(new BasicSequenceValue(a).compareTo(new BasicSequenceValue(b)) < 0);
		// A subtraction would wrap here, since MAX_VALUE minus -1 overflows to Integer.MIN_VALUE,
		// so a positive result shows the values are compared directly.
		assertTrue(new BasicIntegerValue("n", Integer.MAX_VALUE).compareTo(new BasicIntegerValue("n", -1)) > 0);
	}
}
