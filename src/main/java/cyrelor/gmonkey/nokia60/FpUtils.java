package cyrelor.gmonkey.nokia60;

import java.util.Random;

/** Utilities to handler fixed point calculation */
public class FpUtils {
	/** N bit shift in fixed point calculation */
	public static int FP_SHIFT = 8;
	
	private static Random random = new Random();

	/** To generate a random number
	 * 
	 * @param max maximum number to return 
	 * @return the random number
	 */
	public static int getRandomInt(int max) {
		// The mask gives an unsigned value in 0..2^32-1, so (r*max)>>32 lies in 0..max-1 for a
		// positive max; for example r=2^31 and max=10 gives 5.
		long r = random.nextInt() & 0xffffffffL;
		return (int)((r * max)>>32);
	}

	/** Multiply two integer in fixed point number */
	public static int fpMul(int a, int b) {
		// The product is widened to long before the shift; with FP_SHIFT 8, 2.0*3.0 is 512*768>>8
		// = 1536, which is 6.0.
		return (int) ((((long) a) * b) >> FP_SHIFT);
	}

	/** Divide */
	public static int fpDiv(int a, int b) {
		// Division by zero throws ArithmeticException.
		return (int) ((((long) a) << FP_SHIFT) / b);
	}

	/**
	 * Calculates the square root of a fixed-point number.
	 * 
	 * @param n
	 *            a non-negative fixed-point number
	 * @return the square root of n as a fixed-point number
	 */
	public static int fpSqrt(int n) {
		if (n < 0)
			throw new IllegalArgumentException("Negative argument to fpSqrt");
		if (n == 0)
			return n;

		/* Newton iteration starting from n itself, or 1.0 if n is less, so it only falls */
		int guess = Math.max(n, 1 << FP_SHIFT);
		int last = guess;
		do {
			last = guess;
			// Newton step: with n=1024 (4.0) the guesses go 1024, 640, 422, ... down to 512 (2.0).
			// The sum is halved as unsigned, since near the largest int it passes it.
			guess = (guess + fpDiv(n, guess)) >>> 1;
		} while (guess < last && guess > 0);

		return guess;
	}

}
