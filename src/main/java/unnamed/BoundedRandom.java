/*
 * Returns uniform random ints in [0, n): powers of two take the high bits directly, and other
 * bounds reject draws from the biased top range.
 */
package unnamed;

import java.util.Random;

public final class BoundedRandom extends Random { 
	public BoundedRandom() { super(); } 
	public final int nextInt(int n) { 
		if (n<=0) throw new IllegalArgumentException("n must be positive");
		if ((n & -n) == n)  
			return (int)((n * (long)next(31)) >> 31);  
		int bits, val; 
		do {
			bits = next(31);
			val = bits % n; 
		} while (bits - val + (n-1) < 0);
		return val;
	}
}
