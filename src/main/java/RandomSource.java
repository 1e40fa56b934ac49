// RandomSource: the one random number generator, and the clamp of scroll offsets.
import java.util.Random;

final class RandomSource {

    static Random random = new Random();

    // A value in [0, n); 0 when n <= 0.
    static int nextInt(int n) {
        if (n <= 0) {
            return 0;
        }
        return random.nextInt(n);
    }

    // A value in [lo, hi], both ends included.
    static int nextInRange(int lo, int hi) {
        // Both ends are inclusive: (3, 5) gives 3, 4 or 5. When hi < lo the range is empty and lo
        // is returned.
        return lo + nextInt(hi - lo + 1);
    }

    // v limited to [0, max]; 0 wins when max < 0.
    static int clamp(int v, int max) {
        v = v > max ? max : v;
        return v < 0 ? 0 : v;
    }
}
