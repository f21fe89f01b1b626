/*
 * Checks FpUtils' fixed point helpers on values with eight fraction bits, so 2 << 8 stands for
 * 2.0, and checks that its random ints stay in range.
 */
package cyrelor.gmonkey.n60;

import static org.junit.Assert.*;

import org.junit.Test;

public class FpUtilsTest {
	@Test
	public void multipliesDividesAndTakesRootsInFixedPoint() {
		assertEquals(6 << 8, FpUtils.fpMul(2 << 8, 3 << 8));
		assertEquals(-3 << 7, FpUtils.fpMul(-3 << 8, 1 << 7));
		assertEquals(3 << 7, FpUtils.fpDiv(3 << 8, 2 << 8));
		assertEquals(2 << 8, FpUtils.fpSqrt(4 << 8));
		// The root of 2.0 is about 1.41421, and 1.41421 times 256 is 362.04, which comes out as
		// 362.
		assertEquals(362, FpUtils.fpSqrt(2 << 8));
		assertEquals(1 << 7, FpUtils.fpSqrt(1 << 6));
		assertEquals(0, FpUtils.fpSqrt(0));
	}

	@Test(expected = IllegalArgumentException.class)
	public void fpSqrtRefusesANegative() {
		FpUtils.fpSqrt(-1);
	}

	@Test
	public void getRandomIntStaysBelowItsBound() {
		boolean[] seen = new boolean[10];
		for (int i = 0; i < 2000; i++) {
			int r = FpUtils.getRandomInt(10);
			assertTrue(r >= 0 && r < 10);
			seen[r] = true;
		}
		assertTrue(seen[0] && seen[9]);
	}
}
