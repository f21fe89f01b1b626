package cyrelor.gmonkey.n60;

import java.util.Random;

public class FpUtils {
	public static int FP_SHIFT=8;

	private static Random random = new Random();
	public static int getRandomInt(int upperbound) {
		// The random int taken as unsigned 0..2^32-1, times upperbound, shifted down by 32, gives
		// 0..upperbound-1; for example a value of 2^31 with upperbound 10 gives 5.
		return (int)((((long)random.nextInt())&0xffffffffL)*upperbound >> 32);
	}
	
	/** Returns the product of two fixed point numbers. */
	public static int fpMul(int x, int y) {
		// Numbers carry 8 fraction bits, so 1.0 is 256; 512*768>>8 = 1536, that is 2*3 = 6.
		return (int)(((long)x * (long)y) >> FP_SHIFT);
	}
	public static int fpDiv(int x, int y) {
		return (int)(((long)x << FP_SHIFT) / y);
	}
	/**
	 * Provides the square root of a fixed point number.
	 * @param x a fixed point number
	 * @return the square root in a fixed point number
	 */
	public static int fpSqrt(int x) {
		if (x < 0) {
			throw new IllegalArgumentException("Negative argument to fpSqrt");
		}
		// From above the root Newton's steps only fall towards it, so they start at 1.0 or above.
		int r = Math.max(x, 1 << FP_SHIFT), last;
		if (x == 0) return x;
		do {
			last = r;
			r += fpDiv(x, r);
			r >>>= 1;
		} while (r < last && r > 0);
		return r;
	}
}
